// Stand-in for the OkHttp fork's stream allocation (com.heytap.nearx.tap): a call's address, the pooled connection it
// holds and its QUIC codec, if any.
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Address;
import com.heytap.nearx.okhttp3.ConnectionPool;
import com.heytap.nearx.okhttp3.Route;

public class StreamAllocation {
    public final Address address;
    private final ConnectionPool connectionPool;
    private Route connection;
    private QuicCodec quicCodec;

    public StreamAllocation(ConnectionPool connectionPool, Address address) {
        this.connectionPool = connectionPool;
        this.address = address;
    }

    /** Takes a pooled connection over this route. */
    public void acquire(Route route) {
        connectionPool.put(route);
        connection = route;
    }

    /** Drops the held connection from the pool, so the next attempt connects anew. */
    public void clearConnection() {
        if (connection != null) connectionPool.remove(connection);
        connection = null;
    }

    public QuicCodec quicCodec() {
        return quicCodec;
    }

    public void setQuicCodec(QuicCodec quicCodec) {
        this.quicCodec = quicCodec;
    }

    public interface QuicCodec {
        void onFailure(Exception e);
    }
}
