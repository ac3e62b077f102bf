/*
 * Stand-in for the proxy SDK's native proxy engine (mtunnel), which can't be had here. It is a
 * thread that listens on a loopback port and relays each connection it takes to the host that the
 * request names: a CONNECT host:port tunnel, a plain proxy request (GET http://host/path) or a
 * mapped one (GET /host:port/path, as Proxy.getProxifiedUrl writes it). A plain or mapped request
 * is answered with Connection: close, so that the client sends its next request on a new
 * connection, routed and logged anew. It appends a line for each request to access.log in the
 * settings' access log folder. It does not accelerate: every connection goes straight to its
 * host, and the other settings are only held.
 */
package com.mato.android.matoid.service.mtunnel;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class HttpHandler extends Thread {

	private static volatile int localPort;
	private static volatile int mode, flags, signalStrength;
	/** The open client connections, by the client's port. */
	private static final Map<Integer, Socket> clients = new ConcurrentHashMap<Integer, Socket>();

	private volatile Properties settings = new Properties();
	private volatile String[] customHeaders = new String[0];
	private volatile boolean direct, videoViaProxy;
	private volatile int logLevel;
	private volatile ServerSocket server;

	public HttpHandler() {
		super("mtunnel");
		setDaemon(true);
	}

	public static boolean isAvailable() {
		return true;
	}

	public static boolean supportsVideoProxy() {
		return true;
	}

	public static int getLocalPort() {
		return localPort;
	}

	public static void setMode(int value) {
		mode = value;
	}

	public static void setFlags(int value) {
		flags = value;
	}

	public static int getStatus() {
		return localPort > 0 ? 1 : 0;
	}

	public static void setSignalStrength(int value) {
		signalStrength = value;
	}

	/** Closes the relay of the client connection made from this local port. */
	public static void releasePort(int port) throws IOException {
		Socket client = clients.remove(port);
		if (client != null) {
			client.close();
		}
	}

	public void applySettings(byte[] bytes, int networkType, boolean resetConn) {
		Properties p = new Properties();
		try {
			p.load(new ByteArrayInputStream(bytes));
		} catch (IOException e) {
			return;
		}
		settings = p;
	}

	public void setCustomHeaders(String[] headers, int count) {
		customHeaders = headers;
	}

	/** The stand-in keeps no connection state to reset: each relay ends with its connection. */
	public void reset(boolean resetConn) {
	}

	public void setDirect(boolean value) {
		direct = value;
	}

	public void setVideoViaProxy(boolean value) {
		videoViaProxy = value;
	}

	public void setLogLevel(int level) {
		logLevel = level;
	}

	/** The url as sent through the node host:port, or the settings' destination node when host is empty. */
	public String getProxyUrl(String url, String host, int port) {
		if (host.isEmpty()) {
			host = settings.getProperty("destHost");
			port = Integer.parseInt(settings.getProperty("destPort", "0"));
		}
		return "http://" + host + ":" + port + "/" + url.substring(url.indexOf("://") + 3);
	}

	public String mapUrl(String url) {
		return getProxyUrl(url, "", 0);
	}

	public void terminate() {
		try {
			if (server != null) {
				server.close();
			}
			for (Integer port : clients.keySet()) {
				releasePort(port);
			}
		} catch (IOException e) {
			// closing is all that is asked
		}
	}

	@Override
	public void run() {
		try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			server = socket;
			localPort = socket.getLocalPort();
			while (true) {
				final Socket client = socket.accept();
				new Thread(new Runnable() {
					public void run() {
						relay(client);
					}
				}).start();
			}
		} catch (IOException e) {
			// closed by terminate()
		} finally {
			localPort = 0;
		}
	}

	private void relay(Socket client) {
		clients.put(client.getPort(), client);
		try (Socket c = client) {
			String head = readHead(c.getInputStream());
			String[] parts = head.split(" ", 3);
			boolean connect = parts[0].equals("CONNECT");
			String hostPort = parts[1];
			if (!connect) {
				String rest = hostPort.startsWith("http://") ? hostPort.substring(7) : hostPort.substring(1);
				int slash = rest.indexOf('/');
				hostPort = slash < 0 ? rest : rest.substring(0, slash);
				head = close(parts[0] + " " + (slash < 0 ? "/" : rest.substring(slash)) + " " + parts[2]);
			}
			writeAccessLog(parts[0] + " " + parts[1]);
			int colon = hostPort.lastIndexOf(':');
			String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
			int port = colon < 0 ? (connect ? 443 : 80) : Integer.parseInt(hostPort.substring(colon + 1));
			try (Socket upstream = new Socket(host, port)) {
				if (connect) {
					c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				} else {
					upstream.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
				}
				pipe(c, upstream);
				if (!connect) {
					c.getOutputStream().write(close(readHead(upstream.getInputStream())).getBytes(StandardCharsets.ISO_8859_1));
				}
				upstream.getInputStream().transferTo(c.getOutputStream());
			}
		} catch (IOException | RuntimeException e) {
			// the connection ends
		} finally {
			clients.remove(client.getPort());
		}
	}

	private static void pipe(final Socket from, final Socket to) {
		new Thread(new Runnable() {
			public void run() {
				try {
					from.getInputStream().transferTo(to.getOutputStream());
					to.shutdownOutput();
				} catch (IOException e) {
					// either side closed
				}
			}
		}).start();
	}

	/** The head with Connection: close in place of its own connection headers. */
	private static String close(String head) {
		return head.replaceAll("(?im)^(proxy-)?connection:.*\r\n", "").replaceFirst("\r\n", "\r\nConnection: close\r\n");
	}

	/** Reads up to and with the blank line that ends a request or response head. */
	private static String readHead(InputStream in) throws IOException {
		StringBuilder head = new StringBuilder();
		while (head.length() < 4 || !head.substring(head.length() - 4).equals("\r\n\r\n")) {
			int b = in.read();
			if (b < 0) {
				throw new IOException("closed before the request head ended");
			}
			head.append((char) b);
		}
		return head.toString();
	}

	private synchronized void writeAccessLog(String request) throws IOException {
		String dir = settings.getProperty("accessLog");
		if (dir != null) {
			try (OutputStream out = new FileOutputStream(dir + "/access.log", true)) {
				out.write((System.currentTimeMillis() + " " + request + "\n").getBytes(StandardCharsets.UTF_8));
			}
		}
	}
}
