/*
 * Reports probed node timings to the server's reportNodeList endpoint and passes the chosen node
 * back to a callback. buildBody builds a JSON body from app, device and network data, with the
 * node list encrypted and nested as a string. onResponse decrypts the reply, reads "success", then
 * either "node" or "errorMsg". It calls onSuccess or onFailure on the callback. Transport failures
 * go straight to the callback's onFailure with the raw response.
 */
package com.tm.sdk.speedtest;

import com.tm.sdk.job.callback.SpeedTestCallback;
import com.tm.sdk.job.BaseJob;
import com.tm.sdk.proxy.ProxyService;
import com.tm.sdk.report.AppInfo;
import com.tm.sdk.report.DeviceInfo;
import com.tm.sdk.utils.AppConstants;
import com.tm.sdk.utils.CipherUtil;
import com.tm.sdk.utils.DeviceUtils;
import com.tm.sdk.utils.HashUtils;
import com.tm.sdk.utils.LogUtil;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestReportJob extends BaseJob {

	private static final String REPORT_TAG = "SpeedTestReportJob";

	private final SpeedTestCallback callback;

	/**
	 * May be null, in which case nodeInfoList is left out of the body.
	 */
	private final List<NodeInfo> nodes;

	public SpeedTestReportJob(SpeedTestCallback callback, List<NodeInfo> nodes) {
		super(SpeedTestReportJob.class.getSimpleName());
		this.callback = callback;
		this.nodes = nodes;
	}

	@Override
	protected final void onResponse(String response) {
		String message = null;
		boolean success = false;
		try {
			// The reply is decrypted before JSON parsing; a decryption or parse failure takes the
			// failure path.
			String decrypted = CipherUtil.decrypt("", response);
			LogUtil.d(REPORT_TAG, "human readable response:" + decrypted);

			JSONObject reader = new JSONObject(decrypted);

			// A missing field throws before message is set, so e.g. {"success":false} or
			// {"success":true} without "node" leads to onFailure(null).
			if (!reader.has("success")) {
				LogUtil.e(REPORT_TAG, "success field not found");
				throw new JSONException("success field not found");
			}

			success = reader.getBoolean("success");

			if (success) {
				if (!reader.has("node")) {
					LogUtil.e(REPORT_TAG, "node field not found");
					throw new JSONException("node field not found");
				}
				message = reader.getString("node");
				LogUtil.d(REPORT_TAG, "the best node is: " + message);
			} else {
				if (!reader.has("errorMsg")) {
					LogUtil.e(REPORT_TAG, "errorMsg field not found");
					throw new JSONException("errorMsg field not found");
				}
				message = reader.getString("errorMsg");
			}
		} catch (JSONException e) {
			// Both catches force failure, whatever "success" was read earlier.
			success = false;
		} catch (Exception e) {
			success = false;
		}

		// With no callback, the result is only logged.
		if (callback != null) {
			if (success) {
				callback.onSuccess(message);
			} else {
				callback.onFailure(message);
			}
		}
	}

	@Override
	protected final HttpEntity buildBody() {
		HttpEntity bodyEntity = null;

		AppInfo appInfo = ProxyService.getAppInfo();
		DeviceInfo deviceInfo = ProxyService.getDeviceInfo();
		String sdkVersion = ProxyService.getPlaceholder();
		String packageName = appInfo.getPackageName();
		String currentTime = DeviceUtils.getTimestamp();
		// authKey is a hash of the timestamp joined with the package name; getBytes uses the
		// platform default charset.
		String authKey = HashUtils.hash((currentTime + "" + packageName).getBytes());
		String networkStats = ProxyService.getTrafficStats().getName();
		String operatorId = ProxyService.getOperatorId();

		JSONObject payload = new JSONObject();
		try {
			payload.put("imei", deviceInfo.getImei());
			payload.put("packageName", packageName);
			payload.put("timestamp", currentTime);
			payload.put("authKey", authKey);
			payload.put("sdkVersion", sdkVersion);
			payload.put("platform", deviceInfo.getPlatform());
			payload.put("appVersion", appInfo.getVersionName());
			payload.put("networkType", networkStats);
			payload.put("carrier", operatorId);

			payload.put("imsi", deviceInfo.getImsi());

			if (nodes != null) {
				JSONArray entrys = new JSONArray();
				for (NodeInfo node : nodes) {
					entrys.put(node.toJson());
				}

				String nodeList = entrys.toString();
				LogUtil.d(REPORT_TAG, "nodeInfoList: " + nodeList);
				// Only the node list is encrypted; the other fields go as plain JSON.
				payload.put("nodeInfoList", CipherUtil.encrypt("", nodeList));
			}

			LogUtil.d(REPORT_TAG, "speed report request: " + payload.toString());

			// Any exception while building leaves bodyEntity null, and null is returned.
			bodyEntity = new StringEntity(payload.toString(), "UTF-8");
		} catch (Exception ex) {
		}

		return bodyEntity;
	}

	@Override
	protected final String getUrl() {
		return AppConstants.BASE_URL + "/frontoffice/reportNodeList";
	}

	@Override
	protected final void onFailure(String response) {
		if (callback != null) {
			callback.onFailure(response);
		}
	}

	@Override
	protected final String getMethod() {
		return "POST";
	}
}
