// Replacement for xUtils 2's com.lidroid.xutils.http.RequestParams (body parameters only).
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RequestParams {
    private final StringBuilder body = new StringBuilder();

    public void addBodyParameter(String name, String value) {
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    /** The parameters as an application/x-www-form-urlencoded body (UTF-8). */
    public String getBody() {
        return body.toString();
    }
}
