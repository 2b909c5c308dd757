// Stand-in for the ad SDK's public ad request (com.ixtavio.mobad.ad.api).
package com.ixtavio.mobad.ad.api;

import android.view.View;

public class AdRequest2 {
    public long timeout;
    /** A view the app shows below a vertical splash, or null. */
    public View bottomArea;
}
