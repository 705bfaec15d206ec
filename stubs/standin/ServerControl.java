/*
 * Stand-in written for this project: the server control endpoints of the HTTPS stand-in
 * (Standin), for a device of an account of table "accounts" (Accounts). Table "remote" holds each
 * device by IMEI: waiting (what its owner put for it: a command word such as "start" or "getlog",
 * "settings" to send it the kept settings, "export" to ask for its settings; "" when nothing
 * waits), settings (the settings JSON kept for it) and pushcode (the push code it last gave).
 * Table "logs" keeps the last log file each device uploaded (name, text), table "fake" the
 * fake-location level each device last reported (level, reports: how many reports came).
 */
package standin;

import java.util.Arrays;
import java.util.Map;

final class ServerControl {

	private ServerControl() {
	}

	static void routes() {
		Standin.route("/rttconfig.php", ServerControl::config);
		Standin.route("/rttgetlog.php", ServerControl::get_log);
		Standin.route("/rttchecksite.php", ServerControl::check_site);
		Standin.route("/rtt_fg.php", ServerControl::fake_report);
	}

	/** The "result" code for a device's request: 1000 when login, password and device agree. */
	private static String check_device(Map<String, String> in) {
		String imei = Accounts.value(in.get("imei"));
		if (Accounts.value(in.get("login")).isEmpty() || imei.isEmpty()) {
			return "1001";
		}
		Map<String, String> account = Accounts.account(in.get("login"), in.get("passmd"));
		if (account == null) {
			return "1002";
		}
		return Arrays.asList(account.get("devices").split(",")).contains(imei) ? "1000" : "1003";
	}

	/**
	 * action 4 asks what waits (1007 settings, 1008 export, 1010 a command, 1009 nothing); 12 takes
	 * the kept settings, 22 keeps the settings sent as Jkey, 72 takes the waiting command.
	 */
	private static String config(Map<String, String> in) {
		String code = check_device(in);
		if (!code.equals("1000")) {
			return result(code);
		}
		Map<String, String> device = Standin.table("remote").computeIfAbsent(in.get("imei"), k -> Standin.record());
		device.put("pushcode", Accounts.value(in.get("pushcode")));
		String waiting = device.getOrDefault("waiting", "");
		switch (Accounts.value(in.get("action"))) {
			case "4":
				if (waiting.isEmpty()) {
					return result("1009");
				}
				return result(waiting.equals("settings") ? "1007" : waiting.equals("export") ? "1008" : "1010");
			case "12":
				if (waiting.equals("settings")) {
					device.put("waiting", "");
				}
				return device.getOrDefault("settings", "{}");
			case "22":
				if (Accounts.value(in.get("Jkey")).isEmpty()) {
					return result("1001");
				}
				device.put("settings", in.get("Jkey"));
				if (waiting.equals("export")) {
					device.put("waiting", "");
				}
				return result("1000");
			case "72":
				if (waiting.isEmpty() || waiting.equals("settings") || waiting.equals("export")) {
					return result("1009");
				}
				device.put("waiting", "");
				return "[{\"result\":\"1000\",\"command\":\"" + waiting.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}]";
			default:
				return result("1004");
		}
	}

	/** Keeps the uploaded file part "filename" as the device's log. */
	private static String get_log(Map<String, String> in) {
		String code = check_device(in);
		if (code.equals("1000")) {
			if (!in.containsKey("filename")) {
				return result("1004");
			}
			Standin.table("logs").put(in.get("imei"), Standin.record("name", Accounts.value(in.get("filename:name")), "text", in.get("filename")));
		}
		return result(code);
	}

	/** "1000|platform" for a device on an account, else 1001 (no IMEI) or 1002 (unknown device). */
	private static String check_site(Map<String, String> in) {
		String imei = Accounts.value(in.get("imei"));
		if (imei.isEmpty()) {
			return "1001";
		}
		for (Map<String, String> account : Standin.table("accounts").values()) {
			if (Arrays.asList(account.get("devices").split(",")).contains(imei)) {
				return "1000|" + account.get("platform");
			}
		}
		return "1002";
	}

	/** Keeps the level fg (1..3) a device reports. */
	private static String fake_report(Map<String, String> in) {
		String imei = Accounts.value(in.get("imei"));
		String level = Accounts.value(in.get("fg"));
		if (imei.isEmpty() || !level.matches("[1-3]")) {
			return "1001";
		}
		Map<String, String> device = Standin.table("fake").computeIfAbsent(imei, k -> Standin.record("reports", "0"));
		device.put("level", level);
		device.put("reports", String.valueOf(Integer.parseInt(device.get("reports")) + 1));
		return "1000";
	}

	private static String result(String code) {
		return "[{\"result\":\"" + code + "\"}]";
	}
}
