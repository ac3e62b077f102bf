/*
 * Abstract payment module: onInit supplies the result listener, pay takes a payment id, and login,
 * exit and more-games return boxed Booleans.
 */
package rentebex.modules;

import rentebex.listeners.PayListener;

/**
 * 支付模块：按类名创建于 initCore
 */
public abstract class ExtendPay {
	public abstract void onInit(PayListener listener);

	public abstract void pay(int id);

	public abstract Boolean onLogin();

	public abstract Boolean onExit();

	public abstract Boolean onOpenMoreGame();
}
