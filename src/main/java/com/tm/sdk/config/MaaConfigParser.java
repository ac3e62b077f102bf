/*
 * Fills a MaaConfig from a JSON configuration string. parse validates the input, then reads the
 * top-level keys in a fixed order and hands nested objects to helpers. logPolicy goes to
 * parseReportPolicy, and each network entry under optimizationPolicy goes to
 * parseOptimizationPolicy, which updates the MaaConfig's existing policy objects in place. Nearly
 * every read passes the current value as its fallback, so missing keys leave settings unchanged.
 * The three regex fields are Base64-decoded, and the probe fields are reset when no node list is
 * given.
 */
package com.tm.sdk.config;

import android.text.TextUtils;
import android.util.Base64;

import com.mato.android.matoid.service.mtunnel.compression.CompressionType;
import com.tm.sdk.report.NetworkType;
import com.tm.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MaaConfigParser
{
	// log policy const
	private static final String	numKey							= "num";
	private static final String	reportUrlKey					= "reportUrl";
	private static final String	totalNumKey						= "totalNum";
	// overall keys
	private static final String	expiredTimeKey					= "expiredTime";
	private static final String	analysisPolicyKey				= "analysisPolicy";
	private static final String	showToastKey					= "showToast";
	private static final String	serviceTypeKey					= "serviceType";
	/**
	 * Keys read inside the optimizationPolicy object, one per network type, mapped to types in
	 * parseAllOptimizationPolicies.
	 */
	private static final String	wifiKey							= "wifi";
	private static final String	net2gKey						= "_2g";
	private static final String	net3gKey						= "_3g";
	private static final String	net4gKey						= "_4g";
	private static final String	allowedUrlRegexKey				= "allowedUrlRegex";
	private static final String	filteredUrlRegexKey				= "filteredUrlRegex";
	private static final String	specialConnectRegexKey			= "specialConnectRegex";
	// parameter keys
	private static final String	protocolKey						= "protocol";
	private static final String	compressionTypeKey				= "compressionType";
	private static final String	compressionPolicyKey			= "compressionPolicy";
	private static final String	cachePeerHostKey				= "cachePeerHost";
	private static final String	cachePeerPortKey				= "cachePeerPort";
	private static final String	cacheUdpPeerHostsKey			= "cacheUDPPeerHosts";
	private static final String	cacheUdpPeerPortKey				= "cacheUDPPeerPort";
	private static final String	forceGzipKey					= "forceGzip";
	private static final String	forceWsgDecodeKey				= "forceWsgDecode";
	private static final String	optimizationPolicyKey			= "optimizationPolicy";
	private static final String	useHostSuffixKey				= "useHostSuffix";
	private static final String	httpReadTimeoutKey				= "httpReadTimeout";
	private static final String	crashLogReportUrlKey			= "crashLogReportUrl";
	private static final String	deleteExifKey					= "deleteExif";
	private static final String	packageSuffixKey				= "packageSuffix";
	private static final String	alwaysBackSourceKey				= "alwaysBackSource";
	private static final String	logPolicyKey					= "logPolicy";
	private static final String	prefetchControlKey				= "prefetchControl";
	/**
	 * The key spells SDK in upper case, unlike the enableSdk accessors it feeds.
	 */
	private static final String	enableSdkKey					= "enableSDK";
	private static final String	compressBodyKey					= "compressBody";

	private static final String	nodeListKey						= "nodeList";
	private static final String	probeTypeKey					= "probeType";
	private static final String	probeUrlListKey					= "probeUrlList";

	private static final String	authIntervalKey					= "authInterval";

	private static final String	wspInitWindowKey				= "wspInitWindow";

	private static final String	useWmpKey						= "useWmp";

	private static final String	parserTag						= "MaaConfigParser";

	/**
	 * Protected and empty because every entry point is static.
	 */
	protected MaaConfigParser()
	{
	}

	/**
	 * Returns null for null input or when decoding throws, for example on invalid Base64, and the
	 * decoded text otherwise. Callers treat null as a signal to keep the current value.
	 */
	private static String decodeBase64(String originStr)
	{
		String decodeStr = null;

		try
		{
			if (originStr != null)
			{
				byte[] bs = Base64.decode(originStr, Base64.DEFAULT);
				// Bytes become text with the platform's default charset.
				decodeStr = new String(bs);
			}
		} catch (Throwable e)
		{
			LogUtil.e(parserTag, "decode from base64 error: " + e.getMessage());
		}

		return decodeStr;
	}

	/**
	 * Entries for which getString throws are skipped, so the list can be shorter than the array;
	 * an empty array gives an empty list.
	 */
	private static List<String> parseStringList(JSONArray strings)
	{
		List<String> res = new ArrayList<String>();
		String str;
		int length = strings.length();
		for (int i = 0; i < length; i++)
		{
			try
			{
				str = strings.getString(i);
			} catch (JSONException e)
			{
				continue;
			}
			res.add(str);
		}
		return res;
	}

	private static void parseReportPolicy(ReportConfig policy, JSONObject logObject)
	{
		// Each field falls back to its current value, so a logPolicy object with only some keys
		// changes only those fields.
		policy.setNum(logObject.optInt(numKey, policy.getNum()));
		policy.setReportUrl(logObject.optString(reportUrlKey, policy.getReportUrl()));
		policy.setTotalNum(logObject.optInt(totalNumKey, policy.getTotalNum()));
	}

	
	/**
	 * Each call reads one network key. A missing key yields null, and parseOptimizationPolicy then
	 * leaves that policy untouched. The _4g key updates the TYPE_LTE policy.
	 */
	private static void parseAllOptimizationPolicies(MaaConfig maaConfig, JSONObject object)
	{
		parseOptimizationPolicy(maaConfig.getPolicyFor(NetworkType.TYPE_2G), object.optJSONObject(net2gKey));
		parseOptimizationPolicy(maaConfig.getPolicyFor(NetworkType.TYPE_3G), object.optJSONObject(net3gKey));
		parseOptimizationPolicy(maaConfig.getPolicyFor(NetworkType.TYPE_LTE), object.optJSONObject(net4gKey));
		parseOptimizationPolicy(maaConfig.getPolicyFor(NetworkType.TYPE_WIFI), object.optJSONObject(wifiKey));
	}
	private static void parseOptimizationPolicy(OptimizationPolicy policy, JSONObject optimizeObject)
	{
		// Either argument being null leaves the policy exactly as it was.
		if (policy == null || optimizeObject == null)
		{
			LogUtil.d(parserTag, "IllegalArgument optimizeObject is null");
			return;
		}
		else
		{
			policy.setCompressionPolicy(optimizeObject.optInt(compressionPolicyKey, policy.getCompressionPolicy()));

			policy.setProtocol(optimizeObject.optInt(protocolKey, policy.getProtocol()));

			// The fallback is the numeric value of the current type, so an absent key round-trips
			// through fromValue.
			policy.setCompressionType(CompressionType.fromValue(optimizeObject.optInt(compressionTypeKey, policy.getCompressionType().getValue())));

			String cacheHost = optimizeObject.optString(cachePeerHostKey, policy.getCachePeerHost());

			List<String> peers = new ArrayList<String>();

			// The single host string becomes a one-element list. setCachePeerHosts resets the
			// rotation index and rotates once, so cachePeerHost ends as this host; e.g. host a
			// gives list [a], index 1, current host a.
			peers.add(cacheHost);

			policy.setCachePeerHosts(peers);

			policy.setCachePeerPort(optimizeObject.optInt(cachePeerPortKey, policy.getCachePeerPort()));

			// Handled like the TCP host: the cacheUDPPeerHosts value is read as one string, listed
			// alone, and becomes the current UDP host.
			String cacheUDPHost = optimizeObject.optString(cacheUdpPeerHostsKey, policy.getCacheUdpPeerHost());

			List<String> udpPeers = new ArrayList<String>();
			udpPeers.add(cacheUDPHost);

			policy.setCacheUdpPeerHosts(udpPeers);

			policy.setCacheUdpPeerPort(optimizeObject.optInt(cacheUdpPeerPortKey, policy.getCacheUdpPeerPort()));

			policy.setForceGzip(optimizeObject.optBoolean(forceGzipKey, policy.isForceGzip()));

			policy.setForceWsgDecode(optimizeObject.optBoolean(forceWsgDecodeKey, policy.isForceWsgDecode()));

			policy.setUseHostSuffix(optimizeObject.optBoolean(useHostSuffixKey, policy.isUseHostSuffix()));

			policy.setAlwaysBackSource(optimizeObject.optBoolean(alwaysBackSourceKey, policy.isAlwaysBackSource()));

			policy.setWspInitWindow(optimizeObject.optInt(wspInitWindowKey, policy.getWspInitWindow()));

			policy.setUseWmp(optimizeObject.optBoolean(useWmpKey, policy.isUseWmp()));
		}
	}

	/**
	 * @return Whether the parse process was successful.
	 */
	public static boolean parse(MaaConfig maaConfig, String configData)
	{
		// Empty or null text fails before any field is touched.
		if (TextUtils.isEmpty(configData))
		{
			LogUtil.d(parserTag, "configuration is empty");
			return false;
		}

		JSONObject json;
		try
		{
			// Only a JSON object parses; malformed text also returns false with the config
			// unchanged. Once this succeeds, the method returns true.
			json = new JSONObject(configData);
		} catch (JSONException e)
		{
			LogUtil.e(parserTag, "failed to create JSONObject: " + e.getMessage());
			return false;
		}

		// Report settings change only when logPolicy is an object; otherwise the ReportConfig
		// keeps its values.
		JSONObject logObject = json.optJSONObject(logPolicyKey);
		if (logObject != null)
		{
			ReportConfig reportPolicy = maaConfig.getReportPolicy();
			parseReportPolicy(reportPolicy, logObject);
		}

		// From here each optX call passes the current value as its fallback, so absent keys keep
		// what the config already holds.
		maaConfig.setExpiredTime(json.optLong(expiredTimeKey, maaConfig.getExpiredTime()));
		maaConfig.setAnalysisPolicy(json.optInt(analysisPolicyKey, maaConfig.getAnalysisPolicy()));
		maaConfig.setServiceType(json.optInt(serviceTypeKey, maaConfig.getServiceType()));
		maaConfig.setShowToast(json.optBoolean(showToastKey, maaConfig.isShowToast()));

		JSONObject optimizationPolicies = json.optJSONObject(optimizationPolicyKey);
		if (optimizationPolicies != null)
		{
			parseAllOptimizationPolicies(maaConfig, optimizationPolicies);
		}

		// optString gives an empty string for a missing key, and that is still decoded. Only a
		// decoding failure (null) keeps the current regex and logs an error.
		String allowedUrlRegex = decodeBase64(json.optString(allowedUrlRegexKey));
		if (allowedUrlRegex != null)
		{
			maaConfig.setAllowedUrlRegex(allowedUrlRegex);
		}
		else
		{
			LogUtil.e(parserTag, "Field to base64 decode allowed url regex");
		}
		String filteredUrlRegex = decodeBase64(json.optString(filteredUrlRegexKey));
		if (filteredUrlRegex != null)
		{
			maaConfig.setFilteredUrlRegex(filteredUrlRegex);
		}
		else
		{
			LogUtil.e(parserTag, "Field to base64 decode filtered url regex");
		}

		String specialRegex = decodeBase64(json.optString(specialConnectRegexKey));
		if (specialRegex != null)
		{
			maaConfig.setSpecialConnectRegex(specialRegex);
		}
		else
		{
			LogUtil.e(parserTag, "Field to base64 decode special conn regex");
		}

		maaConfig.setHttpReadTimeout(json.optInt(httpReadTimeoutKey, maaConfig.getHttpReadTimeout()));

		String crashLogReportUrl = json.optString(crashLogReportUrlKey, maaConfig.getCrashLogReportUrl());
		maaConfig.setCrashLogReportUrl(crashLogReportUrl);

		maaConfig.setDeleteExif(json.optBoolean(deleteExifKey, maaConfig.isDeleteExif()));

		maaConfig.setPackageSuffix(json.optString(packageSuffixKey, maaConfig.getPackageSuffix()));

		maaConfig.setPrefetchControl(json.optBoolean(prefetchControlKey, maaConfig.isPrefetchControl()));

		maaConfig.setCompressBody(json.optBoolean(compressBodyKey, maaConfig.isCompressBody()));

		maaConfig.setEnableSdk(json.optBoolean(enableSdkKey, maaConfig.isEnableSdk()));

		ProbeConfig probeConfig = maaConfig.getProbeConfig();
		JSONArray nodes = json.optJSONArray(nodeListKey);
		// A non-empty nodeList replaces the old node list, and probeType defaults to 0 when
		// absent.
		if (nodes != null && nodes.length() > 0)
		{
			probeConfig.nodeList = parseStringList(nodes);
			probeConfig.probeType = json.optInt(probeTypeKey, 0);
			// probe type 1 probes a list of urls
			if (probeConfig.probeType == 1)
			{
				// probeUrlList is set only for type 1, and a missing probeUrlList array clears it.
				// For any other type it keeps its previous value.
				JSONArray urls = json.optJSONArray(probeUrlListKey);
				probeConfig.probeUrlList = urls == null ? null : parseStringList(urls);
			}
		}
		else
		{
			// A missing or empty nodeList resets all three probe fields and ignores any probeType
			// in the JSON.
			probeConfig.nodeList = null;
			probeConfig.probeType = 0;
			probeConfig.probeUrlList = null;
		}

		// setAuthInterval ignores non-positive values, so an authInterval of 0 keeps the old
		// interval.
		maaConfig.setAuthInterval(json.optInt(authIntervalKey, maaConfig.getAuthInterval()));

		return true;
	}
}
