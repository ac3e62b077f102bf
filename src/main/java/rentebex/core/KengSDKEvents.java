package rentebex.core;

import rentebex.handler.PayOrderIDHandler;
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

	/**
	 * SDK 内部使用：先记下订单结果，再回调游戏
	 */
	public static PayListener _getPayListener() {
		return (isSuccess, payId) -> {
			PayOrderIDHandler.onPostPay(isSuccess, payId);
			payListener.onPostPay(isSuccess, payId);
		};
	}
}
