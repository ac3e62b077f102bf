/*
 * onOk carries the entered text; onCancel carries nothing.
 */
package rentebex.listeners;

/**
 * 输入对话框按钮监听
 */
public interface DialogListener {
	void onOk(String text);

	void onCancel();
}
