/*
 * Stand-in for the OPPO ad SDK's splash ad (com.opos.mobad.api), which can't be had here. With a
 * position id (any non-empty one) the splash shows and closes after SHOW_MS; with an empty one it
 * fails with onAdFailed. The listener is called on the main looper.
 */
package com.opos.mobad.api.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.opos.mobad.api.listener.ISplashAdListener;
import com.opos.mobad.api.params.SplashAdParams;

public class SplashAd {
	private static final long SHOW_MS = 3000;
	private final Handler main = new Handler(Looper.getMainLooper());

	public SplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
		main.post(() -> {
			if (posId == null || posId.isEmpty()) {
				listener.onAdFailed("no ad for position id '" + posId + "'");
				return;
			}
			listener.onAdShow();
			main.postDelayed(listener::onAdDismissed, SHOW_MS);
		});
	}

	public void destroyAd() {
		main.removeCallbacksAndMessages(null);
	}
}
