/*
 * Stand-in written for this project: the account service's endpoints of the HTTPS stand-in
 * (Standin). Table "accounts" holds each account by login: password, email, code (the
 * confirmation code it "e-mails"), confirmed ("0"/"1"), platform (its tracking host), devices
 * (IMEIs, comma-separated), free (devices without pay), month and day (a paid device's price in
 * cents). Table "platforms" holds the tracking hosts it knows, platform.example from the start.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Accounts {
	static final String DEFAULT_PLATFORM = "platform.example";
	private static final SecureRandom random = new SecureRandom();

	private Accounts() {
	}

	static void routes() {
		Standin.table("platforms").put(DEFAULT_PLATFORM, Standin.record());
		Standin.route("/rttcheckuser.php", Accounts::check_user);
		Standin.route("/regacccheckserver.php", Accounts::check_server);
		Standin.route("/regdevice.php", Accounts::add_device);
		Standin.route("/regaccchecenabled.php", Accounts::check_enabled);
		Standin.route("/regacc.php", Accounts::register);
		Standin.route("/regaccend.php", Accounts::confirm);
		Standin.route("/regaccresend.php", Accounts::resend);
	}

	/** The account whose login and password hash are given, or null. */
	static Map<String, String> account(String login, String passmd) {
		Map<String, String> account = Standin.table("accounts").get(value(login));
		return (account != null && md5(account.get("password")).equals(value(passmd))) ? account : null;
	}

	private static String check_user(Map<String, String> in) {
		Map<String, String> account = Standin.table("accounts").get(value(in.get("login")));
		if (value(in.get("login")).isEmpty() || value(in.get("passmd")).isEmpty()) {
			return "1004";
		}
		if (account == null) {
			return "1001";
		}
		if (account(in.get("login"), in.get("passmd")) == null) {
			return "1002";
		}
		return "1".equals(account.get("confirmed")) ? "1000|" + account.get("platform") : "1003";
	}

	private static String check_server(Map<String, String> in) {
		if (value(in.get("hostname")).isEmpty()) {
			return "1001";
		}
		return Standin.table("platforms").containsKey(value(in.get("hostname")).toLowerCase()) ? "1000" : "1002";
	}

	private static String add_device(Map<String, String> in) {
		Map<String, String> account = Standin.table("accounts").get(value(in.get("username")));
		if (account == null) {
			return "1001";
		}
		if (account(in.get("username"), in.get("passmd")) == null) {
			return "1002";
		}
		if (!"1".equals(account.get("confirmed"))) {
			return "1003";
		}
		String imei = value(in.get("imei"));
		if (imei.isEmpty()) {
			return "1004";
		}
		List<String> devices = new ArrayList<>(Arrays.asList(account.get("devices").split(",")));
		devices.remove("");
		if (devices.contains(imei)) {
			return "1006";
		}
		for (Map<String, String> other : Standin.table("accounts").values()) {
			if (Arrays.asList(other.get("devices").split(",")).contains(imei)) {
				return "1007";
			}
		}
		if (devices.size() >= Integer.parseInt(account.get("free")) && !"2".equals(in.get("pay"))) {
			return "1005|" + account.get("month") + "|" + account.get("day");
		}
		devices.add(imei);
		account.put("devices", String.join(",", devices));
		return "1000";
	}

	private static String check_enabled(Map<String, String> in) {
		Map<String, String> account = Standin.table("accounts").get(value(in.get("username")));
		if (value(in.get("username")).isEmpty()) {
			return "1004";
		}
		if (account == null) {
			return "1002";
		}
		if (account(in.get("username"), in.get("passmd")) == null) {
			return "1003";
		}
		return "1".equals(account.get("confirmed")) ? "1001" : "1000";
	}

	private static String register(Map<String, String> in) {
		String login = value(in.get("username"));
		String email = value(in.get("email"));
		String host = value(in.get("hostname")).toLowerCase();
		Map<String, Map<String, String>> accounts = Standin.table("accounts");
		if (!login.matches("[a-z0-9_.-]+")) {
			return "1001";
		}
		if (accounts.containsKey(login)) {
			return "1002";
		}
		if (value(in.get("passwd")).isEmpty()) {
			return "1003";
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+")) {
			return "1004";
		}
		for (Map<String, String> other : accounts.values()) {
			if (other.get("email").equalsIgnoreCase(email)) {
				return "1005";
			}
		}
		if (!host.isEmpty() && !Standin.table("platforms").containsKey(host)) {
			return "1006";
		}
		accounts.put(login, Standin.record("password", in.get("passwd"), "email", email, "dev", value(in.get("dev")),
				"platform", host.isEmpty() ? DEFAULT_PLATFORM : host, "code", new_code(), "confirmed", "0",
				"devices", "", "free", "1", "month", "300", "day", "15"));
		return "1000";
	}

	private static String confirm(Map<String, String> in) {
		Map<String, String> account = Standin.table("accounts").get(value(in.get("username")));
		if (account == null) {
			return "1001";
		}
		if ("1".equals(account.get("confirmed"))) {
			return "1002";
		}
		if (value(in.get("n")).trim().isEmpty()) {
			return "1004";
		}
		if (!account.get("code").equals(in.get("n").trim())) {
			return "1003";
		}
		account.put("confirmed", "1");
		return "1000";
	}

	private static String resend(Map<String, String> in) {
		Map<String, String> account = account(in.get("username"), in.get("passmd"));
		if (account == null) {
			return "1001";
		}
		if ("1".equals(account.get("confirmed"))) {
			return "1002";
		}
		String code;
		do {
			code = new_code();
		} while (code.equals(account.get("code")));
		account.put("code", code);
		return "1000";
	}

	private static String new_code() {
		return String.valueOf(100000 + random.nextInt(900000));
	}

	static String value(String field) {
		return (field == null) ? "" : field;
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(value(text).getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
