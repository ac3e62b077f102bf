/*
 * Stand-in for the OPPO ad SDK's splash listener (com.opos.mobad.api), which can't be had here.
 */
package com.opos.mobad.api.listener;

public interface ISplashAdListener {
	void onAdShow();

	void onAdFailed(String msg);

	void onAdFailed(int code, String msg);

	void onAdClick();

	void onAdDismissed();
}
