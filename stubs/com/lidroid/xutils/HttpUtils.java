// Stand-in for the xUtils 2 class HttpUtils, written for this project (not the library).
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends requests with HttpURLConnection on a small pool of worker threads and reports back on the
 * main thread: onStart, onLoading while a body is uploaded, then onSuccess with the reply text or
 * onFailure on a network error or an HTTP status of 300 or more.
 */
public class HttpUtils {

    private static final int TIMEOUT_MS = 15000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    public HttpUtils() {
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, RequestParams params,
            final RequestCallBack<T> callBack) {
        final RequestParams p = params != null ? params : new RequestParams();
        final Handler handler = new Handler(Looper.getMainLooper());
        post(handler, callBack, new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                execute(method, url, p, handler, callBack);
            }
        });
    }

    private <T> void execute(HttpRequest.HttpMethod method, String url, RequestParams params,
            Handler handler, final RequestCallBack<T> callBack) {
        HttpURLConnection conn = null;
        try {
            boolean isGet = method == HttpRequest.HttpMethod.GET;
            List<NameValuePair> query = new ArrayList<NameValuePair>(params.getQueryStringParams());
            if (isGet) {
                query.addAll(params.getBodyParams());
            }
            String fullUrl = url;
            if (!query.isEmpty()) {
                fullUrl += (url.indexOf('?') >= 0 ? "&" : "?") + formEncode(query);
            }

            conn = (HttpURLConnection) new URL(fullUrl).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            // Every method other than GET is sent as POST in this stub, while the xUtils HttpUtils
            // sends its other methods, such as PUT or DELETE, under their own names.
            conn.setRequestMethod(isGet ? "GET" : "POST");
            if (!isGet) {
                writeBody(conn, params, handler, callBack);
            }

            int code = conn.getResponseCode();
            if (code >= 300) {
                readText(conn.getErrorStream());
                final String msg = code + " " + conn.getResponseMessage();
                fail(handler, callBack, new HttpException(msg), msg);
                return;
            }
            String text = readText(conn.getInputStream());
            @SuppressWarnings("unchecked")
            final ResponseInfo<T> info = new ResponseInfo<T>((T) (Object) text);
            post(handler, callBack, new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(info);
                }
            });
        } catch (Exception e) {
            // A network error is reported once through onFailure with no further attempt, whereas
            // the xUtils HttpUtils retries a failed request a set number of times before it
            // reports the failure.
            String msg = e.getMessage() != null ? e.getMessage() : e.toString();
            fail(handler, callBack, new HttpException(msg, e), msg);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Writes a form body, or a multipart body when a file parameter is present. */
    private void writeBody(HttpURLConnection conn, RequestParams params, Handler handler,
            RequestCallBack<?> callBack) throws IOException {
        List<Object> parts = new ArrayList<Object>(); // byte[] or File, written in order
        List<Map.Entry<String, File>> files = params.getFileParams();
        if (files.isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            parts.add(formEncode(params.getBodyParams()).getBytes(UTF_8));
        } else {
            String boundary = "----HttpUtils2Boundary" + Long.toHexString(System.nanoTime());
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (NameValuePair pair : params.getBodyParams()) {
                String value = pair.getValue() != null ? pair.getValue() : "";
                parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n").getBytes(UTF_8));
            }
            for (Map.Entry<String, File> entry : files) {
                File file = entry.getValue();
                if (file == null) {
                    continue;
                }
                parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                        + "\"; filename=\"" + file.getName().replace("\"", "")
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8));
                parts.add(file);
                parts.add("\r\n".getBytes(UTF_8));
            }
            parts.add(("--" + boundary + "--\r\n").getBytes(UTF_8));
        }

        long total = 0;
        for (Object part : parts) {
            total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        conn.setDoOutput(true);
        conn.setFixedLengthStreamingMode(total);

        OutputStream out = conn.getOutputStream();
        try {
            long current = 0;
            long lastReported = 0;
            byte[] buffer = new byte[8192];
            for (Object part : parts) {
                InputStream in = part instanceof File
                        ? new FileInputStream((File) part)
                        : new ByteArrayInputStream((byte[]) part);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        if (current - lastReported >= Math.max(total / 20, 8192) && current < total) {
                            lastReported = current;
                            reportLoading(handler, callBack, total, current);
                        }
                    }
                } finally {
                    in.close();
                }
            }
            out.flush();
            if (total > 0) {
                reportLoading(handler, callBack, total, current);
            }
        } finally {
            out.close();
        }
    }

    private static String formEncode(List<NameValuePair> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
            if (pair.getValue() != null) {
                sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String readText(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), UTF_8);
        } finally {
            in.close();
        }
    }

    private static void reportLoading(Handler handler, final RequestCallBack<?> callBack,
            final long total, final long current) {
        post(handler, callBack, new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, true);
            }
        });
    }

    private static void fail(Handler handler, final RequestCallBack<?> callBack,
            final HttpException error, final String msg) {
        post(handler, callBack, new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    private static void post(Handler handler, RequestCallBack<?> callBack, Runnable r) {
        if (callBack != null) {
            handler.post(r);
        }
    }
}
