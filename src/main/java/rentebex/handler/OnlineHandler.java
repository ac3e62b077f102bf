/*
 * Requests the online settings once, at construction, and swaps in the parsed object when the
 * reply arrives on the main thread. Until then, or on failure, data stays an empty object, so
 * string getters give null, switches false and ad params null. Each getter reads its section anew,
 * so values show up as soon as the reply lands.
 */
package rentebex.handler;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.config.AdParmasConfig;
import rentebex.utils.ZLog;

/**
 * 后台联网参数：系统参数（system）、游戏参数（params）、开关（switches）与广告参数（adParams）。
 * 创建时向后台读取，读到之前或读取失败时各项都取不到
 */
public class OnlineHandler {
	private JSONObject data = new JSONObject();

	public OnlineHandler() {
		PayApiHandler.request("api/online", null, body -> {
			if (body == null) {
				ZLog.error("无法读取后台联网参数");
				return;
			}
			try {
				data = new JSONObject(body);
			} catch (JSONException e) {
				ZLog.error("后台联网参数格式错误：" + e);
			}
		});
	}

	private JSONObject part(String name) {
		JSONObject part = data.optJSONObject(name);
		return part == null ? new JSONObject() : part;
	}

	public String getOnlieValue(String name) {
		return part("params").optString(name, null);
	}

	public AdParmasConfig getAdParmasConfig(String name) {
		JSONObject values = part("adParams").optJSONObject(name);
		return values == null ? null : new AdParmasConfig(values);
	}

	public Boolean getSwitchOnlineValue(String key) {
		// A missing switch is false.
		return part("switches").optBoolean(key, false);
	}

	public String getSystemOnlineValue(String key) {
		return part("system").optString(key, null);
	}
}
