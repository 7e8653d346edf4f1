// Stand-in for the TapTap anti-addiction SDK (not served here): the limits the game turns on.
package com.tapsdk.antiaddiction.config;

public class AntiAddictionFunctionConfig {
    public final boolean paymentLimit;
    public final boolean onLineTimeLimit;
    public final boolean switchAccountShown;

    private AntiAddictionFunctionConfig(Builder builder) {
        paymentLimit = builder.paymentLimit;
        onLineTimeLimit = builder.onLineTimeLimit;
        switchAccountShown = builder.switchAccountShown;
    }

    public static class Builder {
        private boolean paymentLimit;
        private boolean onLineTimeLimit;
        private boolean switchAccountShown;

        public Builder enablePaymentLimit(boolean enabled) {
            paymentLimit = enabled;
            return this;
        }

        public Builder enableOnLineTimeLimit(boolean enabled) {
            onLineTimeLimit = enabled;
            return this;
        }

        public Builder showSwitchAccount(boolean shown) {
            switchAccountShown = shown;
            return this;
        }

        public AntiAddictionFunctionConfig build() {
            return new AntiAddictionFunctionConfig(this);
        }
    }
}
