/*
 * Stand-in for the OPPO ad SDK's rewarded video (com.opos.mobad.api), which can't be had here.
 * loadAd with a position id (any non-empty one) makes the ad ready (onAdSuccess); with an empty
 * one it fails with onAdFailed. showAd plays the ready ad to its end and rewards. The listener is
 * called on the main looper.
 */
package com.opos.mobad.api.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.opos.mobad.api.listener.IRewardVideoAdListener;
import com.opos.mobad.api.params.RewardVideoAdParams;

public class RewardVideoAd {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final String posId;
	private final IRewardVideoAdListener listener;
	private boolean ready;

	public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
		this.posId = posId;
		this.listener = listener;
	}

	public void loadAd(RewardVideoAdParams params) {
		main.post(() -> {
			if (posId == null || posId.isEmpty()) {
				listener.onAdFailed("no ad for position id '" + posId + "'");
				return;
			}
			ready = true;
			listener.onAdSuccess();
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void showAd() {
		if (!ready) {
			main.post(() -> listener.onVideoPlayError("no ad loaded"));
			return;
		}
		ready = false;
		main.post(() -> {
			listener.onVideoPlayStart();
			listener.onVideoPlayComplete();
			listener.onReward();
		});
	}

	public void destroyAd() {
		ready = false;
		main.removeCallbacksAndMessages(null);
	}
}
