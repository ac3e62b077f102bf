/*
 * Pairs an ad point with its plan and throttles showing with a counter kept per instance.
 */
package rentebex.config;

import org.json.JSONObject;

/**
 * 广告位：所用的广告方案、广告类型，以及每几次展示请求展示一次（interval）
 */
public class PointConfig {
	public PlanConfig plan;
	private final String type;
	private final int interval;
	private int count;

	public PointConfig(PlanConfig plan, JSONObject data) {
		this.plan = plan;
		type = data.optString("type");
		// A missing interval means 1, so every request shows.
		interval = data.optInt("interval", 1);
	}

	public String getType() {
		return type;
	}

	/**
	 * 记一次展示请求：达到间隔次数时返回 true 并重新计数
	 */
	public boolean addCount() {
		// With interval 3, calls return false, false, true, then start over. An interval of 0 or
		// less returns true every time.
		if (++count < interval) {
			return false;
		}
		count = 0;
		return true;
	}

	public void clearCount() {
		count = 0;
	}
}
