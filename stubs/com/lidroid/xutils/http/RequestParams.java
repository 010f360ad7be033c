// Stand-in for the xUtils 2 class of this name, written for this project (not the library).
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Query-string, text body and file body parameters, each kept in insertion order. */
public class RequestParams {

    private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final List<Map.Entry<String, File>> fileParams = new ArrayList<Map.Entry<String, File>>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, File file) {
        fileParams.add(new AbstractMap.SimpleImmutableEntry<String, File>(name, file));
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryParams;
    }

    /** Text body parameters (read by HttpUtils). */
    public List<NameValuePair> getBodyParams() {
        return bodyParams;
    }

    /** File body parameters (read by HttpUtils). */
    public List<Map.Entry<String, File>> getFileParams() {
        return fileParams;
    }

    @Override
    public String toString() {
        return "RequestParams{query=" + queryParams + ", body=" + bodyParams + ", files=" + fileParams + "}";
    }
}
