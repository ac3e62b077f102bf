/*
 * Drives the game-side SDK against the stub server: online values and their fallbacks, the splash
 * sequence, rewarded video reaching the latest listener, spot interval counting and behaviour when
 * the backend gives no data. Each test starts the game through startGame and records listener
 * calls as strings in lists. It then waits with KengGame.until, because answers arrive
 * asynchronously.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.handler.PublicizesHandler;
import rentebex.listeners.AdListener;
import rentebex.listeners.VideoAdListener;
import rentebex.modules.VideoAd;
import stubserver.StubServer;

/** Online parameters, ad spots, splash and rewarded video, as a game calls KengSDK. */
@RunWith(RobolectricTestRunner.class)
public class KengAdsTest {
	private StubServer server;
	private KengSDK sdk;
	/**
	 * Event names in arrival order, filled by the listeners set in startGame.
	 */
	private final List<String> splash = new ArrayList<>();
	private final List<String> video = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		server = KengGame.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The game's start, then the game's ad listeners. */
	private void startGame() {
		KengGame.start();
		sdk = KengSDK.getInstance();
		KengSDKEvents.setAdListener(new AdListener() {
			@Override
			public void onShow() {
				splash.add("show");
			}

			@Override
			public void onClick() {
				splash.add("click");
			}

			@Override
			public void onClose() {
				splash.add("close");
			}

			@Override
			public void onError(int code, String msg) {
				splash.add("error");
			}
		});
		KengSDKEvents.setVideoAdListener(videoListener(video));
	}

	/**
	 * Records only reward, close from onChannel, and error; data request and show are ignored, so
	 * lists compare against short expected sequences.
	 */
	private static VideoAdListener videoListener(List<String> events) {
		return new VideoAdListener() {
			@Override
			public void onDataResuest() {
			}

			@Override
			public void onShow() {
			}

			@Override
			public void onReward() {
				events.add("reward");
			}

			@Override
			public void onChannel() {
				events.add("close");
			}

			@Override
			public void onError(int code, String msg) {
				events.add("error");
			}
		};
	}

	@Test
	public void onlineValuesReachTheGameAndMissingOnesFallBack() throws Exception {
		startGame();
		// A null default marks the online data as not yet loaded, so the wait ends once it
		// arrives.
		KengGame.until(() -> sdk.getOnlineData("GIFT_CODE", null) != null);
		assertEquals("KENG2024", sdk.getOnlineData("GIFT_CODE", "none"));
		assertEquals("none", sdk.getOnlineData("NO_SUCH_NAME", "none"));
		assertFalse(sdk.isInReview());
		assertTrue(sdk.isOpen("MORE_GAME"));
		assertEquals("5", sdk.getAdParamsConfig("oppo").getValue("VIDEO_TIMES"));
	}

	@Test
	public void splashShowsAndClosesForTheGame() throws Exception {
		startGame();
		KengGame.until(() -> splash.contains("close"));
		// The splash reports show and then close, with no click or error.
		assertEquals(List.of("show", "close"), splash);
	}

	@Test
	public void rewardReachesTheListenerTheGameSetLast() throws Exception {
		startGame();
		KengGame.until(() -> sdk.isAvailable("reward"));
		List<String> late = new ArrayList<>();
		// Replacing the video listener after the ads load must send the reward to the new list
		// only, leaving the first one empty.
		KengSDKEvents.setVideoAdListener(videoListener(late));
		sdk.showVideoAd("reward");
		KengGame.until(() -> late.contains("reward"));
		assertEquals(List.of("reward"), late);
		assertEquals(List.of(), video);
	}

	@Test
	public void spotShowsItsPlanEveryIntervalAndClearingRestartsTheCount() throws Exception {
		startGame();
		KengGame.until(() -> sdk.isOpen("pass_level"));
		// The first call is only counted and the second one shows; idling the main looper lets the
		// module's reward arrive.
		sdk.showAd("pass_level");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(), video);
		sdk.showAd("pass_level");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("reward"), video);

		assertTrue(sdk.isOpen("pass_level"));
		// A third call counts once, clearing resets the count, and the fourth call is again a
		// first call that shows nothing, so the list still holds one reward.
		sdk.showAd("pass_level");
		sdk.clearAdIntervalCount("pass_level");
		sdk.showAd("pass_level");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("reward"), video);
	}

	@Test
	public void withoutServerDataOrOppoConfigTheGameGetsDefaultsAndErrors() throws Exception {
		// Online values fail with 500 and the plan names start and video module classes, so
		// in-review defaults apply and each module logs that its spot parameters could not be
		// read.
		server.answer("keng/api/online", 500, "");
		server.answer("keng/api/plans", 200, "{\"plans\":{\"oppo\":{\"start\":\"lib.core.liboppo.StartAd\","
				+ "\"video\":\"lib.core.liboppo.VideoSDK\"}},\"points\":{\"reward\":{\"plan\":\"oppo\",\"type\":\"video\"}}}");
		startGame();
		// StartAd and VideoSDK stop at their own message
		KengGame.until(() -> ShadowLog.getLogsForTag("KengSDK").stream()
				.filter(l -> l.msg.equals("无法读取后台广告位参数配置")).count() == 2);
		assertTrue(sdk.isInReview());
		assertEquals("none", sdk.getOnlineData("GIFT_CODE", "none"));
		assertFalse(sdk.isAvailable("reward"));
		// The unavailable video is reported through onError exactly once.
		sdk.showVideoAd("reward");
		assertEquals(List.of("error"), video);
		// Fetched through the public plans field to call the module directly; isLoaded being null
		// means it was never initialised.
		VideoAd module = (VideoAd) PublicizesHandler.getInstance().plans.getPointConfig("reward").plan.getModule("video");
		assertNull(module.isLoaded());
		// Calling onShow directly must not add another listener event.
		module.onShow();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("error"), video);
	}
}
