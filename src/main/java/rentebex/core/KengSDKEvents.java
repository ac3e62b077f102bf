package rentebex.core;

import rentebex.listeners.PayListener;
import rentebex.utils.ZLog;

/**
 * SDK 对游戏的回调：游戏设置自己的监听，未设置时只记录日志
 */
public class KengSDKEvents {
	private static PayListener payListener;

	/**
	 * 回调注册：先放入只记录日志的监听
	 */
	public static void init() {
		payListener = (isSuccess, payId) -> ZLog.log("支付结果：" + payId + "，" + isSuccess);
	}

	public static void setPayListener(PayListener listener) {
		payListener = listener;
	}

	public static PayListener _getPayListener() {
		return payListener;
	}
}
