/*
 * Drives the SDK's side features the way a game calls them: the comment screen, the announcement,
 * exchange codes, the update check, both input views, and the notch and app-store queries. Before
 * each test, a fresh stub server is started and the game is started through KengGame. Results come
 * back in one of three ways: requests the server received, text on screens opened from the game
 * Activity, or strings the callbacks append to answers.
 */
package rentebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Insets;
import android.view.DisplayCutout;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import rentebex.activitys.CommentViewActivity;
import rentebex.activitys.EditActivity;
import rentebex.activitys.NoticeAcyivity;
import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;
import rentebex.listeners.DialogListener;
import stubserver.StubServer;

/** Comment view, announcement, exchange code, update check, input views, device queries. */
@RunWith(RobolectricTestRunner.class)
public class KengMiscTest {
	/**
	 * Started before each test and stopped after it; tests read what the SDK sent through
	 * last(path) and received.
	 */
	private StubServer server;
	private Activity game;
	/**
	 * Callback results in the order they arrived; JUnit makes a new instance per test, so the list
	 * starts empty each time.
	 */
	private final List<String> answers = new ArrayList<>();

	@Before
	public void start() throws Exception {
		// The server is up before the game starts, so requests sent during start can reach it,
		// such as the keng/api/event request that deviceQueriesAndCoreStart waits for without
		// triggering anything itself.
		server = KengGame.startServer();
		game = KengGame.start();
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Takes the next queued intent started from the game Activity and asserts that it targets
	 * screen. It then builds and sets up that Activity so its views exist. Each call consumes one
	 * intent, so screens must be checked in the order they were opened.
	 */
	private Activity opened(Class<?> screen) {
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * The latest dialog's view must be an EditText, or the cast throws; the text is set before the
	 * button is clicked, so the listener reads it.
	 */
	private void clickDialog(String text, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(button).performClick();
	}

	@Test
	public void commentViewOpensAndSendsTheComment() throws Exception {
		KengSDK.getInstance().openCommentView("12", "玩家", "t1");
		Activity comment = opened(CommentViewActivity.class);
		((EditText) comment.findViewById(R.id.comment_input)).setText("好玩");
		comment.findViewById(R.id.comment_send).performClick();
		// Sending is asynchronous, so the test waits for the screen to finish before reading the
		// request. Exact string equality also fixes the key order token, level, nickname, content.
		KengGame.until(comment::isFinishing);
		assertEquals("{\"token\":\"t1\",\"level\":\"12\",\"nickname\":\"玩家\",\"content\":\"好玩\"}",
				server.last("keng/api/comment").body);
	}

	@Test
	public void announcementShowsTheServersNotice() throws Exception {
		KengSDK.getInstance().openAnnouncement();
		TextView content = opened(NoticeAcyivity.class).findViewById(R.id.notice_content);
		// The notice text arrives from the server after the screen opens, so the test waits until
		// the view is non-empty.
		KengGame.until(() -> content.getText().length() > 0);
		assertEquals("欢迎来到游戏，新版本活动已开启！", content.getText().toString());
	}

	@Test
	public void exchangeCodeIsCheckedByTheServer() throws Exception {
		// Three cases: one code the server accepts, one it rejects, and a blank one.
		String[] codes = {"KENG2024", "NOSUCH", " "};
		for (int i = 0; i < codes.length; i++) {
			KengSDK.getInstance().showExchangeCode((ok, msg) -> answers.add(ok + ":" + msg));
			clickDialog(codes[i], AlertDialog.BUTTON_POSITIVE);
			// A copy of i is needed because the lambda needs an effectively final value; waiting
			// per code keeps the answers in code order.
			int n = i + 1;
			KengGame.until(() -> answers.size() == n);
		}
		assertEquals(List.of("true:金币x100", "false:兑换码无效", "false:兑换码不能为空"), answers);
		// Only 2 of the 3 codes reached the server, so the blank code is refused on the device
		// with its own message.
		assertEquals(2, server.received.stream().filter(r -> r.path.startsWith("keng/api/exchange/")).count());
	}

	@Test
	public void updateTellsThePlayerOfANewerVersion() throws Exception {
		KengSDK.getInstance().cheakUpdate();
		KengGame.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void inputViewsAnswerTheGame() throws Exception {
		// A limit of 4 turns the 5 typed characters 小小玩家们 into 小小玩家 in the onOk answer.
		KengSDK.getInstance().showModelInputView("昵称", "", 4, new DialogListener() {
			public void onOk(String text) { answers.add("ok:" + text); }
			public void onCancel() { answers.add("cancel"); }
		});
		clickDialog("小小玩家们", AlertDialog.BUTTON_POSITIVE);

		KengSDK.getInstance().showInput("说点什么", 10, () -> answers.add("closed"), text -> answers.add("edit:" + text));
		Activity edit = opened(EditActivity.class);
		EditText input = edit.findViewById(R.id.edit_input);
		assertEquals("说点什么", input.getHint().toString());
		input.setText("你好");
		edit.findViewById(R.id.edit_send).performClick();
		// No waiting is needed here because both views answer synchronously on the click. Sending
		// delivers the text before the close callback, so edit comes before closed, and neither
		// onCancel ran.
		assertEquals(List.of("ok:小小玩家", "edit:你好", "closed"), answers);
	}

	@Test
	public void deviceQueriesAndCoreStart() throws Exception {
		KengGame.until(() -> server.last("keng/api/event") != null);
		assertTrue(server.last("keng/api/event").body.contains("\"package\":\"" + game.getPackageName() + "\""));

		assertFalse(KengSDK.getInstance().isNotch());
		shadowOf(game.getWindowManager().getDefaultDisplay())
				.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, null, null, null));
		// init is called again after the cutout is set, and the true result relies on that call.
		KengSDK.init(game);
		assertTrue(KengSDK.getInstance().isNotch());

		// There is no re-init between the install and the query, so the installed-store lookup is
		// made at the time of each call.
		assertNull(KengSDK.getInstance().getAppStore().getInstalledStore());
		PackageInfo store = new PackageInfo();
		store.packageName = "com.oppo.market";
		shadowOf(game.getPackageManager()).installPackage(store);
		assertEquals("com.oppo.market", KengSDK.getInstance().getAppStore().getInstalledStore());
	}
}
