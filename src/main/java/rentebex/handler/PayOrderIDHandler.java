package rentebex.handler;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.utils.SharedObject;
import rentebex.utils.ZLog;

/**
 * 支付订单号：每次支付前生成，支付结果返回前记为未发放道具的订单（如支付中游戏被关闭），
 * 存于本地，键为订单号，值为支付点 id
 */
public class PayOrderIDHandler {
	private static final String KEY = "waitingOrders";
	private static String orderID;

	/**
	 * 为支付点 id 生成本次支付的订单号
	 */
	public static void getOrderIDDataAt(int id) {
		orderID = System.currentTimeMillis() + "" + id;
		JSONObject orders = getWaiting();
		try {
			orders.put(orderID, id);
		} catch (JSONException e) {
			ZLog.error("订单记录失败：" + orderID);
		}
		SharedObject.updateKey(KEY, orders.toString());
	}

	public static String getOrderID() {
		return orderID;
	}

	public static boolean hasWaiting() {
		return getWaiting().length() > 0;
	}

	/**
	 * 未发放道具的订单
	 */
	public static JSONObject getWaiting() {
		try {
			return new JSONObject(SharedObject.getKey(KEY, "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * 支付结果已返回游戏：本次订单不再等待
	 */
	public static void onPostPay(boolean isSuccess, int payId) {
		if (orderID != null) {
			ZLog.log("订单" + orderID + "（支付点" + payId + "）：" + (isSuccess ? "已支付" : "未支付"));
			JSONObject orders = getWaiting();
			orders.remove(orderID);
			SharedObject.updateKey(KEY, orders.toString());
		}
	}
}
