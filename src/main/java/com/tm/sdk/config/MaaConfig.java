/*
 * Holds the SDK's runtime settings: scalar options, a report config, a probe config and one
 * OptimizationPolicy per network type. An instance starts from its field defaults plus the four
 * policies built in the constructor. MaaConfigParser then overwrites whichever keys a JSON
 * document carries, through the setters here. Callers fetch the policy for the active network with
 * getCurrentPolicy. applyViaProxy can later set alwaysBackSource on every policy at once,
 * replacing both constructor and parsed values.
 */
package com.tm.sdk.config;

import android.util.SparseArray;

import com.tm.sdk.proxy.ProxyService;
import com.tm.sdk.report.NetworkType;
import com.tm.sdk.utils.LogUtil;

public final class MaaConfig
{
	/**
	 * Static, so one value is shared by every instance; nothing in this class reads or writes it
	 * after initialization.
	 */
	public static String		appTag								= "";

	private static final String	logTag								= "MaaConfig";

	/**
	 * Stays 0 until a parsed config supplies an expiredTime value.
	 */
	private long				expiredTime							= 0;

	private int					analysisPolicy						= 1;

	private int					serviceType							= 2;

	private boolean				showToast							= false;

	private final ReportConfig	reportPolicy						= new ReportConfig();

	/**
	 * Default filter; a successful parse replaces it with the Base64-decoded filteredUrlRegex
	 * value whenever decoding does not fail.
	 */
	private String				filteredUrlRegex					= "(ias|ds).server.example";

	private String				allowedUrlRegex						= "";

	/**
	 * -1 is the value kept when the config carries no httpReadTimeout key.
	 */
	private int					httpReadTimeout						= -1;

	private String				crashLogReportUrl					= "";

	/**
	 * Optimization policies keyed by network type (1: wifi, 2: 2G, 3: 3G, 4: 4G).
	 */
	private final SparseArray<OptimizationPolicy>	optimizationPolicies	= new SparseArray<OptimizationPolicy>();

	private boolean				deleteExif							= true;

	private String				packageSuffix						= "";

	private String				specialConnectRegex					= "";

	private boolean				prefetchControl						= false;

	private boolean				enableSdk							= true;

	private boolean				compressBody						= true;

	private final ProbeConfig	probeConfig							= new ProbeConfig();

	private String				proxyUrl							= "";

	/**
	 * The default of 60 survives any parsed value that is zero or negative, because
	 * setAuthInterval ignores those.
	 */
	private int					authInterval						= 60;

	private int					retryTimes							= 0;

	private int					maxConnections						= 0;

	public MaaConfig()
	{
		// Keys 1 to 4 are filled here so getPolicyFor finds a policy for each known type; the
		// parser updates these objects in place and never creates new ones.
		optimizationPolicies.put(1, new OptimizationPolicy(1));
		// Only policy 1 starts with alwaysBackSource on; a parsed alwaysBackSource value or a
		// later applyViaProxy call replaces it.
		getPolicyFor(1).setAlwaysBackSource(true);
		optimizationPolicies.put(2, new OptimizationPolicy(2));
		optimizationPolicies.put(3, new OptimizationPolicy(3));
		optimizationPolicies.put(4, new OptimizationPolicy(4));
	}

	/**
	 * Always returns a usable config. When the parser rejects the text as empty or not a JSON
	 * object, it returns before touching the instance, so the result holds pure defaults.
	 */
	public static MaaConfig parse(String config)
	{
		MaaConfig maaConfig = new MaaConfig();
		if (MaaConfigParser.parse(maaConfig, config) == false)
		{
			LogUtil.d(logTag, "parse configuration failed, Use default");
		}

		return maaConfig;
	}

	public final ReportConfig getReportPolicy()
	{
		return reportPolicy;
	}

	/**
	 * Returns the policy for the given network type, falling back to the 3G
	 * policy for unknown types.
	 */
	public final OptimizationPolicy getPolicyFor(int networkType)
	{
		OptimizationPolicy policy = optimizationPolicies.get(networkType);
		// An unknown type code, e.g. 0, misses the SparseArray and gets the NetworkType.TYPE_3G
		// entry instead.
		if (policy == null)
		{
			policy = optimizationPolicies.get(NetworkType.TYPE_3G);
		}

		return policy;
	}

	public final void setExpiredTime(long time)
	{
		this.expiredTime = time;
	}

