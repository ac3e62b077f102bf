/*
 * Stands in for a real agent: every call returns a fixed inert value or does nothing. The one
 * exception is the status flags, which it stores and returns, so flags set before a real agent
 * exists can be read back.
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
import com.tm.sdk.schedule.LocationInfo;

import java.net.Socket;
import java.util.Map;

/**
 * ProxyService's agent before one is started: it answers as a proxy that isn't running, and does
 * nothing else. It keeps only the status flags that it is given.
 */
final class DefaultProxyDelegate implements ProxyAgent {

	/**
	 * The only state; set and get round-trip it unchanged.
	 */
	private int statusFlags;

	/**
	 * Always NONE, with no I/O, although the interface allows an IOException.
	 */
	public WsgSupport getProxyType(boolean testVideo) {
		return WsgSupport.NONE;
	}

	public String buildAuthParams(String appCode, Map<String, String> map) {
		return "";
	}

	public void startProxy() {
	}

	public void stopProxy() {
	}

	public void setStatusFlags(int flags) {
		statusFlags = flags;
	}

	public int getStatusFlags() {
		return statusFlags;
	}

	public void restartWithContext(Context context) {
	}

	/**
	 * No socket is opened; callers get null and must check for it.
	 */
	public Socket openSocket(String host, int port, int timeoutMs) {
		return null;
	}

	public void closeSocket(Socket socket) {
	}

	public void authOrRefresh() {
	}

	public void startAuthNow() {
	}

	public void touchLock() {
	}

	public Address getLocalAddress() {
		return null;
	}

	public boolean isStarted() {
		return false;
	}

	public boolean isViaProxy() {
		return false;
	}

	/**
	 * This getter and the ones after it return null, except getPhoneNumber, which returns "".
	 * Callers must handle a missing config, store, app, device and job queue while this delegate
	 * is in place.
	 */
	public NetworkType getNetwork() {
		return null;
	}

	public MaaConfig getAppSettings() {
		return null;
	}

	public LocalConfigStore getSettings() {
		return null;
	}

	public AppInfo getAppInfo() {
		return null;
	}

	public DeviceInfo getDeviceInfo() {
		return null;
	}

	public DnsInfo getPhoneMonitor() {
		return null;
	}

	public LocationInfo getJobRunner() {
		return null;
	}

	public ReportListener getJobQueue() {
		return null;
	}

	public String getPhoneNumber() {
		return "";
	}

	/**
	 * Returns null, unlike getPhoneNumber, which returns an empty string.
	 */
	public String buildOrderUrl() {
		return null;
	}

	public String getAppCode() {
		return null;
	}

	public boolean isAuthMode() {
		return false;
	}

	public ProxyController getProxyController() {
		return null;
	}
}
