/*
 * Log report that builds a TcpLogReportJob for each byte batch, carrying the session set through
 * setSession.
 */
package com.tm.sdk.report;

import com.google.a.a_2;
import com.tm.sdk.job.BaseJob;
import com.tm.sdk.job.TcpLogReportJob;
import com.tm.sdk.utils.LogUtil;

import java.text.MessageFormat;

public final class TcplogReport extends BaseLogReport {

	private a_2 session;
	private String tag;

	public void setSession(a_2 session) {
		this.session = session;
	};

	public TcplogReport(String tag) {
		super(tag);
		LogUtil.i("TcplogReport", "start tcplog report, "
				+ MessageFormat.format("eachNum={0} totalNum={1}",
						new Object[]{ReportConfig.getEachNum(), ReportConfig.getTotalNum()}));
	}

	@Override
	protected final BaseJob createJob(byte[] bytes, boolean isFront) {
		return new TcpLogReportJob(this.session, bytes);
	}
}
