package rentebex.activitys;

import android.app.Activity;
import android.view.View;

// SKELETON (issue 4): signatures only, to be written.
public class FloatView extends View {
	public FloatView(Activity activity, int x, int y) {
		super(activity);
	}
}
