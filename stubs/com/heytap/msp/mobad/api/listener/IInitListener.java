package com.heytap.msp.mobad.api.listener;

/**
 * Stand-in for the Heytap ad SDK (an ad service): init result.
 */
public interface IInitListener {
    void onSuccess();

    void onFailed(String msg);
}
