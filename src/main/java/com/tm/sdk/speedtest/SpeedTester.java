/*
 * Runs a speed test on a background thread and reports the results. A subclass supplies the ports
 * and the precondition. start checks the precondition and then runs the task. In the background,
 * destHost is resolved through DNS and its IP is added to the hosts, then NodeProber probes every
 * host once per port. On the main thread, nodes whose host equals the DNS IP are marked preferred
 * and a SpeedTestReportJob is submitted. setCallback must be called before start, because the
 * failure paths use the callback without a null check.
 */
package com.tm.sdk.speedtest;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tm.sdk.job.callback.SpeedTestCallback;
import com.tm.sdk.proxy.ProxyService;
import com.tm.sdk.utils.DeviceUtils;
import com.tm.sdk.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * speed test and report to server
 *
 */
public abstract class SpeedTester extends AsyncTask {
	private static final String TAG = "SpeedTestor";

	/**
	 * probeNodes may add the DNS-resolved IP to this list, so it must be modifiable; it is the
	 * caller's own list.
	 */
	private final List<String> hosts;

	private SpeedTestCallback callback;

	private String destHost;

	private String fromDnsIp;

	public SpeedTester(List<String> hosts) {
		this.hosts = hosts;
	}

	protected abstract List<String> getPorts();

	public final void setCallback(SpeedTestCallback callback) {
		this.callback = callback;
	}

	public final void setDestHost(String destHost) {
		this.destHost = destHost;
	}

	protected abstract boolean isConditionMet();

	public final void start() {
		if (isConditionMet()) {
			LogUtil.i(TAG, "start speed test");
			LogUtil.d(TAG, "");
			for (String host : hosts) {
				LogUtil.d(TAG, "" + host);
			}
			// An AsyncTask can execute only once, so calling start again on the same instance
			// throws IllegalStateException.
			this.execute(new Void[0]);
		} else {
			callback.onFailure("condition is not met");
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return probeNodes();
	}

	@Override
	protected void onPostExecute(Object result) {
		// The result is always the list built by probeNodes.
		reportResults((List<NodeInfo>) result);
	}

	private void reportResults(List<NodeInfo> timeList) {
		// The list is empty when every port's prober threw or found nothing.
		if (timeList.isEmpty()) {
			LogUtil.e(TAG, "speed test failed");
			callback.onFailure("speed test failed");
		} else {
			LogUtil.i(TAG, "speed test finish, report result to server");

			if (!TextUtils.isEmpty(fromDnsIp)) {
				for (NodeInfo node : timeList) {
					if (node.getHost().equals(fromDnsIp)) {
						node.setPreferred(true);
					}
				}
			}

			SpeedTestReportJob job = new SpeedTestReportJob(callback, timeList);
			ProxyService.getReportListener().submit(job);
		}
	}

	private void markPreferredNode(List<NodeInfo> timeList) {
		if (!TextUtils.isEmpty(fromDnsIp)) {
			for (NodeInfo node : timeList) {
				if (node.getHost().equals(fromDnsIp)) {
					node.setPreferred(true);
				}
			}
		}
	}

	private List<NodeInfo> probeNodes() {

		if (destHost != null) {
			// Runs off the main thread; fromDnsIp is later read in onPostExecute, and AsyncTask
			// makes writes made in doInBackground visible there.
			fromDnsIp = DeviceUtils.resolveDnsIp(destHost);

			// The contains check keeps the DNS IP from being probed twice.
			if (fromDnsIp != null && !hosts.contains(fromDnsIp)) {
				hosts.add(fromDnsIp);
			}

			LogUtil.d(TAG, "destHost: " + destHost + ", fromDnsIp: " + fromDnsIp);
		}

		List<String> ports = getPorts();
		List<NodeInfo> timeList = new ArrayList<NodeInfo>();
		for (String port : ports) {
			try {
				NodeProber prober = new NodeProber(hosts, port);
				timeList.addAll(prober.probe());
			} catch (IOException e) {
				continue;
			}
		}
		return timeList;
	}
}
