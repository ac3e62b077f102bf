/*
 * Shows the announcement fetched through KengSDK's announcement helper, with a fallback text when
 * the helper gives null.
 */
package rentebex.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import rentebex.baseframe.kengsdk.R;
import rentebex.core.KengSDK;

/**
 * 公告界面：显示后台的公告
 */
public class NoticeAcyivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		final TextView content = findViewById(R.id.notice_content);
		// The text is filled in when the callback answers; until then, the view shows what the
		// layout set.
		KengSDK.getInstance().getAnnouncemen().getAnnouncement(
				text -> content.setText(text != null ? text : "暂无公告"));
	}
}
