package com.heytap.msp.mobad.api.params;

/**
 * Stand-in for the Heytap ad SDK (an ad service): splash parameters; the stand-in draws no splash of its own.
 */
public class SplashAdParams {
    public static class Builder {
        public Builder setFetchTimeout(long fetchTimeout) {
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public Builder setDesc(String desc) {
            return this;
        }

        public SplashAdParams build() {
            return new SplashAdParams();
        }
    }
}
