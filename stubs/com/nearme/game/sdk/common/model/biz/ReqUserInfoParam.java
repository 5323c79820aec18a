package com.nearme.game.sdk.common.model.biz;

/**
 * Stand-in for the OPPO game-center SDK (a sign-in and billing service): user info request.
 */
public class ReqUserInfoParam {
    final String token;
    final String ssoid;

    public ReqUserInfoParam(String token, String ssoid) {
        this.token = token;
        this.ssoid = ssoid;
    }

    public String getToken() {
        return token;
    }

    public String getSsoid() {
        return ssoid;
    }
}
