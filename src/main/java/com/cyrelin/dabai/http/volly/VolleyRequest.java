/*
 * Static helpers that build Volley requests and add them to one application-wide RequestQueue. The
 * string helpers serve BaseHttpTask and both set a retry policy. POST sends params as a form body,
 * while GET expects the query to be in the url already. stop and cancleRequest act on the whole
 * shared queue.
 */
package com.cyrelin.dabai.http.volly;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.cyrelin.dabai.base.App;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolleyRequest {

    /**
     * Created when the class is first loaded, so App.getInstance() must already return a Context
     * by then.
     */
    private static RequestQueue mQueue  = Volley.newRequestQueue(App.getInstance());

    /**
     * Holds only the most recently created JSON object request; each call overwrites it.
     */
    private static JsonObjectRequest mJsonObjectRequest;

    private VolleyRequest(){

    }

    public static final String TAG = VolleyRequest.class.getSimpleName();

    /**
     * In milliseconds, as DefaultRetryPolicy expects: 10 s for the first attempt.
     */
    public static final int SOCKET_TIMEOUT = 10000;

    public static void stop(){
        // After stop the queue no longer dispatches, and this class never restarts it, so requests
        // added later stay waiting.
        if(null != mQueue){
            mQueue.stop();
        }
    }

    public static void doJsonObjectPost(String url,JSONObject jsonRequest,Response.Listener<JSONObject> listenter,Response.ErrorListener errorListener){
        mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,jsonRequest,listenter,errorListener){

        };
        mQueue.add(mJsonObjectRequest);
    }

    public static void doJsonObjectGet(String url,JSONObject jsonRequest,Response.Listener<JSONObject> listenter,Response.ErrorListener errorListener){
        mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url,jsonRequest,listenter,errorListener){

        };
        mQueue.add(mJsonObjectRequest);
    }

    public static void doPost(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

    }

    public static void doJsonArrayGet(String url, final RequestParams mParams, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener){
        // Params go into the query string through Uri.Builder, which percent-encodes keys and
        // values; a null mParams leaves the url unchanged.
        Uri.Builder query = Uri.parse(url).buildUpon();
        if (null != mParams) {
            for (Map.Entry<String, String> param : mParams.getParams().entrySet()) {
                query.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        JsonArrayRequest mJsonArrayRequest = new JsonArrayRequest(query.toString(),listener,errorListener){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return null != mParams ? mParams.getParams() : null;
            }

        };
        mQueue.add(mJsonArrayRequest);
    }

    public static void doStringPost(String url,final RequestParams mParams,Response.Listener<String> listener,Response.ErrorListener errorListener){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,listener,errorListener){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends this map as the form-encoded POST body; a null map sends no body.
                return null != mParams ? mParams.getParams() : null;
            }
        };

        // Timeout 10 s, 2 retries, backoff multiplier 1. Each retry doubles the timeout, giving up
        // to three attempts of 10, 20 and 40 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT,2,1.0f));

        mQueue.add(stringRequest);
    }
    public static void doStringGet(String url,Response.Listener<String> listener,Response.ErrorListener errorListener){
        // This constructor defaults to GET.
        StringRequest stringRequest = new StringRequest(url,listener,errorListener){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };

        // Three retries with the same doubling give up to four attempts of 10, 20, 40 and 80 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT,3,1.0f));
        mQueue.add(stringRequest);
    }
    public static <T>void doJsonRequest(String url, String requestBody,Response.Listener<T> listener,Response.ErrorListener errorListener){
        JsonRequest<T> jsonRequest = new JsonRequest<T>(Request.Method.GET,url,requestBody,listener,errorListener){

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                return null;
            }
        };
        mQueue.add(jsonRequest);
    }

    public static void cancleRequest() {
        // The filter accepts every request, so all pending requests from any caller are cancelled
        // and their listeners are not called.
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

}
