package com.heytap.msp.mobad.api.params;

import android.view.View;

/**
 * Stand-in for the Heytap ad SDK (an ad service): a loaded template ad.
 */
public interface INativeTempletAdView {
    View getAdView();

    void render();

    void destroy();
}
