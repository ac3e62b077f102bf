/*
 * Keeps a persistent map of waiting orders as JSON text in SharedObject, from order id to pay id.
 * getOrderIDDataAt adds an entry before a payment, a delivered result removes one entry for that
 * pay id, and a reissue removes by order id. Each change reads the stored text, edits it and
 * writes it back, so the record outlives the process.
 */
package rentebex.handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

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
		// The order id is the current millis followed by the pay id: millis 1000 with pay id 5
		// gives 10005.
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
			// A missing key and unreadable stored text both give an empty map.
			return new JSONObject(SharedObject.getKey(KEY, "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	/**
	 * 支付结果已返回游戏：该支付点最近的订单不再等待
	 */
	public static void onPostPay(boolean isSuccess, int payId) {
		String last = null;
		JSONObject orders = getWaiting();
		// The last match in iteration order wins, so when several orders wait on one pay id, each
		// result clears only one of them.
		for (Iterator<String> it = orders.keys(); it.hasNext();) {
			String oid = it.next();
			if (orders.optInt(oid) == payId) {
				last = oid;
			}
		}
		if (last != null) {
			ZLog.log("订单" + last + "（支付点" + payId + "）：" + (isSuccess ? "已支付" : "未支付"));
			remove(last);
		}
	}

	/**
	 * 订单不再等待
	 *
	 * @return 订单原先是否在等待
	 */
	public static boolean remove(String oid) {
		JSONObject orders = getWaiting();
		// remove returns the removed value, so non-null means the order was waiting; the map is
		// written back even when nothing was removed.
		boolean waiting = orders.remove(oid) != null;
		SharedObject.updateKey(KEY, orders.toString());
		return waiting;
	}
}
