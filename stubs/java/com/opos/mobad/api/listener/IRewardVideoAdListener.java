/*
 * Stand-in for the OPPO ad SDK's rewarded video listener (com.opos.mobad.api), which can't be had
 * here.
 */
package com.opos.mobad.api.listener;

public interface IRewardVideoAdListener {
	void onAdSuccess();

	void onAdFailed(String msg);

	void onAdFailed(int code, String msg);

	void onAdClick(long time);

	void onVideoPlayStart();

	void onVideoPlayComplete();

	void onVideoPlayError(String msg);

	void onVideoPlayClose(long time);

	void onLandingPageOpen();

	void onLandingPageClose();

	void onReward(Object... data);
}
