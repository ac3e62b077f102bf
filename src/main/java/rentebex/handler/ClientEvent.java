/*
 * Posts a start event to the backend as JSON with the package name, app version and SDK version,
 * and logs only whether a reply came.
 */
package rentebex.handler;

import rentebex.core.KengSDK;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 客户端行为上报（event）
 */
public class ClientEvent {
	/**
	 * 上报启动：包名、版本号与 SDK 版本
	 */
	public static void reportClientAction() {
		// The version is written without quotes, as a JSON number.
		String body = "{\"action\":\"start\",\"package\":\"" + Utils.getContext().getPackageName()
				+ "\",\"version\":" + KengSDK.getInstance().getAppVersion()
				+ ",\"sdk\":\"" + KengSDK.getVersion() + "\"}";
		PayApiHandler.request("api/event", body, result -> ZLog.log("客户端行为上报：" + (result != null)));
	}
}
