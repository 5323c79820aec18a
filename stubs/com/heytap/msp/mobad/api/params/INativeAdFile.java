package com.heytap.msp.mobad.api.params;

/**
 * Stand-in for the Heytap ad SDK (an ad service): an image of a native ad.
 */
public interface INativeAdFile {
    String getUrl();
}
