/*
 * Stand-in for the game-center SDK's exit-dialog callback, written from OppoPay's call; see
 * GameCenterSDK.
 */
package com.nearme.game.sdk.callback;

public interface GameExitCallback {
	void exitGame();
}
