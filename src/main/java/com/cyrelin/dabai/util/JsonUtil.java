package com.cyrelin.dabai.util;

import com.alibaba.fastjson.JSON;

/**
 *
 * FastJSON的相关转换工具类
 */
public class JsonUtil extends JSON {
    /**
     *
     * json转换为JavaBean
     * @param jsonString json字符串
     * @param clazz 类的class
     * @return 转换好的类
     */
    public static<E> E getObject(String jsonString, Class<E> clazz) {
        // JSON is extended so the static parseObject and toJSONString can be called unqualified.
        return  parseObject(jsonString, clazz);
    }
    /**
     *
     * JavaBean转json
     * @param object javaBean对象
     * @return json
     */
    public static String getJsonString(Object object) {
        return toJSONString(object);
    }

}
