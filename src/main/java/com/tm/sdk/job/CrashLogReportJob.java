/*
 * Posts one saved crash as JSON. The JSON holds CrashInfo's own fields plus package name, SDK
 * version and device model. It goes to the config's crash URL when that is set, or else to the
 * SDK's server. Success and failure are only logged; nothing is retried here.
 */
package com.tm.sdk.job;

import android.text.TextUtils;

import com.tm.sdk.proxy.ProxyService;
import com.tm.sdk.report.CrashInfo;
import com.tm.sdk.utils.AppConstants;
import com.tm.sdk.utils.LogUtil;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a saved crash to the config's crashLogReportUrl, or to the SDK's server.
 */
public final class CrashLogReportJob extends BaseJob {

	private static final String TAG = "CrashLogReportJob";

	private final CrashInfo crashInfo;

	public CrashLogReportJob(CrashInfo crashInfo) {
		super(CrashLogReportJob.class.getSimpleName());
		this.crashInfo = crashInfo;
	}

	@Override
	protected String getUrl() {
		String url = ProxyService.getConfigData().getCrashLogReportUrl();
		// A null or empty configured URL falls back to the default endpoint.
		return TextUtils.isEmpty(url) ? AppConstants.BASE_URL + "/frontoffice/reportCrash" : url;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity buildBody() {
		try {
			JSONObject json = crashInfo.toJson();
			json.put("packageName", ProxyService.getAppInfo().getPackageName());
			json.put("sdkVersion", ProxyService.getVersion());
			json.put("model", ProxyService.getDeviceInfo().getModel());
			return jsonBody(json);
		} catch (JSONException e) {
			// run catches only IOException, so this exception leaves run on the job thread without
			// reaching onFailure.
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void onResponse(String response) {
		if (succeeded(response) != null) {
			LogUtil.i(TAG, "crash reported");
		}
	}

	@Override
	protected void onFailure(String response) {
		LogUtil.e(TAG, "crash report failed: " + response);
	}
}
