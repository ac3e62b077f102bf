/*
 * Wraps one group of ad parameters from the online settings and reads single values as strings.
 */
package rentebex.config;

import org.json.JSONObject;

/**
 * 后台联网参数中的一组广告参数
 */
public class AdParmasConfig {
	private final JSONObject values;

	public AdParmasConfig(JSONObject values) {
		this.values = values;
	}

	/**
	 * 参数值，没有时为 null
	 */
	public String getValue(String key) {
		return values.optString(key, null);
	}
}
