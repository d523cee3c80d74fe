// Stand-in for the Facebook SDK: only the members that FacebookManager calls.
// Requests go over HTTP to the base URL that the system property facebook.graph.base names.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public static final String GRAPH_BASE_PROPERTY = "facebook.graph.base";

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    /**
     * A null httpMethod or parameters Bundle is kept as given. execute then throws outside the
     * caught exceptions, and the callback never runs. The SDK falls back to GET and to an empty
     * Bundle.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** Sends the request off the main thread; the callback runs on the main thread. */
    public void executeAsync() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GraphResponse response = execute();
            mainThread.post(() -> callback.onCompleted(response));
        }).start();
    }

    private GraphResponse execute() {
        try {
            StringBuilder query = new StringBuilder();
            Bundle params = new Bundle(parameters);
            if (accessToken != null) {
                params.putString("access_token", accessToken.getToken());
            }
            for (String key : params.keySet()) {
                query.append(query.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(params.getString(key), "UTF-8"));
            }
            String url = System.getProperty(GRAPH_BASE_PROPERTY, "https://graph.facebook.com")
                    + (graphPath.startsWith("/") ? "" : "/") + graphPath;
            boolean inBody = httpMethod == HttpMethod.POST;
            HttpURLConnection connection = (HttpURLConnection) new URL(inBody ? url : url + "?" + query).openConnection();
            connection.setRequestMethod(httpMethod.name());
            if (inBody) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (body.isEmpty()) {
                return new GraphResponse(null, null);
            }
            JSONObject json = new JSONObject(body);
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                return new GraphResponse(null, new FacebookRequestError(error.optInt("code", -1), error.optString("message")));
            }
            return new GraphResponse(json, null);
        } catch (IOException | JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.toString()));
        }
    }
}
