/*
 * Records, when notch is called, whether the default display reports a cutout; isNotch only reads
 * that stored flag.
 */
package rentebex.handler;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

/**
 * 刘海屏检测：屏幕有挖孔（DisplayCutout）时为刘海屏
 */
public class AndroidNotchHandler {
	private static boolean isNotch = false;

	public static void notch(Context context) {
		// Below API 29 the flag stays false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			isNotch = wm.getDefaultDisplay().getCutout() != null;
		}
	}

	public static Boolean isNotch() {
		return isNotch;
	}
}
