/*
 * Each call sends one HTTP request to the manifest's server base URL on a new thread, and delivers
 * the reply body as a string to the callback on the main thread. fetch turns every failure into
 * null: a status other than 200, a connect or read timeout of 5 seconds, or any exception. A JSON
 * POST is sent only when a body is given; otherwise the request is the default GET.
 */
package rentebex.handler;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * SDK 服务器（后台）接口
 */
public class PayApiHandler {
	/**
	 * 服务器地址，以 / 结尾，来自清单 meta-data KENG_API
	 */
	public static final String API = Utils.getMetaDataKey("KENG_API");

	public interface Callback {
		/**
		 * @param body 服务器返回的内容，请求失败时为 null
		 */
		void onResult(String body);
	}

	/**
	 * 在后台线程请求 API + path（postBody 不为 null 时 POST），结果回到主线程
	 */
	public static void request(final String path, final String postBody, final Callback callback) {
		new Thread(() -> {
			String body = fetch(path, postBody);
			// Callbacks therefore run on the UI thread, like the dialogs and counters elsewhere in
			// the SDK.
			new Handler(Looper.getMainLooper()).post(() -> callback.onResult(body));
		}).start();
	}

	private static String fetch(String path, String postBody) {
		try {
			// path is appended to API as it is, so it should not start with a slash.
			HttpURLConnection conn = (HttpURLConnection) new URL(API + path).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (postBody != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(postBody.getBytes("UTF-8"));
				}
			}
			// Only 200 counts as success; any other status gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				ZLog.warring("后台请求失败：" + path + "，" + conn.getResponseCode());
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				return out.toString("UTF-8");
			}
		} catch (Exception e) {
			ZLog.warring("后台无法连接：" + path + "，" + e);
			return null;
		}
	}
}
