/*
 * Stand-in for the OPPO ad SDK's landscape splash ad (com.opos.mobad.api), which can't be had
 * here: it behaves as the SplashAd stand-in.
 */
package com.opos.mobad.api.ad;

import android.app.Activity;

import com.opos.mobad.api.listener.ISplashAdListener;
import com.opos.mobad.api.params.SplashAdParams;

public class LandSplashAd extends SplashAd {
	public LandSplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
		super(activity, posId, listener, params);
	}
}
