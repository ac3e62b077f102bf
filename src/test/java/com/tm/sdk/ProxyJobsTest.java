/*
 * Starts the proxy SDK against the stub server and checks the background jobs it runs: auth, phone
 * number fetching with a retry limit, access log reporting and resending, crash saving, node speed
 * tests and storing of probe config. Tests set up server answers where needed before Proxy.start.
 * They then poll with waitFor, because the jobs run off the test thread, and read results from
 * ProxyService accessors or from the requests the server recorded.
 */
package com.tm.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.tm.sdk.proxy.Proxy;
import com.tm.sdk.proxy.ProxyService;
import com.tm.sdk.utils.CipherUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The jobs that the started SDK runs against its server. */
@RunWith(RobolectricTestRunner.class)
public class ProxyJobsTest extends ProxyTestBase {

	/**
	 * Path the access log reports are posted to, shared by the two access log tests.
	 */
	private static final String ACCESS_LOG = "tm/frontoffice/reportAccessLog";

	/** The client info that a request body or order URL carries, decrypted. */
	private static JSONObject clientInfo(String encoded) throws Exception {
		// Request bodies and order URLs hold clientInfo URL-encoded and encrypted, so it is
		// URL-decoded first and then decrypted into JSON.
		return new JSONObject(CipherUtil.decrypt("CIPHER_KEY_PLACEHOLDER", URLDecoder.decode(encoded, "UTF-8")));
	}

	/**
	 * Filters the recorded requests by exact path, keeping arrival order, so counts and
	 * first-versus-second comparisons can be made.
	 */
	private List<StubServer.Request> received(String path) {
		List<StubServer.Request> requests = new ArrayList<>();
		for (StubServer.Request request : server.received) {
			if (request.path.equals(path)) {
				requests.add(request);
			}
		}
		return requests;
	}

	@Test
	public void authPostsTheClientInfoAndStoresTheAnswer() throws Exception {
		Proxy.start(app, "password");

		// Polls until the token is stored, since auth completes asynchronously after start.
		waitFor(() -> ProxyService.getProxyCache().getToken().equals("token-1"));
		String body = server.last("tm/frontoffice/auth").body;
		assertTrue(clientInfo(new JSONObject(body).getString("clientInfo")).has("authKey"));
		assertEquals(1, ProxyService.getConfigData().getReportPolicy().getNum());
		assertFalse(ProxyService.getProxyCache().getStateHolder().isAuthRequired());
		assertFalse(ProxyService.isQuotaExceeded());
	}

	@Test
	public void refusedAuthSendsTrafficDirect() throws Exception {
		// A mobile LTE network replaces the base class's WIFI, so the refused auth is checked on a
		// mobile connection.
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		server.answer("tm/frontoffice/auth", 200, "{\"success\":false,\"errorMsg\":\"refused\"}");
		Proxy.start(app, "password");

		// Waits for both the auth request and the switch to back-source, because the policy
		// changes only after the answer is handled.
		waitFor(() -> server.last("tm/frontoffice/auth") != null
				&& ProxyService.getConfigData().getCurrentPolicy().isAlwaysBackSource());
		assertFalse(ProxyService.isEnabled());
		// The refusal leaves an empty token and the proxy disabled, while the service itself keeps
		// running.
		assertEquals("", ProxyService.getProxyCache().getToken());
		assertTrue(ProxyService.isRunning());
	}

	@Test
	public void phoneNumberIsFetchedAndGoesIntoTheOrderUrl() throws Exception {
		// One-element array so the lambda can write the state it receives.
		final int[] changed = new int[1];
		Proxy.setTMEventListener(state -> changed[0] = state);
		Proxy.start(app, "password");

		// the number is stored before the listener is told, on the job thread
		waitFor(() -> ProxyService.getHost().equals("13800138000") && changed[0] != 0);
		String orderUrl = Proxy.getOrderUrl();
		String prefix = "http://127.0.0.1:18766/tm/order?clientInfo=";
		assertTrue(orderUrl, orderUrl.startsWith(prefix));
		// The client info sits between the prefix and the first '&', so it is cut out there and
		// decrypted to check the fetched number.
		String info = orderUrl.substring(prefix.length(), orderUrl.indexOf('&'));
		assertEquals("13800138000", clientInfo(info).getString("phoneNumber"));
		assertEquals(1, changed[0]);
		// Cleared so the listener does not carry over into later tests through static state.
		Proxy.setTMEventListener(null);
	}

