/* Stand-in for the Pangle ad SDK's ad request (com.bytedance.sdk.openadsdk.AdSlot): code id and accepted size. */
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    private final String codeId;
    private final float expressWidth;
    private final float expressHeight;

    private AdSlot(String codeId, float expressWidth, float expressHeight) {
        this.codeId = codeId;
        this.expressWidth = expressWidth;
        this.expressHeight = expressHeight;
    }

    public String getCodeId() {
        return codeId;
    }

    public static final class Builder {
        private String codeId;
        private float expressWidth;
        private float expressHeight;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /** Width and height in dp; a height of 0 lets the ad choose it. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            this.expressWidth = width;
            this.expressHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(codeId, expressWidth, expressHeight);
        }
    }
}
