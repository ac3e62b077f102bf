/*
 * Parses the backend ad configuration once, in the constructor, into three maps keyed by name.
 * Plans are read before points because each point finds its plan through its plan field; a point
 * whose plan is missing is logged and dropped. A missing section reads as empty. A JSON error
 * stops parsing where it happened and keeps whatever was already added.
 */
package rentebex.config;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import rentebex.utils.ZLog;

/**
 * 后台的广告配置：各平台参数（platforms）、广告方案（plans）与广告位（points）
 */
public class PlansConfig {
	private final HashMap<String, PublicizesPlatformConfig> platforms = new HashMap<>();
	private final HashMap<String, PlanConfig> plans = new HashMap<>();
	private final HashMap<String, PointConfig> points = new HashMap<>();

	/**
	 * @param text 后台返回的 JSON，为 null 时配置为空
	 */
	public PlansConfig(String text) {
		if (text == null) {
			return;
		}
		try {
			JSONObject data = new JSONObject(text);
			JSONObject part = part(data, "platforms");
			for (Iterator<String> it = part.keys(); it.hasNext();) {
				String name = it.next();
				// getJSONObject throws when an entry is not an object, which ends parsing of
				// everything after it.
				platforms.put(name, new PublicizesPlatformConfig(part.getJSONObject(name)));
			}
			part = part(data, "plans");
			for (Iterator<String> it = part.keys(); it.hasNext();) {
				String name = it.next();
				plans.put(name, new PlanConfig(part.getJSONObject(name)));
			}
			part = part(data, "points");
			for (Iterator<String> it = part.keys(); it.hasNext();) {
				String name = it.next();
				JSONObject point = part.getJSONObject(name);
				// Points share the PlanConfig instance held in plans, so modules set on a plan are
				// seen through every point that uses it.
				PlanConfig plan = plans.get(point.optString("plan"));
				if (plan == null) {
					ZLog.error("广告位" + name + "的广告方案不存在：" + point.optString("plan"));
				} else {
					points.put(name, new PointConfig(plan, point));
				}
			}
		} catch (JSONException e) {
			ZLog.error("后台广告配置格式错误：" + e);
		}
	}

	private static JSONObject part(JSONObject data, String name) {
		JSONObject part = data.optJSONObject(name);
		return part == null ? new JSONObject() : part;
	}

	public PointConfig getPointConfig(String key) {
		return points.get(key);
	}

	public PublicizesPlatformConfig getPubliceizesPlatformConfig(String name) {
		return platforms.get(name);
	}

	public Collection<PlanConfig> getPlans() {
		// The returned view is backed by the map.
		return plans.values();
	}
}
