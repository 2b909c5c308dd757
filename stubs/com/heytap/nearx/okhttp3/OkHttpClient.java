// Stand-in for the OkHttp fork's OkHttpClient (com.heytap.nearx.okhttp3): the settings the network SDK reads
// (interceptors, dns, connection pool, redirect and retry switches, the network SDK's center).
package com.heytap.nearx.okhttp3;

import com.heytap.nearx.taphttp.core.HeyCenter;

import java.util.ArrayList;
import java.util.List;

public class OkHttpClient {
    public final HeyCenter heyCenter;
    private final Dns dns;
    private final ConnectionPool connectionPool;
    private final boolean followRedirects;
    private final boolean followSslRedirects;
    private final boolean retryOnConnectionFailure;

    public OkHttpClient() {
        this(new Builder());
    }

    OkHttpClient(Builder builder) {
        heyCenter = builder.heyCenter;
        dns = builder.dns;
        connectionPool = builder.connectionPool;
        followRedirects = builder.followRedirects;
        followSslRedirects = builder.followSslRedirects;
        retryOnConnectionFailure = builder.retryOnConnectionFailure;
    }

    public Dns dns() {
        return dns;
    }

    public ConnectionPool connectionPool() {
        return connectionPool;
    }

    public boolean followRedirects() {
        return followRedirects;
    }

    public boolean followSslRedirects() {
        return followSslRedirects;
    }

    public boolean retryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    public static class Builder {
        HeyCenter heyCenter;
        final List<Interceptor> interceptors = new ArrayList<>();
        Dns dns = Dns.SYSTEM;
        ConnectionPool connectionPool = new ConnectionPool();
        boolean followRedirects = true;
        boolean followSslRedirects = true;
        boolean retryOnConnectionFailure = true;

        public List<Interceptor> interceptors() {
            return interceptors;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder heyCenter(HeyCenter heyCenter) {
            this.heyCenter = heyCenter;
            return this;
        }

        /**
         * A null dns is stored here, while OkHttp's builder throws NullPointerException.
         */
        public Builder dns(Dns dns) {
            this.dns = dns;
            return this;
        }

        public Builder followRedirects(boolean followRedirects) {
            this.followRedirects = followRedirects;
            return this;
        }

        public Builder followSslRedirects(boolean followSslRedirects) {
            this.followSslRedirects = followSslRedirects;
            return this;
        }

        public Builder retryOnConnectionFailure(boolean retryOnConnectionFailure) {
            this.retryOnConnectionFailure = retryOnConnectionFailure;
            return this;
        }

        /**
         * The built client keeps no interceptors, unlike OkHttp, whose client runs the builder's
         * list on each call.
         */
        public OkHttpClient build() {
            return new OkHttpClient(this);
        }
    }
}
