/*
 * Creates channel init classes by reflection from their names, then calls onInit on each in
 * creation order. A class that fails to load, construct or cast is logged and skipped.
 */
package rentebex.factorys;

import android.app.Activity;

import java.util.ArrayList;

import rentebex.modules.ApplicationInit;
import rentebex.utils.ZLog;

/**
 * 渠道启动类工厂：应用启动时按类名创建，Activity 启动时逐个初始化
 */
public class ApplicationInitFactory {
	private static final ArrayList<ApplicationInit> initList = new ArrayList<>();

	public static void initApplictionInitClass(String className) {
		try {
			initList.add((ApplicationInit) Class.forName(className).newInstance());
		} catch (Exception e) {
			ZLog.error("启动类创建失败：" + className + "，" + e);
		}
	}

	public static void initActivity(Activity activity) {
		for (ApplicationInit init : initList) {
			init.onInit(null);
		}
	}
}
