/*
 * Builds an application/x-www-form-urlencoded body from name/value rows and sends it as a
 * fixed-length POST with 30-second connect and read timeouts. It returns the reply stream and
 * records the reply length on the instance. getContentLength means something only after
 * makeRequestWithParams returns; before that, or when the header is absent, it is -1.
 */
package com.belvarel.medical.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A form POST to one URL. The body is the name/value rows, URL-encoded; the reply's stream is
 * returned, and its length is known afterwards (-1 when the server does not say).
 */
public class HttpRequest {

    /**
     * In milliseconds; applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 30 * 1000;

    private final String mUrl;
    private long mContentLength = -1;

    public HttpRequest(String url) {
        mUrl = url;
    }

    public InputStream makeRequestWithParams(String[][] nameValue) throws IOException {
        StringBuilder body = new StringBuilder();
        for (String[] pair : nameValue) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Each row is name then value, and a null value is sent empty, e.g. {"email", null}
            // becomes "email=". Both parts are UTF-8 form-encoded, so "a b&c" is sent as
            // "a+b%26c".
            body.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The exact byte count is known, so the body streams without buffering and the
        // Content-Length header matches it.
        connection.setFixedLengthStreamingMode(bytes.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        // HttpURLConnection throws here for error statuses of 400 and above, so callers never
        // receive an error body from this method.
        InputStream in = connection.getInputStream();
        mContentLength = connection.getContentLength();
        return in;
    }

    public long getContentLength() {
        return mContentLength;
    }
}
