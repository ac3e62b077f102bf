package rentebex.anti;

// SKELETON (issue 4): signatures only, to be written.
public class AddictionUtils {
	public static void start() {
	}

	public static boolean isNeedKengSdkLogin() {
		return false;
	}

	public static Boolean cheakCanBuy(int payCode) {
		return true;
	}
}
