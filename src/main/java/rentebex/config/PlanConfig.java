/*
 * Holds one ad plan: a JSON map from ad type to module class name, plus the module objects stored
 * for those types by setModule. Readiness looks only at the stored module, so isAvailable is false
 * until one is set for the type.
 */
package rentebex.config;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import rentebex.modules.VideoAd;

/**
 * 广告方案：每种广告类型（start 开屏、video 视频）所用广告模块的类名，以及按类名创建的模块
 */
public class PlanConfig {
	private final JSONObject classNames;
	private final HashMap<String, Object> modules = new HashMap<>();

	public PlanConfig(JSONObject classNames) {
		this.classNames = classNames;
	}

	public Iterator<String> getTypes() {
		return classNames.keys();
	}

	public String getClassName(String type) {
		return classNames.optString(type, null);
	}

	public void setModule(String type, Object module) {
		modules.put(type, module);
	}

	public Object getModule(String type) {
		return modules.get(type);
	}

	/**
	 * 该类型的广告能否展示：视频要已加载，其他模块创建了即可
	 */
	public Boolean isAvailable(String type) {
		Object module = modules.get(type);
		if (module instanceof VideoAd) {
			// A video whose isLoaded throws NullPointerException gives null here, which counts as
			// not available.
			return Boolean.TRUE.equals(isLoaded((VideoAd) module));
		}
		// Any other module that is not null counts as available without a load check.
		return module != null;
	}

	/**
	 * 视频是否已加载；模块没有读到广告位参数、未初始化时为 null
	 */
	public static Boolean isLoaded(VideoAd video) {
		try {
			return video.isLoaded();
		} catch (NullPointerException e) {
			return null;
		}
	}
}
