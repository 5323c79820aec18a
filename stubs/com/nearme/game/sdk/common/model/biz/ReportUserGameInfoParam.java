package com.nearme.game.sdk.common.model.biz;

/**
 * Stand-in for the OPPO game-center SDK (a sign-in and billing service): the player's game data.
 */
public class ReportUserGameInfoParam {
    public ReportUserGameInfoParam(String roleId, String roleName, int roleLevel, String realmId,
                                   String realmName, String chapter, Object extra) {
    }
}
