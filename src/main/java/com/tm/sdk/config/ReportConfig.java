package com.tm.sdk.config;

/**
 * The access log report policy: num lines in each report, totalNum lines in all, and the URL that
 * takes them (the SDK's server when empty).
 */
public final class ReportConfig
{
	private int		num			= 0;

	private String	reportUrl	= "";

	private int		totalNum	= 0;

	public final int getNum()
	{
		return num;
	}

	public final void setNum(int num)
	{
		this.num = num;
	}

	public final String getReportUrl()
	{
		return reportUrl;
	}

	public final void setReportUrl(String reportUrl)
	{
		this.reportUrl = reportUrl;
	}

	public final int getTotalNum()
	{
		return totalNum;
	}

	public final void setTotalNum(int totalNum)
	{
		this.totalNum = totalNum;
	}
}
