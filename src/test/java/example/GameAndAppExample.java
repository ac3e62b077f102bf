package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.tm.sdk.proxy.Proxy;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rentebex.KengGame;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import stubserver.StubServer;

/**
 * A game calling KengSDK and an app calling the proxy SDK, with Robolectric as the Android host
 * and the server stand-in as both SDKs' servers. Run: mvn -q test -Dtest=GameAndAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameAndAppExample {

	@Test
	public void gameAndApp() throws Exception {
		// the manifest's KENG_API names this port; tm.sdk.server is the proxy SDK's server setting
		StubServer server = StubServer.start(18765);
		System.setProperty("tm.sdk.server", "http://127.0.0.1:18765/tm");

		// The game: its Application, then its main Activity.
		KengSDK.initAppliction();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		KengSDK.init(game);
		KengSDKEvents.setPayListener((ok, payId) -> System.out.println("pay " + payId + ": " + ok));
		KengSDK sdk = KengSDK.getInstance();
		sdk.initCore();
		sdk.onResume();
		sdk.pay(1);
		KengGame.until(() -> sdk.isAvailable("reward")); // the server's ad plans are loaded
		System.out.println("GIFT_CODE: " + sdk.getOnlineData("GIFT_CODE", "none"));
		sdk.showVideoAd("reward"); // the reward reaches KengSDKEvents' video ad listener
		sdk.onPause();

		// The app: start the proxy, send a request through it, stop it.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		System.out.println("proxy start: " + Proxy.start(app, "password"));
		URL url = new URL(Proxy.getProxifiedUrl("http://localhost:18765/keng/api/online"));
		System.out.println(url + ": " + ((HttpURLConnection) url.openConnection()).getResponseCode());
		Proxy.stop();
		server.stop();
	}
}
