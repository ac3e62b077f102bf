package rentebex.handler;

import android.content.Context;

// SKELETON (issue 6): signatures only, to be written.
public class AndroidNotchHandler {
	public static void notch(Context context) {
	}

	public static Boolean isNotch() {
		return false;
	}
}
