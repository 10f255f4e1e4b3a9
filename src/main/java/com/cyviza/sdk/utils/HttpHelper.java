/*
 * Wraps HttpURLConnection for the SDK's requests. request does the work; requestPost only fixes a
 * JSON content type and turns a failure into "". Each call opens its own connection and
 * disconnects it, and sets no header other than Content-Type.
 */
package com.cyviza.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls: run them off the main thread.
 */
public class HttpHelper {
    /**
     * Milliseconds; this is used both for connecting and for each read wait.
     */
    private static final int TIMEOUT = 15000;

    /**
     * POSTs the JSON text to the url. Returns the answer's body, or "" when the request fails.
     */
    public static String requestPost(String url, String data) {
        String result = request(url, data, "application/json; charset=UTF-8");
        return result == null ? "" : result;
    }

    /**
     * POSTs the body with the given content type, or GETs the url when the body is null. Returns
     * the answer's body, or null when the request fails or the server answers an error status.
     */
    public static String request(String url, String body, String contentType) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A null body means GET, which is the default method; an empty string still POSTs,
            // with zero bytes.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                // The body is always sent as UTF-8 bytes, so contentType should name that charset,
                // as the callers here do.
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request and reads the status; a 4xx or 5xx gives null
            // without reading the error stream.
            if (conn.getResponseCode() >= 400) {
                SFLog.msg("HTTP " + conn.getResponseCode() + " " + url);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4 KB chunks until the end of the stream, so the whole answer is held in
            // memory.
            while ((n = in.read(buffer)) != -1) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the server declares.
            return answer.toString("UTF-8");
        } catch (Exception e) {
            SFLog.msg("request failed: " + url + " " + e);
            // Every kind of failure, whether a bad URL, a timeout or an I/O error, maps to the
            // same null, which ApiAsyncTask reports as TIMEOUT_ERROR.
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early returns.
                conn.disconnect();
            }
        }
    }
}
