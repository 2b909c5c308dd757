// Stand-in for the OkHttp fork's Response (com.heytap.nearx.okhttp3): the request it answers, status code and headers;
// code is both a field and a method, as the fork's callers read it both ways.
package com.heytap.nearx.okhttp3;

import java.util.Map;
import java.util.TreeMap;

public final class Response {
    public final int code;
    private final Request request;
    private final Map<String, String> headers;

    Response(Builder builder) {
        code = builder.code;
        request = builder.request;
        headers = builder.headers;
    }

    public Request request() {
        return request;
    }

    public int code() {
        return code;
    }

    public String header(String name) {
        return headers.get(name);
    }

    public static class Builder {
        private int code = -1;
        private Request request;
        private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        public Builder request(Request request) {
            this.request = request;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Response build() {
            // Only request and code are checked in this stub; OkHttp's build also needs a protocol
            // and a message.
            if (request == null || code < 0) throw new IllegalStateException("request and code are needed");
            return new Response(this);
        }
    }
}
