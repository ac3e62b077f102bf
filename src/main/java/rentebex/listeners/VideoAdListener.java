/*
 * Given to video ad modules in onInit; PublicizesHandler also reports missing spots through
 * onError with code 404.
 */
package rentebex.listeners;

/**
 * 视频广告事件监听
 */
public interface VideoAdListener {
	void onDataResuest();

	void onShow();

	void onReward();

	void onChannel();

	void onError(int code, String msg);
}
