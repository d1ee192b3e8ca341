/*
 * Each execute call starts its own thread, so calls are not ordered against one another. The
 * listener's onConnected runs on that thread, not the main one. When every url throws, nothing is
 * reported at all. post builds the form body from the flat params array and returns whatever body
 * the server sends, error pages included.
 */
package com.tornelor.fast.network;

import com.tornelor.fast.utils.StaticHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * POSTs a request's params, form-encoded, on a background thread. The urls are tried in order and
 * the body of the first one that answers goes to the request's listener.
 */
public class HttpClient {

    public static void execute(final RequestData requestData, final String[] urls) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only an exception moves on to the next url. An HTTP error status still counts as
                // an answer and ends the loop.
                for (String url : urls) {
                    String body;
                    try {
                        body = post(replaceServer(url), requestData.params);
                    } catch (Exception e) {
                        continue; // no answer: try the next url
                    }
                    if (requestData.connectionListener != null) {
                        // Reports the url as given, not the one rewritten by replaceServer.
                        requestData.connectionListener.onConnected(url, body);
                    }
                    return;
                }
            }
        }).start();
    }

    /**
     * StaticHelper.REPLACEURL_SERVER, when set, takes the place of the url's scheme, host and port.
     */
    private static String replaceServer(String url) throws Exception {
        if (StaticHelper.REPLACEURL_SERVER == null) return url;
        return StaticHelper.REPLACEURL_SERVER.replaceAll("/+$", "") + new URL(url).getFile();
    }

    private static String post(String url, String[] params) throws Exception {
        StringBuilder form = new StringBuilder();
        // Params are taken two at a time. An odd last entry has no value and is dropped, so five
        // params yield two fields.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            // A connect or read timeout throws, which counts as no answer and moves on to the next
            // url.
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            // Closing the stream completes the request body; getResponseCode then reads the
            // answer's status.
            out.close();
            // getErrorStream may return null, which the loop guard below turns into an empty body.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
