package rentebex.activitys;

import android.app.Activity;

// SKELETON (issue 4): signatures only, to be written.
public class PayOrderIDExchangeActivity extends Activity {
	public static void show() {
	}
}
