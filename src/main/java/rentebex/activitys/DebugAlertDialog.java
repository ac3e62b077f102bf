/*
 * Keeps the test-pay switch as 1 or 0 under isTestPay in SharedObject and shows a dialog that
 * flips it.
 */
package rentebex.activitys;

import android.app.Activity;
import android.app.AlertDialog;

import rentebex.utils.SharedObject;

/**
 * 测试设备上的调试开关：测试支付（金额为原价的 1/100），默认关闭
 */
public class DebugAlertDialog {
	public static boolean getIsTestPay() {
		// Only 1 means on; a missing key reads as 0.
		return SharedObject.getKey("isTestPay", 0) == 1;
	}

	public static void show(Activity activity) {
		// Each tick is saved at once; the OK button only closes the dialog.
		new AlertDialog.Builder(activity).setTitle("调试")
				.setMultiChoiceItems(new String[] { "测试支付" }, new boolean[] { getIsTestPay() },
						(dialog, which, checked) -> SharedObject.updateKey("isTestPay", checked ? 1 : 0))
				.setPositiveButton("确定", null).show();
	}
}
