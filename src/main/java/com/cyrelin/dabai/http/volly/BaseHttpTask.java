/*
 * Base for Volley request tasks. A subclass fills mParams, picks how the reply's data field is
 * parsed with setParserType, registers an ICallBack and then calls doStringPost or doStringGet.
 * The shared string listener reads every reply as a BaseEntity. On status 1 it converts data by
 * parser type and passes it to onSuccess, and on status 0 it passes the server message to
 * onDataError. Network errors go to onNetError, so the callback must be set before a request is
 * sent.
 */
package com.cyrelin.dabai.http.volly;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyrelin.dabai.http.BaseEntity;
import com.cyrelin.dabai.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseHttpTask<T,mClazz> {

    public static final String URL = "http://www.server.example/api/index.php";
    public static final String TAG = BaseHttpTask.class.getSimpleName();

    /**
     * Compared with each reply's status; equals is called on that status, so a reply without one
     * ends in the parse-failure path.
     */
    public static final String HTTP_OK = "1";
    public static final String HTTP_ERROR = "0";

    protected static final String POST = "post";

    protected static final String GET = "get";
    /**
     * json解析的类型
     */
    public int TYPE_OBJ_LIST = 1;
    /**
     * These codes are instance fields, not static constants; the listener has no branch for
     * TYPE_DATA, so on status 1 that type produces no callback.
     */
    public int TYPE_OBJ = 2;
    public int TYPE_STRING = 3;
    public int TYPE_DATA = 4;

    protected RequestParams mParams ;
    protected JSONObject mJsonRequest;
    /**
     * 解析类型，默认是TYPE_STRING
     */
    private int mParserType = TYPE_STRING;
    /**
     * 解析的类型
     */
    public Class<T> mClazz;

    /**
     * 回调对象
     */
    protected ICallBack mCallBack ;

    public BaseHttpTask(){
        Logger.i(TAG,"BaseHttpTask init");
        mParams = new RequestParams();
        mJsonRequest = new JSONObject();
    }

    public void setParserType(int type,Class<T> clazz){
        this.mParserType = type;
        this.mClazz = clazz;
    }

    /**
     * Shortcut that parses data as a single object of clazz.
     */
    public void setParserType(Class<T> clazz){
        this.mParserType = TYPE_OBJ;
        this.mClazz = clazz;
    }

    public void setCallBack(ICallBack callBack){
        this.mCallBack = callBack;
        Logger.i(TAG,"BaseHttpTask setCallBack mCallBack:"+mCallBack);
    }

    /**
     * 提供子类重写url，用于post请求
     * @return
     */

    protected String getUrl() {
        return URL;
    }

    private Response.Listener<JSONArray> listener = new Response.Listener<JSONArray>() {
        @Override
        public void onResponse(JSONArray response) {
            if(null != response){
                Logger.i(TAG,"onSuccess:"+response.toString());
            }
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.e(TAG, "onNetError:" + error);
            mCallBack.onNetError(error);
        }
    };

    private Response.Listener<String> StringListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String json) {
            Logger.e(TAG, "onResponse success :" + json);
            // The callbacks run inside this try, so an exception thrown by the receiver's
            // onSuccess is also reported as a parse failure through onDataError.
            try {
                BaseEntity entity = JSON.parseObject(json,BaseEntity.class);
                String status = entity.getStatus();
                String message = entity.getMessage();
                String data = entity.getData();
                if (status.equals(HTTP_OK)) {
                    if (mParserType == TYPE_OBJ) {
                        Object response = null;
                        // A null or empty data field yields onSuccess(null, message) without a
                        // parse attempt; the list branch does the same.
                        if (!TextUtils.isEmpty(data)) {
                            response = JSON.parseObject(data, mClazz);
                        }
                        mCallBack.onSuccess(response, message);
                    } else if (mParserType == TYPE_OBJ_LIST) {
                        if (!TextUtils.isEmpty(data)) {
                            Logger.d(TAG, "data:" + data);
                            List<T> objList = JSON.parseArray(data, mClazz);
                            mCallBack.onSuccess(objList, message);
                        }else{
                            mCallBack.onSuccess(null,message);
                        }
                    }
                    // A separate if rather than else-if, but the types are exclusive, so at most
                    // one onSuccess fires; TYPE_STRING passes data on as raw text.
                    if (mParserType == TYPE_STRING) {
                        mCallBack.onSuccess(data, message);
                    }
                } else if (status.equals(HTTP_ERROR)) {
                    Logger.e(TAG, "HTTP_ERROR :500");
                    mCallBack.onDataError(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mCallBack.onDataError("数据解析失败");
            }

        }
    };


    /**
     * Cancels every request in the shared Volley queue, not only this task's.
     */
    public void cancleRequest(){
        VolleyRequest.cancleRequest();
    }

    public void doStringPost(){
        Logger.d(TAG,"request url:"+getUrl()+"?"+mParams.toString());
        VolleyRequest.doStringPost(getUrl(), mParams,StringListener,errorListener);
    }

    public void doStringGet(){
        // GET builds on the URL constant rather than getUrl(), so a subclass override changes only
        // POST targets; if encoding fails, nothing is sent and no callback fires.
        Map<String,String> params = mParams.getParams();
        Logger.d(TAG,"params:"+params.toString());
        try {
            String url = getUrl(URL, params);
            VolleyRequest.doStringGet(url,StringListener,errorListener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds url?key=value&... with values UTF-8 encoded and keys left as they are, then drops the
     * trailing ampersand. For example, {page=2, q=a b} gives ...?page=2&q=a+b in the map's
     * iteration order. With no params the result ends in a bare ?.
     */
    private String getUrl(String url, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder stringBuilder = new StringBuilder();
        if(params != null && params.size() > 0){
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                stringBuilder.append(key);
                stringBuilder.append("=");
                stringBuilder.append(URLEncoder.encode(value,"UTF-8"));
                stringBuilder.append("&");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() -1);
        }
        url = new StringBuilder(url).append("?").append(stringBuilder.toString()).toString();
        Logger.d(TAG,"get请求的url:"+url);
        return url;
    }

}
