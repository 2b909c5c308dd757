// Stand-in for the OkHttp fork's ConnectionPool (com.heytap.nearx.okhttp3): holds the routes of pooled connections;
// the fork's evict(address) and evictByHost(host) drop them.
package com.heytap.nearx.okhttp3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConnectionPool {
    private final List<Route> connections = new CopyOnWriteArrayList<>();

    public void put(Route route) {
        connections.add(route);
    }

    public void remove(Route route) {
        connections.remove(route);
    }

    public int connectionCount() {
        return connections.size();
    }

    public void evict(Address address) {
        connections.removeIf(route -> route.address().equals(address));
    }

    public void evictByHost(String host) {
        connections.removeIf(route -> route.address().url().host().equals(host));
    }
}
