package com.nearme.game.sdk.callback;

/**
 * Stand-in for the OPPO game-center SDK (a sign-in and billing service): exit confirmation.
 */
public interface GameExitCallback {
    void exitGame();
}
