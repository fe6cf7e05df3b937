/*
 * Blocking JSON POST helper: it sends the body as UTF-8 and reads the whole reply back as UTF-8
 * text. Because it waits on the network, it must run off Android's main thread.
 */
package com.midaza.outlinelibrary.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步http请求
 */
public class HttpUtils {

    /**
     * POSTs json to url and returns the response body, or "error" when the request fails or the
     * server does not answer 200.
     */
    public static String post(String url, String json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Accept", "application/json");
            // Connecting and reading each give up after five seconds, which lands in the catch and
            // yields "error".
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(json.getBytes("UTF-8"));
            os.close();
            // Any status other than 200, including other 2xx codes, returns early without reading
            // the body.
            if (conn.getResponseCode() != 200) {
                return "error";
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies the reply in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            is.close();
            return new String(baos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "error";
        }
    }
}
