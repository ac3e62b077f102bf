/*
 * Loads an ordered list of store package names from an asset and finds the first one installed. A
 * missing or malformed file leaves the list empty, so the lookup returns null.
 */
package rentebex.handler;

import android.content.pm.PackageManager;

import org.json.JSONArray;
import org.json.JSONException;

import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 应用商店：assets 中的应用商店包名列表（JSON 数组）
 */
public class AppStoreHandler {
	private JSONArray pkgNames = new JSONArray();

	public AppStoreHandler(String fileName) {
		String text = Utils.getAssetsText(fileName);
		try {
			if (text != null) {
				pkgNames = new JSONArray(text);
			}
		} catch (JSONException e) {
			ZLog.error("应用商店列表格式错误：" + fileName);
		}
	}

	/**
	 * 已安装的第一个应用商店包名，都没有时为 null
	 */
	public String getInstalledStore() {
		PackageManager pm = Utils.getContext().getPackageManager();
		for (int i = 0; i < pkgNames.length(); i++) {
			try {
				// A missing package throws NameNotFoundException and the loop moves to the next
				// name, so earlier entries take priority.
				pm.getPackageInfo(pkgNames.optString(i), 0);
				return pkgNames.optString(i);
			} catch (PackageManager.NameNotFoundException e) {
				// 未安装
			}
		}
		return null;
	}
}
