package rentebex.handler;

// SKELETON (issue 4): signatures only, to be written.
public class PayOrderIDHandler {
	public static void getOrderIDDataAt(int id) {
	}

	public static String getOrderID() {
		return null;
	}

	public static boolean hasWaiting() {
		return false;
	}
}
