/*
 * Fetches the notice from the backend and passes its content field to the callback on the main
 * thread.
 */
package rentebex.handler;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.utils.ZLog;

/**
 * 公告：从后台（notice）获取公告内容
 */
public class AnnouncementHandler {

	/**
	 * 公告内容交给 callback，获取失败时为 null
	 */
	public void getAnnouncement(final PayApiHandler.Callback callback) {
		PayApiHandler.request("api/notice", null, body -> {
			String content = null;
			try {
				// A failed request, a malformed body and a missing content field all give null,
				// and the callback is still called once.
				content = body == null ? null : new JSONObject(body).getString("content");
			} catch (JSONException e) {
				ZLog.error("公告格式错误：" + body);
			}
			callback.onResult(content);
		});
	}
}
