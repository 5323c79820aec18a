package com.heytap.msp.mobad.api.listener;

/**
 * Stand-in for the Heytap ad SDK (an ad service): native video playback.
 */
public interface INativeAdvanceMediaListener {
    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onVideoPlayError(int code, String msg);
}
