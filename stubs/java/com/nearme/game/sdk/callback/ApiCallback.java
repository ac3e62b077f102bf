/*
 * Stand-in for the game-center SDK's result callback (billing and sign-in service), written from
 * OppoPay's calls; see GameCenterSDK.
 */
package com.nearme.game.sdk.callback;

public interface ApiCallback {
	void onSuccess(String resultMsg);

	void onFailure(String resultMsg, int resultCode);
}
