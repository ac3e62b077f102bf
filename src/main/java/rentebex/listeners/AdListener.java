/*
 * Callback set the SDK hands to start ad modules in their onInit.
 */
package rentebex.listeners;

/**
 * 广告（开屏等）事件监听
 */
public interface AdListener {
	void onShow();

	void onClick();

	void onClose();

	void onError(int code, String msg);
}
