package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nearme.game.sdk.GameCenterSDK;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import lib.core.libpayoppo.OppoPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rentebex.core.KengSDK;
import rentebex.factorys.PayFactory;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.interfaces.ActivityLifeCycle;

/** Issue 3: the game's start creates the modules named in the pay mapping table, and lifecycle calls reach the modules. */
@RunWith(RobolectricTestRunner.class)
public class KengStartTest {

	@Test
	public void gameStartCreatesConfiguredModulesAndForwardsLifecycle() {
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

		// registered as PublicizesHandler registers the ad modules
		List<String> calls = new ArrayList<>();
		ActivityLifeCycleHandler.getInstance().add((ActivityLifeCycle) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { ActivityLifeCycle.class },
				(proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				}));
		KengSDK.getInstance().onResume();
		KengSDK.getInstance().onPause();
		assertEquals(List.of("onResume", "onPause"), calls);
	}
}
