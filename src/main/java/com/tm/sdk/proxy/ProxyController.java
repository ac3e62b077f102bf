/*
 * Drives a background tunnel thread (HttpHandler) from configuration held by ProxyService: for
 * each of five network types it fills a fresh SettingBuilder from the shared config and that
 * type's OptimizationPolicy, serializes it and hands the bytes to the handler. start sends all
 * five before starting the thread and then waits until a local port is reported. Later calls to
 * onSettingsChanged, onNetworkChanged and setViaProxy adjust the running thread. stop terminates
 * the thread and clears the handler reference, so it is meant to be the last call on an instance.
 */
package com.tm.sdk.proxy;

import android.text.TextUtils;

import com.mato.android.matoid.service.mtunnel.HttpHandler;
import com.mato.android.matoid.service.mtunnel.compression.CompressionType;
import com.mato.android.matoid.service.mtunnel.settings.DebugLevel;
import com.mato.android.matoid.service.mtunnel.settings.ProxyMode;
import com.mato.android.matoid.service.mtunnel.settings.SettingBuilder;
import com.mato.android.matoid.service.mtunnel.settings.WebpStatus;
import com.mato.android.matoid.service.mtunnel.settings.WorkMode;
import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.config.OptimizationPolicy;
import com.tm.sdk.report.AppInfo;
import com.tm.sdk.report.NetworkType;
import com.tm.sdk.report.OperatorUtil;
import com.tm.sdk.utils.AppConstants;
import com.tm.sdk.utils.CipherUtil;
import com.tm.sdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public final class ProxyController {

	private static final String TAG="CoreService";

	/**
	 * One handler per controller; start, the setters and stop all act on this thread object, and
	 * stop sets it to null.
	 */
	private HttpHandler httpHandler = new HttpHandler();

	/**
	 * The first join in sleepStart, before polling begins; with 40 polls of 50 ms the start wait
	 * is at most about 10 + 40 × 50 = 2010 ms.
	 */
	private static final int START_JOIN_TIMEOUT_MS = 10;
	
	private static final int POLL_INTERVAL_MS = 50;
	
	private static final int TERMINATE_WAIT_MS = 2000;
	
	private static final int STOP_TIMEOUT_MS = 5000;
	
	/**
	 * Returned by start when HttpHandler.isAvailable reports false, before any setting is sent.
	 */
	static final int STATUS_UNAVAILABLE = 1;
	
	/**
	 * Returned when a join is interrupted or the thread is found no longer alive during the wait.
	 */
	static final int STATUS_INTERRUPTED = 2;
	
	/**
	 * Returned when all 40 polls pass without a bound local port.
	 */
	static final int STATUS_TIMEOUT = 3;

	/**
	 * The caller gets 0 on success and 1, 2 or 3 on failure.
	 */
	static final int STATUS_SUCCESS = 0;


	protected final HttpHandler getHttpHandler() {
		return this.httpHandler;
	}

	/**
	 * 打开线程，保证HttpHandler线程同步调用顺序。
	 */
	public final int start() {

		// Checked before any settings are built, so nothing is sent to an unavailable handler.
		if (!HttpHandler.isAvailable()) {
			//Exception  initialization failed
			return STATUS_UNAVAILABLE;
		}

		// All five network types are configured with resetConn false before the thread starts, so
		// it begins with a full set of settings.
		applyAllSettings(false);

		this.httpHandler.start();
		
		long startTime = System.currentTimeMillis();

		// Blocks for up to about 2 s; the logged time covers the whole wait, and the status is
		// returned unchanged.
		int status = sleepStart();
		
		LogUtil.d(TAG,"service startup time used: " + (System.currentTimeMillis()-startTime));
		return status;
	}

	/**
	 * 阻塞当前线程直到本地中转服务器的端口绑定成功。
	 */
	private int sleepStart() {
		try {
			// join returns early only if the thread ends, so this is a short pause that lets the
			// new thread run before the first check.
			this.getHttpHandler().join(START_JOIN_TIMEOUT_MS);
		} catch (InterruptedException e) {
			LogUtil.d(e, TAG);
			return STATUS_INTERRUPTED;
		}
		
		for (int i=0; i< 40; i++) {
			// Liveness is checked before the port, so a thread that has ended gives
			// STATUS_INTERRUPTED even if a port was already reported.
			if (!this.getHttpHandler().isAlive()) {
				// Exception : mtunnel thread is dead or terminated
				return STATUS_INTERRUPTED;
			}
			// getLocalPort is static, so it reads handler-wide state rather than this instance;
			// any positive value counts as bound.
			if (HttpHandler.getLocalPort() > 0) {
				LogUtil.d(TAG,"bind local port success");
				return STATUS_SUCCESS;
			}
			
			// An interrupt ends the wait as the first join's does.
			try {
				this.getHttpHandler().join(POLL_INTERVAL_MS);
			} catch (InterruptedException e) {
				LogUtil.d(e, TAG);
				return STATUS_INTERRUPTED;
			}
		}
		
		// exception : bind port failed or service not up
		return STATUS_TIMEOUT;
	}

	public final String fetchUrl(String originUrl) {
		return this.httpHandler.getProxyUrl(originUrl, "", 0);
	}

	/**
	 * 设置不同的网络模式配置
	 *
	 * @param networkType
	 */
	public final void configureNetwork(int networkType,boolean resetConn) 
	{

		// A new builder per call keeps one network type's settings from carrying into another.
		SettingBuilder sb = new SettingBuilder();

		MaaConfig maaConfig = ProxyService.getConfigData();

		// With no policy the method logs and returns without sending, so the handler keeps
		// whatever it last received for that type.
		OptimizationPolicy policy = maaConfig.getPolicyFor(networkType);

		if (policy == null) {
			LogUtil.e(TAG,"Invalid network type: " + networkType);
			return;
		}
		
		logNetworkTypeHeader(networkType);

		// Base settings are the same for every type; the policy-specific ones follow, and the
		// bytes are sent only once both are in the builder.
		applyBaseSettings(sb, maaConfig);
		applyNetworkSettings(sb, policy);
		logSettings(policy, sb);
		sendSettingBytes(sb,networkType,resetConn);
	}

	private static CompressionType resolveCompressionType(OptimizationPolicy policy) {
		// Service id 3 always gets no compression; applyNetworkSettings may also force NONE for
		// service id 0.
		if(policy.getServiceId() == 3) {
			return CompressionType.NONE;
		} else {
			return policy.getCompressionType();
		}
	}

	private static void logSettings(OptimizationPolicy policy, SettingBuilder sb) {
		if(AppConstants.DEBUG) {
			LogUtil.d(TAG,"set workMode: " + sb.getWorkMode());
			LogUtil.d(TAG,"set appName: " + sb.getAppName());
			LogUtil.d(TAG,"set id: " + sb.getId());
			LogUtil.d(TAG,"set localIp: " + sb.getLocalIp());
			LogUtil.d(TAG,"set localPort: " + sb.getLocalPort());
			LogUtil.d(TAG,"set accesslog: " + sb.getAccessLog());

			LogUtil.d(TAG,"set httpReadTimeout: " + sb.getHttpReadTimeout());
			LogUtil.d(TAG,"set filteredUrlRegex: " + sb.getFilteredUrlRegex());
			LogUtil.d(TAG,"set allowedUrlRegex: " + sb.getAllowedUrlRegex());
			LogUtil.d(TAG,"set specialConnectRegex: " + sb.getSpecialConnectRegex());
			LogUtil.d(TAG,"set compressBody: " + sb.getCompressBody());

			// Each header is prefixed with ", ", so two headers log as ", A, B".
			String customHeaders = "";
			int customHeaderCount = sb.getCustomHeaderCount();
			for(int i = 0; i < customHeaderCount; i++ ) {
				customHeaders +=  ", " + sb.getCustomHeader(i);
			}

			LogUtil.d(TAG,"set custom headers: " + customHeaders);
			LogUtil.d(TAG,"set destHost: " + sb.getDestHost());
			LogUtil.d(TAG,"set destPort: " + sb.getDestPort());
			//add UDP debug info
			LogUtil.d(TAG,"set UDPHost: " + sb.getUdpHost());
			LogUtil.d(TAG,"set UDPPort: " + sb.getUdpPort());
			LogUtil.d(TAG,"set compressionType: " + sb.getCompressionType());
			LogUtil.d(TAG,"set bypassRemoteProxy: " + sb.getBypassRemoteProxy());
			LogUtil.d(TAG,"set forceGzip: " + sb.getForceGzip());
			LogUtil.d(TAG,"set force wsg decode: " + policy.isForceWsgDecode());
			LogUtil.d(TAG, "set useUdp: " + sb.getUseUdp());
			LogUtil.d(TAG,"set useWsp: " + sb.getUseWsp());
			if (sb.getUseWsp()) {
				LogUtil.d(TAG,"use wspVersion: " + sb.getWspVersion());
				LogUtil.d(TAG,"use wspTunnelNum: " + sb.getWspTunnelNum());
			}
			LogUtil.d(TAG,"set useWebp: " + sb.getUseWebp());
			LogUtil.d(TAG,"set spdyInitWindow: " + sb.getSpdyInitWindow());
			if (AppConstants.DEBUG) {
				LogUtil.d(TAG,"debug.log enabled");
			}
			LogUtil.d(TAG,"-----------------END]");
			LogUtil.d(TAG,"          ");
		}
	}

	private static String[] buildHeaders(MaaConfig config, String networkName) {

		// Headers are rebuilt from current ProxyService state on each call; the order is network,
		// version, optional resolution, alias, exif, optional prefetching, optional token, UUID
		// and app id.
		final List<String> headers = new ArrayList<String>();

		// Network header (MATO-NET).
		final String MATO_NET = MessageFormat.format("MATO-NET: {0},{1}", OperatorUtil.getInstance().getOperator(), networkName);

		// Version header (MATO-VERSION).
		// MessageFormat formats the Integer with the locale's number format, so a service type of
		// 1000 or more would get grouping separators, for example "1,000".
		final String MATO_VERSION = MessageFormat.format("MATO-VERSION: {0},{1}", ProxyService.getPlaceholder(), Integer.valueOf(config.getServiceType()));
		headers.add(MATO_NET);
		headers.add(MATO_VERSION);

		// Terminal Resolution
		String resolution = ProxyService.getDeviceInfo().getResolution();
		if (!TextUtils.isEmpty(resolution)) {
			headers.add("X-Maa-Terminal-Resolution: " + resolution);
		}

		// Alias
		byte[] pkgId = ProxyService.getAppInfo().getAppId().getBytes();
		// The alias is the CRC32 of the app id bytes in the platform default charset, in lowercase
		// hex without leading zeros; a checksum of 0x0A1B2C3D gives "a1b2c3d".
		CRC32 crc32 = new CRC32();
		crc32.update(pkgId);
		headers.add("X-Maa-Alias: " + Long.toHexString(crc32.getValue()));

		// Reserve exif
		headers.add("X-Maa-Reserve-Exif: " + (config.isDeleteExif() ? "no" : "yes"));

		if (config.isPrefetchControl()) {
			// The header carries an empty value; only its presence matters.
			headers.add("X-Maa-Prefetching: ");
		}

		String token = ProxyService.getProxyCache().getToken();
		if (!TextUtils.isEmpty(token)) {
			headers.add("X-TOKEN: " + token);
		}

		// The quota info is passed through CipherUtil.encrypt on every build, not cached.
		headers.add("X-UUID: " + CipherUtil.encrypt(ProxyService.getQuotaInfo()));
		headers.add("MATO-APP-ID: " + ProxyService.getAppInfo().getAppId());

		return headers.toArray(new String[headers.size()]);
	}

	private static void logNetworkTypeHeader(int networkType) {
		if(AppConstants.DEBUG) {
			switch (networkType) {
				case NetworkType.TYPE_UNKNOWN:
					LogUtil.d(TAG,"[---------NONE:3G SETTING");
					break;
				case NetworkType.TYPE_2G:
					LogUtil.d(TAG,"[---------2G SETTING");
					break;
				case NetworkType.TYPE_3G:
					LogUtil.d(TAG,"[---------3G SETTING");
					break;
				case NetworkType.TYPE_WIFI:
					LogUtil.d(TAG,"[---------WIFI SETTING");
					break;
				case NetworkType.TYPE_LTE:
					LogUtil.d(TAG,"[---------4G SETTING");
					break;
				default:
					// no-op
					break;
			}
		}
	}

	/**
	 * Pushes freshly built headers straight to the running handler without rebuilding or resending
	 * the per-type settings, so the current network name and token reach the handler after a
	 * network change.
	 */
	private void resetCustomHeaders() {
		String networkName = ProxyService.getTrafficStats().getDisplayName();
		MaaConfig maaConfig = ProxyService.getConfigData();
		String[] customHeaders = buildHeaders(maaConfig, networkName);
		this.httpHandler.setCustomHeaders(customHeaders,customHeaders.length);
		String chs = "";
		for (String header : customHeaders) {
			// the token value is kept out of the log
			chs += (header.startsWith("X-TOKEN: ") ? "X-TOKEN: ***" : header) + ",";
		}
		LogUtil.d(TAG,"resetCustomHeaders: " + chs);
	}

	// Reset service setting
    private void applyAllSettings(boolean resetConn) {
		LogUtil.d(TAG,"set settings to service, reset: " + resetConn);

		// Each call builds and sends on its own, so a missing policy or a build failure skips only
		// that type.
		this.configureNetwork(NetworkType.TYPE_UNKNOWN,resetConn);
		this.configureNetwork(NetworkType.TYPE_2G,resetConn);
		this.configureNetwork(NetworkType.TYPE_3G,resetConn);
		this.configureNetwork(NetworkType.TYPE_LTE, resetConn);
		this.configureNetwork(NetworkType.TYPE_WIFI,resetConn);

	}

    private void sendSettingBytes(SettingBuilder settingBuilder,int networkType, boolean resetConn) {
    	byte[] settingBytes = null;
		// Any Throwable from build or serialization drops this type's settings after a log line;
		// applySettings is not called.
		try {
			settingBytes = settingBuilder.build().toByteArray();
		} catch (Throwable e) {
			LogUtil.e(TAG,"Catch throwable when settingBuilder.toByteString: " + e.getMessage());
			return;
		}		
		this.getHttpHandler().applySettings(settingBytes,networkType, resetConn);
    }

	private void applyBaseSettings(SettingBuilder settingBuilder, MaaConfig maaConfig) {
		AppInfo appInfo = ProxyService.getAppInfo();
		settingBuilder.setWorkMode(WorkMode.PROXY);
		settingBuilder.setAppName(appInfo.getAppId());
		settingBuilder.setId(ProxyService.getDeviceInfo().getDeviceId());
		// Fixed loopback address and port for the handler; sleepStart watches the port reported by
		// HttpHandler.getLocalPort, not this value.
		settingBuilder.setLocalIp("127.0.0.1");
		settingBuilder.setLocalPort(8123);
		settingBuilder.setAccessLogPath(appInfo.getDataDir());
		settingBuilder.setHttpReadTimeout(maaConfig.getHttpReadTimeout());
		settingBuilder.setFilteredUrlRegex(maaConfig.getFilteredUrlRegex());
		settingBuilder.setAllowedUrlRegex(maaConfig.getAllowedUrlRegex());
		settingBuilder.setSpecialConnectRegex(maaConfig.getSpecialConnectRegex());
		settingBuilder.setCompressBody(maaConfig.isCompressBody());
		settingBuilder.setProxyUrl(maaConfig.getProxyUrl());
		settingBuilder.setMaxConnections(maaConfig.getMaxConnections());
		settingBuilder.setRetryTimes(maaConfig.getRetryTimes());

		String networkName = ProxyService.getTrafficStats().getDisplayName();

		// The same header list is built again by resetCustomHeaders on network changes.
		String[] headers = buildHeaders(maaConfig, networkName);

		for (String header : headers) {
			settingBuilder.addCustomHeader(header);
		}

		if (AppConstants.DEBUG) {
			settingBuilder.setDebugLevel(DebugLevel.DEBUG);

			// The debug log goes to the app data directory, next to the access log path.
			String file = appInfo.getDataDir() + File.separator + "debug.log";
			settingBuilder.setDebugLogFile(file);
		}
	}

	private void applyNetworkSettings(SettingBuilder settingBuilder, OptimizationPolicy policy) {
		WebpStatus webpStatus;
		settingBuilder.setDestHost(policy.getCachePeerHost());
		settingBuilder.setDestPort(policy.getCachePeerPort());
		settingBuilder.setCompressionType(resolveCompressionType(policy));
		settingBuilder.setBypassRemoteProxy(policy.isAlwaysBackSource());
		settingBuilder.setForceGzip(policy.isForceGzip());
		settingBuilder.setUseWmp(policy.isUseWmp());
		settingBuilder.setSpdyInitWindow(policy.getWspInitWindow());
		
		// When the policy is disabled only wsp is turned off; proxy mode and mapped mode are left
		// as the builder holds them.
		if (policy.isEnabled() == false) {
			settingBuilder.setUseWsp(false);
		} else {
			settingBuilder.setUseWsp(true);
			settingBuilder.setProxyMode(ProxyMode.DEFAULT);
			settingBuilder.setMappedMode(policy.getMappedMode());
		}
		// The UDP peer is set whether or not the policy is enabled.
		settingBuilder.setUdpHost(policy.getCacheUdpPeerHost());
		settingBuilder.setUdpPort(policy.getCacheUdpPeerPort());

		// For service id 0, webp is on when the channel reports SUPPORTED or webpMode is 2.
		// Otherwise webp is off and compression is forced to NONE, overriding resolveCompressionType.
		if (policy.getServiceId() == 0) {
			try {
				webpStatus = ProxyService.openChannel(policy.isForceWsgDecode());
				LogUtil.d(TAG,"webpsupport status is: " + webpStatus.getValue());
				if (webpStatus == WebpStatus.SUPPORTED) {
					settingBuilder.setUseWebp(true);
					settingBuilder.setWebpStatus(webpStatus);
				} else if (policy.getWebpMode() == 2) {
					settingBuilder.setUseWebp(true);
					settingBuilder.setWebpStatus(webpStatus);
				} else {
						settingBuilder.setUseWebp(false);
						settingBuilder.setCompressionType(CompressionType.NONE);// Compression-none
				}
			} catch (IOException e) {
				LogUtil.e(TAG,"smart get webp support status error: " + e.getMessage());
				settingBuilder.setUseWebp(false);
				settingBuilder.setCompressionType(CompressionType.NONE);
			}
		} else if (policy.getServiceId() == 1) {
			// For service id 1 webp is turned on whatever status comes back; on any exception
			// nothing webp-related is set, and compression keeps the value from
			// resolveCompressionType.
			try {
				webpStatus = ProxyService.openChannel(policy.isForceWsgDecode());
				settingBuilder.setUseWebp(true);
				settingBuilder.setWebpStatus(webpStatus);
			} catch (Exception e) {
				LogUtil.e(TAG,"wsg get webp support status error: " + e.getMessage());
			}
		} else {
			// Every other service id, 3 included, runs without webp.
			settingBuilder.setUseWebp(false);
		}
	}

	/**
	 * Resends all five types with resetConn true and then resets with true; onNetworkChanged
	 * instead resets with false and only refreshes headers.
	 */
	public final void onSettingsChanged() {
		LogUtil.d(TAG,"onSettinsChanged");
		this.applyAllSettings(true);
		httpHandler.reset(true);
	}

	public final void setViaProxy(boolean viaProxy) {
		LogUtil.d(TAG,"setViaProxy: " + viaProxy);
		// The flag is inverted: routing via the proxy means direct is false.
		httpHandler.setDirect(!viaProxy);
	}

	public final void onNetworkChanged() {
		LogUtil.d(TAG,"onNetworkChanged");

		httpHandler.reset(false);

		resetCustomHeaders();

		// After every network change, proxy use follows ProxyService.isEnabled.
		setViaProxy(ProxyService.isEnabled());
	}

	private void applyVideoProxy(boolean proxy) {
		LogUtil.d(TAG,"setVideoViaProxy: " + proxy);
		httpHandler.setVideoViaProxy(proxy);
	}
	
	private String resolveUrl(String url) {
		return this.httpHandler.mapUrl(url);
	}

	public final void stop() {

		// The null check makes a second stop do nothing.
		if (this.httpHandler != null) {
			this.httpHandler.terminate();
			try {
				// Waits up to 5000 ms after terminate; an interrupt is only logged, and the
				// liveness check below still runs.
				this.httpHandler.join(STOP_TIMEOUT_MS);
			} catch (InterruptedException e) {
				LogUtil.w(TAG,"httpHandler interrupted when join: " + e.getMessage());
			}
			
			if (httpHandler.isAlive()) {
				LogUtil.w(TAG,"httpHandler teminate time used > " + STOP_TIMEOUT_MS);
				// Interrupt is the last resort for a thread still running, and the reference is
				// cleared whether or not it ended.
				this.httpHandler.interrupt();
			}
			
			this.httpHandler = null;
		}
	}

	public static int getLocalPort()
	{
		// Static, so it reads handler-wide state and does not need a running instance.
		return HttpHandler.getLocalPort();
	}

	public static void setNativeMode(int mode)
	{
		HttpHandler.setMode(mode);
	}

	public static void setNativeFlags(int flags) {
		HttpHandler.setFlags(flags);
	}

	private static int getNativeState()
	{
		return HttpHandler.getStatus();
	}

	public final void setLogLevel(int logLevel)
	{
		this.httpHandler.setLogLevel(logLevel);
	}

}
