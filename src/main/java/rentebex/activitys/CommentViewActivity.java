/*
 * Shows a comment box. On send, it builds JSON from the intent's token, levelKey and group extras
 * and the typed text, posts it to api/comment, shows a toast, and closes only when the answer body
 * is non-null.
 */
package rentebex.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.baseframe.kengsdk.R;
import rentebex.handler.PayApiHandler;
import rentebex.utils.ZLog;

/**
 * 评论界面：玩家写评论，连同评论 token、游戏等级与名字发到后台（comment）
 */
public class CommentViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_view);
		final EditText input = findViewById(R.id.comment_input);
		findViewById(R.id.comment_send).setOnClickListener(v -> {
			JSONObject comment = new JSONObject();
			try {
				// With Android's JSONObject, putting a null value removes the key, so a missing
				// extra leaves its field out.
				comment.put("token", getIntent().getStringExtra("token"))
						.put("level", getIntent().getStringExtra("levelKey"))
						.put("nickname", getIntent().getStringExtra("group"))
						.put("content", input.getText().toString());
			} catch (JSONException e) {
				// The request is still sent with whatever fields were set before the error.
				ZLog.error("评论数据错误");
			}
			PayApiHandler.request("api/comment", comment.toString(), body -> {
				Toast.makeText(this, body != null ? "评论成功" : "评论失败", Toast.LENGTH_SHORT).show();
				if (body != null) {
					finish();
				}
			});
		});
	}
}
