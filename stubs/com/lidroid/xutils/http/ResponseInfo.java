// Stand-in for the xUtils 2 class of this name, written for this project (not the library).
package com.lidroid.xutils.http;

/** A successful reply; {@link #result} holds the response body text. */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ResponseInfo{result=" + result + "}";
    }
}
