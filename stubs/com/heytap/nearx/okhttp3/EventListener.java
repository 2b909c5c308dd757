// Stand-in for the OkHttp fork's EventListener (com.heytap.nearx.okhttp3): callbacks over a call's life, all no-ops
// here; Factory makes one per call.
package com.heytap.nearx.okhttp3;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

public abstract class EventListener {
    public void callStart(Call call) {
    }

    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, IOException ioe) {
    }

    public void callEnd(Call call) {
    }

    public void callFailed(Call call, IOException ioe) {
    }

    public interface Factory {
        EventListener create(Call call);
    }
}
