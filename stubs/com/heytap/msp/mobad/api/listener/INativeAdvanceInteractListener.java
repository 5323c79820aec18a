package com.heytap.msp.mobad.api.listener;

/**
 * Stand-in for the Heytap ad SDK (an ad service): native ad interaction.
 */
public interface INativeAdvanceInteractListener {
    void onClick();

    void onShow();

    void onError(int err, String message);
}
