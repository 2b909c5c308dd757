// Stand-in for the OkHttp fork's HttpUrl (com.heytap.nearx.okhttp3): an http(s) URL with its host and port.
package com.heytap.nearx.okhttp3;

import java.net.URI;

public final class HttpUrl {
    private final URI uri;

    private HttpUrl(URI uri) {
        this.uri = uri;
    }

    /**
     * Accepts any scheme with a host; OkHttp's get rejects all but http and https.
     */
    public static HttpUrl get(String url) {
        URI uri = URI.create(url);
        if (uri.getHost() == null) throw new IllegalArgumentException("no host in " + url);
        return new HttpUrl(uri);
    }

    public String host() {
        return uri.getHost();
    }

    public int port() {
        return uri.getPort() != -1 ? uri.getPort() : "https".equals(uri.getScheme()) ? 443 : 80;
    }

    @Override public boolean equals(Object o) {
        return o instanceof HttpUrl && uri.equals(((HttpUrl) o).uri);
    }

    @Override public int hashCode() {
        return uri.hashCode();
    }

    @Override public String toString() {
        return uri.toString();
    }
}
