/*
 * Checks the proxy façade from start to stop: relaying HTTP and tunnelled TCP through the local
 * port, deferring the service after a stored native crash, per-request origins on a kept-alive
 * connection, and config reaching the engine. It also covers what the façade reports before and
 * after start, and the refusal on an unsupported CPU ABI. Tests run on the base class's setup of a
 * stub server and a WIFI device, with Proxy.stop after each test.
 */
package com.tm.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tm.sdk.proxy.Proxy;
import com.mato.android.matoid.service.mtunnel.image.WsgSupport;
import com.tm.sdk.proxy.ProxyService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Start, the way through the proxy, the config, the façade's answers and the stop. */
@RunWith(RobolectricTestRunner.class)
public class ProxyStartTest extends ProxyTestBase {

	@Test
	public void startRelaysAnHttpRequestThroughTheProxyPortAndStops() throws Exception {
		server.answer("tm/echo", 200, "hello");

		// A return of 0 means started; the port read back must match the service's bound address.
		assertEquals(0, Proxy.start(app, "password"));
		int port = Proxy.getProxyPort();
		assertTrue(ProxyService.isRunning());
		assertEquals(port, ProxyService.currentAddress().getPort());
		// Proxified URLs carry the original host and port as the first path segment after the
		// proxy's own address.
		assertEquals("http://127.0.0.1:" + port + "/localhost:18766/tm/echo",
				Proxy.getProxifiedUrl("http://localhost:18766/tm/echo"));
		assertEquals("hello", getThroughProxy("http://localhost:18766/tm/echo"));
		// While running, the http.proxyPort system property holds the proxy port; stop must clear
		// it.
		assertEquals(String.valueOf(port), System.getProperty("http.proxyPort"));

		Proxy.stop();
		// Idles the main looper before checking, so any work stop leaves on it has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(System.getProperty("http.proxyPort"));
		assertFalse(ProxyService.isRunning());
		assertNull(ProxyService.currentAddress());
		// Connecting to the old port must fail with ConnectException; reaching the throw means the
		// port still accepts connections.
		try {
			new Socket("127.0.0.1", port).close();
			throw new AssertionError("the proxy port is still open");
		} catch (ConnectException expected) {
		}
	}

