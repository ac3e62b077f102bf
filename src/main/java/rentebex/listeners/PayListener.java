/*
 * Receives the outcome together with the id of the payment it belongs to.
 */
package rentebex.listeners;

/**
 * 支付结果监听
 */
public interface PayListener {
	void onPostPay(boolean isSuccess, int payId);
}
