// Stand-in for the OkHttp fork's Request (com.heytap.nearx.okhttp3): URL, headers and typed tags; url is both a field
// and a method, as the fork's callers read it both ways.
package com.heytap.nearx.okhttp3;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class Request {
    public final HttpUrl url;
    private final Map<String, String> headers;
    private final Map<Class<?>, Object> tags;

    Request(Builder builder) {
        url = builder.url;
        headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.putAll(builder.headers);
        tags = new LinkedHashMap<>(builder.tags);
    }

    public HttpUrl url() {
        return url;
    }

    public String header(String name) {
        return headers.get(name);
    }

    public <T> T tag(Class<? extends T> type) {
        return type.cast(tags.get(type));
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.url = url;
        builder.headers.putAll(headers);
        builder.tags.putAll(tags);
        return builder;
    }

    public static class Builder {
        private HttpUrl url;
        private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        private final Map<Class<?>, Object> tags = new LinkedHashMap<>();

        /**
         * OkHttp rewrites a "ws:" or "wss:" URL to "http:" or "https:" before parsing it, but this
         * stub hands the string to HttpUrl.get unchanged.
         */
        public Builder url(String url) {
            this.url = HttpUrl.get(url);
            return this;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public <T> Builder tag(Class<? super T> type, T tag) {
            tags.put(type, tag);
            return this;
        }

        public Request build() {
            if (url == null) throw new IllegalStateException("url == null");
            return new Request(this);
        }
    }
}
