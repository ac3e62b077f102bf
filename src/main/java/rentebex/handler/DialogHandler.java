package rentebex.handler;

import rentebex.listeners.DialogListener;

// SKELETON (issue 6): signatures only, to be written.
public class DialogHandler {
	public static DialogHandler getInstance() {
		return new DialogHandler();
	}

	public void showEditDialog(String title, String defaultText, String okText, String cancelText, int maxLength, DialogListener listener) {
	}
}
