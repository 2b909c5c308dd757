// Stand-in for the CSJ ad SDK's ad slot (com.bytedance.sdk.openadsdk): what an ad request asks for; only the code id,
// by which the stand-in service answers, is kept.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