	public final void applyViaProxy(boolean viaProxy)
	{
		LogUtil.d(logTag, "onViaProxyChanged: " + viaProxy);
		// Overwrites alwaysBackSource on every policy, including wifi's constructor value and
		// anything parsed, so calling this after parseConfig takes precedence over the config.
		for (int i = 0, size = optimizationPolicies.size(); i < size; i++)
		{
			optimizationPolicies.valueAt(i).setAlwaysBackSource(!viaProxy);
		}
	}

	public final ProbeConfig getProbeConfig()
	{
		return probeConfig;
	}

	public final void setServiceType(int serviceType)
	{
		this.serviceType = serviceType;
	}

	public final void setShowToast(boolean showToast)
	{
		this.showToast = showToast;
	}

	public final boolean parseConfig(String config)
	{
		// Applies the document on top of this instance's current values: keys absent from the JSON
		// keep what is already set, and a false return means nothing was changed.
		return MaaConfigParser.parse(this, config);
	}

	/**
	 * Returns the optimization policy for the current network type
	 *
	 * @return the optimization policy
	 * */
	public final OptimizationPolicy getCurrentPolicy()
	{
		// The result depends on the type code ProxyService reports at call time, so it can differ
		// between calls as the network changes.
		return getPolicyFor(ProxyService.getTrafficStats().getTypeCode());
	}

	public final void setHttpReadTimeout(int timeout)
	{
		this.httpReadTimeout = timeout;
	}

	public final void setFilteredUrlRegex(String regex)
	{
		this.filteredUrlRegex = regex;
	}

	public final void setDeleteExif(boolean deleteExif)
	{
		this.deleteExif = deleteExif;
	}

	public final int getServiceType()
	{
		return serviceType;
	}

	public final void setAnalysisPolicy(int analysisPolicy)
	{
		this.analysisPolicy = analysisPolicy;
	}

	public final void setAllowedUrlRegex(String regex)
	{
		this.allowedUrlRegex = regex;
	}

	public final void setPrefetchControl(boolean prefetchControl)
	{
		this.prefetchControl = prefetchControl;
	}

	public final void setAuthInterval(int authInterval)
	{
		// Zero or negative values are dropped silently, keeping the previous interval.
		if (authInterval > 0)
		{
			this.authInterval = authInterval;
		}
	}

	public final void setCrashLogReportUrl(String crashLogReportUrl)
	{
		this.crashLogReportUrl = crashLogReportUrl;
	}

	public final void setEnableSdk(boolean enableSdk)
	{
		this.enableSdk = enableSdk;
	}

	public final boolean isShowToast()
	{
		return showToast;
	}

	public final String getFilteredUrlRegex()
	{
		return filteredUrlRegex;
	}

	public final void setRetryTimes(int retryTimes)
	{
		this.retryTimes = retryTimes;
	}

	public final void setPackageSuffix(String packageSuffix)
	{
		this.packageSuffix = packageSuffix;
	}

	public final void setCompressBody(boolean compressBody)
	{
		this.compressBody = compressBody;
	}

	public final String getAllowedUrlRegex()
	{
		return allowedUrlRegex;
	}

	public final void setMaxConnections(int maxConnections)
	{
		this.maxConnections = maxConnections;
	}

	public final void setSpecialConnectRegex(String specialConnectRegex)
	{
		this.specialConnectRegex = specialConnectRegex;
	}

	public final int getHttpReadTimeout()
	{
		return httpReadTimeout;
	}

	public final void setProxyUrl(String proxyUrl)
	{
		this.proxyUrl = proxyUrl;
	}

	public final boolean isDeleteExif()
	{
		return deleteExif;
	}

	public final int getAnalysisPolicy()
	{
		return analysisPolicy;
	}

	public final long getExpiredTime()
	{
		return expiredTime;
	}

	public final String getCrashLogReportUrl()
	{
		return crashLogReportUrl;
	}

	public final String getPackageSuffix()
	{
		return packageSuffix;
	}

	public final String getSpecialConnectRegex()
	{
		return specialConnectRegex;
	}

	public final boolean isPrefetchControl()
	{
		return prefetchControl;
	}

	public final boolean isEnableSdk()
	{
		return enableSdk;
	}

	public final boolean isCompressBody()
	{
		return compressBody;
	}

	public final String getProxyUrl()
	{
		return proxyUrl;
	}

	public final int getAuthInterval()
	{
		return authInterval;
	}

	public final int getRetryTimes()
	{
		return retryTimes;
	}

	public final int getMaxConnections()
	{
		return maxConnections;
	}
}
