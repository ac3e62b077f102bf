/*
 * Exercises pay, login with real-name and age checks, guest limits, exit and waiting orders
 * against the stubbed game-center SDK. Its setters (paid, verified age, verify code, closed while
 * paying) choose what the SDK answers. Each test starts the game anew and records each pay result
 * as "ok,id" in results. Only the waiting-order test starts a stub server, inside the test. A few
 * tests swap shared state and restore it in finally.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.nearme.game.sdk.GameCenterSDK;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import rentebex.activitys.PayOrderIDExchangeActivity;
import rentebex.baseframe.kengsdk.R;
import rentebex.config.PayCodeConfig;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.data.ProductData;
import rentebex.data.UserData;
import rentebex.handler.PayHandler;
import rentebex.handler.PayOrderIDHandler;
import stubserver.StubServer;

/** Pay, login and real-name check, anti-addiction, exit, waiting orders and debug switches, as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class KengPayTest {
	/**
	 * Reassigned by the debug-device test, which starts the game a second time.
	 */
	private Activity game;
	private final List<String> results = new ArrayList<>();

	@Before
	public void startGame() {
		// userData is static and is cleared here, so the login test's wait for non-null sees this
		// test's login and not one left over from an earlier test.
		UserData.userData = null;
		game = KengGame.start();
		// The listener is set after start, so only results of pays made by the test are recorded.
		KengSDKEvents.setPayListener((ok, id) -> results.add(ok + "," + id));
	}

	/**
	 * Waits until one more result than before has arrived. If none comes within KengGame.until's 5
	 * s limit, it returns anyway and the test's later assertion fails.
	 */
	private void pay(int id) throws InterruptedException {
		int n = results.size();
		KengSDK.getInstance().pay(id);
		KengGame.until(() -> results.size() > n);
	}

	/** Runs the main looper past OppoPay's delayed real-name call. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void clickOk() {
		// Throws a NullPointerException if no dialog has been shown yet.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void payAnswersUnpaidPaidAndUnknownPayId() throws Exception {
		pay(1);
		GameCenterSDK.getInstance().setPaid(true);
		pay(1);
		pay(99);
		// Unpaid gives false,1; after setPaid, the same id gives true,1; the unknown id 99 gives
		// false and is still echoed back.
		assertEquals(List.of("false,1", "true,1", "false,99"), results);
	}

	@Test
	public void loginFillsUserDataAndAsksToVerify() throws Exception {
		// USE_THIRD_PARTY_LOGIN: initCore logged in
		KengGame.until(() -> UserData.userData != null);
		assertNotNull(UserData.userData.openid);
		assertNotNull(UserData.userData.nickName);
		idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The age is set before OK is clicked, so the check made on the click finds an adult,
		// closes the dialog and keeps the game running.
		GameCenterSDK.getInstance().setVerifiedAge(20);
		clickOk();
		assertFalse(ask.isShowing());
		assertFalse(game.isFinishing());
	}

	@Test
	public void guestCannotPayAndLeavesWhenTrialTimeIsUp() throws Exception {
		// With this code the player is a guest, so even a paid pay gives false,1.
		GameCenterSDK.getInstance().setVerifyCode(1012);
		GameCenterSDK.getInstance().setPaid(true);
		idle();
		pay(1);
		assertEquals(List.of("false,1"), results);

		// Setting the used trial time equal to the limit makes the trial count as spent, so the
		// dialog shown after the next login closes the game when OK is clicked.
		KengSDK.touristModeTimeInt = KengSDK.touristModelimitTime;
		KengSDK.getInstance().login();
		idle();
		clickOk();
		assertTrue(game.isFinishing());
	}

	@Test
	public void payLimitFollowsTheVerifiedAge() throws Exception {
		GameCenterSDK.getInstance().setPaid(true);
		GameCenterSDK.getInstance().setVerifiedAge(7);
		idle();
		pay(1);
		GameCenterSDK.getInstance().setVerifiedAge(20);
		// login and idle are needed so that the new age of 20 is read before the second pay; the
		// age of 7 refused the first one.
		KengSDK.getInstance().login();
		idle();
		pay(1);
		assertEquals(List.of("false,1", "true,1"), results);
	}

	@Test
	public void exitClosesTheGame() {
		KengSDK.getInstance().exit();
		// Exit finishes the game synchronously, with no dialog to confirm.
		assertTrue(game.isFinishing());
	}

	@Test
	public void orderWaitingForItsPayResultIsListed() throws Exception {
		KengSDK.getInstance().openPayOrderIDExchange();
		// With no order waiting, opening the screen starts nothing.
		assertNull(shadowOf(game).getNextStartedActivity());

		// The results are not waited for, so both orders are still waiting when the list is built.
		KengSDK.getInstance().pay(1);
		KengSDK.getInstance().pay(2);
		KengSDK.getInstance().openPayOrderIDExchange();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(PayOrderIDExchangeActivity.class.getName(), intent.getComponent().getClassName());
		ListView list = orderList(intent);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0).toString().contains("60钻石"));

		// each order leaves when its own result comes back
		KengGame.until(() -> results.size() == 2);
		KengSDK.getInstance().openPayOrderIDExchange();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	private static ListView orderList(Intent intent) {
		// Throws if intent is null, that is, if the screen was not started.
		return Robolectric.buildActivity(PayOrderIDExchangeActivity.class, intent).setup().get()
				.findViewById(R.id.kengsdk_order_list);
	}

	@Test
	public void waitingOrderIsReissuedWhenTheServerSaysPaidAndStaysWhenUnpaid() throws Exception {
		StubServer server = KengGame.startServer();
		try {
			// The paying SDK gives no result, so each order stays waiting until the list resolves
			// it.
			GameCenterSDK.getInstance().setClosedWhilePaying(true);
			KengSDK.getInstance().pay(1);
			// getOrderID is read right after pay(1) and before pay(2), so the paid answer belongs
			// to the first order.
			server.answer("keng/api/order/" + PayOrderIDHandler.getOrderID(), 200, "{\"paid\":true}");
			KengSDK.getInstance().pay(2);
			KengSDK.getInstance().openPayOrderIDExchange();
			ListView list = orderList(shadowOf(game).getNextStartedActivity());

			// Item 0 is the first order here, so the server's paid answer gives true,1 and the
			// list shrinks to 1.
			shadowOf(list).performItemClick(0);
			KengGame.until(() -> !results.isEmpty());
			assertEquals(List.of("true,1"), results);
			assertEquals(1, list.getAdapter().getCount());

			// the server knows nothing of the other order: unpaid
			shadowOf(list).performItemClick(0);
			// Two toasts in all: one from the first click and the unpaid one from this click on
			// the remaining order.
			KengGame.until(() -> ShadowToast.shownToastCount() == 2);
			assertTrue(ShadowToast.getTextOfLatestToast().contains("未支付"));
			assertEquals(List.of("true,1"), results);
			assertEquals(1, list.getAdapter().getCount());
			// The unpaid order remains stored as waiting, along with its list row.
			assertEquals(1, PayOrderIDHandler.getWaiting().length());
		} finally {
			server.stop();
		}
	}

	@Test
	public void payAmountKeepsTheFenOfThePrice() throws Exception {
		// The PayHandler instance is shared, so the shipped codes are restored in finally for the
		// tests that follow.
		PayCodeConfig shipped = PayHandler.getInstance().payCodes;
		PayHandler.getInstance().payCodes = new PayCodeConfig() {
			@Override
			public ProductData getProductData(int id) {
				// 6.5 yuan times 100 gives the 650 fen expected at the end of the log line; 6.5 is
				// exact as a float, so no rounding enters.
				return new ProductData("礼包", "6.5元礼包", 6.5f);
			}
		};
		try {
			GameCenterSDK.getInstance().setPaid(true);
			pay(1);
			assertTrue(ShadowLog.getLogsForTag("KengSDK").stream().anyMatch(l -> l.msg.endsWith(", 650")));
		} finally {
			PayHandler.getInstance().payCodes = shipped;
		}
	}

	@Test
	public void debugDeviceShowsFloatViewsThatSwitchTestPay() throws Exception {
		// The marker file turns on debug mode at start, so the game is started again after it is
		// created. It is deleted in finally so other tests don't see it, and a file left behind
		// would make createNewFile return false.
		File marker = new File(Environment.getExternalStorageDirectory(), "android.rentebex.debug.test");
		marker.getParentFile().mkdirs();
		assertTrue(marker.createNewFile());
		try {
			game = KengGame.start();
			KengGame.until(() -> KengSDK.floatview1 != null);
			assertEquals(View.GONE, KengSDK.floatview2.getVisibility());
			assertFalse(KengSDK.getInstance().isTestPay());
			KengSDK.floatview1.performClick();
			// Clicking the first float view opens a list dialog, and its item 0 switches test pay
			// on.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertTrue(KengSDK.getInstance().isTestPay());
		} finally {
			marker.delete();
		}
	}
}
