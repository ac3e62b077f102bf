/*
 * Reads the channel table from an asset and reports which channels have an init or pay class, and
 * the class names. names() walks the top-level keys and keeps those whose entry has the requested
 * field. A missing or malformed file leaves table null: the init list is then null, the pay list
 * empty, and every class lookup null.
 */
package rentebex.config;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 支付映射配置表（assets 中的 JSON）：每个渠道名下可有启动类 init 与支付类 pay
 */
public class PayConfig {
	private JSONObject table;

	public PayConfig(String fileName) {
		String text = Utils.getAssetsText(fileName);
		if (text != null) {
			try {
				table = new JSONObject(text);
			} catch (JSONException e) {
				ZLog.error("支付映射配置表格式错误：" + fileName);
			}
		}
	}

	/**
	 * 有启动类的渠道名，配置表为空时为 null
	 */
	public String[] getInitPayformName() {
		return names("init");
	}

	public String getInitClassName(String name) {
		return className(name, "init");
	}

	/**
	 * 有支付类的渠道名
	 */
	public String[] getSDKPlatformNames() {
		String[] arr = names("pay");
		// Callers can loop over this without a null check.
		return arr == null ? new String[0] : arr;
	}

	public String getPayClassName(String name) {
		return className(name, "pay");
	}

	private String[] names(String kind) {
		if (table == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<>();
		for (Iterator<String> it = table.keys(); it.hasNext();) {
			String name = it.next();
			if (className(name, kind) != null) {
				list.add(name);
			}
		}
		return list.toArray(new String[0]);
	}

	private String className(String name, String kind) {
		JSONObject platform = table == null ? null : table.optJSONObject(name);
		// An entry that is not an object, or that lacks the field, counts as having no such class.
		return platform == null ? null : platform.optString(kind, null);
	}
}
