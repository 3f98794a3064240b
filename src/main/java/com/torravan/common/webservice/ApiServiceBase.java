/*
 * Runs one HTTP exchange and hands its result to hooks that subclasses override. Set-up happens
 * once in the constructor. execute() then follows a fixed order: openConnection applies the
 * method, timeouts and headers; writeBody runs for POST only; getResponseCode sends the request.
 * The rest of execute only reads the reply. Static helpers do the multipart encoding, whole-body
 * reading, object-only JSON parsing and error-body mapping, and they share no state. The hooks
 * always run on the thread that called execute().
 */
package com.torravan.common.webservice;

import android.content.Context;

import com.torravan.common.constants.Constants;
import com.torravan.common.model.JQueryIResults;
import com.torravan.common.model.JResponseError;
import com.torravan.common.utility.Log;
import com.torravan.common.webservice.preferences.ApiServicePreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

/**
 * One HTTP request over HttpURLConnection, run by execute() on the caller's thread (ApiServiceUtils
 * gives it a background thread). The body is JSON, or multipart/form-data when a top-level value
 * is a java.io.File. 2xx goes to onStreamReceived, then onResponseReceived; 401 goes to
 * onForceLogout; any other failure goes to onError as a JResponseError.
 */
public abstract class ApiServiceBase {

    public enum ServerReuqestMethod { GET, POST }

    public enum ServerUrlAction { None }

    private static final String TAG = Constants.kApiTag;
    /**
     * The limit applies to each connect and each single read, not to the whole exchange. A
     * response that keeps trickling in can run well past 60 seconds overall; only one stalled step
     * raises SocketTimeoutException.
     */
    private static final int TIMEOUT = 60000;
    /**
     * Used both to encode every outgoing string and to decode response bodies.
     */
    private static final String CHARSET = "UTF-8";

    protected Context context;
    protected String url;
    /**
     * May be null: a POST then sends an empty JSON object, and a GET never uses it.
     */
    protected JSONObject params;
    /**
     * May be null, in which case openConnection adds only the Accept header.
     */
    protected HashMap<String, String> headers;
    protected ServerReuqestMethod method;

