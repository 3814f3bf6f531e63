/*
 * Stand-in for the app's wallpaper server, which cannot be had here. It follows the protocol of
 * the app's four server hosts (one server) and computes every answer from a data folder: one
 * sub-folder per category, named by its code, holding name.txt (the display name), icon.png and
 * the wallpapers <id>.png. A "_s" thumbnail is the wallpaper scaled to half its size.
 *
 * Run alone:  java stubs/java/stubs/WallpaperServer.java [port, default 8080] [data folder]
 * with -Dwallpaper.adId=... for the ad id that getAds answers (15 characters by default).
 * The app's URLs stay as written: point its JVM at this server with http.proxyHost=127.0.0.1
 * and http.proxyPort=<port>.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import javax.imageio.ImageIO;

public class WallpaperServer {
	public static final String DEFAULT_AD_ID = "a15ad0000000001";
	private static final String CATEGORY_ICONS = "/walltone/upload/category/";
	private static final String WALLPAPERS = "/walltone/upload/wallpaper/";

	private final File data;
	private final String adId;

	private WallpaperServer(File data, String adId) {
		this.data = data;
		this.adId = adId;
	}

	/** Starts the server on 127.0.0.1 (port 0 takes a free one). */
	public static HttpServer start(int port, File data, String adId) throws IOException {
		WallpaperServer wallpapers = new WallpaperServer(data, adId);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", wallpapers::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "stubs/wallpaper-data");
		start(port, data, System.getProperty("wallpaper.adId", DEFAULT_AD_ID));
		System.out.println("Wallpaper server stand-in on 127.0.0.1:" + port + ", data " + data);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		try {
			if (path.equals("/walltone/getAds")) {
				send(exchange, 200, "application/json", utf8(json("{\"net\":\"%s\"}", adId)));
			} else if (path.equals("/walltone/getCategoryInfo")) {
				send(exchange, 200, "application/json", utf8(categories()));
			} else if (path.equals("/walltone/GetCategoryImages")) {
				String code = query != null && query.startsWith("categoryCode=") ? query.substring(13) : "";
				send(exchange, 200, "application/json", utf8(wallpapers(code)));
			} else if (path.startsWith(CATEGORY_ICONS) && path.endsWith("/icon.png")) {
				sendFile(exchange, new File(category(segment(path, 4)), "icon.png"), false);
			} else if (path.startsWith(WALLPAPERS) && path.endsWith("_s.png")) {
				String name = segment(path, 5);
				File big = new File(category(segment(path, 4)), name.substring(0, name.length() - 6) + ".png");
				sendFile(exchange, big, true);
			} else if (path.startsWith(WALLPAPERS) && path.endsWith(".png")) {
				sendFile(exchange, new File(category(segment(path, 4)), segment(path, 5)), false);
			} else {
				send(exchange, 404, "text/plain", utf8("not found"));
			}
		} finally {
			exchange.close();
		}
	}

	private String categories() throws IOException {
		StringBuilder sb = new StringBuilder("[");
		File[] dirs = categoryDirs();
		for (int i = 0; i < dirs.length; i++) {
			String code = dirs[i].getName();
			String name = new String(Files.readAllBytes(new File(dirs[i], "name.txt").toPath()),
					StandardCharsets.UTF_8).trim();
			sb.append(i == 0 ? "" : ",").append(json(
					"{\"cId\":\"%s\",\"cPath\":\"%s\",\"cName\":\"%s\",\"cCode\":\"%s\"}",
					String.valueOf(i + 1), "/upload/category/" + code + "/icon.png", name, code));
		}
		return sb.append("]").toString();
	}

	/** An unknown code gives []. */
	private String wallpapers(String code) {
		StringBuilder sb = new StringBuilder("[");
		File dir = category(code);
		String[] names = dir == null ? new String[0] : dir.list((d, n) -> n.endsWith(".png") && !n.equals("icon.png"));
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			String id = names[i].substring(0, names[i].length() - 4);
			sb.append(i == 0 ? "" : ",").append(json("{\"id\":\"%s\",\"wPath\":\"%s\"}",
					id, "walltone/upload/wallpaper/" + code + "/" + names[i]));
		}
		return sb.append("]").toString();
	}

	private File[] categoryDirs() {
		File[] dirs = data.listFiles(File::isDirectory);
		if (dirs == null) {
			return new File[0];
		}
		Arrays.sort(dirs);
		return dirs;
	}

	/** The folder of a category code, or null for an unknown or malformed one. */
	private File category(String code) {
		if (code == null || !code.matches("[A-Za-z0-9]+")) {
			return null;
		}
		File dir = new File(data, code);
		return dir.isDirectory() ? dir : null;
	}

	private static String segment(String path, int index) {
		String[] parts = path.split("/");
		return index < parts.length ? parts[index] : "";
	}

	private void sendFile(HttpExchange exchange, File file, boolean thumbnail) throws IOException {
		// An unknown category gives a file with no parent folder.
		if (file.getParentFile() == null || !file.isFile()) {
			send(exchange, 404, "text/plain", utf8("not found"));
			return;
		}
		if (!thumbnail) {
			send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
			return;
		}
		BufferedImage big = ImageIO.read(file);
		BufferedImage small = new BufferedImage(Math.max(1, big.getWidth() / 2),
				Math.max(1, big.getHeight() / 2), BufferedImage.TYPE_INT_RGB);
		small.createGraphics().drawImage(big, 0, 0, small.getWidth(), small.getHeight(), null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(small, "png", out);
		send(exchange, 200, "image/png", out.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String json(String format, String... values) {
		Object[] escaped = new Object[values.length];
		for (int i = 0; i < values.length; i++) {
			escaped[i] = values[i].replace("\\", "\\\\").replace("\"", "\\\"");
		}
		return String.format(format, escaped);
	}

	private static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
