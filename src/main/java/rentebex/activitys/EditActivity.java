/*
 * Shows a text box whose hint and length limit come from KengSDK's static fields, so KengSDK must
 * set those fields and both listeners before this activity starts.
 */
package rentebex.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;

/**
 * 输入界面：提示文字与字数限制来自 KengSDK.showInput，发送的文字交给 EditTextListener，关闭时通知 CommonCloseListener
 */
public class EditActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		final EditText input = findViewById(R.id.edit_input);
		input.setHint(KengSDK.mHintText);
		// LengthFilter cuts typed or pasted text at mWordNumber characters.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(KengSDK.mWordNumber) });
		findViewById(R.id.edit_send).setOnClickListener(v -> {
			KengSDK.mEditTextListener.onEditText(input.getText().toString());
			finish();
		});
	}

	@Override
	public void finish() {
		// Send, the back key, and any other finish all pass through here, so the close listener
		// fires on every exit; when sending, it fires after the text listener.
		super.finish();
		KengSDK.mCmmonCloseListener.onClose();
	}
}
