// Stand-in for the ad SDK's server request (com.ixtavio.mobad.core): the extras and filter server dispatch uses.
package com.ixtavio.mobad.core;

import android.content.Context;
import android.os.Bundle;

import com.ixtavio.process.bridge.server.ServerFilter;

public class AdServerRequest {
    public final Bundle extras;
    public ServerFilter filter;

    public AdServerRequest(Context context, Bundle extras) {
        this.extras = extras;
    }

    public void setServerFilter(ServerFilter filter) {
        this.filter = filter;
    }
}
