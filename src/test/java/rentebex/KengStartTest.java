package rentebex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nearme.game.sdk.GameCenterSDK;

import lib.core.libpayoppo.OppoPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rentebex.core.KengSDK;
import rentebex.factorys.PayFactory;
import stubserver.StubServer;

/** The game's start creates the modules named in the pay mapping table, and lifecycle calls reach the modules. */
@RunWith(RobolectricTestRunner.class)
public class KengStartTest {

	@Test
	public void gameStartCreatesConfiguredModulesAndForwardsLifecycle() throws Exception {
		StubServer server = KengGame.startServer();
		GameCenterSDK before = GameCenterSDK.getInstance();
		KengSDK.initAppliction();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		KengSDK.init(activity);
		// SDKInit, made from the table at app start, started the game-center SDK on init(activity)
		assertNotNull(GameCenterSDK.getInstance());
		assertNotSame(before, GameCenterSDK.getInstance());

		KengSDK.getInstance().initCore();
		assertTrue(PayFactory.getDefaultPay() instanceof OppoPay);
		assertTrue(KengSDK.getInstance().isCanPay());

		// the ad modules, loaded from the server's plans, get the Activity's lifecycle
		KengGame.until(() -> KengSDK.getInstance().isAvailable("reward"));
		assertTrue(KengSDK.getInstance().isAvailable("reward"));
		KengSDK.getInstance().onDestroy();
		assertFalse(KengSDK.getInstance().isAvailable("reward"));
		server.stop();
	}
}
