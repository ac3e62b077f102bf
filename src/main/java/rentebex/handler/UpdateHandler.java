/*
 * Asks the backend for its version number and, when it is greater than the app's version code,
 * shows a one-button dialog telling the player to update. A null body ends silently, and a missing
 * or non-integer version is only logged as a warning.
 */
package rentebex.handler;

import android.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.core.KengSDK;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 检测更新：后台（version）的版本号大于当前 versionCode 时提示玩家
 */
public class UpdateHandler {
	public void cheakUpdate() {
		PayApiHandler.request("api/version", null, body -> {
			if (body == null) {
				return;
			}
			try {
				int version = new JSONObject(body).getInt("version");
				ZLog.log("后台版本：" + version + "，当前版本：" + KengSDK.getInstance().getAppVersion());
				// Strictly greater: equal versions show nothing, while backend 12 against app 11
				// shows the dialog.
				if (version > KengSDK.getInstance().getAppVersion()) {
					new AlertDialog.Builder(Utils.getContext())
							.setTitle("发现新版本")
							.setMessage("请前往应用商店更新" + Utils.getAppName())
							.setPositiveButton("确定", null)
							.show();
				}
			} catch (JSONException e) {
				ZLog.warring("版本格式错误：" + body);
			}
		});
	}
}
