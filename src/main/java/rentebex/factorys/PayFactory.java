/*
 * Builds pay modules by reflection from the class names that PayHandler's config gives each
 * channel, initializes each with the SDK pay listener, and keeps those that succeed, in order. Any
 * failure, including a channel with no pay class, is logged and skipped. The first module kept is
 * the default.
 */
package rentebex.factorys;

import java.util.ArrayList;

import rentebex.core.KengSDKEvents;
import rentebex.handler.PayHandler;
import rentebex.modules.ExtendPay;
import rentebex.utils.ZLog;

/**
 * 支付模块工厂：按支付映射配置表中的类名创建支付模块
 */
public class PayFactory {
	private static final ArrayList<ExtendPay> extendPayList = new ArrayList<>();

	public static void init() {
		// Clearing lets a second setup start from an empty list instead of adding duplicates.
		extendPayList.clear();
	}

	public static void initPay(String[] platformNames) {
		for (String name : platformNames) {
			String className = PayHandler.getInstance().config.getPayClassName(name);
			try {
				ExtendPay pay = (ExtendPay) Class.forName(className).newInstance();
				// onInit runs before the add, so a module whose init throws is never listed.
				pay.onInit(KengSDKEvents._getPayListener());
				extendPayList.add(pay);
			} catch (Exception e) {
				ZLog.error("支付模块创建失败：" + name + "，" + e);
			}
		}
	}

	public static ArrayList<ExtendPay> getExtendPayList() {
		return extendPayList;
	}

	/**
	 * 默认支付为第一个创建成功的支付模块，没有时为 null
	 */
	public static ExtendPay getDefaultPay() {
		return extendPayList.isEmpty() ? null : extendPayList.get(0);
	}
}
