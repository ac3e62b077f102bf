/*
 * Holds the running app's name, display name, version, package, id and data folder through setters
 * and getters; BaseLogReport reads the data folder to find the engine's log files.
 */
package com.tm.sdk.report;

/**
 * The app that runs the SDK.
 */
public final class AppInfo {
	private String appName;
	/**
	 * Stored by its setter but has no getter here, so this class never hands it out.
	 */
	private String displayName;
	private String versionName;
	private int versionCode;
	private String packageName;
	private String appId;
	private String dataDir;

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	/**
	 * The folder in which BaseLogReport opens <tag>.log; a null or wrong folder means no log is
	 * found and nothing is reported.
	 */
	public void setDataDir(String dataDir) {
		this.dataDir = dataDir;
	}

	public String getDataDir() {
		return dataDir;
	}
}