    public ApiServiceBase(Context context, String url, JSONObject params, HashMap<String, String> headers, ServerReuqestMethod method) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.method = method;
    }

    /**
     * Milliseconds allowed for connecting and for each read.
     */
    public static int getTimeout() {
        return TIMEOUT;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Sends the request and dispatches the outcome to the hooks. Never throws.
     */
    public void execute() {
        // Declared outside the try so that the finally block can disconnect whatever was opened,
        // even when a later step throws.
        HttpURLConnection connection = null;
        try {
            Log.d(TAG, method + " " + url);
            connection = openConnection();
            // A GET never opens the output stream, so any query data must already be part of url.
            if (method == ServerReuqestMethod.POST) {
                writeBody(connection);
            }

            // For a GET this call is what connects and sends the request. Connection failures
            // therefore surface here as the exceptions caught below.
            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                InputStream stream = connection.getInputStream();
                // A subclass that consumes the stream itself returns true, and the text path is
                // skipped. Otherwise the whole body is buffered into a string before any parsing.
                if (!onStreamReceived(stream)) {
                    String response = readStream(stream);
                    // A false return is only logged; it does not count as an error and onError is
                    // not called.
                    if (!onResponseReceived(response, parseJson(response))) {
                        Log.d(TAG, "Response not handled for " + url);
                    }
                }
                stream.close();
            } else {
                // getErrorStream can be null for a status without an error body. readStream turns
                // that into an empty string, so getResponseError falls back to the status text.
                JResponseError error = getResponseError(status, readStream(connection.getErrorStream()), connection.getResponseMessage());
                Log.e(TAG, status + " " + error.getMessage() + " At execute() of ApiServiceBase for " + url);
                // Only 401 goes to onForceLogout. Every other non-2xx status, such as 403 or 500,
                // goes to onError.
                if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    onForceLogout(error);
                } else {
                    onError(error);
                }
            }
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "Operation Timeout At execute() of ApiServiceBase for " + url);
            onError(new JResponseError("Operation Timeout"));
        } catch (JResponseError e) {
            onError(e);
        } catch (UnknownHostException | ConnectException | NoRouteToHostException e) {
            // Passed on as they are, so JResponseError.isNetConnectionError recognises them.
            Log.e(TAG, e + " At execute() of ApiServiceBase for " + url);
            onError(e);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e + " At execute() of ApiServiceBase for " + url);
            onError(new JResponseError(e.getMessage() != null ? e.getMessage() : Constants.kApiError));
        } finally {
            // connection stays null when new URL or openConnection threw, so there is nothing to
            // release.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Called first with the raw 2xx body. Return true when the stream was consumed here.
     */
    protected boolean onStreamReceived(InputStream responseStream) throws JResponseError {
        return false;
    }

    /**
     * Called with the body text and its JSON object (null for an empty body, an array or non-JSON).
     */
    protected boolean onResponseReceived(String responseString, JSONObject responseJSON) throws JResponseError {
        // The default treats every body as handled, so execute logs nothing for it.
        return true;
    }

    /**
     * The overrides in this document call super first, so this log line is kept before their
     * listener is told.
     */
    protected void onError(Exception ex) {
        Log.e(TAG, ex.getMessage() + " At onError(...) of ApiServiceBase");
    }

    protected void onForceLogout(Exception ex) {
        Log.e(TAG, ex.getMessage() + " At onForceLogout(...) of ApiServiceBase");
    }

    private HttpURLConnection openConnection() throws Exception {
        // A malformed url throws here, and execute reports it through onError like any other
        // failure.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection
                && ApiServicePreferences.getCertificateAuthority(context) == ApiServicePreferences.ServerUrlCertificateAuthority.AllowAll) {
            allowAllCertificates((HttpsURLConnection) connection);
        }
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setUseCaches(false);
        // method.toString gives the enum constant's name, GET or POST, which is exactly the HTTP
        // verb expected.
        connection.setRequestMethod(method.toString());
        // Caller headers are applied after this one, so a header map entry named Accept replaces
        // this value.
        connection.setRequestProperty("Accept", "application/json");
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    private void writeBody(HttpURLConnection connection) throws Exception {
        // Null params still produce a body: the two characters {} sent as JSON.
        JSONObject body = params != null ? params : new JSONObject();
        connection.setDoOutput(true);
        // Only top-level values are inspected, so a File nested inside an inner object does not
        // switch the request to multipart.
        if (hasFile(body)) {
            // Built from the clock at send time, e.g. ----RUBoundary followed by the current
            // millisecond count. The same string must appear in the header and in every delimiter
            // that writeMultipart writes.
            String boundary = "----RUBoundary" + System.currentTimeMillis();
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            writeMultipart(out, body, boundary);
            out.close();
        } else {
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            // The whole JSON text is encoded as UTF-8 and written in one call.
            out.write(body.toString().getBytes(CHARSET));
            out.close();
        }
    }

    /**
     * Returns true on the first top-level File it finds. An empty object returns false and is sent
     * as JSON.
     */
    private static boolean hasFile(JSONObject body) {
        Iterator<String> keys = body.keys();
        while (keys.hasNext()) {
            if (body.opt(keys.next()) instanceof File) {
                return true;
            }
        }
        return false;
    }

    /**
     * File values become file parts; nested objects and arrays are sent as JSON text; JSON null is
     * left out.
     */
    private static void writeMultipart(DataOutputStream out, JSONObject body, String boundary) throws IOException {
        Iterator<String> keys = body.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = body.opt(key);
            // opt gives JSONObject.NULL for a key stored as JSON null. Both that and a missing
            // value are skipped, so no empty part is written.
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            // Each part is laid out as: delimiter line, headers, a blank line, the content, then
            // CRLF before the next delimiter.
            out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
            if (value instanceof File) {
                File file = (File) value;
                // The content type is guessed from the file extension. For an extension the
                // platform table does not know, the guess is null and the part is declared
                // application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                out.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"\r\n").getBytes(CHARSET));
                out.write(("Content-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n").getBytes(CHARSET));
                // The file is copied in 8 KB chunks, so it is never held in memory whole. The
                // finally closes it even when a socket write fails.
                FileInputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write(("Content-Disposition: form-data; name=\"" + key + "\"\r\n").getBytes(CHARSET));
                out.write("Content-Type: text/plain; charset=utf-8\r\n\r\n".getBytes(CHARSET));
                // Numbers and booleans go out as their text, e.g. 12.5 or true. A nested
                // JSONObject or JSONArray goes out as its JSON text.
                out.write(value.toString().getBytes(CHARSET));
            }
            out.write("\r\n".getBytes(CHARSET));
        }
        // The closing delimiter carries two trailing dashes. It is written even when every value
        // was skipped, which leaves a body with no parts.
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
    }

    private static String readStream(InputStream stream) throws IOException {
        if (stream == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = stream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Decoded once, after all bytes are collected. A multi-byte UTF-8 character split across
        // two 8192-byte reads still decodes correctly.
        return out.toString(CHARSET);
    }

    private static JSONObject parseJson(String response) {
        // Only text that starts with { after trimming is parsed. "[1,2]", "OK" or an empty body
        // give null with no log. Malformed object text is logged and also gives null.
        String text = response.trim();
        if (text.startsWith("{")) {
            try {
                return new JSONObject(text);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage() + " At parseJson(...) of ApiServiceBase");
            }
        }
        return null;
    }

    /**
     * An error body carrying code, type or message is turned into a JResponseError by
     * JQueryIResults; anything else gives the HTTP status text.
     */
    private static JResponseError getResponseError(int status, String response, String statusMessage) {
        JSONObject json = parseJson(response);
        // An object with none of these keys, e.g. {"error":"x"}, skips this branch and gets the
        // status text.
        if (json != null && (json.has("code") || json.has("type") || json.has("message"))) {
            try {
                // No listener is passed and the object built is discarded. The constructor is
                // relied on to throw a JResponseError built from the body; if it returns normally,
                // the status text below is used.
                new JQueryIResults(null, new ByteArrayInputStream(response.getBytes(CHARSET)));
            } catch (JResponseError e) {
                return e;
            } catch (IOException e) {
                Log.e(TAG, e.getMessage() + " At getResponseError(...) of ApiServiceBase");
            }
        }
        // For example, status 500 with message Internal Server Error gives "HTTP 500 Internal
        // Server Error"; a null message gives just "HTTP 500".
        return new JResponseError("HTTP " + status + (statusMessage != null ? " " + statusMessage : ""));
    }

    private static void allowAllCertificates(HttpsURLConnection connection) throws Exception {
        TrustManager[] trustAll = new TrustManager[] { new X509TrustManager() {
            @Override public void checkClientTrusted(X509Certificate[] chain, String authType) {}
            @Override public void checkServerTrusted(X509Certificate[] chain, String authType) {}
            @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        } };
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustAll, new java.security.SecureRandom());
        connection.setSSLSocketFactory(sslContext.getSocketFactory());
        connection.setHostnameVerifier(new HostnameVerifier() {
            @Override public boolean verify(String hostname, SSLSession session) { return true; }
        });
    }
}