	@Test
	public void phoneNumberIsTriedThreeTimesOnly() throws Exception {
		server.answer("tm/frontoffice/getPhoneNumber", 500, "");
		Proxy.start(app, "password");

		// Every getPhoneNumber call gets 500. Once three requests arrive, the one-second sleep
		// gives a fourth attempt time to appear before the count is checked again.
		waitFor(() -> received("tm/frontoffice/getPhoneNumber").size() == 3);
		Thread.sleep(1000);
		assertEquals(3, received("tm/frontoffice/getPhoneNumber").size());
		// No number was stored, so the host stays empty.
		assertEquals("", ProxyService.getHost());
	}

	@Test
	public void accessLogOfAProxiedRequestIsReported() throws Exception {
		server.answer("tm/echo", 200, "hello");
		Proxy.start(app, "password");
		getThroughProxy("http://localhost:18766/tm/echo");

		waitFor(() -> server.last(ACCESS_LOG) != null);
		String log = new JSONObject(server.last(ACCESS_LOG).body).getString("accessLog");
		// The log line ends with the method and the proxified path, which keeps the origin host
		// and port as its first path segment.
		assertTrue(log, log.endsWith(" GET /localhost:18766/tm/echo\n"));
	}

	@Test
	public void failedAccessLogReportIsSentAgain() throws Exception {
		server.answer("tm/echo", 200, "hello");
		// The first report gets 500; once it is seen, the answer switches to success and the test
		// waits for a second report with an identical body, meaning the same log was resent.
		server.answer(ACCESS_LOG, 500, "");
		Proxy.start(app, "password");
		getThroughProxy("http://localhost:18766/tm/echo");

		waitFor(() -> server.last(ACCESS_LOG) != null);
		server.answer(ACCESS_LOG, 200, "{\"success\":true}");
		waitFor(() -> received(ACCESS_LOG).size() == 2);
		assertEquals(received(ACCESS_LOG).get(0).body, received(ACCESS_LOG).get(1).body);
	}

	@Test
	public void crashIsSavedAndReportedOnTheNextStart() throws Exception {
		Proxy.start(app, "password");
		// Invokes the installed default handler directly; nothing may be reported during the same
		// run.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom"));
		assertEquals(null, server.last("tm/frontoffice/reportCrash"));

		// Stopping and restarting lets the next start find the saved crash and post it.
		Proxy.stop();
		Proxy.start(app, "password");
		waitFor(() -> server.last("tm/frontoffice/reportCrash") != null);
		assertTrue(server.last("tm/frontoffice/reportCrash").body.contains("IllegalStateException: boom"));
	}

	@Test
	public void speedTestTimesTheNodesReportsThemAndTakesTheBestNode() throws Exception {
		// Auth config with two nodes, probe type 0 and a cache peer port, so the speed test runs
		// against both loopback addresses.
		authConfig("{\"expiredTime\":4102444800000,\"nodeList\":[\"127.0.0.1\",\"127.0.0.2\"],\"probeType\":0,"
				+ "\"optimizationPolicy\":{\"wifi\":{\"cachePeerPort\":18766}}}");
		// The server picks the second node, so the test waits until that node becomes the cache
		// peer host.
		server.answer("tm/frontoffice/reportNodeList", 200,
				CipherUtil.encrypt("", "{\"success\":true,\"node\":\"127.0.0.2\"}"));
		Proxy.start(app, "password");

		waitFor(() -> "127.0.0.2".equals(ProxyService.getConfigData().getCurrentPolicy().getCachePeerHost()));
		String nodes = CipherUtil.decrypt("",
				new JSONObject(server.last("tm/frontoffice/reportNodeList").body).getString("nodeInfoList"));
		// Takes the first object of the node list by cutting from after the opening bracket to the
		// first closing brace.
		JSONObject first = new JSONObject(nodes.substring(1, nodes.indexOf('}') + 1));
		assertEquals("127.0.0.1", first.getString("host"));
		assertTrue(first.getLong("time") >= 0);
		assertTrue(first.getBoolean("preferred"));
	}

	@Test
	public void globalProbeConfigWithoutUrlsIsStoredWhole() throws Exception {
		// Probe type 1 without probe URLs; the whole config is expected to be stored, so the auth
		// interval of 5 comes through and the URL list stays null.
		authConfig("{\"expiredTime\":4102444800000,\"nodeList\":[\"127.0.0.1\",\"127.0.0.2\"],\"probeType\":1,"
				+ "\"authInterval\":5}");
		Proxy.start(app, "password");

		waitFor(() -> ProxyService.getProxyCache().getToken().equals("token-1"));
		assertEquals(5, ProxyService.getConfigData().getAuthInterval());
		assertEquals(null, ProxyService.getConfigData().getProbeConfig().probeUrlList);
	}
}
