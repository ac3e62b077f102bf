/*
 * Reports access.log batches through LogReportJob and forwards each outcome to the callback from
 * setConfig, so setConfig must run before the first batch is sent.
 */
package com.tm.sdk.report;

import com.tm.sdk.job.BaseJob;
import com.tm.sdk.job.LogReportJob;

/**
 * Reports the proxy engine's access log (access.log).
 */
public final class AccessLogReport extends BaseLogReport {

	private LogReportJob.Callback callback;

	public AccessLogReport() {
		super("access");
	}

	public void setConfig(LogReportJob.Callback callback) {
		this.callback = callback;
	}

	@Override
	protected BaseJob createJob(final byte[] bytes, boolean isFront) {
		return new LogReportJob(bytes, new LogReportJob.Callback() {
			@Override
			public void onSuccess() {
				callback.onSuccess();
			}

			@Override
			public void onFailure(String error) {
				// Keeping the bytes before the callback is told makes the next tick resend this
				// same batch first.
				keep(bytes);
				callback.onFailure(error);
			}
		});
	}
}
