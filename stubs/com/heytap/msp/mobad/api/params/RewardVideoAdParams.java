// Stand-in for the store's ad API reward video request parameters.
package com.heytap.msp.mobad.api.params;

public final class RewardVideoAdParams {
    public static class Builder {
        public Builder setFetchTimeout(long millis) {
            return this;
        }

        public RewardVideoAdParams build() {
            return new RewardVideoAdParams();
        }
    }
}
