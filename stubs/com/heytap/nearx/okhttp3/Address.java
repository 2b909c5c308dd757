// Stand-in for the OkHttp fork's Address (com.heytap.nearx.okhttp3): the origin a connection serves.
package com.heytap.nearx.okhttp3;

public final class Address {
    private final HttpUrl url;

    public Address(HttpUrl url) {
        this.url = url;
    }

    public HttpUrl url() {
        return url;
    }

    /**
     * Compares only the URL, unlike OkHttp's Address, which also compares proxy, DNS and TLS
     * settings.
     */
    @Override public boolean equals(Object o) {
        return o instanceof Address && url.equals(((Address) o).url);
    }

    @Override public int hashCode() {
        return url.hashCode();
    }
}
