/*
 * Both button handlers receive the alert itself and return a boxed Boolean.
 */
package rentebex.listeners;

import rentebex.dialog.Alert;

/**
 * 提示框按钮监听：返回 true 时关闭提示框
 */
public interface AlertCallListener {
	Boolean onOk(Alert alert);

	Boolean onCannel(Alert alert);
}
