/*
 * Keeps one shared instance whose plans field is first built from null and is replaced when the
 * backend answers the plans request that init sends. For every type in every plan it loads the
 * named class reflectively, registers lifecycle modules, hands start and video modules the SDK's
 * listeners, and then attaches the module to that type. showAd, showVideoAd and isAvailable each
 * resolve a spot through whatever plans are current. Calls made before the answer arrives
 * therefore use the null-built config.
 */
package rentebex.handler;

import java.util.HashMap;
import java.util.Iterator;

import rentebex.config.PlanConfig;
import rentebex.config.PlansConfig;
import rentebex.config.PointConfig;
import rentebex.core.KengSDKEvents;
import rentebex.interfaces.ActivityLifeCycle;
import rentebex.modules.StartAd;
import rentebex.modules.VideoAd;
import rentebex.utils.ZLog;

/**
 * 广告：向后台读取广告配置，按广告方案中的类名创建并初始化广告模块，按广告位展示广告
 */
public class PublicizesHandler {
	private static final PublicizesHandler mHandler = new PublicizesHandler();
	public PlansConfig plans = new PlansConfig(null);

	public static PublicizesHandler getInstance() {
		return mHandler;
	}

	/**
	 * 读取后台广告配置，读到后创建广告模块（同一类名只创建一次）
	 */
	public void init() {
		plans = new PlansConfig(null);
		PayApiHandler.request("api/plans", null, body -> {
			if (body == null) {
				ZLog.error("无法读取后台广告配置");
				return;
			}
			plans = new PlansConfig(body);
			// Cache keyed by class name: types or plans naming the same class share one instance,
			// and a failed creation is stored as null and not retried.
			HashMap<String, Object> created = new HashMap<>();
			for (PlanConfig plan : plans.getPlans()) {
				for (Iterator<String> it = plan.getTypes(); it.hasNext();) {
					String type = it.next();
					String className = plan.getClassName(type);
					if (!created.containsKey(className)) {
						created.put(className, createModule(className));
					}
					plan.setModule(type, created.get(className));
				}
			}
		});
	}

	/**
	 * Any exception from loading, constructing or onInit is logged and gives null, which the type
	 * then keeps as its module.
	 */
	private Object createModule(String className) {
		try {
			Object module = Class.forName(className).newInstance();
			// Lifecycle registration happens before onInit, so it applies to any module kind.
			if (module instanceof ActivityLifeCycle) {
				ActivityLifeCycleHandler.getInstance().add((ActivityLifeCycle) module);
			}
			if (module instanceof StartAd) {
				((StartAd) module).onInit(KengSDKEvents._getAdListener());
			} else if (module instanceof VideoAd) {
				((VideoAd) module).onInit(KengSDKEvents._getVideoAdListener());
			}
			return module;
		} catch (Exception e) {
			ZLog.error("广告模块创建失败：" + className + "，" + e);
			return null;
		}
	}

	/**
	 * 按广告位的展示间隔展示其广告方案中该类型的广告
	 */
	public void showAd(String pos) {
		PointConfig p = plans.getPointConfig(pos);
		if (p == null) {
			ZLog.error("后台没有该广告位：" + pos);
			return;
		}
		if (!p.addCount()) {
			ZLog.log("广告位未到展示间隔：" + pos);
			return;
		}
		Object module = p.plan.getModule(p.getType());
		if (module instanceof VideoAd) {
			showVideo((VideoAd) module, pos);
		} else if (module instanceof StartAd) {
			((StartAd) module).onInit(KengSDKEvents._getAdListener());
		} else {
			ZLog.error("广告方案中没有该类型的广告：" + p.getType());
		}
	}

	public void showVideoAd(String pos) {
		PointConfig p = plans.getPointConfig(pos);
		// Unlike showAd there is no interval counting, and a missing spot or non-video module is
		// reported to the game's video listener.
		Object module = p == null ? null : p.plan.getModule(p.getType());
		if (module instanceof VideoAd) {
			showVideo((VideoAd) module, pos);
		} else {
			KengSDKEvents._getVideoAdListener().onError(404, "后台没有该视频广告位：" + pos);
		}
	}

	/**
	 * 未加载好时告诉游戏失败；模块照常调用，由它重新加载
	 */
	private void showVideo(VideoAd video, String pos) {
		// isLoaded is read as three states: null stops here, while false reports an error but
		// still falls through to onShow.
		Boolean loaded = PlanConfig.isLoaded(video);
		if (loaded == null) {
			KengSDKEvents._getVideoAdListener().onError(404, "视频广告未初始化：" + pos);
			return;
		}
		if (!loaded) {
			KengSDKEvents._getVideoAdListener().onError(404, "视频广告未加载：" + pos);
		}
		video.onShow();
	}

	public Boolean isAvailable(String pos) {
		PointConfig p = plans.getPointConfig(pos);
		// A missing spot gives false, so the boxed result is never null.
		return p != null && p.plan.isAvailable(p.getType());
	}

	/**
	 * 广告方案中没有横幅广告模块
	 */
	public void showBannerAd(String pos) {
		ZLog.error("广告方案中没有横幅广告：" + pos);
	}

	public void closeBannerAd() {
		ZLog.log("没有展示中的横幅广告");
	}
}
