// Stand-in for the OkHttp fork's Route (com.heytap.nearx.okhttp3): address, proxy and socket address of a connection,
// plus the dns type (local, http dns, allnet) the socket address came from.
package com.heytap.nearx.okhttp3;

import java.net.InetSocketAddress;
import java.net.Proxy;

public final class Route {
    private final Address address;
    private final Proxy proxy;
    private final InetSocketAddress socketAddress;
    public int dnsType;

    /**
     * Nothing is checked for null in this stub, unlike OkHttp's Route, which throws on a null
     * argument.
     */
    public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
        this.address = address;
        this.proxy = proxy;
        this.socketAddress = socketAddress;
    }

    public Address address() {
        return address;
    }

    public Proxy proxy() {
        return proxy;
    }

    public InetSocketAddress socketAddress() {
        return socketAddress;
    }
}
