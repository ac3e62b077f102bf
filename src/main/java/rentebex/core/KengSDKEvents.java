/*
 * Routes SDK results to the game through static listener fields, which init fills with logging
 * defaults and the set methods replace. The _get methods give SDK modules wrappers that read the
 * field at each event, so a listener set later still gets events from modules created earlier. Pay
 * results settle the waiting-order record before reaching the game. init must run before any event
 * is delivered, because the wrappers call whatever the fields hold.
 */
package rentebex.core;

import rentebex.handler.PayOrderIDHandler;
import rentebex.listeners.AdListener;
import rentebex.listeners.PayListener;
import rentebex.listeners.VideoAdListener;
import rentebex.utils.ZLog;

/**
 * SDK 对游戏的回调：游戏设置自己的监听，未设置时只记录日志
 */
public class KengSDKEvents {
	private static PayListener payListener;
	private static AdListener adListener;
	private static VideoAdListener videoAdListener;

	/**
	 * 回调注册：先放入只记录日志的监听
	 */
	public static void init() {
		// The defaults only log, so nothing reaches the game until it sets its own listener.
		payListener = (isSuccess, payId) -> ZLog.log("支付结果：" + payId + "，" + isSuccess);
		adListener = new AdListener() {
			@Override
			public void onShow() {
				ZLog.log("广告展示");
			}

			@Override
			public void onClick() {
				ZLog.log("广告点击");
			}

			@Override
			public void onClose() {
				ZLog.log("广告关闭");
			}

			@Override
			public void onError(int code, String msg) {
				ZLog.log("广告错误：" + code + "，" + msg);
			}
		};
		videoAdListener = new VideoAdListener() {
			@Override
			public void onDataResuest() {
				ZLog.log("视频广告请求");
			}

			@Override
			public void onShow() {
				ZLog.log("视频广告展示");
			}

			@Override
			public void onReward() {
				ZLog.log("视频广告奖励");
			}

			@Override
			public void onChannel() {
				ZLog.log("视频广告中途关闭");
			}

			@Override
			public void onError(int code, String msg) {
				ZLog.log("视频广告错误：" + code + "，" + msg);
			}
		};
	}

	public static void setPayListener(PayListener listener) {
		payListener = listener;
	}

	/**
	 * SDK 内部使用：先记下订单结果，再回调游戏
	 */
	public static PayListener _getPayListener() {
		// The waiting order is settled before the game hears the result, so _onReissue will not
		// grant the same order again later.
		return (isSuccess, payId) -> {
			PayOrderIDHandler.onPostPay(isSuccess, payId);
			payListener.onPostPay(isSuccess, payId);
		};
	}

	/**
	 * SDK 内部使用：后台确认已支付的等待订单，仍在等待时补发道具给游戏
	 */
	public static void _onReissue(String oid, int payId) {
		// remove returns true only while the order is still waiting, so a reissue of an order
		// already reported, or a repeated reissue, grants nothing.
		if (PayOrderIDHandler.remove(oid)) {
			payListener.onPostPay(true, payId);
		}
	}

	public static void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * SDK 内部使用：事件交给游戏最后设置的监听
	 */
	public static AdListener _getAdListener() {
		// Each call makes a new wrapper, which delegates to the field as it is at event time.
		return new AdListener() {
			@Override
			public void onShow() {
				adListener.onShow();
			}

			@Override
			public void onClick() {
				adListener.onClick();
			}

			@Override
			public void onClose() {
				adListener.onClose();
			}

			@Override
			public void onError(int code, String msg) {
				adListener.onError(code, msg);
			}
		};
	}

	public static void setVideoAdListener(VideoAdListener listener) {
		videoAdListener = listener;
	}

	/**
	 * SDK 内部使用：事件交给游戏最后设置的监听
	 */
	public static VideoAdListener _getVideoAdListener() {
		return new VideoAdListener() {
			@Override
			public void onDataResuest() {
				videoAdListener.onDataResuest();
			}

			@Override
			public void onShow() {
				videoAdListener.onShow();
			}

			@Override
			public void onReward() {
				videoAdListener.onReward();
			}

			@Override
			public void onChannel() {
				videoAdListener.onChannel();
			}

			@Override
			public void onError(int code, String msg) {
				videoAdListener.onError(code, msg);
			}
		};
	}
}
