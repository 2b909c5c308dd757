// Stand-in for the store's ad API init parameters (none are set by the app).
package com.heytap.msp.mobad.api;

public final class InitParams {
    public static class Builder {
        public InitParams build() {
            return new InitParams();
        }
    }
}
