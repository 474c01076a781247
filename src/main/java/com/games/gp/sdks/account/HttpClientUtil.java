package com.games.gp.sdks.account;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpClientUtil {
    /**
     * HTTP GET of url, returning the body as UTF-8 text. Throws when the connection fails or the
     * status is not 2xx, and the message says which.
     */
    public static String getString(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            int code;
            try {
                code = conn.getResponseCode();
            } catch (IOException e) {
                throw new IOException("connection to " + url + " failed: " + e, e);
            }
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP status " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
