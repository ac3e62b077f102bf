/*
 * Stand-in for the SDKs' servers, which can't be had here: KengSDK's server ("后台": online
 * parameters, ad plans, pay callback, announcement ...) under /keng/, and the proxy SDK's server
 * (auth, reports, speed test ...) under /tm/. It is a small HTTP server on 127.0.0.1. A GET or
 * a POST to /<path> is answered with the file <path> or <path>.json under stubs/server, or with
 * what a test set by answer(); with neither it answers 404. Every request is kept, body and all,
 * so that a test sees what the SDKs sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {

	/** One request as the server took it. */
	public static final class Request {
		public final String method;
		public final String path;
		public final String query;
		public final String body;

		Request(String method, String path, String query, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}
	}

	public final List<Request> received = new CopyOnWriteArrayList<>();
	private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
	private final File root;
	private final HttpServer server;

	/** Starts the server on 127.0.0.1:port, answering from the files under stubs/server. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(new File("stubs/server"), port);
	}

	public StubServer(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** From now on answers path (without the leading '/') with this status and body. */
	public void answer(String path, int status, String body) {
		answers.put(path, new Object[] {status, body});
	}

	/** The last request whose path starts with prefix (without the leading '/'), or null. */
	public Request last(String prefix) {
		for (int i = received.size() - 1; i >= 0; i--) {
			if (received.get(i).path.startsWith(prefix)) {
				return received.get(i);
			}
		}
		return null;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		received.add(new Request(exchange.getRequestMethod(), path,
				exchange.getRequestURI().getRawQuery(), read(exchange.getRequestBody())));
		int status = 404;
		byte[] body = new byte[0];
		Object[] set = answers.get(path);
		File file = new File(root, path);
		if (!file.isFile()) {
			file = new File(root, path + ".json");
		}
		if (set != null) {
			status = (Integer) set[0];
			body = ((String) set[1]).getBytes(StandardCharsets.UTF_8);
		} else if (file.isFile()) {
			status = 200;
			body = Files.readAllBytes(file.toPath());
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}
}
