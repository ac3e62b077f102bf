/*
 * Tracks play minutes for guests and minors, saves them to a small file, ends the game when a
 * limit is reached, and gates purchases. start loads the saved record and schedules a tick once a
 * minute; each tick is posted to the main thread, where addMinute counts, saves and calls
 * checkTime. authenticate and authenticateGuest set the player state that counting and purchase
 * checks read, then check the limit at once. Counters and timer are static fields on KengSDK, and
 * checkTime cancels KengSDK.timer, so start must run first.
 */
package rentebex.anti;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import rentebex.core.KengSDK;
import rentebex.data.ProductData;
import rentebex.dialog.Alert;
import rentebex.handler.PayHandler;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 防沉迷：记录游客与未成年人的游戏时长（分钟），时间用完时提示退出，并限制其充值。
 * 时长存于 KengSDK.dayFile：今日、今日时长、游客体验开始日、游客时长（日期为天数）
 */
public class AddictionUtils {
	// 未成年人每日时长、游客体验时长（分钟），游客体验每 15 天重新计算
	private static final int MINOR_LIMIT = 90;
	private static final int TOURIST_LIMIT = 60;
	private static final int TOURIST_DAYS = 15;

	// 实名年龄，未实名为 -1
	private static int age = -1;
	private static boolean isGuest = false;

