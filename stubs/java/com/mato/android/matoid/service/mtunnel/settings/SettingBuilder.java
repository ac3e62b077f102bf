/*
 * Stand-in for the native proxy engine's settings builder (see HttpHandler). It holds each value
 * that ProxyController sets, by name, and hands them to the engine as java.util.Properties bytes.
 */
package com.mato.android.matoid.service.mtunnel.settings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

public final class SettingBuilder {

	private final Properties values = new Properties();
	private int headerCount;

	private void put(String name, Object value) {
		values.setProperty(name, String.valueOf(value));
	}

	public void addCustomHeader(String header) {
		put("customHeader." + headerCount++, header);
	}

	public int getCustomHeaderCount() {
		return headerCount;
	}

	public String getCustomHeader(int index) {
		return values.getProperty("customHeader." + index);
	}

	public boolean getUseWsp() {
		return Boolean.parseBoolean(values.getProperty("useWsp"));
	}

	public SettingBuilder build() {
		return this;
	}

	public byte[] toByteArray() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		values.store(out, null);
		return out.toByteArray();
	}

	public void setAccessLogPath(Object value) {
		put("accessLog", value);
	}

	public void setAllowedUrlRegex(Object value) {
		put("allowedUrlRegex", value);
	}

	public void setAppName(Object value) {
		put("appName", value);
	}

	public void setBypassRemoteProxy(Object value) {
		put("bypassRemoteProxy", value);
	}

	public void setCompressBody(Object value) {
		put("compressBody", value);
	}

	public void setCompressionType(Object value) {
		put("compressionType", value);
	}

	public void setDebugLevel(Object value) {
		put("debugLevel", value);
	}

	public void setDebugLogFile(Object value) {
		put("debugLogFile", value);
	}

	public void setDestHost(Object value) {
		put("destHost", value);
	}

	public void setDestPort(Object value) {
		put("destPort", value);
	}

	public void setFilteredUrlRegex(Object value) {
		put("filteredUrlRegex", value);
	}

	public void setForceGzip(Object value) {
		put("forceGzip", value);
	}

	public void setHttpReadTimeout(Object value) {
		put("httpReadTimeout", value);
	}

	public void setId(Object value) {
		put("id", value);
	}

	public void setLocalIp(Object value) {
		put("localIp", value);
	}

	public void setLocalPort(Object value) {
		put("localPort", value);
	}

	public void setMappedMode(Object value) {
		put("mappedMode", value);
	}

	public void setMaxConnections(Object value) {
		put("maxConnections", value);
	}

	public void setProxyMode(Object value) {
		put("proxyMode", value);
	}

	public void setProxyUrl(Object value) {
		put("proxyUrl", value);
	}

	public void setRetryTimes(Object value) {
		put("retryTimes", value);
	}

	public void setSpdyInitWindow(Object value) {
		put("spdyInitWindow", value);
	}

	public void setSpecialConnectRegex(Object value) {
		put("specialConnectRegex", value);
	}

	public void setUdpHost(Object value) {
		put("udpHost", value);
	}

	public void setUdpPort(Object value) {
		put("udpPort", value);
	}

	public void setUseWebp(Object value) {
		put("useWebp", value);
	}

	public void setUseWmp(Object value) {
		put("useWmp", value);
	}

	public void setUseWsp(Object value) {
		put("useWsp", value);
	}

	public void setWebpStatus(Object value) {
		put("webpStatus", value);
	}

	public void setWorkMode(Object value) {
		put("workMode", value);
	}

	public String getAccessLog() {
		return values.getProperty("accessLog");
	}

	public String getAllowedUrlRegex() {
		return values.getProperty("allowedUrlRegex");
	}

	public String getAppName() {
		return values.getProperty("appName");
	}

	public String getBypassRemoteProxy() {
		return values.getProperty("bypassRemoteProxy");
	}

	public String getCompressBody() {
		return values.getProperty("compressBody");
	}

	public String getCompressionType() {
		return values.getProperty("compressionType");
	}

	public String getDestHost() {
		return values.getProperty("destHost");
	}

	public String getDestPort() {
		return values.getProperty("destPort");
	}

	public String getFilteredUrlRegex() {
		return values.getProperty("filteredUrlRegex");
	}

	public String getForceGzip() {
		return values.getProperty("forceGzip");
	}

	public String getHttpReadTimeout() {
		return values.getProperty("httpReadTimeout");
	}

	public String getId() {
		return values.getProperty("id");
	}

	public String getLocalIp() {
		return values.getProperty("localIp");
	}

	public String getLocalPort() {
		return values.getProperty("localPort");
	}

	public String getSpdyInitWindow() {
		return values.getProperty("spdyInitWindow");
	}

	public String getSpecialConnectRegex() {
		return values.getProperty("specialConnectRegex");
	}

	public String getUdpHost() {
		return values.getProperty("udpHost");
	}

	public String getUdpPort() {
		return values.getProperty("udpPort");
	}

	public String getUseUdp() {
		return values.getProperty("useUdp");
	}

	public String getUseWebp() {
		return values.getProperty("useWebp");
	}

	public String getWorkMode() {
		return values.getProperty("workMode");
	}

	public String getWspTunnelNum() {
		return values.getProperty("wspTunnelNum");
	}

	public String getWspVersion() {
		return values.getProperty("wspVersion");
	}
}
