/*
 * Stand-in written for this project: the one HTTPS server that answers every HTTPS host the app
 * calls (service.example, tracker.example, tracker-server.example, platform.example) on port 443
 * of the loopback address, routing by path. Runs and tests reach it through JVM settings alone:
 * stubs/hosts (-Djdk.net.hosts.file) maps the names to 127.0.0.1, and stubs/standin/truststore.p12
 * (-Djavax.net.ssl.trustStore) trusts its certificate, stubs/standin/standin.p12.
 *
 * Its state is a set of tables of records (each record a map of strings), which the endpoints
 * read and change and the tests read and put through table(). Each area of endpoints is a class
 * of its own (Accounts, Versions, Links), whose routes() adds its paths; adding an endpoint is a
 * method there and one route() line.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class Standin {
	/** One path: the body answered for the request's fields (a POST's form, a GET's query); null is 404. */
	public interface Endpoint {
		String answer(Map<String, String> fields);
	}

	/** A path prefix serving files: the file for the rest of the path, or null for 404. */
	public interface FileSource {
		File file(String name);
	}

	private static final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
	private static final Map<String, FileSource> files = new ConcurrentHashMap<>();
	private static final Map<String, Map<String, Map<String, String>>> tables = new ConcurrentHashMap<>();
	private static HttpsServer server;

	private Standin() {
	}

	/** Every area of endpoints adds its paths here, one line each. */
	private static void routes() {
		Accounts.routes();
		ServerControl.routes();
		Versions.routes();
		Zones.routes();
		Links.routes();
	}

	public static void route(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	public static void route_files(String prefix, FileSource source) {
		files.put(prefix, source);
	}

	/**
	 * Starts the server once per JVM; later calls do nothing. Under Robolectric each sandbox has its
	 * own copy of this class, so the server and its tables live in the system class loader's copy,
	 * which every copy reaches.
	 */
	public static void start() {
		Class<?> home = home();
		if (home != Standin.class) {
			call(home, "start");
			return;
		}
		synchronized (Standin.class) {
			if (server != null) {
				return;
			}
			try {
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/standin/standin.p12"))) {
					keys.load(in, "standin".toCharArray());
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keys, "standin".toCharArray());
				SSLContext tls = SSLContext.getInstance("TLS");
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(keys);
				tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
				HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(tls));
				https.createContext("/", Standin::handle);
				routes();
				https.start();
				server = https;
			} catch (IOException | java.security.GeneralSecurityException e) {
				throw new IllegalStateException("the HTTPS stand-in cannot start on port 443", e);
			}
		}
	}

	/** The table of that name (records by key), created empty on first use; tests may read and put. */
	@SuppressWarnings("unchecked")
	public static Map<String, Map<String, String>> table(String name) {
		Class<?> home = home();
		if (home != Standin.class) {
			return (Map<String, Map<String, String>>) call(home, "table", name);
		}
		return tables.computeIfAbsent(name, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
	}

	/** A new record from key, value pairs. */
	public static Map<String, String> record(String... pairs) {
		Map<String, String> record = new ConcurrentHashMap<>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			record.put(pairs[i], pairs[i + 1]);
		}
		return record;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("HTTPS stand-in on 127.0.0.1:443");
		Thread.currentThread().join();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = null;
			Endpoint endpoint = endpoints.get(path);
			if (endpoint != null) {
				Map<String, String> fields = parse(exchange.getRequestURI().getRawQuery());
				String body_text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				fields.putAll((type != null && type.startsWith("multipart/form-data")) ? parts(body_text, type) : parse(body_text));
				String answer = endpoint.answer(fields);
				body = (answer == null) ? null : answer.getBytes(StandardCharsets.UTF_8);
			} else {
				for (Map.Entry<String, FileSource> source : files.entrySet()) {
					if (path.startsWith(source.getKey())) {
						File file = source.getValue().file(path.substring(source.getKey().length()));
						body = (file == null || !file.isFile()) ? null : Files.readAllBytes(file.toPath());
					}
				}
			}
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> parse(String encoded) {
		Map<String, String> fields = new HashMap<>();
		if (encoded == null || encoded.isEmpty()) {
			return fields;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = (eq < 0) ? pair : pair.substring(0, eq);
			String value = (eq < 0) ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	/** A multipart/form-data body: each part's text by its name, a file part's file name as "name:name". */
	private static Map<String, String> parts(String body, String type) {
		Map<String, String> fields = new HashMap<>();
		String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int head_end = part.indexOf("\r\n\r\n");
			java.util.regex.Matcher name = java.util.regex.Pattern.compile(" name=\"([^\"]*)\"").matcher(part);
			if (head_end < 0 || !name.find() || name.start() > head_end) {
				continue;
			}
			String value = part.substring(head_end + 4);
			fields.put(name.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head_end));
			if (file.find()) {
				fields.put(name.group(1) + ":name", file.group(1));
			}
		}
		return fields;
	}

	private static Class<?> home() {
		try {
			return Class.forName(Standin.class.getName(), true, ClassLoader.getSystemClassLoader());
		} catch (ClassNotFoundException e) {
			return Standin.class;
		}
	}

	private static Object call(Class<?> home, String method, String... args) {
		try {
			Class<?>[] types = new Class<?>[args.length];
			java.util.Arrays.fill(types, String.class);
			return home.getMethod(method, types).invoke(null, (Object[]) args);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
