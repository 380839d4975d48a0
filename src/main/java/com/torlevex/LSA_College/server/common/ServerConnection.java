/*
 * Sends requests over HttpURLConnection and carries a cookie session between them. Every request
 * built by open() sends the stored cookies, and a successful form POST replaces them with the
 * response's Set-Cookie values. The list overload URL-encodes the pairs and hands the query string
 * to the string overload, which posts it as the body. Images are fetched with extra headers and
 * decoded to a Bitmap, or null on failure.
 */
package com.torlevex.LSA_College.server.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Talks to the institute's server: form POSTs that keep the session cookies the server sets.
 * The answer is the body as a String; a transport failure is an Integer (the HTTP status, or -1).
 */
public class ServerConnection {

    /** Raw Set-Cookie values of the current session. */
    public static List<String> cookies;

    public static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient();

    public static Object connectToUrl(List<? extends NameValuePair> params, String url) {
        StringBuilder query = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                // Example: pairs (a, "x y") and (b, null) encode to "a=x+y&b=".
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Reported with the same -1 as a transport failure.
            return -1;
        }
        return connectToUrl(query.toString(), url);
    }

    /** Posts an already encoded query string. */
    public static Object connectToUrl(String query, String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // try-with-resources closes the body stream before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(query.getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            // A non-200 answer returns its code, such as 500, and its cookies are not kept.
            if (status != HttpURLConnection.HTTP_OK) return status;
            keepCookies(connection);
            // The body is always decoded as UTF-8, whatever charset the response declares.
            return new String(read(connection.getInputStream()), "UTF-8");
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public static Bitmap connectToImgUrl(ArrayList<String> headers, String url) {
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            for (String header : headers) {
                // Each header is "Name: value", split at the first colon only, so values may
                // contain colons. Entries without a colon are skipped.
                String[] nameValue = header.split(":", 2);
                if (nameValue.length == 2) connection.addRequestProperty(nameValue[0].trim(), nameValue[1].trim());
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            byte[] image = read(connection.getInputStream());
            // decodeByteArray returns null for bytes that are not an image.
            return BitmapFactory.decodeByteArray(image, 0, image.length);
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 60 s per read. A timeout is an IOException, so it yields -1 or null.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Accept-Charset", "UTF-8");
        // Copied to a local so that a concurrent replacement in keepCookies cannot swap the list
        // during the loop.
        List<String> sessionCookies = cookies;
        if (sessionCookies != null) {
            StringBuilder header = new StringBuilder();
            for (String cookie : sessionCookies) {
                if (header.length() > 0) header.append("; ");
                // Only the part before the first ";" is sent, dropping attributes. "sid=1; Path=/"
                // becomes "sid=1", and cookies are joined with "; ".
                header.append(cookie.split(";", 2)[0]);
            }
            connection.setRequestProperty("Cookie", header.toString());
        }
        return connection;
    }

    private static void keepCookies(HttpURLConnection connection) {
        for (java.util.Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // Names are compared case-insensitively, and the status line's null key simply fails.
            // Each response with Set-Cookie replaces the whole list; a response without one keeps
            // the old list.
            if ("Set-Cookie".equalsIgnoreCase(header.getKey()) && !header.getValue().isEmpty()) {
                cookies = new ArrayList<>(header.getValue());
            }
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
