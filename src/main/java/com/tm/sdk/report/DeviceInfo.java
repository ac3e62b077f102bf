/*
 * Holds the device's system, model, maker, ids, CPU and memory details through plain setters and
 * getters; OperatorUtil reads the IMSI from here to name the operator.
 */
package com.tm.sdk.report;

/**
 * The device that runs the SDK.
 */
public final class DeviceInfo {
	private String systemName;
	private String systemVersion;
	private String model;
	private String manufacturer;
	private String deviceId;
	/**
	 * OperatorUtil.fromImsi calls startsWith on this value, so it must be set, even to "", before
	 * getOperator runs; a value starting 46001 gives CUCC, and "" gives Unknown.
	 */
	private String imsi;
	private int cpuCount;
	/**
	 * No unit is fixed here; DeviceUtils.getTotalMemory gives the VM's maximum heap in bytes.
	 */
	private long totalMemory;
	private String imei;
	private String cpuArch;
	private String resolution;

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getModel() {
		return model;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getImsi() {
		return imsi;
	}

	public void setCpuCount(int cpuCount) {
		this.cpuCount = cpuCount;
	}

	public void setTotalMemory(long totalMemory) {
		this.totalMemory = totalMemory;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImei() {
		return imei;
	}

	public void setCpuArch(String cpuArch) {
		this.cpuArch = cpuArch;
	}

	public String getCpuArch() {
		return cpuArch;
	}

	public String getResolution() {
		return resolution;
	}

	/**
	 * The platform is the system name itself, so both getters always return the same value.
	 */
	public String getPlatform() {
		return systemName;
	}
}
