// Stand-in for the ad SDK's view lifecycle (com.ixtavio.mobad.ads.format): carries a container's render events
// to their listener until released.
package com.ixtavio.mobad.ads.format;

import com.ixtavio.mobad.core.render.AdViewEvents;

public class ViewLifecycle {
    public volatile AdViewEvents.RenderListener listener;

    public ViewLifecycle(AdViewEvents.RenderListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }
}
