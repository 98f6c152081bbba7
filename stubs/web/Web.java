/*
 * Stand-in for the app's web services, run by stubs/start:
 *   java stubs/web/Web.java <stubs folder> <run folder>
 * http://history.example (port 80): {electricity,solar,3phase}/history_overview.php and
 * electricity/history_daily.php, computed from readings.csv for the hub id (nowl) and clientdate;
 * http://beta.metering.example/api/electricity/Currencies.php from currencies.txt;
 * https://www.monitor.example (port 443, key in <run>/web.jks): sub_check_sajax.php, a licence
 * check that always refuses, with the expiry date from subscriptions.txt.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Web {
	// readings.csv columns after hub and day
	static final int WH = 0, COST = 1, CO2 = 2, MIN = 3, MAX = 4, AVE = 5, SOLAR = 6, EXPORTED = 7, IMPORT = 8, P1 = 9;
	static final Map<String, double[][]> readings = new HashMap<>();
	static final Map<String, Integer> expiredDaysAgo = new HashMap<>();
	static List<String> currencies;

	static double day(String hub, LocalDate date, int col) {
		return readings.get(hub)[date.getDayOfMonth()][col];
	}

	/** Sum of a column over the days from-to before the client's date (1 is yesterday). */
	static double sum(String hub, LocalDate today, int from, int to, int col) {
		double total = 0;
		for (int k = from; k <= to; k++)
			total += day(hub, today.minusDays(k), col);
		return total;
	}

	static String periods(String hub, LocalDate d, int col, String suffix) {
		return String.format("\"yesterday%1$s\":%2$.2f,\"day_before%1$s\":%3$.2f,\"last_week%1$s\":%4$.2f,"
				+ "\"week_before%1$s\":%5$.2f,\"last_month%1$s\":%6$.2f,\"month_before%1$s\":%7$.2f", suffix,
				sum(hub, d, 1, 1, col), sum(hub, d, 2, 2, col), sum(hub, d, 1, 7, col), sum(hub, d, 8, 14, col),
				sum(hub, d, 1, 30, col), sum(hub, d, 31, 60, col));
	}

	static String watts(String hub, LocalDate d) {
		LocalDate y = d.minusDays(1);
		return String.format("\"yesterday_watts_min\":%.0f,\"yesterday_watts_max\":%.0f,\"yesterday_watts_ave\":%.0f",
				day(hub, y, MIN), day(hub, y, MAX), day(hub, y, AVE));
	}

	static String phases(String hub, LocalDate d, int from, int to) {
		return String.format("[%.0f,%.0f,%.0f]", sum(hub, d, from, to, P1), sum(hub, d, from, to, P1 + 1),
				sum(hub, d, from, to, P1 + 2));
	}

	static String history(String path, String hub, LocalDate d) {
		switch (path) {
		case "/api/electricity/history_overview.php":
			return "{" + periods(hub, d, WH, "") + "," + periods(hub, d, COST, "_cost") + ","
					+ periods(hub, d, CO2, "_co2") + "," + watts(hub, d) + "}";
		case "/api/solar/history_overview.php":
			return "{" + periods(hub, d, SOLAR, "_solar") + "," + periods(hub, d, EXPORTED, "_exported")
					+ String.format(",\"lifetime_solar\":%.0f,\"lifetime_exported\":%.0f,", sum(hub, d, 1, 365, SOLAR),
							sum(hub, d, 1, 365, EXPORTED))
					+ watts(hub, d) + String.format(",\"yesterday_watts_import\":%.0f}", day(hub, d.minusDays(1), IMPORT));
		case "/api/3phase/history_overview.php":
			return "{\"yesterday\":" + phases(hub, d, 1, 1) + ",\"last_week\":" + phases(hub, d, 1, 7)
					+ ",\"last_month\":" + phases(hub, d, 1, 30) + "}";
		case "/api/electricity/history_daily.php":
			StringBuilder days = new StringBuilder(), kwh = new StringBuilder();
			for (int k = 7; k >= 1; k--) {
				LocalDate date = d.minusDays(k);
				days.append(k < 7 ? "," : "").append('"').append(date.format(DateTimeFormatter.ofPattern("dd/MM"))).append('"');
				kwh.append(k < 7 ? "," : "").append(String.format("%.1f", day(hub, date, WH) / 1000));
			}
			return "{\"days\":[" + days + "],\"kwh\":[" + kwh + "]}";
		}
		return null;
	}

	/** JSON string with every non-ASCII character escaped, since the app reads ISO-8859-1. */
	static String json(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray())
			out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return out.append('"').toString();
	}

	static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		return params;
	}

	static void reply(HttpExchange exchange, int status, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	static final HttpHandler plain = exchange -> {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange);
		if (path.equals("/api/electricity/Currencies.php")) {
			StringBuilder body = new StringBuilder("[");
			for (String c : currencies)
				body.append(body.length() > 1 ? "," : "").append(json(c));
			reply(exchange, 200, body + "]");
			return;
		}
		String hub = q.getOrDefault("nowl", "");
		String body = null;
		if (readings.containsKey(hub)) {
			try {
				body = history(path, hub, LocalDate.parse(q.get("clientdate")));
			} catch (RuntimeException e) {
				reply(exchange, 400, "{\"error\":\"bad request\"}");
				return;
			}
		}
		reply(exchange, body == null ? 404 : 200, body == null ? "{\"error\":\"not found\"}" : body);
	};

	static final HttpHandler licence = exchange -> {
		Integer days = expiredDaysAgo.get(query(exchange).getOrDefault("MacID", ""));
		reply(exchange, 200, days == null ? "{\"success\":false,\"error\":\"no subscription\"}"
				: "{\"success\":false,\"result\":\"" + LocalDate.now().minusDays(days) + "\"}");
	};

	public static void main(String[] args) throws Exception {
		Path stubs = Path.of(args[0]);
		Path run = Path.of(args[1]);
		for (String line : Files.readAllLines(stubs.resolve("web/readings.csv"))) {
			if (line.startsWith("#") || line.isBlank())
				continue;
			String[] f = line.split(",");
			double[][] days = readings.computeIfAbsent(f[0], k -> new double[32][]);
			double[] values = new double[f.length - 2];
			for (int i = 2; i < f.length; i++)
				values[i - 2] = Double.parseDouble(f[i]);
			days[Integer.parseInt(f[1])] = values;
		}
		for (String line : Files.readAllLines(stubs.resolve("web/subscriptions.txt"))) {
			if (!line.startsWith("#") && !line.isBlank())
				expiredDaysAgo.put(line.split(" ")[0], Integer.parseInt(line.split(" ")[1]));
		}
		currencies = Files.readAllLines(stubs.resolve("web/currencies.txt"), StandardCharsets.UTF_8);
		currencies.removeIf(String::isBlank);

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", plain);
		http.start();

		KeyStore keys = KeyStore.getInstance("JKS");
		keys.load(new FileInputStream(run.resolve("web.jks").toFile()), "changeit".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/api/system/sub_check_sajax.php", licence);
		https.start();
		System.out.println("web ready");
	}
}