	/**
	 * 读取已记录的时长，开始每分钟计时
	 */
	public static void start() {
		// Every start begins unverified, and nothing is counted until a player is authenticated,
		// because addMinute skips players who are neither guests nor minors.
		age = -1;
		isGuest = false;
		KengSDK.limitTime = MINOR_LIMIT;
		KengSDK.touristModelimitTime = TOURIST_LIMIT;
		KengSDK.timeDataStr = today();
		KengSDK.dayFile = new File(Utils.getContext().getFilesDir(), "kengsdk_playtime");
		String[] saved = load();
		// Today's minutes carry over only when the saved day is today. If there is no file, load
		// returns null, so both counters are 0 and the guest period starts today.
		KengSDK.timeDateInt = saved != null && saved[0].equals(KengSDK.timeDataStr) ? Integer.parseInt(saved[1]) : 0;
		KengSDK.touristModeTimeStr = saved != null ? saved[2] : KengSDK.timeDataStr;
		KengSDK.touristModeTimeInt = saved != null ? Integer.parseInt(saved[3]) : 0;
		// Days are day numbers: a trial that started on day 100, checked on day 115, gives 15, so
		// the guest allowance restarts at 0.
		if (Long.parseLong(KengSDK.timeDataStr) - Long.parseLong(KengSDK.touristModeTimeStr) >= TOURIST_DAYS) {
			KengSDK.touristModeTimeStr = KengSDK.timeDataStr;
			KengSDK.touristModeTimeInt = 0;
		}
		// Cancelling the earlier timer keeps a repeated start from ticking twice a minute.
		if (KengSDK.timer != null) {
			KengSDK.timer.cancel();
		}
		final Handler main = new Handler(Looper.getMainLooper());
		KengSDK.timer = new Timer(true);
		// The first tick comes after 60 s, then one every 60 s. Posting to the main looper keeps
		// counter updates and the dialog on the UI thread.
		KengSDK.timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				main.post(AddictionUtils::addMinute);
			}
		}, 60000, 60000);
	}

	/**
	 * 实名玩家
	 * @param age 年龄
	 * @param name 姓名（渠道已实名时为 null）
	 * @param idCard 身份证号（渠道已实名时为 null）
	 */
	public static void authenticate(int age, String name, String idCard) {
		ZLog.log("防沉迷：实名玩家，年龄" + age);
		AddictionUtils.age = age;
		isGuest = false;
		// 成年人之后不必再登录，游客与未成年人每次启动都要登录
		SharedObject.updateKey("isNeedKengSdkLogin", age < 18 ? 1 : 0);
		checkTime();
	}

	/**
	 * 游客模式
	 */
	public static void authenticateGuest() {
		ZLog.log("防沉迷：游客模式");
		isGuest = true;
		SharedObject.updateKey("isNeedKengSdkLogin", 1);
		checkTime();
	}

	public static boolean isNeedKengSdkLogin() {
		return SharedObject.getKey("isNeedKengSdkLogin", 1) != 0;
	}

	/**
	 * 游客不能充值；未满 8 周岁不能充值，8-15 周岁单次不超过 50 元，16-17 周岁不超过 100 元
	 */
	public static Boolean cheakCanBuy(int payCode) {
		String msg = null;
		if (isGuest) {
			msg = "游客模式无法充值，请先实名认证。";
		} else if (isMinor()) {
			ProductData product = PayHandler.getInstance().payCodes.getProductData(payCode);
			// This is the cap per purchase in yuan: age 7 gives 0 and blocks everything, age 12
			// gives 50, age 17 gives 100. A 68-yuan item is refused at 12 and allowed at 17.
			int max = age < 8 ? 0 : age < 16 ? 50 : 100;
			// A pay code with no product is refused only when the cap is 0.
			if (max == 0 || product != null && product.getPrice() > max) {
				msg = max == 0 ? "未满8周岁的玩家无法充值。" : "未成年玩家单次充值不能超过" + max + "元。";
			}
		}
		// Adults and unverified players (age -1, not guest) always pass.
		if (msg == null) {
			return true;
		}
		ZLog.warring("防沉迷：" + msg);
		Alert.show("防沉迷提示", msg, "确定", null, null);
		return false;
	}

	private static boolean isMinor() {
		return age >= 0 && age < 18;
	}

	private static void addMinute() {
		String day = today();
		// Passing local midnight during play resets today's minutes but leaves the guest total
		// alone.
		if (!day.equals(KengSDK.timeDataStr)) {
			KengSDK.timeDataStr = day;
			KengSDK.timeDateInt = 0;
		}
		if (isGuest) {
			KengSDK.touristModeTimeInt++;
		} else if (isMinor()) {
			KengSDK.timeDateInt++;
		} else {
			return;
		}
		// Saving every minute means a killed process loses at most the current minute.
		save();
		checkTime();
	}

	private static void checkTime() {
		// Guests are measured only against the trial total, and minors only against today's
		// minutes.
		boolean over = isGuest ? KengSDK.touristModeTimeInt >= KengSDK.touristModelimitTime
				: isMinor() && KengSDK.timeDateInt >= KengSDK.limitTime;
		if (!over) {
			return;
		}
		// Stopping the timer keeps the alert from reappearing each minute; the dialog can't be
		// cancelled, and its one button closes the game.
		KengSDK.timer.cancel();
		Alert.show("防沉迷提示", isGuest ? "游客体验时间已用完，请实名认证后再来。" : "今日游戏时间已用完，请明天再来。",
				"退出游戏", null, Alert.CLOSE_GAME);
	}

	// 本地日期的天数
	private static String today() {
		long now = System.currentTimeMillis();
		// Adding the zone offset before dividing makes the day change at local midnight, not UTC.
		return String.valueOf((now + TimeZone.getDefault().getOffset(now)) / 86400000L);
	}

	private static String[] load() {
		try (FileInputStream in = new FileInputStream(KengSDK.dayFile)) {
			byte[] data = new byte[(int) KengSDK.dayFile.length()];
			in.read(data);
			// Fields come in the order save writes them: day, today's minutes, trial start day,
			// guest minutes. Any IOException gives null.
			return new String(data, "UTF-8").split(",");
		} catch (IOException e) {
			return null;
		}
	}

	private static void save() {
		// Each save overwrites the whole file.
		try (FileOutputStream out = new FileOutputStream(KengSDK.dayFile)) {
			out.write((KengSDK.timeDataStr + "," + KengSDK.timeDateInt + "," + KengSDK.touristModeTimeStr + ","
					+ KengSDK.touristModeTimeInt).getBytes("UTF-8"));
		} catch (IOException e) {
			ZLog.error("防沉迷时长保存失败");
		}
	}
}
