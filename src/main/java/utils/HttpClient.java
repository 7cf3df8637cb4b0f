/*
 * Wraps HttpURLConnection for the app's API calls. makeServiceCall sends a GET, or a POST with a
 * body built by encode, and reads the whole answer as UTF-8 text. open hands back a live stream
 * for downloads.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import http.HttpResponse;
import http.RequestParams;

/**
 * Plain HTTP calls over HttpURLConnection. A failed connection throws IOException; an answer with
 * an error code gives its body.
 */
public class HttpClient {

    public static final int GET = 1;
    public static final int POST = 2;

    /** Sends a GET (method 1) or a POST of the form params (method 2) and returns the body. */
    public String makeServiceCall(String url, int method, RequestParams params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (method == POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Without params, the content type falls back to the form type; params may name
                // another type, but the body is still the form encoding from encode.
                connection.setRequestProperty("Content-Type", params != null ? params.getType() : RequestParams.FORM);
                OutputStream out = connection.getOutputStream();
                // A POST with null params sends an empty body.
                out.write(encode(params).getBytes("UTF-8"));
                out.close();
            }
            // Codes of 400 and above are read from the error stream, so an error answer comes back
            // as text instead of an exception, and callers must judge success from the body.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) {
                // The error stream can be null, for example when the error has no body, and the
                // caller then gets null instead of text.
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Disconnecting in finally releases the connection whether reading succeeds or throws.
            connection.disconnect();
        }
    }

    /** Opens a GET on url for reading its content. */
    public HttpResponse open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The connection stays open for the caller to read from; the content length is -1 when the
        // server does not send one.
        return new HttpResponse(connection.getInputStream(), connection.getContentLengthLong());
    }

    /** The params as a form body: k1=v1&k2=v2, URL-encoded. */
    public String encode(RequestParams params) {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                // The ampersand goes before every pair except the first, so entries a=1 and b="x
                // y" become a=1&b=x+y.
                if (body.length() > 0) body.append('&');
                body.append(encodeValue(entry.getKey())).append('=').append(encodeValue(entry.getValue()));
            }
        }
        return body.toString();
    }

    private static String encodeValue(String value) {
        try {
            // A null key or value is encoded as empty text, which gives pairs such as k=.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The JDK always supports UTF-8, so this branch is not expected to run; it turns the
            // checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
