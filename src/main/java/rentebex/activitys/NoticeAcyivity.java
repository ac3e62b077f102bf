package rentebex.activitys;

import android.app.Activity;

// SKELETON (issue 6): signatures only, to be written.
public class NoticeAcyivity extends Activity {
}
