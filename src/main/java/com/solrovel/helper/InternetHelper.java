/*
 * Performs blocking HTTP calls over HttpURLConnection and checks connectivity. httpPost, httpGet
 * and uploadFile each get a connection from open, write any request body, then pass the connection
 * to read. read fails on any status other than 200, decodes the body as UTF-8 and disconnects.
 * Only httpGet swallows errors and returns null; the others throw IOException. Because every call
 * blocks, callers must run them off the main thread.
 */
package com.solrovel.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

public class InternetHelper {
    /**
     * Milliseconds. Used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 20000;

    // 网络是否可用
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // 表单方式POST，返回应答内容
    public static String httpPost(String url, List<NameValuePair> params) throws IOException {
        StringBuilder body = new StringBuilder();
        // Joins pairs as name=value separated by &, URL-encoding both sides. For example, a=1 and
        // b=x y give a=1&b=x+y. An empty list posts an empty body.
        for (NameValuePair p : params) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        HttpURLConnection con = open(url);
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The body is written and its stream closed before read asks for the response code.
        OutputStream out = con.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        return read(con);
    }

    // GET，失败时返回null
    public static String httpGet(String url) {
        try {
            return read(open(url));
        } catch (IOException e) {
            Log.i("InternetHelper", "get " + url + ": " + e);
            return null;
        }
    }

    // multipart上传文件（字段Filedata），返回应答内容
    public static String uploadFile(String url, String filePath) throws IOException {
        // A random UUID is used as the boundary so it is unlikely to occur inside the file bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection con = open(url);
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream ds = new DataOutputStream(con.getOutputStream());
        ds.writeBytes("--" + boundary + "\r\n");
        // The header is encoded as UTF-8 bytes because writeBytes would drop the high byte of
        // every non-ASCII character in the file name.
        ds.write(("Content-Disposition: form-data; name=\"Filedata\"; filename=\""
                + new File(filePath).getName() + "\"\r\n").getBytes("UTF-8"));
        ds.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
        FileInputStream in = new FileInputStream(filePath);
        try {
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
        } finally {
            in.close();
        }
        // The boundary followed by -- marks the last part and closes the multipart body.
        ds.writeBytes("\r\n--" + boundary + "--\r\n");
        ds.close();
        // Unlike httpPost, the upload reply has surrounding whitespace trimmed.
        return read(con).trim();
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(TIMEOUT);
        con.setReadTimeout(TIMEOUT);
        con.setUseCaches(false);
        return con;
    }

    // 读取应答（UTF-8），HTTP错误时抛出IOException
    private static String read(HttpURLConnection con) throws IOException {
        try {
            int code = con.getResponseCode();
            // Any code other than 200, including other 2xx codes such as 201, becomes an
            // IOException that carries the code.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream is = con.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = is.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            is.close();
            return bos.toString("UTF-8");
        } finally {
            // disconnect runs on success and on failure, so callers never release the connection
            // themselves.
            con.disconnect();
        }
    }
}
