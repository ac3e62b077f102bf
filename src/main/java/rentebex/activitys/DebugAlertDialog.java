package rentebex.activitys;

// SKELETON (issue 4): signatures only, to be written.
public class DebugAlertDialog {
	public static boolean getIsTestPay() {
		return false;
	}
}
