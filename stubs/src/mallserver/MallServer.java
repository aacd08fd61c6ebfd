// Stand-in for the mall's own server (store, member and order services): a small HTTP server on
// 127.0.0.1 that answers /v4/<endpoint> from stubs/data/mall-seed.json and in-memory state, and
// serves the placeholder images, pages and APK the data links to.
package mallserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class MallServer {
	private HttpServer server;
	private ExecutorService pool;
	private int port;
	private Mall mall;
	private final Gson gson = new Gson();

	/** Starts on 127.0.0.1:port (0 = ephemeral) and returns the port taken. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.port = server.getAddress().getPort();
		mall = new Mall(new File(System.getProperty("mall.stubs", "stubs"), "data"), getBaseUrl());
		server.createContext("/", this::handle);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "mall-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
		return this.port;
	}

	public void stop() {
		if (server != null) server.stop(0);
		if (pool != null) pool.shutdown();
		server = null;
	}

	public int getPort() { return port; }

	/** The value for the app's setting -Dmall.server. */
	public String getBaseUrl() { return "http://127.0.0.1:" + port; }

	/** The last SMS code sent to this mobile, or null. */
	public String getLastSmsCode(String mobile) { return mall.lastCode(mobile); }

	/** Sets what getVersion answers: type 0 none, 1 optional, 2 forced. */
	public void setVersion(int type, String code, String desc) { mall.setVersion(type, code, desc); }

	/** The state behind the endpoints, for tests that need to look or change more. */
	public Mall getMall() { return mall; }

	public static void main(String[] args) throws IOException {
		MallServer s = new MallServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		System.out.println("mall server at " + s.getBaseUrl() + " (run the app with -Dmall.server=" + s.getBaseUrl() + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type;
		byte[] body;
		try {
			if (path.startsWith("/v4/")) {
				Object reply = mall.call(path.substring(4), params(ex));
				type = "application/json; charset=utf-8";
				body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				type = "image/png";
				body = png(path.substring(5, path.length() - 4));
			} else if (path.startsWith("/page/")) {
				type = "text/html; charset=utf-8";
				body = mall.page(path.substring(6).replace(".html", ""), ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			} else if (path.endsWith(".apk")) {
				type = "application/vnd.android.package-archive";
				body = new byte[22];
				body[0] = 'P'; body[1] = 'K'; body[2] = 5; body[3] = 6; // an empty zip
			} else {
				status = 404;
				type = "text/plain";
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			type = "text/plain";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** The JSON parameters: data= in the query (GET) or the urlencoded form field data (POST). */
	private JsonObject params(HttpExchange ex) throws IOException {
		String data = field(ex.getRequestURI().getRawQuery());
		if ("POST".equals(ex.getRequestMethod())) {
			String body = field(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (body != null) data = body;
		}
		return data == null || data.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(data).getAsJsonObject();
	}

	private static String field(String form) {
		if (form == null) return null;
		for (String kv : form.split("&")) {
			if (kv.startsWith("data=")) return URLDecoder.decode(kv.substring(5), StandardCharsets.UTF_8);
		}
		return null;
	}

	/** A solid PNG whose colour comes from the name; banners are 3:1, the rest square. */
	private static byte[] png(String name) throws IOException {
		boolean wide = name.startsWith("banner") || name.startsWith("ad");
		BufferedImage im = new BufferedImage(wide ? 600 : 240, wide ? 200 : 240, BufferedImage.TYPE_INT_RGB);
		float hue = (name.hashCode() & 0xffff) / 65535f;
		int rgb = java.awt.Color.HSBtoRGB(hue, 0.45f, 0.9f);
		for (int y = 0; y < im.getHeight(); y++) for (int x = 0; x < im.getWidth(); x++) im.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}
}
