// Stand-in for the ad SDK's server request (com.ixtavio.mobad.core): given the extras and filter; nothing reads them.
package com.ixtavio.mobad.core;

import android.content.Context;
import android.os.Bundle;

import com.ixtavio.process.bridge.server.ServerFilter;

public class AdServerRequest {
    public AdServerRequest(Context context, Bundle extras) {
    }

    public void setServerFilter(ServerFilter filter) {
    }
}
