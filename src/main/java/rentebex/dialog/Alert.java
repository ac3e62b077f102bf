/*
 * Shows a dialog that can't be cancelled, and uses the listener's answer to decide whether a
 * button press closes it. The click handlers are set after show() on the dialog's own buttons,
 * which replaces the default auto-dismiss, so a listener returning false keeps the dialog open.
 * With no listener, every button simply closes it.
 */
package rentebex.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import rentebex.listeners.AlertCallListener;
import rentebex.utils.Utils;

/**
 * SDK 提示框：标题、内容与确定/取消按钮（取消文字为 null 时只有确定按钮）
 */
public class Alert {
	/**
	 * 确定时关闭游戏
	 */
	public static final AlertCallListener CLOSE_GAME = new AlertCallListener() {
		@Override
		public Boolean onOk(Alert alert) {
			// Returning true after closing the game also dismisses the dialog.
			Utils.close();
			return true;
		}

		@Override
		public Boolean onCannel(Alert alert) {
			return true;
		}
	};

	private final AlertDialog dialog;

	private Alert(String title, String msg, String okText, String cancelText, AlertCallListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getContext())
				.setTitle(title).setMessage(msg).setCancelable(false)
				.setPositiveButton(okText, null);
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, null);
		}
		dialog = builder.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				v -> answer(listener == null || listener.onOk(this)));
		if (cancelText != null) {
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
					v -> answer(listener == null || listener.onCannel(this)));
		}
	}

	public static Alert show(String title, String msg, String okText, String cancelText, AlertCallListener listener) {
		return new Alert(title, msg, okText, cancelText, listener);
	}

	private void answer(boolean close) {
		if (close) {
			dialog.dismiss();
		}
	}
}
