package com.heytap.msp.mobad.api.params;

/**
 * Stand-in for the Heytap ad SDK (an ad service): reward video load parameters; the stand-in answers at once.
 */
public class RewardVideoAdParams {
    public static class Builder {
        public Builder setFetchTimeout(long fetchTimeout) {
            return this;
        }

        public RewardVideoAdParams build() {
            return new RewardVideoAdParams();
        }
    }
}
