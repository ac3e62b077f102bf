/*
 * Wraps one ad platform's parameters from the backend and reads single values as strings, null
 * when absent.
 */
package rentebex.config;

import org.json.JSONObject;

/**
 * 后台的广告平台参数（如 oppo 的广告位 ID）
 */
public class PublicizesPlatformConfig {
	private final JSONObject values;

	public PublicizesPlatformConfig(JSONObject values) {
		this.values = values;
	}

	/**
	 * 参数值，没有时为 null
	 */
	public String getValue(String key) {
		return values.optString(key, null);
	}
}
