/*
 * Stand-in for the game-center SDK, a billing and sign-in service that can't be had here, written
 * from the calls of lib.core.libpayoppo (SDKInit, OppoPay). It answers at once, on the caller's
 * thread, but for pay: that answers on the main thread, as its pay screen closes. Pay answers
 * unpaid (onFailure) unless a test's own call setPaid(true) sets it to pay, and not at all after
 * a test's own call setClosedWhilePaying(true), as when the game is closed on the pay screen.
 * Login answers a token and ssoid made from the app secret and the package name. The real-name
 * call answers what a test sets: an age, or a failure code (1012 guest, 1013 must verify; 1013
 * until a test sets another). The exit dialog answers as a player choosing to exit.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam;

public class GameCenterSDK {
	private static GameCenterSDK instance;
	private final String ssoid;
	private final String token;
	private boolean loggedIn;
	private boolean paid;
	private boolean closedWhilePaying;
	private int verifiedAge = -1;
	private int verifyCode = 1013;

	private GameCenterSDK(String secret, String packageName) {
		ssoid = String.valueOf(packageName.hashCode() & 0x7fffffff);
		token = Integer.toHexString((secret + ssoid).hashCode());
	}

	public static void init(String secret, Context context) {
		instance = new GameCenterSDK(secret, context.getPackageName());
	}

	public static GameCenterSDK getInstance() {
		return instance;
	}

	/** A test's own call: pay answers paid (or unpaid again). */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** A test's own call: the game is closed while paying, so pay never answers. */
	public void setClosedWhilePaying(boolean closed) {
		closedWhilePaying = closed;
	}

	/** A test's own call: the real-name call answers this age. */
	public void setVerifiedAge(int age) {
		verifiedAge = age;
	}

	/** A test's own call: the real-name call fails with this code. */
	public void setVerifyCode(int code) {
		verifiedAge = -1;
		verifyCode = code;
	}

	public void doPay(Context context, PayInfo payInfo, ApiCallback callback) {
		boolean ok = paid;
		if (closedWhilePaying) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (ok) {
				callback.onSuccess("paid " + payInfo.order + ", " + payInfo.amount);
			} else {
				callback.onFailure("unpaid " + payInfo.order, -1);
			}
		});
	}

	public void doLogin(Context context, ApiCallback callback) {
		loggedIn = true;
		callback.onSuccess("login " + ssoid);
	}

	public void doGetTokenAndSsoid(ApiCallback callback) {
		if (loggedIn) {
			callback.onSuccess("{\"token\":\"" + token + "\",\"ssoid\":\"" + ssoid + "\"}");
		} else {
			callback.onFailure("not logged in", -1);
		}
	}

	public void doGetUserInfo(ReqUserInfoParam param, ApiCallback callback) {
		if (loggedIn && token.equals(param.token) && ssoid.equals(param.ssoid)) {
			callback.onSuccess("{\"userName\":\"player" + ssoid + "\"}");
		} else {
			callback.onFailure("bad token", -1);
		}
	}

	public void doGetVerifiedInfo(ApiCallback callback) {
		if (verifiedAge >= 0) {
			callback.onSuccess(String.valueOf(verifiedAge));
		} else {
			callback.onFailure("not verified", verifyCode);
		}
	}

	public void onExit(Activity activity, GameExitCallback callback) {
		callback.exitGame();
	}

	public void jumpLeisureSubject() {
		Log.i("GameCenterSDK", "leisure games page");
	}
}
