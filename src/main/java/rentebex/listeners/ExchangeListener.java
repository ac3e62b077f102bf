package rentebex.listeners;

/**
 * 兑换码结果监听：成功时 msg 为奖励，失败时为原因
 */
public interface ExchangeListener {
	void onExchange(boolean isSuccess, String msg);
}
