/*
 * Stand-in for the tracking server that takes the tracker's positions (server_ip:server_port,
 * port 3349), written for this project. It keeps every position it takes with the device's IMEI
 * and can list them. Tests start it with PositionServer.start(); main() runs it alone.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A TCP server on 127.0.0.1:3349. The app sends one line per queued row:
 * "IMEI,time,latitude,longitude,speed,accuracy,lac,cid,strength" (time in ms, speed in m/s,
 * accuracy in m; the cell fields may be empty). Each line is answered "OK" when it holds an IMEI,
 * a time and a valid latitude and longitude, and is then kept; any other line is answered "ERROR"
 * and dropped.
 */
public final class PositionServer {
	public static final int PORT = 3349;

	private static ServerSocket socket = null;
	private static boolean verbose = false;
	private static final Map<String, List<String>> positions = new LinkedHashMap<>();

	private PositionServer() {
	}

	/** Starts the server unless it already runs. */
	public static synchronized void start() throws IOException {
		if (socket != null) {
			return;
		}
		socket = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
		final ServerSocket server = socket;
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Socket client = server.accept();
					Thread serve = new Thread(() -> serve(client), "position-client");
					serve.setDaemon(true);
					serve.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "position-server");
		accept.setDaemon(true);
		accept.start();
	}

	/** Stops taking connections; what it holds stays. */
	public static synchronized void stop() throws IOException {
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	/** The rows kept for an IMEI, oldest first, each as the app sent it. */
	public static synchronized List<String> list(String imei) {
		List<String> rows = positions.get(imei);
		return (rows == null) ? new ArrayList<>() : new ArrayList<>(rows);
	}

	/** Forgets everything it holds. */
	public static synchronized void clear() {
		positions.clear();
	}

	private static void serve(Socket client) {
		try (Socket s = client;
			 BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			 Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
			String line;
			while ((line = in.readLine()) != null) {
				out.write(take(line) ? "OK\n" : "ERROR\n");
				out.flush();
			}
		} catch (IOException e) {
			// the app went away
		}
	}

	/** Keeps the row when it is a position of a device. */
	static synchronized boolean take(String line) {
		String[] f = line.split(",", -1);
		if (f.length != 9 || f[0].isEmpty()) {
			return false;
		}
		try {
			Long.parseLong(f[1]);
			if (Math.abs(Double.parseDouble(f[2])) > 90 || Math.abs(Double.parseDouble(f[3])) > 180) {
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		positions.computeIfAbsent(f[0], k -> new ArrayList<>()).add(line);
		if (verbose) {
			System.out.println("position " + line);
		}
		return true;
	}

	public static void main(String[] args) throws Exception {
		verbose = true;
		start();
		System.out.println("Position server on 127.0.0.1:" + PORT + ", Ctrl-C ends it");
		Thread.currentThread().join();
	}
}
