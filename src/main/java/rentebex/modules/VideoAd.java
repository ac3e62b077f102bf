/*
 * isLoaded may return null, which PublicizesHandler reads as not initialised; onShow is still
 * called when it returns false.
 */
package rentebex.modules;

import rentebex.listeners.VideoAdListener;

/**
 * 视频广告模块：按类名创建于广告初始化
 */
public abstract class VideoAd {
	public abstract void onInit(VideoAdListener listener);

	public abstract Boolean isLoaded();

	public abstract void onLoad();

	public abstract void onShow();
}
