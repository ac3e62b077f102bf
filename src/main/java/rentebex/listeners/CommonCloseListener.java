/*
 * One no-argument callback; it carries no result back to the caller.
 */
package rentebex.listeners;

/**
 * 界面关闭监听
 */
public interface CommonCloseListener {
	void onClose();
}
