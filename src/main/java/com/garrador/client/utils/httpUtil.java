/*
 * Small HttpURLConnection client using UTF-8 and 15-second timeouts. get appends URL-encoded
 * parameters to the URL, post sends them as a form body, and postFile streams a multipart body
 * with the parameters and one file. Each method builds its connection through open and ends in
 * read. read rejects non-2xx codes, returns the body as text and disconnects in every case.
 */
package com.garrador.client.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP 请求：返回响应内容，失败 (网络错误或非 2xx) 时抛出 IOException。
 */
public class httpUtil {

    private static final String CHARSET = "UTF-8";
    /**
     * Used for both connecting and reading, in milliseconds.
     */
    private static final int TIMEOUT = 15 * 1000;
    /**
     * 上传文件的字段名
     */
    private static final String FILE_FIELD = "file";

    /**
     * GET，参数拼在 url 后面
     */
    public static String get(String url, Map<String, String> params) throws IOException {
        String query = encode(params);
        String u = url;
        if (query.length() > 0) {
            // Joins with & when the url already has a query, e.g. "a?x=1" plus "y=2" gives
            // "a?x=1&y=2"; an empty query leaves the url unchanged.
            u += (u.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = open(u);
        conn.setRequestMethod("GET");
        return read(conn);
    }

    /**
     * POST 表单 (application/x-www-form-urlencoded)
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        // Encoded to bytes first so the exact length can be declared.
        byte[] body = encode(params).getBytes(CHARSET);
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
        // Fixed-length mode sends a Content-Length header and streams the body without buffering
        // it.
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            // The stream is closed before read asks for the response.
            out.close();
        }
        return read(conn);
    }

    /**
     * POST multipart/form-data：参数和 path 指向的文件 (字段名 file)
     */
    public static String postFile(String url, Map<String, String> params, String path) throws IOException {
        // Random boundary of "----" plus 32 hex digits, unlikely to appear inside the file data.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        File file = new File(path);
        HttpURLConnection conn = open(url);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Chunked mode needs no body length up front; 0 picks the default chunk size.
        conn.setChunkedStreamingMode(0);
        OutputStream out = conn.getOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // Null values are skipped, the same as in encode.
                    if (e.getValue() == null) {
                        continue;
                    }
                    // Each part is a boundary line, headers, a blank line, the value and a CRLF.
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
                            + "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n"
                            + e.getValue() + "\r\n").getBytes(CHARSET));
                }
            }
            // The file part's filename is the last segment of the path.
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + FILE_FIELD + "\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
            // A missing file throws FileNotFoundException, an IOException, after the text parts
            // have already been written.
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            // The leading CRLF ends the file data, and the boundary with two trailing dashes
            // closes the body.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
        } finally {
            out.close();
        }
        return read(conn);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        // Caching is off so each call reaches the server.
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * key=value&...，值为 null 的参数不发送
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // E.g. {a="x y", b=null} encodes as "a=x+y".
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(e.getValue(), CHARSET));
            }
        }
        return sb.toString();
    }

    private static String read(HttpURLConnection conn) throws IOException {
        try {
            // getResponseCode sends the request if it has not been sent yet.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                // Error bodies are not read; the message carries the code and the URL.
                throw new IOException("HTTP " + code + " " + conn.getURL());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                // Decoded as UTF-8 whatever charset the response declares.
                return out.toString(CHARSET);
            } finally {
                in.close();
            }
        } finally {
            // disconnect runs on success and on failure alike.
            conn.disconnect();
        }
    }
}
