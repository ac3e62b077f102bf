/*
 * Static facade that games call for online config, payments, ads, login, exit, comments, input
 * dialogs and activity lifecycle forwarding. initAppliction must run first. It creates the
 * handlers and the single instance that init(context) and getInstance return, and it detects a
 * test device by a marker file on external storage. init(context) then sets the shared context.
 * initCore starts anti-addiction, ads, exit and update handling, the optional pay core and
 * third-party login, the debug float buttons and native ads. Most instance methods delegate to
 * handler singletons or try each ExtendPay from PayFactory in turn.
 */
package rentebex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;

import rentebex.activitys.CommentViewActivity;
import rentebex.activitys.DebugAlertDialog;
import rentebex.activitys.EditActivity;
import rentebex.activitys.FloatView;
import rentebex.activitys.NoticeAcyivity;
import rentebex.activitys.PayOrderIDExchangeActivity;
import rentebex.anti.AddictionUtils;
import rentebex.baseframe.kengsdk.R;
import rentebex.config.AdParmasConfig;
import rentebex.config.PointConfig;
import rentebex.factorys.ApplicationInitFactory;
import rentebex.factorys.PayFactory;
import rentebex.handler.ActivityLifeCycleHandler;
import rentebex.handler.AndroidNotchHandler;
import rentebex.handler.AnnouncementHandler;
import rentebex.handler.AppStoreHandler;
import rentebex.handler.ClientEvent;
import rentebex.handler.DialogHandler;
import rentebex.handler.ExchangeCodeHandler;
import rentebex.handler.ExitHandler;
import rentebex.handler.OnlineHandler;
import rentebex.handler.PayHandler;
import rentebex.handler.PayOrderIDHandler;
import rentebex.handler.PluginHandler;
import rentebex.handler.PublicizesHandler;
import rentebex.handler.UpdateHandler;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.listeners.CommonCloseListener;
import rentebex.listeners.DialogListener;
import rentebex.listeners.EditTextListener;
import rentebex.listeners.ExchangeListener;
import rentebex.modules.ExtendPay;
import rentebex.nativesdk.NativeADSDK;
import rentebex.utils.SharedObject;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class KengSDK implements ActivityLifeCycle {
	/**
	 * Set only by initAppliction, so getInstance and init return null before that has run.
	 */
	private static KengSDK mKengSDK;
	private static OnlineHandler onlineHanlder;
	private static ExitHandler exitHandler;
	private static UpdateHandler updateHandler;
	public static PayHandler payHandler;
	private static PluginHandler pluginHandler;
	private static AppStoreHandler appStoreHandler;
	private static AnnouncementHandler announcementHandler;
	
	// 测试设备上显示的悬浮按钮
	public static FloatView floatview1;
	public static FloatView floatview2;
	public static Timer timer;

	public static String timeDataStr = null;
	public static int timeDateInt = 0;
	public static int limitTime = 0;

	public static String touristModeTimeStr = null;
	public static int touristModeTimeInt = 0;
	public static int touristModelimitTime = 0;
	public static File dayFile;

	// 当前视频广告位
	public static String VideoAdPos;

	// 外部存储根目录
	public static String SDCardRoot = null;

	/**
	 * True when the debug marker file existed at initAppliction; in initCore it turns on the float
	 * buttons.
	 */
	private static Boolean _isPhoneDebug = false;

	public static String getVersion() {
		return "1.2.0";
	}

	/**
	 * 初始化整个应用的数据
	 */
	public static void initAppliction() {
		KengSDKEvents.init();// 回调注册
		onlineHanlder = new OnlineHandler();// 联网数据
		payHandler = PayHandler.initAppliction();
		// The instance is created here, not in init(context), so init(context) depends on this
		// call having happened.
		mKengSDK = new KengSDK();
		pluginHandler = new PluginHandler();

		appStoreHandler = new AppStoreHandler("appstore_pkgname.json");
		announcementHandler = new AnnouncementHandler();
		// External storage root with a trailing separator, so the marker name below can be
		// appended directly.
		SDCardRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator;

		// 存在该文件时视为测试设备
		File file = new File(SDCardRoot + "android.rentebex.debug.test");
		_isPhoneDebug = file.exists();

	}

	/**
	 * 初始化SDK
	 */
	public static KengSDK init(Context context) {
		Utils.init(context);
		// The context must be an Activity; it is cast here, and many methods below cast the shared
		// context again.
		ApplicationInitFactory.initActivity((Activity) context);// 调用activity
		AndroidNotchHandler.notch(context);
		return mKengSDK;
	}

	/**
	 * 获取SDK实例
	 */
	public static KengSDK getInstance() {
		return mKengSDK;
	}

	/**
	 * 干掉别的地方调用新建
	 */
	private KengSDK() {
		ZLog.log("KengSDK init start!");
	}

	/**
	 * 获取联网数据
	 * 
	 * @param name
	 * @param defulat
	 * 
	 *            defulat 默认值！！！
	 * @return
	 */
	public String getOnlineData(String name, String defulat) {
		String value = onlineHanlder.getOnlieValue(name);
		// A null online value falls back to the caller's default, e.g. getOnlineData("x", "0")
		// gives "0" when the handler has no value for x.
		if (value == null) {
			value = defulat;
		}
		return value;
	}

	public int getAppVersion() {
		int num = 0;
		try {
			PackageManager packageManager = Utils.getContext()
					.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(Utils
					.getContext().getPackageName(), 0);

			// versionCode of the running package; 0 is returned if the package lookup fails.
			num = packInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * 
	 * @param name
	 * @return
	 */
	public AdParmasConfig getAdParamsConfig(String name) {
		return onlineHanlder.getAdParmasConfig(name);// 获取联网参数
	}

	public void clearAdIntervalCount(String key) {
		PointConfig point = PublicizesHandler.getInstance().plans
				.getPointConfig(key);
		// An unknown key has no point config and is silently ignored.
		if (point != null) {
			point.clearCount();
		}
	}

	/**
	 * 
	 * @param key
	 *            开关名字
	 * @return
	 */
	public Boolean isOpen(String key) {
		PointConfig point = PublicizesHandler.getInstance().plans
				.getPointConfig(key);
		// A local ad point config takes priority and answers by its plan's availability for the
		// point type; otherwise the online true/false switch decides.
		if (point != null) {
			return point.plan.isAvailable(point.getType());
		}
		return onlineHanlder.getSwitchOnlineValue(key);// 获取联网参数 true/false
	}

	/**
	 * 调用支付
	 * 
	 * @param id 参考自身支付点
	 */
	public void pay(int id) {
		// Runs before PayHandler.pay; payment modules such as OppoPay read
		// PayOrderIDHandler.getOrderID() while building the order.
		PayOrderIDHandler.getOrderIDDataAt(id);
		PayHandler.getInstance().pay(id);
	}

	/**
	 * 是否审核
	 * 
	 * @return
	 */
	public boolean isInReview() {
		String value = onlineHanlder.getSystemOnlineValue("IN_REVIEW");
		// A missing IN_REVIEW value counts as in review; otherwise only the exact string "1" does,
		// so "0" or "true" mean not in review.
		if (value == null) {
			return true;
		} else {
			return "1".equals(value);
		}
	}

	/**
	 * 是否为测试支付
	 * @return
	 */
	public boolean isTestPay(){
	  return DebugAlertDialog.getIsTestPay();
	}
	
	/**
	 * 展示广告
	 */
	public void showAd(String pos) {
		PublicizesHandler.getInstance().showAd(pos);
	}

	/**
	 * 调出视频广告
	 * 
	 * @param adPos
	 */
	public void showVideoAd(String adPos) {
		ZLog.log("输出从游戏那边传过来的广告位：" + adPos);
		// Cleared first so a null position leaves no stale VideoAdPos from an earlier call and
		// requests no ad.
		VideoAdPos = null;
		if (adPos != null) {
			VideoAdPos = adPos;
			PublicizesHandler.getInstance().showVideoAd(adPos);
		}
	}

	/**
	 * 判断广告是否可用
	 */
	public Boolean isAvailable(String pos) {
		ZLog.log("输出游戏传入的广告位可用性：" + pos + ":"
				+ PublicizesHandler.getInstance().isAvailable(pos));
		return PublicizesHandler.getInstance().isAvailable(pos);
	}

	/**
	 * 退出
	 */
	public void exit() {
		// exitHandler exists only after initCore, so calling exit earlier does nothing.
		if (exitHandler != null) {
			exitHandler.exit();
		}
	}

	/**
	 * 展示banner
	 * 
	 * @param pos
	 */
	public void showBannerAd(String pos) {
		PublicizesHandler.getInstance().showBannerAd(pos);
	}

	/**
	 * 关闭banner
	 */
	public void closeBanner() {
		PublicizesHandler.getInstance().closeBannerAd();
	}

	/**
	 * 初始化SDK 核心内容
	 */
	public void initCore() {
		// The float views are reset here and rebuilt further down only on a test device.
		floatview1 = null;
		floatview2 = null;
		AddictionUtils.start();// 防沉迷功能
		ClientEvent.reportClientAction();// 上报客户端行为
		PublicizesHandler.getInstance().init();// 广告初始化
		exitHandler = new ExitHandler();

		// The pay core is set up only when the meta-data is exactly "use"; a missing key defaults
		// to "unuse" and skips it.
		if (Utils.getMetaDataKey("KENGSDK_INIT_PAY_CORE", "unuse").equals("use")) {
			payHandler.init();
		}

		// 如果需要第三方登录，KENG登录流程要改成后置
		if (Utils.getMetaDataKey("USE_THIRD_PARTY_LOGIN", "unuse").equals(
				"use")) {
			// With third-party login enabled, login runs here only when anti-addiction reports a
			// pending KENG login, and the stored flag is set to 0 before trying.
			if (AddictionUtils.isNeedKengSdkLogin()) {
				SharedObject.updateKey("isNeedKengSdkLogin", 0);
				login();
			}
		}

		// updateHandler is created only here, so cheakUpdate needs initCore to have run.
		updateHandler = new UpdateHandler();

		pluginHandler.init();

		if (isPhoneDebug()) {
			ZLog.warring("当前为测试设备");
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// 获取屏幕宽度
					WindowManager wm = (WindowManager) Utils.getContext()
							.getSystemService(Context.WINDOW_SERVICE);
					int screenWidth = wm.getDefaultDisplay().getWidth();

					// 防止退出界面，展示按钮
					if (!((Activity) Utils.getContext()).isFinishing()) {
						// Runs after 1 s, and only while the activity is not finishing. The second
						// button sits 270 px from the right edge, e.g. x 810 on a 1080-wide
						// screen, and starts hidden.
						floatview1 = new FloatView((Activity) Utils
								.getContext(), 50, 50);
						floatview2 = new FloatView((Activity) Utils
								.getContext(), screenWidth - 270, 50);
						floatview2.setVisibility(View.GONE);
					}

				}
			}, 1000);
		}

		// Input-view state kept by showInput is cleared on each core init.
		mCmmonCloseListener = null;
		mEditTextListener = null;
		mHintText = null;
		mWordNumber = 0;

		// 延后500毫秒初始化原生广告
		new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// Native ads start 500 ms after the rest of the core, on the
								// Looper of the thread that called initCore.
								NativeADSDK.init();// 广告初始化
							}
						}, 500);
		
	}

	/**
	 * 检测更新
	 */
	public void cheakUpdate() {
		updateHandler.cheakUpdate();
	}

	/**
	 * 调用登录，任一扩展登录成功即返回true
	 */
	public boolean login() {
		ArrayList<ExtendPay> _list = PayFactory.getExtendPayList();
		if (_list.size() != 0) {
			// Extensions are tried in list order, and the loop stops at the first onLogin
			// returning true. A null result counts as failure, and an empty list returns false.
			for (ExtendPay pay : _list) {
				if (pay != null) {
					Boolean loggedIn = pay.onLogin();
					if (loggedIn != null && loggedIn) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 打开评价界面，评论token为null
	 * 
	 * @param level
	 * @param nickname
	 */
	public void openCommentView(String level, String nickname) {
		openCommentView(level, nickname, null);
	}
	/**
	 * 打开评论界面
	 * @param level
	 * 游戏等级
	 * @param nickname
	 * 游戏名字
	 * @param token
	 * 评论token
	 */
	public void openCommentView(String level, String nickname, String token) {
		ZLog.log("~~~~~~~输出游戏传过来的token:" + token);

		Intent intentCv = new Intent(Utils.getContext(),
				CommentViewActivity.class);
		// The nickname is sent under the key group, and the level under levelKey.
		intentCv.putExtra("token", token);// 这里传进去的是token 也就是key
		intentCv.putExtra("levelKey", level);
		intentCv.putExtra("group", nickname);
		((Activity) Utils.getContext()).startActivity(intentCv);
		((Activity) Utils.getContext()).overridePendingTransition(
				R.anim.comment_enter, R.anim.comment_exit);
	}

	/**
	 * 打开更多游戏界面
	 */
	public void openMoreGame() {
		ArrayList<ExtendPay> _list = PayFactory.getExtendPayList();

		// The loop stops at the first extension whose onOpenMoreGame returns true; if none does,
		// nothing opens.
		if (_list != null && _list.size() != 0) {
			for (ExtendPay pay : _list) {
				if (pay != null) {
					if (pay.onOpenMoreGame()) {
						return;
					}
				}
			}
		}
	}

	/**
	 * 显示兑换码
	 * 
	 * @param listener
	 */
	public void showExchangeCode(ExchangeListener listener) {
		ExchangeCodeHandler.getInstance().showExchangeCode(listener);
	}

	/**
	 * 打开公告
	 */
	public void openAnnouncement() {
		Intent intent = new Intent(Utils.getContext(), NoticeAcyivity.class);
		Utils.getContext().startActivity(intent);
	}

	/**
	 * 调用订单补发界面
	 */
	public void openPayOrderIDExchange() {
		// The reissue list opens only when some order is still waiting for its items; otherwise
		// the call only logs.
		if (PayOrderIDHandler.hasWaiting()) {
			ZLog.log("调起订单列表");
			PayOrderIDExchangeActivity.show();
		} else {
			ZLog.log("当前没有未发放道具的订单！");
		}
	}

	public boolean isCanPay() {
		// Payment is possible only when PayFactory has a default pay module.
		return PayFactory.getDefaultPay() != null;
	}

	/**
	 * 
	 * @param title
	 *            标题
	 * @param defaultText
	 *            默认文字
	 * @param maxLength
	 *            字数限制
	 * @param listener
	 *            监听
	 */
	public void showModelInputView(String title, String defaultText,
			int maxLength, DialogListener listener) {
		// Confirm and cancel labels are fixed, and maxLength is passed on as the input limit.
		DialogHandler.getInstance().showEditDialog(title, defaultText, "确定",
				"取消", maxLength, listener);
	}

	public static CommonCloseListener mCmmonCloseListener;
	public static EditTextListener mEditTextListener;
	public static String mHintText;
	public static int mWordNumber;

	/**
	 * 
	 * @param hintText
	 *            hint提示文字
	 * @param wordNumber
	 *            输入框字数限制
	 * @param mCmmonCloseListener
	 *            监听一个是关闭界面结果的监听
	 * @param mEditTextListener
	 *            这个是监听语音输入的回调
	 */
	public void showInput(String hintText, int wordNumber,
			CommonCloseListener mCmmonCloseListener,
			EditTextListener mEditTextListener) {
		// Arguments are kept in static fields rather than Intent extras. They last until the next
		// showInput or initCore, and a second call replaces the listeners.
		mHintText = hintText;
		mWordNumber = wordNumber;
		KengSDK.mCmmonCloseListener = mCmmonCloseListener;
		KengSDK.mEditTextListener = mEditTextListener;
		Intent intent = new Intent(Utils.getContext(), EditActivity.class);
		Utils.getContext().startActivity(intent);

	}
	@Override
	public void onResume() {
		ZLog.log("onResume");
		// Each lifecycle callback logs and then forwards to the ActivityLifeCycleHandler
		// singleton.
		ActivityLifeCycleHandler.getInstance().onResume();

	}

	@Override
	public void onPause() {
		ZLog.log("onPause");
		ActivityLifeCycleHandler.getInstance().onPause();
	}

	@Override
	public void onDestroy() {
		ZLog.log("onDestroy");
		ActivityLifeCycleHandler.getInstance().onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		ZLog.log("onNewIntent");
		ActivityLifeCycleHandler.getInstance().onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ZLog.log("onActivityResult");
		ActivityLifeCycleHandler.getInstance().onActivityResult(requestCode,
				resultCode, data);
	}

	public void showVideoStart() {

	}

	public Boolean isNotch() {

		return AndroidNotchHandler.isNotch();
	}

	public AppStoreHandler getAppStore() {
		return appStoreHandler;
	}

	public AnnouncementHandler getAnnouncemen() {
		return announcementHandler;
	}

	public Boolean isPhoneDebug() {
		return _isPhoneDebug;
	}

	@Override
	public void onStart() {
		ZLog.log("onStart");
		ActivityLifeCycleHandler.getInstance().onStart();
	}

	@Override
	public void onStop() {
		ZLog.log("onStop");
		ActivityLifeCycleHandler.getInstance().onStop();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		ZLog.log("onRequestPermissionsResult");
		ActivityLifeCycleHandler.getInstance().onRequestPermissionsResult(
				requestCode, permissions, grantResults);
	}

	@Override
	public void onRestart() {
		ZLog.log("ononRestartResume");
		ActivityLifeCycleHandler.getInstance().onRestart();
		
	}

	public PluginHandler getPlugin() {
		return pluginHandler;
	}

}
