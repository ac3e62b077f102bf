/*
 * Drives the lifecycle of a local HTTP proxy on Android. startProxy checks the platform, WAP
 * network and CPU architecture and builds a ProxyController. It then starts the service at once,
 * unless the SDK is disabled or a native crash mark is stored (crashFlag); in that case the start
 * waits until an auth job succeeds. Auth and phone-number jobs go through jobQueue, or wait in
 * pendingJobs while the network type is unknown, and their callbacks branch on the shared started,
 * stopped and crashFlag flags. Broadcasts and a phone-state listener feed network type and signal
 * strength to the proxy. Once started, periodic auth, access-log reporting and node probing run
 * until stopProxy tears everything down, with start conditions recorded as bits in statusFlags.
 */
package com.tm.sdk.proxy;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mato.android.matoid.service.mtunnel.HttpHandler;
import com.mato.android.matoid.service.mtunnel.image.WsgSupport;
import com.tm.sdk.config.MaaConfig;
import com.tm.sdk.config.ProbeConfig;
import com.tm.sdk.config.ReportConfig;
import com.tm.sdk.job.AuthJob;
import com.tm.sdk.job.BaseJob;
import com.tm.sdk.job.BaseJob.ReportListener;
import com.tm.sdk.job.CrashLogReportJob;
import com.tm.sdk.job.LogReportJob;
import com.tm.sdk.job.PhoneNumberJob;
import com.tm.sdk.job.callback.SpeedTestCallback;
import com.tm.sdk.report.AccessLogReport;
import com.tm.sdk.report.AppInfo;
import com.tm.sdk.report.AuthState;
import com.tm.sdk.report.CrashHandler;
import com.tm.sdk.report.CrashInfo;
import com.tm.sdk.report.DnsInfo;
import com.tm.sdk.report.NetworkType;
import com.tm.sdk.report.OperatorUtil;
import com.tm.sdk.report.ProxyInitException;
import com.tm.sdk.schedule.ScheduledTask;
import com.tm.sdk.schedule.TaskHandle;
import com.tm.sdk.speedtest.GlobalProbe;
import com.tm.sdk.speedtest.LocalProbe;
import com.tm.sdk.speedtest.SpeedTester;
import com.tm.sdk.utils.CipherUtil;
import com.tm.sdk.utils.DeviceUtils;
import com.tm.sdk.utils.HashUtils;
import com.tm.sdk.utils.LogUtil;
import com.tm.sdk.utils.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProxyAgentImpl implements ProxyAgent {

	private static String TAG = "MaaAgentImpl";

	private final Context appContext;
	private String appCode;
	private ProxyAgentImpl delegate;
	ProxyController proxyController;

	private NetworkChangeReceiver networkReceiver = null;
	private SignalStrengthListener signalListener = null;

	private boolean started = false;
	/**
	 * Starts true and is set false at the end of the constructor. stopProxy sets it true again,
	 * and onAgentStarted, onAuthFailed and the posted signal-listener setup all return early once
	 * it is set, so late callbacks after a stop do nothing.
	 */
	private boolean stopped = true;
	/**
	 * When true, stopping or disabling posts SystemProxy.reset to the main thread;
	 * restartWithContext forces it on.
	 */
	private boolean resetOnStop = false;

	private final com.tm.sdk.lock.ProxyLock lock = new com.tm.sdk.lock.ProxyLock();

	/**
	 * Set in initComponents when settings show the SDK disabled or an ndk crash mark. It makes
	 * startProxy skip startService and lets the later auth result either start the service
	 * (startSdkIfEnabled) or stop the agent.
	 */
	private boolean crashFlag = false;

	private Address localAddress;
	private Address proxyAddress;

	private com.tm.sdk.report.DeviceInfo deviceInfo;
	private com.tm.sdk.report.AppInfo appInfo;
	private NetworkType networkInfo;
	private LocalConfigStore settings;
	private final Handler mainHandler;
	/**
	 * Jobs held back while the network type is unknown; enqueueJob keeps at most one per job id
	 * and flushPendingJobs drains them after a network-type change.
	 */
	private final List<BaseJob> pendingJobs;

	private AuthTimeStore authTimeStore;
	private TaskHandle authScheduler;

	private com.tm.sdk.schedule.LocationInfo jobRunner;

	private final ReportListener jobQueue;

	private DnsInfo phoneMonitor;

	private AccessLogReport accessLogReporter;

	/**
	 * Static, so the phone-number retry count is shared by every agent instance in the process; it
	 * is reset to 0 before each new lookup sequence.
	 */
	private static int authAttempts = 0;

	/**
	 * Bitmask of start conditions: bit 0 video proxy setup failed, bit 1 the crash status file
	 * matches sdkVersion, bits 2 to 4 the three known startService failures, bit 5 unsupported
	 * CPU, bit 6 WAP network, bit 7 API below 8, bit 30 any other start error.
	 */
	private int statusFlags = 0;

	private ProxyAgentImpl(Context context, String appCode,
			boolean resetOnStop) throws ProxyInitException {
		// appContext is assigned before the asset copies below because copyAssetToFiles calls
		// getDeviceInfo, which reads appContext.
		this.appContext = getAppContext(context);
		this.appCode = appCode;
		com.tm.sdk.report.CrashHandler.init(appContext);
		com.tm.sdk.utils.CipherUtil.init(appContext);
		this.resetOnStop = resetOnStop;
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.pendingJobs = new ArrayList<BaseJob>();
		this.jobRunner = new com.tm.sdk.schedule.LocationInfo();
		jobQueue = new ReportListener();
		stopped = false;

		// Each copy writes <name>.tmp into the files directory from the asset built for this CPU
		// architecture; failures are only logged, so construction continues.
		copyAssetToFiles(context, "wspx");
		copyAssetToFiles(context, "hook");
	}

	// Whether auth takes priority over starting the service
	private boolean checkPriorityToAuth() {
		// Returns true when the SDK is disabled in the stored config or an ndk crash mark is
		// stored; the same two tests set crashFlag in initComponents.
		boolean priorityToAuth = true;
		if (!settings.getConfig().isEnableSdk()) {
			LogUtil.d(TAG, "checkPriorityToAuth: enableSDK is false");
		} else if (settings.readBoolean("ndk_crash_mark", false)) {
			LogUtil.d(TAG, "checkPriorityToAuth: crash found");
		} else {
			priorityToAuth = false;
		}
		return priorityToAuth;
	}

	private void authIfDue() {
		boolean shouldAuth;
		Context context = appContext;
		String processName = getProcessName(context);

		// A missing process name, or one without a colon, is treated as the main process and
		// always authenticates. Only colon-named processes are rate-limited by their last recorded
		// auth time.
		if (TextUtils.isEmpty(processName)
				|| getProcessName(context).indexOf(":") == -1) {
			shouldAuth = true;
		} else {
			long l2 = authTimeStore.getLastAuthTime(processName);
			long now = System.currentTimeMillis();
			long elapsedMs = now - l2;
			// 5分钟鉴权一次
			if (elapsedMs > 5 * 60 * 1000) {
				shouldAuth = true;
			} else {
				shouldAuth = false;
			}
		}

		Log.i(TAG,
				"checkAuthTimeStamp:" + shouldAuth + "  "
						+ getProcessName(appContext));

		if (shouldAuth) {
			Log.i(TAG, "should perform auth");
			// Expired or missing user info first needs a phone number. authAttempts restarts at 0
			// for the retry limit in fetchPhoneNumber, and with no local config stored an auth
			// round also starts before the lookup. The phone-number callbacks call authOrRefresh
			// when they finish.
			if (settings.isUserInfoExpired()
					|| TextUtils.isEmpty(settings.getUserInfoToken())) {
				authAttempts = 0;
				if (TextUtils.isEmpty(settings.getLocalConfig())) {
					Log.i(TAG, "should perform auth before getPhoneNumber");
					authOrRefresh();
				}
				fetchPhoneNumber();
			} else {
				authOrRefresh();
			}
			// 更新鉴权时间戳
			if (processName != null && !processName.equals(
					ProxyService.getAppInfo().getPackageName())) {
				// Only a process whose name differs from the package name gets a timestamp, and
				// the five-minute check above reads that timestamp.
				authTimeStore.setLastAuthTime(getProcessName(appContext),
						System.currentTimeMillis());
			}
		} else {
			Log.i(TAG, "should not perform auth");
		}
	}

	private void startService() throws ProxyInitException {
		LogUtil.i(TAG, "service starting");
		// proxyController must already exist; startProxy creates it before any path reaches here.
		int errCode = proxyController.start();
		if (errCode != ProxyController.STATUS_SUCCESS) {
			// Each known failure code sets its own bit, e.g. STATUS_TIMEOUT adds 1 << 4 = 16. The
			// agent is then fully stopped before the matching ProxyInitException is thrown, so
			// callers see started as false.
			switch (errCode) {
			case ProxyController.STATUS_UNAVAILABLE:
				this.statusFlags |= 1 << 2;
				break;
			case ProxyController.STATUS_INTERRUPTED:
				this.statusFlags |= 1 << 3;
				break;
			case ProxyController.STATUS_TIMEOUT:
				this.statusFlags |= 1 << 4;
				break;
			default:
				this.statusFlags |= 1 << 30;
			}
			stopProxy();
			throw createServiceError(errCode);
		}
		int port = HttpHandler.getLocalPort();
		proxyAddress = new Address("127.0.0.1", port);
		NetUtils.applyProxy(appContext, proxyAddress, this.resetOnStop);
		applyProxyAddress(appContext);
		// started is set last, after the proxy settings are applied, so openSocket and closeSocket
		// refuse work until everything above has run.
		started = true;
		LogUtil.w(TAG, "service start succeed");
		LogUtil.i(TAG, "via proxy is " + isViaProxy());
	}

	private AuthState getAuthInfo() {
		return settings.getStateHolder();
	}

	private void flushPendingJobs() {
		// Each job is removed through the iterator before it is submitted, which empties the list
		// in one pass without a ConcurrentModificationException.
		Iterator<BaseJob> iter = pendingJobs.iterator();

		while (iter.hasNext()) {
			BaseJob job = iter.next();
			iter.remove();
			this.jobQueue.submit(job);
		}
	}

	private boolean isNetworkConnected() {
		// Any detected type other than TYPE_UNKNOWN counts as connected.
		return networkInfo.getTypeCode() != NetworkType.TYPE_UNKNOWN;
	}

	private void toggleAccessLogReport() {
		MaaConfig config = settings.getConfig();
		ReportConfig reportConfig = config.getReportPolicy();
		// Access-log reporting runs only when both num (lines in each report) and totalNum are
		// positive. Zero or a negative value in either stops it.
		boolean shouldStop = reportConfig.getNum() > 0
				&& reportConfig.getTotalNum() > 0 ? false : true;
		// Stopping keeps the reporter object, so a later enabled config takes the restart branch
		// below and reuses it.
		if (shouldStop) {
			if (accessLogReporter != null) {
				LogUtil.i(TAG, "stop accesslog report");
				accessLogReporter.stop();
			} else {
				LogUtil.i(TAG, "should not start accesslog report");
			}
		} else {
			if (accessLogReporter == null) {
				accessLogReporter = new AccessLogReport();
				accessLogReporter.setConfig(new LogReportJob.Callback() {
					@Override
					public void onSuccess() {
						showToast("report success");
					}

					@Override
					public void onFailure(String error) {
						showToast("report failtrue: " + error);
					}
				});
			} else {
				// A running reporter is stopped before start so it picks up the current report
				// policy.
				LogUtil.i(TAG, "restart accesslog report");
				if (!accessLogReporter.isStopped()) {
					accessLogReporter.stop();
				}
			}
			accessLogReporter.start();
		}
	}

	private void refreshAccessLogReport() {
		toggleAccessLogReport();
	}

	private void reportCrash() {
		com.tm.sdk.report.CrashInfo crashInfo = com.tm.sdk.report.CrashHandler
				.loadCrashInfo();
		// A saved crash is sent now when connected, or parked in pendingJobs until the network
		// type changes.
		if (crashInfo != null) {
			CrashLogReportJob crashJob = new CrashLogReportJob(crashInfo);
			if (isNetworkConnected()) {
				LogUtil.i(TAG, "report crash to server");
				jobQueue.submit(crashJob);
			} else {
				LogUtil.i(TAG,
						"network disconnected, crash report job add to failed jobs");
				enqueueJob(crashJob);
			}
		}
	}

	private void fetchPhoneNumber() {
		// Counts this attempt against the retry limit checked in onFailure.
		authAttempts++;
		// appTag is cleared before the lookup; buildAuthParams sends it as rawToken.
		MaaConfig.appTag = "";
		PhoneNumberJob phoneNumberJob = new PhoneNumberJob(settings.getStateHolder());

		phoneNumberJob.setCallback(new PhoneNumberJob.Callback() {

			@Override
			public void onSuccess(String res) {
				LogUtil.i(TAG, "getPhoneNumber success" + res.trim());
				if (Proxy.getTMEventListener() != null) {
					Proxy.getTMEventListener().onClientInfoChanged(1);
				}
				ProxyAgentImpl.this.authOrRefresh();
			}

			@Override
			public void onFailure(String error) {
				LogUtil.i(TAG, "getPhoneNumber fail " + error.trim());
				if (TextUtils.isEmpty(error)){
					LogUtil.i(TAG, "PhoneNumer empty");
				}
				// With authAttempts reset to 0 by the caller, attempts 1 and 2 retry and the third
				// failure falls back to authOrRefresh, so at most three lookups run per sequence.
				if (authAttempts < 3) {
					ProxyAgentImpl.this.fetchPhoneNumber();
				} else {
					ProxyAgentImpl.this.authOrRefresh();
				}
			}
		});

		jobQueue.submit(phoneNumberJob);
	}

	private void startAuth() {
		AuthJob authJob = new AuthJob(settings.getStateHolder());
		authJob.setCallback(new AuthJob.Callback() {

			@Override
			public void onSuccess() {
				LogUtil.i(TAG, "auth success");
				showToast("Pull configuration successfully");

				ProxyAgentImpl.this.onAgentStarted();
			}

			@Override
			public void onFailure(String errMsg) {
				LogUtil.i(TAG, "auth failture: " + errMsg);
				showToast(errMsg);

				ProxyAgentImpl.this.onAuthFailed();
			}
		});

		// When offline the job waits in pendingJobs; onNetworkChanged flushes it once the type
		// changes and the agent is started or crashFlag is set.
		if (isNetworkConnected()) {
			LogUtil.i(TAG, "start auth");
			jobQueue.submit(authJob);
		} else {
			LogUtil.i(TAG,
					"network disconnected, auth job add to failed jobs");
			enqueueJob(authJob);
		}
	}

	/**
	 * Runs when auth succeeds. After a stop it does nothing. When the service already runs it
	 * applies the fresh config. When the start was deferred by crashFlag it now tries that start
	 * through startSdkIfEnabled. Otherwise it does nothing.
	 */
	private synchronized void onAgentStarted() {
		if (stopped) {
			LogUtil.d(TAG, "maa proxy stopped");
		} else if (started) {
			schedulePeriodicAuth();

			if (settings.getConfig().isEnableSdk()) {
				LogUtil.i(TAG, "enableSDK: true");

				toggleAccessLogReport();

				runSpeedTest();
			} else {
				LogUtil.i(TAG, "enableSDK: false");

				disableSdk();
			}

			boolean isViaProxy = isViaProxy();
			LogUtil.i(TAG, "isViaProxy: " + " " + isViaProxy);
			showToast(isViaProxy ? "Accelerated" : "Back to the source");

			// Every network type, unknown included, gets the same false setting.
			proxyController.configureNetwork(NetworkType.TYPE_UNKNOWN, false);
			proxyController.configureNetwork(NetworkType.TYPE_2G, false);
			proxyController.configureNetwork(NetworkType.TYPE_3G, false);
			proxyController.configureNetwork(NetworkType.TYPE_LTE, false);
			proxyController.configureNetwork(NetworkType.TYPE_WIFI, false);

			proxyController.setLogLevel(1);
		} else if (crashFlag) {
			startSdkIfEnabled();
		}
	}

	private synchronized void onAuthFailed() {
		if (stopped) {
			LogUtil.d(TAG, "maa proxy stopped");
			return;
		}

		// A deferred start that fails auth ends the session: the service was never started and is
		// not started now.
		if (crashFlag && !started) {
			// disable sdk in this session
			stopProxy();
		} else {
			// With bypass on failure, auth keeps being retried on the periodic schedule while
			// traffic goes direct and logging drops to level 0; without it nothing changes.
			if (settings.getStateHolder().isBypassOnFailure()) {
				schedulePeriodicAuth();
				LogUtil.i(TAG, "set via proxy to false");
				settings.getConfig().applyViaProxy(false);
				proxyController.setViaProxy(false);

				proxyController.setLogLevel(0);
			}
		}
	}

	private void disableSdk() {
		LogUtil.d(TAG, "do disable sdk action");

		// Clearing proxyAddress makes getLocalAddress return null while the controller keeps
		// running with via-proxy off.
		proxyAddress = null;

		resetSystemProxy();

		settings.getConfig().applyViaProxy(false);
		// restore settings
		proxyController.setViaProxy(false);
	}

	private void startSdkIfEnabled() {
		// clear ndk crash mark
		settings.setNdkCrashMark(false);

		if (settings.getConfig().isEnableSdk()) {
			LogUtil.i(TAG, "enableSDK is true, start sdk");

			try {
				// startService already stops the agent on failure; the stopProxy in the catch then
				// skips the parts that are already null.
				startService();

				toggleAccessLogReport();

				schedulePeriodicAuth();

				runSpeedTest();
			} catch (ProxyInitException e) {
				LogUtil.e(TAG, "failed to start service: "
						+ e.getMessage());
				stopProxy();
			}
		} else {
			LogUtil.i(TAG, "enableSDK is false, not start sdk");

			stopProxy();
		}
	}

	private void stopAgent() {
		stopProxy();
	}

	private void resetSystemProxy() {
		// Nothing is reset unless resetOnStop is set; the reset runs later on the main thread and
		// its exceptions are only logged.
		if (resetOnStop) {
			postToMain(new Runnable() {
				@Override
				public void run() {
					try {
						SystemProxy.reset(appContext);
					} catch (Exception e) {
						LogUtil.e(TAG,
								"failed to reset proxy: " + e.getMessage());
					}
				}
			});
		}
	}

	private boolean isNotViaProxy() {
		// True when the current network's policy is not always-back-source, the same test that
		// isViaProxy makes.
		return !settings.getConfig()
				.getPolicyFor(networkInfo.getTypeCode()).isAlwaysBackSource();
	}

	private void onNetworkChanged() {
		// On a WAP network only the system proxy is reapplied; the agent stops if the auth state
		// does not allow WAP.
		if (DeviceUtils.isWapNetwork(appContext)) {
			applyProxyAddress(appContext);
			if (!settings.getStateHolder().isWapEnabled()) {
				stopProxy();
			}
		} else {
			NetworkType newNetwork = NetworkType.detect(appContext);
			LogUtil.d(TAG, "network change to " + newNetwork.getDisplayName());
			// Only a change of network type acts; repeated broadcasts for the same type are
			// ignored.
			if (!newNetwork.isSameType(networkInfo)) {
				// authIfDue runs while networkInfo still holds the old type. An auth job started
				// from here is therefore checked against that old type, so leaving TYPE_UNKNOWN
				// parks it in pendingJobs, and flushPendingJobs below submits it.
				authIfDue();

				networkInfo = newNetwork;

				if (started) {
					applyProxyAddress(appContext);

					proxyController.onNetworkChanged();
					// Jobs queued while offline are sent once the new type is in place.
					flushPendingJobs();
				} else if (crashFlag) {
					flushPendingJobs();
				} else {
					LogUtil.e(TAG, "Invalid operate on network changed");
				}
			}
		}
	}

	private void runSpeedTest() {
		// Probing is posted to the main thread, and any Throwable it raises is logged so it cannot
		// escape the handler.
		postToMain(new Runnable() {
			@Override
			public void run() {
				try {
					probeServers();
				} catch (Throwable e) {
					LogUtil.e(TAG,
							"speed test error: " + e.getMessage());
				}
			}
		});
	}

	private void probeServers() {
		MaaConfig config = settings.getConfig();
		ProbeConfig pc = config.getProbeConfig();
		if (pc.nodeList != null && !pc.nodeList.isEmpty()) {
			// With a single node there is nothing to compare, so it becomes the cache peer host at
			// once and no probe runs.
			if (pc.nodeList.size() == 1) {
				String host = pc.nodeList.get(0);
				LogUtil.i(TAG, "only one ip, direct reset dest host: " + host);
				resetDestHost(host);
				return;
			}
			// Before probing, the controller is refreshed with the stored host; a null host leaves
			// the stored value unchanged.
			resetDestHost(null);
			SpeedTester tester;
			// probeType 0 selects the local probe. Any other value selects the global probe.
			if (pc.probeType == 0) {
				LogUtil.i(TAG, "local probe");
				tester = new LocalProbe(pc.nodeList);
			} else {
				LogUtil.i(TAG, "global probe");
				tester = new GlobalProbe(pc.nodeList,
						pc.probeUrlList, new ProbeHostResolver(this));
			}
			// Only a success changes the host; on failure the host in use before the probe stays.
			tester.setCallback(new SpeedTestCallback() {
				@Override
				public void onSuccess(String node) {
					resetDestHost(node);
				}

				@Override
				public void onFailure(String error) {
				}
			});

			// The tester is given the current cache peer host before it starts.
			tester.setDestHost(settings.getConfig().getCurrentPolicy().getCachePeerHost());
			tester.start();
		} else {
			LogUtil.i(TAG, "speed test closed");
			resetDestHost(null);
		}
	}

	private void schedulePeriodicAuth() {
		try {
			boolean shouldCreate = false;
			if (authScheduler == null) {
				shouldCreate = true;
			} else {
				// The config interval is in minutes: 30 gives 30 * 60 * 1000 = 1,800,000 ms, which
				// is compared with the delay the running task was built with.
				long expectedAuthInterval = settings.getConfig()
						.getAuthInterval() * 60 * 1000;
				ScheduledAuthTask scheduledAuthTask = (ScheduledAuthTask) authScheduler
						.getTask();
				// A changed interval cancels the old task and builds a new one; an unchanged one
				// keeps the running schedule.
				if (expectedAuthInterval != scheduledAuthTask.getDelayMs()) {
					authScheduler.cancel();
					shouldCreate = true;
					LogUtil.d(TAG, "Auth period changed");
				}
			}

			if (shouldCreate) {
				ScheduledAuthTask scheduledAuthTask = new ScheduledAuthTask(
						this);
				authScheduler = jobRunner.schedule(scheduledAuthTask);
			}
		} catch (Throwable e) {
			// Errors are logged at debug level and never reach the caller, so a failed schedule
			// leaves the previous handle or none.
			LogUtil.d(TAG, "schedual auth error", e);
		}
	}

	private TaskHandle schedule(ScheduledTask scheduledTask) {
		return jobRunner.schedule(scheduledTask);
	}

	private void copyAssetToFiles(Context context, String fileName) {
		// The output is <name>.tmp in the files directory; openFileOutput writes to that same
		// directory, so the deletion above and the copy below target the same file.
		String tmpFileName = fileName + ".tmp";
		String absPath = context.getFilesDir().getAbsolutePath()
				+ File.separator + tmpFileName;
		File file = new File(absPath);
		if (file.exists()) {
			LogUtil.d(TAG, tmpFileName + " already exists delete it");
			if (!file.delete()) {
				LogUtil.w(TAG, "failed to delete " + tmpFileName);
			}
		}

		int BUFFER_SIZE = 1024;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			// assets : 原始文件的名字
			String architecture = getDeviceInfo().getCpuArch();
			// The asset name carries the architecture: fileName "hook" with architecture "x86"
			// gives hook_x86.tmp.
			String formatFileName = fileName + "_{0}.tmp"; // format the file with the cpu architecture.
			String formatFile = MessageFormat.format(formatFileName,architecture);
			is = context.getAssets().open(formatFile);
			fos = context.openFileOutput(tmpFileName, Context.MODE_PRIVATE);
			byte[] buffer = new byte[BUFFER_SIZE];
			int len = 0;
			while (-1 != (len = is.read(buffer))) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
		} catch (IOException e) {
			LogUtil.e(TAG, "failed to copy " + tmpFileName + ": " + e.getMessage());
			// A failed copy deletes the partial output so no truncated file remains.
			file.delete();
		} finally {
			// Close errors are ignored, and each stream is closed only if it was opened.
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {

			}
		}
	}

	public static void startAgent(Context context, String appName,
			boolean resetOnStop) throws ProxyInitException {

		long startTime = System.currentTimeMillis();

		// Constructor failures propagate before anything is registered with ProxyService;
		// ProxyService.initialize then drives the agent.
		ProxyService.setDelegate(new ProxyAgentImpl(context, appName,
				resetOnStop));
		ProxyService.initialize();
		// Logs construction plus initialize time in milliseconds.
		LogUtil.i(TAG, "maa proxy start used: "
				+ (System.currentTimeMillis() - startTime));

	}


	private void enqueueJob(BaseJob job) {

		// Jobs are matched by id, so a job whose id is already waiting is dropped and the first
		// one stays queued.
		boolean exists = false;
		Iterator<BaseJob> iter = pendingJobs.iterator();
		while (iter.hasNext()) {
			BaseJob next = iter.next();
			if (next.getId().equals(job.getId())) {
				exists = true;
				break;
			}
		}
		if (!exists) {
			pendingJobs.add(job);
		}

	}

	private void postToMain(Runnable action) {
		// A null action is rejected at once rather than failing later on the main thread.
		if (action == null) {
			throw new IllegalArgumentException("runnable can not be null");
		}
		mainHandler.post(action);
	}

	private void showToast(final String message) {
		LogUtil.d(TAG, "show toast : " + message);
		MaaConfig config = settings.getConfig();
		// Toasts appear only when the config enables them and the service type is not 2; Toast
		// needs a Looper thread, hence the post to the main thread.
		if (config.isShowToast()
				&& config.getServiceType() != 2) {
			postToMain(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(appContext, message, Toast.LENGTH_LONG)
							.show();
				}
			});
		} else {
			LogUtil.d(TAG, "show toast is closed");
		}
	}

	private void copyAssets(Context context) {
		// Repeats the two asset copies the constructor performs.
		copyAssetToFiles(context, "wspx");
		copyAssetToFiles(context, "hook");
	}

	/**
	 * Period and first delay are the same, so the first tick comes one full interval after
	 * scheduling; an interval of 5 minutes gives 300,000 ms for both.
	 */
	static final class ScheduledAuthTask extends ScheduledTask {
		private final ProxyAgentImpl owner;
		private final long periodMs;

		public ScheduledAuthTask(ProxyAgentImpl owner) {
			this.owner = owner;
			// The interval is read from the config when the task is built; schedulePeriodicAuth
			// compares this value to detect a changed interval.
			this.periodMs = 60 * owner.getAppSettings().getAuthInterval() * 1000;
			LogUtil.d(TAG, "start schedual auth, period: " + periodMs
					+ " ms");
		}

		@Override
		protected long getDelayMs() {
			return periodMs;
		}

		@Override
		protected long getPeriodMs() {
			return periodMs;
		}

		@Override
		protected void onTick() {
			// Each tick repeats authIfDue's choice without the per-process time check. Missing or
			// expired user info starts a phone-number lookup with a fresh retry count; otherwise
			// authOrRefresh runs.
			if (owner.settings.isUserInfoExpired()
					|| TextUtils.isEmpty(owner.settings.getUserInfoToken())) {
				authAttempts = 0;
				owner.fetchPhoneNumber();
			} else {
				owner.authOrRefresh();
			}
		}
	}

	static final class NetworkChangeReceiver extends BroadcastReceiver {

		private static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

		private final ProxyAgentImpl owner;

		public NetworkChangeReceiver(ProxyAgentImpl owner) {
			this.owner = owner;
		}

		public void register() {
			IntentFilter filter = new IntentFilter();
			filter.addAction(CONNECTIVITY_ACTION);
			filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			// High priority asks the system to deliver these broadcasts to this receiver ahead of
			// lower-priority ones.
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

			owner.appContext.registerReceiver(this, filter);
		}

		public void unregister() {
			// Android throws IllegalArgumentException for a receiver that is not registered;
			// stopProxy nulls its field after this call so it runs once per registration.
			owner.appContext.unregisterReceiver(this);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Connectivity changes re-evaluate the network type. RSSI changes pass the Wi-Fi
			// signal to HttpHandler, and any error while reading it is logged.
			if (action.equals(CONNECTIVITY_ACTION)) {
				owner.onNetworkChanged();
			} else if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
				try {
					WifiManager wifiManager = DeviceUtils.getWifiManager(context);
					WifiInfo connectionInfo = wifiManager.getConnectionInfo();
					if (connectionInfo != null) {
						onWifiRssiChanged(connectionInfo.getRssi());
					}
				} catch (Throwable e) {
					LogUtil.e(TAG, "onReceive error");
				}
			}

		}
	}

	static final class SignalStrengthListener extends PhoneStateListener {

		private final ProxyAgentImpl owner;

		public SignalStrengthListener(ProxyAgentImpl owner) {
			this.owner = owner;
		}

		public void startListening() {
			final SignalStrengthListener listener = this;
			// Registration and removal are posted to the main thread, the same thread that builds
			// this listener in initComponents.
			owner.postToMain(new Runnable() {
				@Override
				public void run() {
					TelephonyManager manager = DeviceUtils.getTelephonyManager(owner.appContext);
					manager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				}
			});
		}

		public void stopListening() {
			final SignalStrengthListener listener = this;
			owner.postToMain(new Runnable() {
				@Override
				public void run() {
					TelephonyManager manager = DeviceUtils.getTelephonyManager(owner.appContext);
					manager.listen(listener, PhoneStateListener.LISTEN_NONE);
				}
			});
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {

			int networkSignalLevel;
			// GSM reports ASU 0 to 31, or 99 for unknown. A known value becomes dBm as 2 * ASU -
			// 113, e.g. 20 gives -73, while 99 is passed on unchanged.
			if (signalStrength.isGsm()) {
				int strength = signalStrength.getGsmSignalStrength();
				if (strength != 99) {
					strength = (strength << 1) - 113;
				}
				networkSignalLevel = strength;
			} else {
				// Non-GSM signals use the CDMA dBm value directly.
				networkSignalLevel = signalStrength.getCdmaDbm();
			}
			owner.onPhoneSignalChanged(networkSignalLevel);
		}
	}

	private static void onWifiRssiChanged(int rssi) {
		LogUtil.d(TAG, "wifi rssi change to : " + rssi);
		// Wi-Fi RSSI is pushed as reported, without the network-type check used for phone signal.
		HttpHandler.setSignalStrength(rssi);
	}

	private boolean shouldAuthNow(Context context) {
		boolean shouldAuth;
		// Makes the same decision as the first part of authIfDue and returns it without starting
		// any auth.
		String processName = getProcessName(context);
		if (TextUtils.isEmpty(processName)
				|| getProcessName(context).indexOf(":") == -1) {
			shouldAuth = true;
		} else {
			long l2 = authTimeStore.getLastAuthTime(processName);
			long now = System.currentTimeMillis();
			long elapsedMs = now - l2;
			// 5分钟鉴权一次
			if (elapsedMs > 5 * 60 * 1000) {
				shouldAuth = true;
			} else {
				shouldAuth = false;
			}
		}
		return shouldAuth;
	}

	private static String getProcessName(Context context) {
		String result = null;
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans running processes for this pid; the result is null when no entry matches.
		int mypid = android.os.Process.myPid();
		List<ActivityManager.RunningAppProcessInfo> appProcessInfos = manager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
			if (appProcessInfo.pid == mypid) {
				result = appProcessInfo.processName;
				break;
			}
		}
		return result;
	}

	private void onPhoneSignalChanged(int rssi) {
		// Cellular signal is ignored on Wi-Fi so it does not replace the Wi-Fi RSSI sent by
		// NetworkChangeReceiver.
		if (networkInfo.getTypeCode() != NetworkType.TYPE_WIFI) {
			LogUtil.d(TAG, "phone signal change to :" + rssi);
			HttpHandler.setSignalStrength(rssi);
		}
	}

	private void applyProxyAddress(final Context context) {
		postToMain(new Runnable() {
			@Override
			public void run() {
				// The address is read when the runnable runs on the main thread, not when it is
				// posted; with no address nothing is set.
				Address address = Proxy.getAddress();
				if (address != null) {
					SystemProxy.set(context, address.getHost(),
							address.getPort());
				}
			}
		});

	}

	private void resetDestHost(String destHost) {
		// Uses the same monitor as the synchronized agent methods, so a probe callback cannot
		// change the host while onAgentStarted or stopProxy runs.
		synchronized (ProxyAgentImpl.this) {
			// An empty or null host keeps the stored cache peer host. Either way the controller is
			// told of the settings and via-proxy is re-derived for the current network.
			if (!TextUtils.isEmpty(destHost)) {
				settings.getConfig().getCurrentPolicy()
						.setCachePeerHost(destHost);
			}

			proxyController.onSettingsChanged();
			proxyController.setViaProxy(isViaProxy());
		}
	}

	private static Context getAppContext(Context context) {
		// An Application is kept as is; any other context is swapped for its application context
		// so the agent does not hold an Activity or Service.
		if (!(context instanceof Application)) {
			context = context.getApplicationContext();
		}
		return context;
	}

	private static ProxyInitException createServiceError(int errCode) {
		ProxyInitException exception;
		// The three known codes all map to exception code -2 with separate messages; any other
		// code becomes an "unknown" exception carrying that code.
		switch (errCode) {
		case ProxyController.STATUS_UNAVAILABLE:
			exception = new ProxyInitException("load wsld failed", -2);
			break;
		case ProxyController.STATUS_INTERRUPTED:
			exception = new ProxyInitException("service start failed", -2);
			break;
		case ProxyController.STATUS_TIMEOUT:
			exception = new ProxyInitException("service start timeout", -2);
			break;
		default:
			exception = new ProxyInitException("unknown", errCode);
			break;
		}

		return exception;
	}

	private NetworkType getNetworkInfo() {
		// Detects the type afresh on each call and does not update networkInfo.
		return NetworkType.detect(appContext);
	}

	private static void launchAgent(Context context, String appName,
			boolean resetOnStop) throws ProxyInitException {

		ProxyAgentImpl agentImpl = new ProxyAgentImpl(context, appName,
				resetOnStop);
		ProxyService.setDelegate(agentImpl);

		// Unlike startAgent, components are set up directly here instead of through
		// ProxyService.initialize.
		agentImpl.initComponents();
	}

	private void initComponents() {
		settings = new LocalConfigStore(appContext);
		authTimeStore = new AuthTimeStore(appContext);

		// A configured suffix changes the cached AppInfo's display name: app name "Reader" with
		// suffix "-lite" shows as "Reader-lite".
		String packageSuffix = settings.getConfig().getPackageSuffix();
		if (!TextUtils.isEmpty(packageSuffix)) {
			AppInfo info = getAppInfo();
			info.setDisplayName(info.getAppName() + packageSuffix);
		}

		networkInfo = NetworkType.detect(appContext);

		networkReceiver = new NetworkChangeReceiver(this);
		// Registered here and unregistered only by stopProxy.
		networkReceiver.register();

		postToMain(new Runnable() {
			@Override
			public void run() {
				// The listener is built on the main thread so that its callbacks have a Looper,
				// unless the agent was stopped before this ran.
				synchronized (ProxyAgentImpl.this) {
					if (stopped) {
						return;
					}
					signalListener = new SignalStrengthListener(ProxyAgentImpl.this);
					signalListener.startListening();
				}
			}
		});

		phoneMonitor = new DnsInfo(appContext, settings);

		// Uses the same tests as checkPriorityToAuth; the result decides in startProxy whether the
		// service starts before auth.
		boolean crashFlag = false;
		if (!settings.getConfig().isEnableSdk()) {
			LogUtil.d(TAG, "checkPriorityToAuth: enableSDK is false");
			crashFlag = true;
		} else if (settings.readBoolean("ndk_crash_mark", false)) {
			LogUtil.d(TAG, "checkPriorityToAuth: crash found");
			crashFlag = true;
		}

		this.crashFlag = crashFlag;
	}

	@Override
	public WsgSupport getProxyType(boolean testVideo) throws IOException {
		// Video testing skips probing and returns NONE without touching the cache.
		WsgSupport proxyType = WsgSupport.NONE;
		if (!testVideo) {
			int type = settings.readInt("wsg_support", -1);
			// -1 means not probed yet; the probe result is stored so later calls read the cached
			// value.
			if (type == -1) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					// Support is probed by decoding two bundled sample images, first with alpha
					// and then without; the first one that decodes picks the type.
					InputStream sample = appContext.getAssets().open("has_alpha.wsg");
					Bitmap wsg = BitmapFactory.decodeStream(sample);
					sample.close();
					if (wsg == null) {
						sample = appContext.getAssets().open("no_alpha.wsg");
						wsg = BitmapFactory.decodeStream(sample);
						sample.close();
						if (wsg == null) {
							proxyType = WsgSupport.NONE;
						} else {
							proxyType = WsgSupport.NO_ALPHA;
						}
					} else {
						proxyType = WsgSupport.HAS_ALPHA;
					}
					settings.setWsgSupport(proxyType.getValue());
				} else {
					proxyType = WsgSupport.NONE;
					settings.setWsgSupport(proxyType.getValue());
				}
			} else {
				// The cached integer is used as an index into WsgSupport.all(), so a stored value
				// must match an entry's position there.
				proxyType = WsgSupport.all()[type];
			}
		}

		return proxyType;
	}

	@Override
	public String buildAuthParams(String appCode, Map<String, String> map) {
		// The auth key hashes appCode, a fixed salt and the millisecond timestamp, and the same
		// timestamp string goes into the payload.
		String timeStamp = String.valueOf(System.currentTimeMillis());
		String authKey = HashUtils.hash((appCode +
				"AUTH_SALT_PLACEHOLDER" + timeStamp).getBytes());
		JSONObject jsonObject = new JSONObject();

		String authParams = "";
		try {
			jsonObject.put("authKey", authKey);
			jsonObject.put("appCode", appCode);
			jsonObject.put("timeStamp", timeStamp);
			jsonObject.put("networkType", ProxyService.getTrafficStats()
					.getDisplayName());
			jsonObject.put("carrier", ProxyService.getOperatorId());
			jsonObject.put("imsi", getDeviceInfo().getImsi());
			jsonObject.put("imei", getDeviceInfo().getImei());
			jsonObject.put("token", settings.getStateHolder().getToken());
			jsonObject.put("rawToken", MaaConfig.appTag);
			jsonObject.put("systemName", getDeviceInfo().getSystemName());
			jsonObject
					.put("versionCode", getAppInfo().getVersionCode());


			// Caller entries are put last, so a key such as "token" in map replaces the built-in
			// field of that name.
			if (map != null && !map.isEmpty()) {
				for (Map.Entry<String, String> entry : map.entrySet()) {
					jsonObject.put(entry.getKey(), entry.getValue());
				}
			}

			// The JSON is encrypted with a fixed key and then encoded; any failure along the way
			// leaves the result as an empty string.
			final String raw = jsonObject.toString();

			String encryptedString = CipherUtil.encrypt(
					"CIPHER_KEY_PLACEHOLDER", raw);

			authParams = CipherUtil.encode(encryptedString);

		} catch (Exception e) {
		}

		return authParams;
	}

	@Override
	public synchronized Socket openSocket(String host, int port, int timeoutMs) {

		Socket socket = null;

		// Returns null when the agent is not started, the host is empty, or the connection fails
		// with an IOException.
		if (!started) {
			LogUtil.d(TAG, "AgentImpl is not started");
		} else if (TextUtils.isEmpty(host)) {
			LogUtil.d(TAG, "host is empty");
		} else {
			try {
				socket = NetUtils.createSocket(host, port, timeoutMs);
			} catch (IOException e) {
			}
		}

		return socket;
	}

	@Override
	public void setStatusFlags(int flags) {
		// Replaces the whole bitmask, discarding bits set during start.
		this.statusFlags = flags;
	}

	@Override
	public void restartWithContext(Context context) {
		// Forcing resetOnStop means a later stop or disable resets the system proxy; the current
		// address is then reapplied through the given context's application context.
		this.resetOnStop = true;
		applyProxyAddress(getAppContext(context));
	}

	@Override
	public synchronized void closeSocket(Socket socket) throws IOException {
		// When not started, the socket is closed without releasing its port in HttpHandler.
		if (!started) {
			LogUtil.d(TAG, "AgentImpl is not started");
			socket.close();
		} else {
			// The local port is read and released before the socket is closed.
			HttpHandler.releasePort(socket.getLocalPort());
			socket.close();
		}
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public synchronized void startProxy() throws ProxyInitException {
		CrashInfo crashInfo;

		try {
			// Errors from component setup are swallowed here; the checks below still run.
			this.initComponents();
		} catch (Throwable e) {
		}

		// Applies whatever address Proxy reports now, before any check can fail.
		NetUtils.applyProxy(appContext, Proxy.getAddress(), resetOnStop);

		// FEATURE: 检查Android API版本
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// Each failing platform check sets its bit and throws. API below 8 adds 128 with code
			// -5, a WAP network without WAP enabled adds 64 with -4, and an unsupported CPU adds
			// 32 with -3.
			this.statusFlags |= 1 << 7;
			throw new ProxyInitException("Android api support more than 8", -5);
		}

		// FEATURE: 检查3gwap
		if (DeviceUtils.isWapNetwork(appContext)) {
			// The WAP bit is set even when WAP is allowed and start continues.
			this.statusFlags |= 1 << 6;
			if (!settings.getStateHolder().isWapEnabled()) {
				LogUtil.i(TAG, "enableWap: false");
				throw new ProxyInitException("3gwap does not support", -4);
			}
		}

		// FEATURE: 检查cpu架构
		List<String> archs = DeviceUtils.getSupportedAbis(appContext);
		String cpuType = getDeviceInfo().getCpuArch();
		if (!archs.contains(cpuType)) {
			this.statusFlags |= 1 << 5;
			throw new ProxyInitException(
					cpuType + " cpu arch does not support", -3);
		}

		proxyController = new ProxyController();
		// A video-proxy setup failure of any kind sets bit 0.
		if (HttpHandler.supportsVideoProxy()) {
			try {
				this.proxyController.getHttpHandler().setVideoViaProxy(true);
			} catch (Exception e) {
				this.statusFlags |= 1;
			}catch(Throwable e){
				this.statusFlags |= 1;
			}

			// Checks bit 0: OR-ing 1 leaves the value unchanged only when that bit is already set.
			if ((this.statusFlags | 1) == this.statusFlags) {
				try (FileInputStream fis = this.appContext
							.openFileInput("status.tmp")) {
					// The file's whole content is read as UTF-8 text. Bit 1 (value 2) is set when
					// sdkVersion starts with it; otherwise the file is deleted. With bit 0 also
					// set, statusFlags then holds 3.
					byte by[] = new byte[fis.available()];
					fis.read(by);
					String crashVersion = EncodingUtils.getString(by, "utf-8");
					String sdkVersion = ProxyService.getPlaceholder();
					Log.e("MATO", "Kooh Crash Last Time, crashVersion("
							+ crashVersion + ");" + "sdkVersion(" + sdkVersion
							+ ")");
					if (sdkVersion.indexOf(crashVersion) == 0) {
						this.statusFlags |= 1 << 1;
					} else {
						// delete file ..
						Log.e("MATO", "delete Kooh Crash file..");
						this.appContext.deleteFile("status.tmp");
					}
				} catch (FileNotFoundException e) {
					// ignore...
				} catch (IOException e) {
					// ignore...
				}
			}
		}

		// A disabled SDK or a stored native crash (crashFlag) waits for auth, which starts the
		// service in onAgentStarted.
		if (!crashFlag) {
			LogUtil.i(TAG, "priority to start service");

			// startService throws on failure, so auth and crash reporting below are then skipped.
			startService();
		}

		LogUtil.i(TAG, "priority to auth");
		// Auth is checked on both paths; with crashFlag set, an auth job that runs and succeeds
		// makes onAgentStarted try the deferred start.
		authIfDue();

		// Same crash upload as reportCrash.
		crashInfo = CrashHandler.loadCrashInfo();
		if (crashInfo != null) {
			CrashLogReportJob crashJob = new CrashLogReportJob(crashInfo);
			if (isNetworkConnected()) {
				LogUtil.i(TAG, "report crash to server");
				jobQueue.submit(crashJob);
			} else {
				LogUtil.i(TAG,
						"network disconnected, crash report job add to failed jobs");
				enqueueJob(crashJob);
			}
		}
	}

	@Override
	public synchronized void stopProxy() {

		LogUtil.i(TAG, "stoping");

		// stopped is set first so callbacks already queued return early.
		stopped = true;

		if (networkReceiver != null) {
			networkReceiver.unregister();
			networkReceiver = null;
		}

		if (signalListener != null) {
			signalListener.stopListening();
			signalListener = null;
		}

		// The local proxy goes away, so the system proxy that points at it is reset.
		resetSystemProxy();

		// Each part is nulled after teardown, so a second stopProxy skips it.
		if (proxyController != null) {
			proxyController.stop();
			proxyController = null;
		}

		if (jobRunner != null) {
			jobRunner.shutdown();
			jobRunner = null;
		}

		proxyAddress = null;

		started = false;

		LogUtil.i(TAG, "stopped");
	}

	@Override
	public int getStatusFlags() {
		return statusFlags;
	}

	@Override
	public void authOrRefresh() {
		AuthState stateHolder = getAuthInfo();
		// When no auth is required, the access-log reporter is restarted with the current config
		// instead.
		if (stateHolder.isAuthRequired()) {
			startAuth();
		} else {
			refreshAccessLogReport();
		}
	}

	@Override
	public Address getLocalAddress() {
		// Null before a successful startService and after disableSdk or stopProxy.
		return proxyAddress;
	}

	@Override
	public void touchLock() {
		com.tm.sdk.lock.ProxyLock lock = this.lock;
	}

	@Override
	public boolean isViaProxy() {
		// Reads the policy for the recorded network type, which onNetworkChanged updates only when
		// the type changes.
		return !settings.getConfig()
				.getPolicyFor(networkInfo.getTypeCode()).isAlwaysBackSource();
	}

	@Override
	public NetworkType getNetwork() {
		return networkInfo;
	}

	public String getImsiHash() {
		com.tm.sdk.report.DeviceInfo deviceInfo = getDeviceInfo();
		String imsi = deviceInfo.getImsi();
		return OperatorUtil.encode(imsi);
	}

	@Override
	public MaaConfig getAppSettings() {
		return settings.getConfig();
	}

	@Override
	public LocalConfigStore getSettings() {
		return settings;
	}

	@Override
	public AppInfo getAppInfo() {
		// Built once and cached; initComponents may later change the cached display name.
		if (this.appInfo != null) {
			return this.appInfo;
		}

		AppInfo appInfo = new AppInfo();
		appInfo.setAppName(DeviceUtils.getAppName(appContext));
		appInfo.setDisplayName(appInfo.getAppName());
		appInfo.setVersionName(DeviceUtils.getVersionName(appContext));
		appInfo.setVersionCode(DeviceUtils.getVersionCode(appContext));
		appInfo.setPackageName(DeviceUtils.getPackageName(appContext));
		appInfo.setAppId(DeviceUtils.getAppId(appContext));
		appInfo.setDataDir(DeviceUtils.getStoragePath(appContext));

		this.appInfo = appInfo;

		return appInfo;
	}

	@Override
	public com.tm.sdk.report.DeviceInfo getDeviceInfo() {
		// Built once and cached; the constructor already builds it through copyAssetToFiles.
		if (this.deviceInfo != null) {
			return this.deviceInfo;
		}

		com.tm.sdk.report.DeviceInfo deviceInfo = new com.tm.sdk.report.DeviceInfo();
		deviceInfo.setSystemName("android");
		deviceInfo.setSystemVersion(Build.VERSION.RELEASE);
		deviceInfo.setModel(Build.MODEL);
		deviceInfo.setManufacturer(Build.MANUFACTURER);
		deviceInfo.setDeviceId(DeviceUtils.getDeviceId(appContext));
		deviceInfo.setImsi(DeviceUtils.getImsi(appContext));
		deviceInfo.setCpuCount(DeviceUtils.getCpuCount());
		deviceInfo.setTotalMemory(
				DeviceUtils.getTotalMemory());
		deviceInfo.setImei(DeviceUtils.getImei(appContext));
		deviceInfo.setCpuArch(DeviceUtils.getCpuArch());

		this.deviceInfo = deviceInfo;

		return deviceInfo;
	}

	@Override
	public com.tm.sdk.schedule.LocationInfo getJobRunner() {
		return jobRunner;
	}

	@Override
	public ReportListener getJobQueue() {
		return jobQueue;
	}

	@Override
	public DnsInfo getPhoneMonitor() {
		return phoneMonitor;
	}

	@Override
	public void startAuthNow() {
		startAuth();
	}

	@Override
	public String getPhoneNumber() {
		String str = "";
		// Before initComponents creates settings, the result is an empty string.
		if (settings != null) {
			str = settings.readString(AuthState.PHONE_NUMBER, "");
		}
		return str;
	}

	@Override
	public String buildOrderUrl() {
		String orderUrl = "";
		String localConfig = this.settings.getLocalConfig();

		// orderUrl stays empty when no local config is stored or it is not valid JSON. The query
		// string is appended either way, so an empty orderUrl gives a result starting with
		// ?clientInfo=.
		if (!TextUtils.isEmpty(localConfig)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(localConfig);
				orderUrl = jsonObject.optString("orderUrl", "");
			} catch (JSONException e) {
			}
			LogUtil.i(TAG, "get orderurl " + orderUrl);
		}

		String operatorId = ProxyService.getOperatorCode();

		String token = this.settings.getUserInfoToken();
		LogUtil.i(TAG, "get phonenum " + token);

		String timeStamp = com.tm.sdk.utils.DeviceUtils.getTimestamp();
		// Unlike buildAuthParams, the key hashes timestamp, salt and token in that order, and the
		// user-info token is also sent as phoneNumber.
		String authKey = HashUtils.hash((timeStamp + "ORDER_SALT_PLACEHOLDER" + token)
				.getBytes());
		JSONObject jsonObject = new JSONObject();
		String clientInfo = "";

		try {
			jsonObject.put("authKey", authKey);
			jsonObject.put("timeStamp", timeStamp);
			jsonObject.put("networkType", ProxyService.getTrafficStats()
					.getDisplayName());
			jsonObject.put("versionCode", getAppInfo().getVersionCode());
			jsonObject.put("clientVersion", getAppInfo().getVersionName());
			jsonObject.put("packageName", getAppInfo().getPackageName());
			jsonObject.put("systemVersion", getDeviceInfo().getSystemVersion());
			jsonObject.put("systemName", getDeviceInfo().getSystemName());
			jsonObject.put("model", getDeviceInfo().getModel());
			jsonObject.put("carrier", ProxyService.getOperatorId());
			jsonObject.put("imei", getDeviceInfo().getImei());
			jsonObject.put("imsi", getDeviceInfo().getImsi());
			jsonObject.put("uuid", "");
			jsonObject.put("phoneNumber", token);
			jsonObject.put("openid", "");

			final String raw = jsonObject.toString();

			String encryptedString = CipherUtil.encrypt(
					"CIPHER_KEY_PLACEHOLDER", raw);

			// An error while building or encrypting leaves clientInfo empty.
			clientInfo = CipherUtil.encode(encryptedString);

		} catch (Exception e) {
		}

		return orderUrl + "?clientInfo=" + clientInfo + "&ispCode="
				+ operatorId + "&systemName=android";
	}

	@Override
	public String getAppCode() {
		return appCode;
	}

	@Override
	public boolean isAuthMode() {
		if (this.settings != null) {
			// True only when the stored auth mode is the string "2"; false before settings exist.
			return settings.getAuthMode().equals("2");
		}

		return false;
	}

	@Override
	public ProxyController getProxyController() {
		// Null before startProxy builds it and after stopProxy.
		return proxyController;
	}

}
