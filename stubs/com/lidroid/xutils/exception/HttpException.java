// Stand-in for the xUtils 2 class of this name, written for this project (not the library).
package com.lidroid.xutils.exception;

/** A failed request: a network error or an HTTP status of 300 or more. */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
