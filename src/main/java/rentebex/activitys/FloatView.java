/*
 * Adds itself to the activity's content at (x, y), sized to its text, as soon as it is
 * constructed, so the caller needs no further call.
 */
package rentebex.activitys;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * 测试设备上的悬浮按钮，位于 (x, y)，点击打开调试开关
 */
public class FloatView extends Button {
	public FloatView(Activity activity, int x, int y) {
		super(activity);
		setText("调试");
		setX(x);
		setY(y);
		setOnClickListener(v -> DebugAlertDialog.show(activity));
		activity.addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
