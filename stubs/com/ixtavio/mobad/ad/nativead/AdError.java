// Stand-in for the ad SDK's error value (com.ixtavio.mobad.ad.nativead).
package com.ixtavio.mobad.ad.nativead;

public class AdError {
    public final int code;

    public AdError(int code, String msg) {
        this.code = code;
    }
}
