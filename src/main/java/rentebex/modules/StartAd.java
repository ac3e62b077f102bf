/*
 * Abstract base whose one contract is onInit with the ad listener, which PublicizesHandler calls
 * on creation.
 */
package rentebex.modules;

import rentebex.listeners.AdListener;

/**
 * 开屏广告模块：按类名创建于广告初始化
 */
public abstract class StartAd {
	public abstract void onInit(AdListener listener);
}
