/*
 * Forwards every call to one replaceable ProxyAgent, which defaults to a DefaultProxyDelegate.
 * setDelegate swaps the agent under a lock, and currentDelegate reads it under the same lock, so
 * each call sees the latest agent. The forwarded call itself runs outside the lock, so a swap
 * never interrupts a call already in progress. Only the operator code, the version and the
 * placeholder are computed here, the operator code from the device's IMSI prefix.
 */
package com.tm.sdk.proxy;

import android.content.Context;

import com.mato.android.matoid.service.mtunnel.channel.TunnelChannel;
import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.schedule.LocationInfo;
import com.tm.sdk.job.BaseJob.ReportListener;
import com.tm.sdk.report.AppInfo;
import com.tm.sdk.report.DeviceInfo;
import com.tm.sdk.report.DnsInfo;
import com.tm.sdk.report.NetworkType;
import com.tm.sdk.report.OperatorUtil;
import com.tm.sdk.report.ProxyInitException;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;

public final class ProxyService
{
	private final static String VERSION = "3.4.9";
	private static final String EMPTY = "";
	/**
	 * The default agent is restored whenever setDelegate receives null.
	 */
	private static DefaultProxyDelegate proxyImpl = new DefaultProxyDelegate();

	private static ProxyAgent delegate = proxyImpl;

	/**
	 * Guards only the delegate reference, not the agent's own state.
	 */
	private static Object lock = new Object();

	public static TunnelChannel openChannel(boolean nilable) throws IOException
	{
		return currentDelegate().getProxyType(nilable);
	}

	public static String fetchClientInfo(String client, Map<String, String> meta)
	{
		return currentDelegate().buildAuthParams(client, meta);
	}

	public static void initialize() throws ProxyInitException
	{
		currentDelegate().startProxy();
	}

	public static void setState(int state)
	{
		currentDelegate().setStatusFlags(state);
	}

	public static void attachContext(Context context)
	{
		currentDelegate().restartWithContext(context);
	}

	public static void setDelegate(ProxyAgent impl)
	{
		synchronized (lock)
		{
			// Mapping null to the default means currentDelegate never returns null.
			if (impl == null)
				delegate = proxyImpl;
			else
				delegate = impl;
		}
	}

	public static void closeSocket(Socket socket) throws IOException
	{
		currentDelegate().closeSocket(socket);
	}

	public static void release()
	{
		// Proxy.start calls this after any failed start.
		currentDelegate().authOrRefresh();
	}

	private static void reloadConfig(boolean isTest)
	{
		currentDelegate().touchLock();
	}

	public static int getState()
	{
		return currentDelegate().getStatusFlags();
	}

	public static Address currentAddress()
	{
		return currentDelegate().getLocalAddress();
	}

	public static boolean isEnabled()
	{
		return currentDelegate().isViaProxy();
	}

	public static NetworkType getTrafficStats()
	{
		return currentDelegate().getNetwork();
	}

	public static String getOperatorId()
	{
		return OperatorUtil.fromImsi(getDeviceInfo().getImsi());
	}

	public static String getOperatorCode()
	{
		String imsi = getDeviceInfo().getImsi();
		// The first five IMSI digits are MCC+MNC; e.g. "460021234567890" gives "00", "46001..."
		// gives "01", "46003..." gives "03", and any other prefix gives "Unknown".
		if (imsi.startsWith("46000") || imsi.startsWith("46002"))
			return "00";
		else if (imsi.startsWith("46001"))
			return "01";
		else if (imsi.startsWith("46003"))
			return "03";
		else
			return "Unknown";
	}

	public static String getPlaceholder()
	{
		// Returns the empty EMPTY constant, not VERSION; SpeedTestReportJob sends this value as
		// sdkVersion.
		return EMPTY;
	}

	public static String getVersion()
	{
		return VERSION;
	}

	public static MaaConfig getConfigData()
	{
		return currentDelegate().getAppSettings();
	}

	public static AppInfo getAppInfo()
	{
		return currentDelegate().getAppInfo();
	}

	public static DeviceInfo getDeviceInfo()
	{
		return currentDelegate().getDeviceInfo();
	}

	public static DnsInfo getNetworkState()
	{
		return currentDelegate().getPhoneMonitor();
	}

	public static LocationInfo getLocationInfo()
	{
		return currentDelegate().getJobRunner();
	}

	public static ReportListener getReportListener()
	{
		return currentDelegate().getJobQueue();
	}

	public static LocalConfigStore getProxyCache()
	{
		return currentDelegate().getSettings();
	}

	public static boolean isRunning()
	{
		return currentDelegate().isStarted();
	}

	public static void refreshData()
	{
		currentDelegate().startAuthNow();
	}

	public static Socket openSocket(String dest, int port, int timeout)
	{
		return currentDelegate().openSocket(dest, port, timeout);
	}

	public static String getHost()
	{
		return currentDelegate().getPhoneNumber();
	}

	public static String getOrderFromProxy()
	{
		return currentDelegate().buildOrderUrl();
	}

	private static ProxyAgent currentDelegate()
	{
		// The synchronized read makes a delegate set on another thread visible here.
		synchronized (lock)
		{
			return delegate;
		}
	}

	public static String getQuotaInfo()
	{
		return currentDelegate().getAppCode();
	}

	public static boolean isQuotaExceeded()
	{
		return currentDelegate().isAuthMode();
	}

	public static ProxyController getStatsInfo()
	{
		return currentDelegate().getProxyController();
	}

	/**
	 * Package-private; Proxy.stop calls this before clearing its running flag.
	 */
	static void stopDelegate()
	{
		currentDelegate().stopProxy();
	}
}
