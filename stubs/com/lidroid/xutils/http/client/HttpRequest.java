// Stand-in for the xUtils 2 class of this name, written for this project (not the library).
package com.lidroid.xutils.http.client;

/** Holds the request methods the app uses. */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
