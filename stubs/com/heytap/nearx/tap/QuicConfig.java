// Stand-in for the OkHttp fork's QUIC settings (com.heytap.nearx.tap); registered as a component when QUIC is on.
package com.heytap.nearx.tap;

public final class QuicConfig {
}
