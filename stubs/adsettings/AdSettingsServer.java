/*
 * Stand-in for the ad-settings server that PaMobileAdsManager and PaUploadMobileInfoManager call.
 * Run: java stubs/adsettings/AdSettingsServer.java PORT ADS_PLATFORM_ID PUBLISHER_ID BANNER_ID
 * It binds to this machine's loopback, answers GET /ads/settings with the values it was started
 * with (gzip when asked) and prints each POST /ads/mobileinfo it receives.
 */
package adsettings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class AdSettingsServer {

	public static HttpServer start(int port, int adsPlatformID, String publisherID, String bannerID) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		String settings = "{\"adsPlatformID\":" + adsPlatformID + ",\"publisherID\":\"" + publisherID
				+ "\",\"bannerID\":\"" + bannerID + "\"}";
		server.createContext("/ads/settings", exchange -> answer(exchange, settings));
		server.createContext("/ads/mobileinfo", exchange -> {
			String info = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("mobile info: " + info);
			answer(exchange, "{\"result\":0}");
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
				gzip.write(data);
			}
			data = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3]);
		System.out.println("ad-settings server on http://localhost:" + server.getAddress().getPort());
	}
}
