/*
 * Sends a plain GET or a form-encoded POST over HttpURLConnection and returns the whole response
 * body as a UTF-8 string. Both paths set 10-second connect and read timeouts, then pass the
 * connection to read, which drains the stream and disconnects in its finally block.
 */
package com.dordebex.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

//HttpURLConnection 的 GET 与表单 POST，返回响应正文
public class HttpUtil {

    public static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return read(conn);
    }

    public static String postForm(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Null params send an empty body. Keys and values are URL-encoded in the map's iteration
        // order, and a null value becomes empty, e.g. {q=a b, p=null} gives q=a+b&p= (order may
        // differ).
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append("&");
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The body must be fully written and closed before read asks for the response.
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        return read(conn);
    }

    private static String read(HttpURLConnection conn) throws Exception {
        try {
            // For HTTP error statuses getInputStream throws, so the caller gets an exception
            // rather than the error body. The response is decoded as UTF-8 whatever charset the
            // server declares.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int n;
            while ((n = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
