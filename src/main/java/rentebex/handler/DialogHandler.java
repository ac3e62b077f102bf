/*
 * A lazily created singleton that shows a text-input dialog and passes either the typed text or a
 * cancel to the listener. Back and outside taps can't dismiss it, so one of the two buttons always
 * ends it.
 */
package rentebex.handler;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.widget.EditText;

import rentebex.listeners.DialogListener;
import rentebex.utils.Utils;

/**
 * SDK 的对话框
 */
public class DialogHandler {
	private static DialogHandler instance;

	public static DialogHandler getInstance() {
		if (instance == null) {
			instance = new DialogHandler();
		}
		return instance;
	}

	/**
	 * 输入对话框，按钮结果交给 listener
	 */
	public void showEditDialog(String title, String defaultText, String okText, String cancelText, int maxLength, DialogListener listener) {
		final EditText edit = new EditText(Utils.getContext());
		// The length filter caps the text at maxLength characters.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		edit.setText(defaultText);
		// Button listeners run on click, then the builder's default handling dismisses the dialog.
		new AlertDialog.Builder(Utils.getContext())
				.setTitle(title)
				.setView(edit)
				.setCancelable(false)
				.setPositiveButton(okText, (d, w) -> listener.onOk(edit.getText().toString()))
				.setNegativeButton(cancelText, (d, w) -> listener.onCancel())
				.show();
	}
}
