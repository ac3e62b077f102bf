/*
 * Stand-in for the game-center SDK's user-info request (sign-in service), written from OppoPay's
 * call; see GameCenterSDK.
 */
package com.nearme.game.sdk.common.model.biz;

public class ReqUserInfoParam {
	public final String token;
	public final String ssoid;

	public ReqUserInfoParam(String token, String ssoid) {
		this.token = token;
		this.ssoid = ssoid;
	}
}
