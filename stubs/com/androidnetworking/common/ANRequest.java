// Stand-in for Fast Android Networking (not served here): a form-encoded POST over
// HttpURLConnection, run on the calling thread, whose body is parsed with org.json or Gson.
package com.androidnetworking.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;
import org.json.JSONObject;

public class ANRequest {
    private final String url;
    private final Map<String, String> bodyParameters;

    private ANRequest(PostRequestBuilder builder) {
        url = builder.url;
        bodyParameters = builder.bodyParameters;
    }

    public ANResponse<JSONObject> executeForJSONObject() {
        try {
            return new ANResponse<>(new JSONObject(execute()), true);
        } catch (Exception e) {
            return new ANResponse<>(null, false);
        }
    }

    public <T> ANResponse<T> executeForParsed(TypeToken<T> typeToken) {
        try {
            T result = new Gson().fromJson(execute(), typeToken.getType());
            return new ANResponse<>(result, true);
        } catch (Exception e) {
            return new ANResponse<>(null, false);
        }
    }

    private String execute() throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> parameter : bodyParameters.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return scanner.hasNext() ? scanner.next() : "";
            }
        } finally {
            connection.disconnect();
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private final Map<String, String> bodyParameters = new LinkedHashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(Map<String, String> parameters) {
            if (parameters != null) bodyParameters.putAll(parameters);
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
