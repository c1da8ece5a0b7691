/*
 * Stand-in for the app's backend (the real server cannot be had): a small HTTP server on this machine
 * that answers the routes the app calls, computing every reply from its in-memory state (Store) and the request.
 * Runs on its own (main) and is started in-process by the tests.
 */
package com.draravia.yhup.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
	public final Store store;
	private final HttpServer http;
	public final MallRoutes mall;
	public final ShopRoutes shop;
	private final Pages pages;

	public StandInServer(int port) throws IOException {
		store = new Store();
		mall = new MallRoutes(store);
		shop = new ShopRoutes(store);
		pages = new Pages(store);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	/** Starts a server where the app's setting (system property yhup.server) points. */
	public static StandInServer start() throws IOException {
		URI uri = URI.create(System.getProperty("yhup.server", "http://127.0.0.1:8080/"));
		StandInServer server = new StandInServer(uri.getPort());
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in backend listening at " + System.getProperty("yhup.server", "http://127.0.0.1:8080/"));
	}

	private void handle(HttpExchange exchange) throws IOException {
		Req req = new Req(exchange);
		Reply reply;
		try {
			synchronized (store) {
				String path = req.path;
				if (path.startsWith("/yhup/h5/")) {
					reply = pages.handle(req);
				} else if (path.startsWith("/yhup/pic/") || path.startsWith("/ushop/pic/") || path.startsWith("/ushop/head/")) {
					reply = Reply.png(Store.placeholderPng());
				} else if (path.startsWith("/yhup/")) {
					reply = mall.handle(req);
				} else if (path.startsWith("/ushop/")) {
					reply = shop.handle(req);
				} else {
					reply = null;
				}
			}
		} catch (Refusal r) {
			reply = Reply.json(r.code, new JSONObject());
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(500, "text/plain", String.valueOf(e));
		}
		if (reply == null) {
			reply = Reply.text(404, "text/plain", "no route " + req.method + " " + req.path);
		}
		System.out.println("[stand-in] " + req.method + " " + exchange.getRequestURI() + " -> " + reply.status);
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		// no kept-alive connections: a client must not reuse one of a server stopped since (each test starts its own)
		exchange.getResponseHeaders().set("Connection", "close");
		exchange.sendResponseHeaders(reply.status, reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	/** The request is not taken: the answer is this retCode with an empty data object. */
	public static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		public Refusal(String code) {
			super(code);
			this.code = code;
		}
	}

	/** One request: method, path, decoded query, body and headers. */
	public static class Req {
		public final String method;
		public final String path;
		public final String[] parts;
		public final Map<String, String> query = new HashMap<>();
		public final String body;
		private final HttpExchange exchange;

		Req(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getRawPath();
			parts = path.substring(1).split("/");
			String raw = exchange.getRequestURI().getRawQuery();
			if (raw != null) {
				for (String pair : raw.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						query.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
					}
				}
			}
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; ) {
				buf.write(b, 0, n);
			}
			body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
		}

		/** Form-style decoding; a value that is not valid percent-encoding (raw JSON) is kept as it is. */
		static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		public String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		public int intQuery(String name, int def) {
			String v = query.get(name);
			return v == null || v.isEmpty() ? def : Integer.parseInt(v);
		}

		/** Page page= (from 1) of perPage= items; empty past the end. */
		public <T> List<T> page(List<T> all) {
			int perPage = intQuery("perPage", 20);
			int from = Math.min(all.size(), (intQuery("page", 1) - 1) * perPage);
			return all.subList(from, Math.min(all.size(), from + perPage));
		}

		/** The JSON of the data= query parameter (empty object when absent or empty). */
		public JSONObject data() throws Exception {
			String d = query.get("data");
			return d == null || d.trim().isEmpty() ? new JSONObject() : new JSONObject(d);
		}

		/** The JSON body, raw or URL-encoded (empty object when absent). */
		public JSONObject json() throws Exception {
			String b = body.trim();
			if (b.isEmpty()) {
				return new JSONObject();
			}
			return new JSONObject(b.startsWith("{") ? b : decode(b));
		}
	}

	/** One answer. */
	public static class Reply {
		public final int status;
		public final String type;
		public final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply text(int status, String type, String text) {
			return new Reply(status, type + ";charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply png(byte[] png) {
			return new Reply(200, "image/png", png);
		}

		public static Reply html(String html) {
			return text(200, "text/html", html);
		}

		/** {"retCode": code, "data": data} with HTTP 200. */
		public static Reply json(String retCode, Object data) {
			JSONObject o = new JSONObject();
			try {
				o.put("retCode", retCode);
				o.put("data", data == null ? "" : data);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return text(200, "application/json", o.toString());
		}

		public static Reply ok(Object data) {
			return json("0", data);
		}
	}
}