	@Test
	public void aStoredNativeCrashDefersTheServiceUntilAuthSucceeds() throws Exception {
		// Sets the native crash mark in the SDK's preferences and refuses auth, so the service
		// must stay down both right after start and after the auth reply.
		SharedPreferences prefs = app.getSharedPreferences("tm_sdk", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("ndk_crash_mark", true).commit();
		server.answer("tm/frontoffice/auth", 200, "{\"success\":false,\"errorMsg\":\"refused\"}");
		assertEquals(0, Proxy.start(app, "password"));
		assertFalse(ProxyService.isRunning());
		waitFor(() -> server.last("tm/frontoffice/auth") != null);
		assertFalse(ProxyService.isRunning());

		// Restarting with a successful auth lets the service run, and this must clear the stored
		// mark.
		Proxy.stop();
		authConfig("{\"expiredTime\":4102444800000}");
		Proxy.start(app, "password");
		waitFor(ProxyService::isRunning);
		assertFalse(prefs.getBoolean("ndk_crash_mark", true));
	}

	@Test
	public void eachRequestOfAKeptAliveConnectionReachesItsOwnOrigin() throws Exception {
		// A second stub on port 18767 must receive only the request meant for it, showing the
		// second request was not sent to the first origin.
		StubServer other = StubServer.start(18767);
		try {
			server.answer("tm/first", 200, "first");
			other.answer("tm/second", 200, "second");
			Proxy.start(app, "password");

			assertEquals("first", getThroughProxy("http://localhost:18766/tm/first"));
			assertEquals("second", getThroughProxy("http://localhost:18767/tm/second"));
			assertEquals(1, other.received.size());
		} finally {
			other.stop();
		}
	}

	@Test
	public void webpSupportIsProbedFromTheSdkSamples() throws Exception {
		Proxy.start(app, "password");

		// openChannel(false) is expected to report the WebP support probed from the SDK's samples
		// as HAS_ALPHA.
		assertEquals(WsgSupport.HAS_ALPHA, ProxyService.openChannel(false));
	}

	@Test
	public void connectTunnelsASocketThroughTheProxy() throws Exception {
		server.answer("tm/echo", 200, "tunnelled");
		Proxy.start(app, "password");

		// The returned socket is already tunnelled to the target, so a raw HTTP/1.0 request can be
		// written and the whole reply read to end of stream.
		Socket socket = Proxy.connect("localhost", 18766, 5000);
		OutputStream out = socket.getOutputStream();
		out.write("GET /tm/echo HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		InputStream in = socket.getInputStream();
		String answer = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		assertTrue(answer, answer.startsWith("HTTP/1.1 200") && answer.endsWith("tunnelled"));
		Proxy.close(socket);
		assertTrue(socket.isClosed());

		// The header builders are checked on fixed inputs: TCP gives the CONNECT line, and UDP
		// gives the expected bytes for that address and port.
		assertEquals("CONNECT localhost:18766", Proxy.buildTCPHeader("localhost", 18766));
		assertArrayEquals(new byte[] {0, 1, 10, 0, 0, 1, 0x1f, (byte) 0x90},
				Proxy.buildUDPHeader("10.0.0.1", (char) 8080));
	}

	@Test
	public void connectToAHostThatTheProxyCannotReachGivesNull() throws Exception {
		// With the stub server stopped the target refuses connections, and connect must give null
		// rather than throw.
		server.stop();
		Proxy.start(app, "password");

		assertNull(Proxy.connect("localhost", 18766, 5000));
	}

	@Test
	public void storedConfigReachesTheFacadeAndTheEngine() throws Exception {
		// The stored wifi policy names a cache peer with alwaysBackSource false. WIFI starts
		// direct and switches once the config is applied, after which fetchUrl rewrites URLs
		// through the peer.
		authConfig("{\"expiredTime\":4102444800000,\"optimizationPolicy\":{\"wifi\":"
				+ "{\"cachePeerHost\":\"10.1.2.3\",\"cachePeerPort\":9999,\"alwaysBackSource\":false}}}");
		Proxy.start(app, "password");
		assertFalse("wifi goes direct by default", ProxyService.isEnabled());

		waitFor(() -> ProxyService.getStatsInfo().fetchUrl("http://example.com/a")
				.equals("http://10.1.2.3:9999/example.com/a"));
		assertTrue(ProxyService.isEnabled());
		assertEquals("10.1.2.3", ProxyService.getConfigData().getCurrentPolicy().getCachePeerHost());
	}

	@Test
	public void facadeAnswersFromTheStartedAgent() throws Exception {
		// A subscriber id is set so the operator answers have one to come from.
		shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460011234567890");
		Proxy.start(app, "password");

		assertEquals(app.getPackageName(), ProxyService.getAppInfo().getPackageName());
		assertEquals("android", ProxyService.getDeviceInfo().getSystemName());
		assertEquals(1, ProxyService.getTrafficStats().getTypeCode());
		assertEquals("CUCC", ProxyService.getOperatorId());
		assertEquals("01", ProxyService.getOperatorCode());
		assertEquals("3.4.9", ProxyService.getVersion());
		assertNotNull(ProxyService.getNetworkState());
		assertNotNull(ProxyService.getProxyCache());
		assertNotNull(ProxyService.getLocationInfo());
		assertNotNull(ProxyService.getReportListener());
		// setState and getState round-trip the given flag value.
		ProxyService.setState(0x100);
		assertEquals(0x100, ProxyService.getState());
	}

	@Test
	public void beforeStartTheFacadeAnswersAsAProxyThatIsNotStarted() {
		// Clearing the delegate makes the façade answer with its not-started defaults, including
		// port 8123 and an empty host.
		ProxyService.setDelegate(null);

		assertFalse(ProxyService.isRunning());
		assertNull(ProxyService.currentAddress());
		assertNull(Proxy.connect("localhost", 18766, 1000));
		assertEquals(8123, Proxy.getProxyPort());
		assertEquals("", ProxyService.getHost());
	}

	@Test
	public void startOnAnUnsupportedCpuArchIsRefusedWithItsCode() {
		String abi = Build.CPU_ABI;
		// CPU_ABI is swapped through reflection and restored in finally, so later tests see the
		// real value even if the assertion fails.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "mips");
		try {
			assertEquals(-3, Proxy.start(app, "password"));
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
		}
		assertFalse(ProxyService.isRunning());
		// The refusal sets bit 5 of the state, and a following start on the restored ABI succeeds.
		assertEquals(1 << 5, ProxyService.getState() & (1 << 5));
		assertEquals(0, Proxy.start(app, "password"));
	}
}
