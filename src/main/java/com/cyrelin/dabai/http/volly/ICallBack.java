/*
 * Receives BaseHttpTask outcomes: parsed data with the server message, data errors, or Volley
 * network errors.
 */
package com.cyrelin.dabai.http.volly;

import com.android.volley.VolleyError;

/**
 * 功能：通用的回调类
 *
 */

public interface ICallBack {
    public <T> void onSuccess(T obj,String message);
    public <T> void onDataError(T error);
    public void onNetError(VolleyError error);
}
