/*
 * Loads the price table from an asset once, then builds a ProductData for each lookup. A missing
 * or malformed file leaves codes null, so every lookup returns null.
 */
package rentebex.config;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.data.ProductData;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

/**
 * 支付码转换：assets 中 kengpaycode.json 以支付点 id 为键，给出计费点的 name、desc、price
 */
public class PayCodeConfig {
	private JSONObject codes;

	public PayCodeConfig() {
		String text = Utils.getAssetsText("kengpaycode.json");
		if (text != null) {
			try {
				codes = new JSONObject(text);
			} catch (JSONException e) {
				ZLog.error("计费点配置格式错误");
			}
		}
	}

	/**
	 * 支付点 id 的计费点，没有时为 null
	 */
	public ProductData getProductData(int id) {
		JSONObject p = codes == null ? null : codes.optJSONObject(String.valueOf(id));
		if (p == null) {
			return null;
		}
		// A missing name or desc gives an empty string; a missing price gives NaN.
		return new ProductData(p.optString("name"), p.optString("desc"), (float) p.optDouble("price"));
	}
}
