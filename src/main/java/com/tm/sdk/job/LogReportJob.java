/*
 * Sends a batch of access-log lines to the report policy's URL, or to the default when that is
 * empty. The lines are decoded from UTF-8 into one string and sent with the app id, package name
 * and current network name. The callback hears onSuccess only when the answer's success flag is
 * true.
 */
package com.tm.sdk.job;

import android.text.TextUtils;

import com.tm.sdk.proxy.ProxyService;
import com.tm.sdk.report.AppInfo;
import com.tm.sdk.utils.AppConstants;

import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * Reports lines of the access log to the config's reportUrl, or to the SDK's server.
 */
public final class LogReportJob extends BaseJob {

	public interface Callback {
		void onSuccess();

		void onFailure(String error);
	}

	/**
	 * Kept by reference, so the caller must not change the array before the job runs.
	 */
	private final byte[] lines;
	private final Callback callback;

	public LogReportJob(byte[] lines, Callback callback) {
		super(LogReportJob.class.getSimpleName());
		this.lines = lines;
		this.callback = callback;
	}

	@Override
	protected String getUrl() {
		String url = ProxyService.getConfigData().getReportPolicy().getReportUrl();
		return TextUtils.isEmpty(url) ? AppConstants.BASE_URL + "/frontoffice/reportAccessLog" : url;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity buildBody() {
		AppInfo app = ProxyService.getAppInfo();
		JSONObject json = put(new JSONObject(), "appId", app.getAppId());
		put(json, "packageName", app.getPackageName());
		put(json, "networkType", ProxyService.getTrafficStats().getDisplayName());
		// Malformed UTF-8 bytes are decoded as replacement characters rather than failing.
		return jsonBody(put(json, "accessLog", new String(lines, StandardCharsets.UTF_8)));
	}

	@Override
	protected void onResponse(String response) {
		if (succeeded(response) != null) {
			callback.onSuccess();
		}
	}

	@Override
	protected void onFailure(String response) {
		callback.onFailure(response);
	}
}
