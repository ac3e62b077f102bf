package com.tm.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tm.sdk.proxy.Proxy;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/**
 * Each test gets the server stand-in on 18766 (the SDK pointed at it) and a device on WIFI with
 * READ_PHONE_STATE, and ends with Proxy.stop().
 */
public abstract class ProxyTestBase {

	protected StubServer server;
	protected Application app;

	@Before
	public void setUpDeviceAndServer() throws Exception {
		System.setProperty("tm.sdk.server", "http://127.0.0.1:18766/tm");
		server = StubServer.start(18766);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void stopProxyAndServer() {
		Proxy.stop();
		server.stop();
	}

	protected void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Answers the auth with this config. */
	protected void authConfig(String config) {
		server.answer("tm/frontoffice/auth", 200,
				"{\"success\":true,\"token\":\"token-1\",\"config\":" + config + "}");
	}

	/** GETs the url through the started proxy (Proxy.getProxifiedUrl) and gives the body. */
	protected static String getThroughProxy(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Proxy.getProxifiedUrl(url)).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
