/*
 * Groups what ProxyService calls on its current agent: proxy lifecycle, auth, sockets, status
 * flags, and getters for shared config, app, device, network and job objects. DefaultProxyDelegate
 * implements all of them with inert answers.
 */
package com.tm.sdk.proxy;

import android.content.Context;

import com.mato.android.matoid.service.mtunnel.image.WsgSupport;
import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.job.BaseJob.ReportListener;
import com.tm.sdk.report.AppInfo;
import com.tm.sdk.report.DeviceInfo;
import com.tm.sdk.report.DnsInfo;
import com.tm.sdk.report.NetworkType;
import com.tm.sdk.report.ProxyInitException;
import com.tm.sdk.schedule.LocationInfo;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;

/**
 * What ProxyService asks of the proxy agent (ProxyAgentImpl, or DefaultProxyDelegate before it).
 */
public interface ProxyAgent {

	/**
	 * May touch I/O, so callers must handle IOException.
	 */
	WsgSupport getProxyType(boolean testVideo) throws IOException;

	String buildAuthParams(String appCode, Map<String, String> map);

	/**
	 * Callers that start the proxy must handle ProxyInitException.
	 */
	void startProxy() throws ProxyInitException;

	void stopProxy();

	void setStatusFlags(int flags);

	int getStatusFlags();

	void restartWithContext(Context context);

	/**
	 * May return null; DefaultProxyDelegate always does.
	 */
	Socket openSocket(String host, int port, int timeoutMs);

	/**
	 * Closing may fail with IOException, which the caller must handle.
	 */
	void closeSocket(Socket socket) throws IOException;

	void authOrRefresh();

	void startAuthNow();

	void touchLock();

	Address getLocalAddress();

	boolean isStarted();

	boolean isViaProxy();

	NetworkType getNetwork();

	MaaConfig getAppSettings();

	LocalConfigStore getSettings();

	AppInfo getAppInfo();

	DeviceInfo getDeviceInfo();

	DnsInfo getPhoneMonitor();

	LocationInfo getJobRunner();

	ReportListener getJobQueue();

	String getPhoneNumber();

	String buildOrderUrl();

	String getAppCode();

	boolean isAuthMode();

	ProxyController getProxyController();
}
