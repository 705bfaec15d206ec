/*
 * Stand-in written for this project: the geo-zone endpoint of the HTTPS stand-in (Standin),
 * viewer_set_alarm.php on tracker-server.example. Table "zones" holds each device's zone by IMEI:
 * size (the request's ztype, 1 to 8; 9 deletes the zone) and alert (its type, "1" or "2"). The
 * login and password hash must be those of an account (table "accounts", see Accounts) that holds
 * the device. Answers "1000" when done, "1001" for a wrong login, "1002" for a device not on the
 * account, "1003" for a wrong size or type, "1004" when there is no zone to delete.
 */
package standin;

import java.util.Arrays;
import java.util.Map;

final class Zones {
	private Zones() {
	}

	static void routes() {
		Standin.route("/viewer_set_alarm.php", Zones::set_alarm);
	}

	private static String set_alarm(Map<String, String> in) {
		Map<String, String> account = Accounts.account(in.get("username"), in.get("passmd"));
		if (account == null) {
			return "1001";
		}
		String imei = Accounts.value(in.get("imei"));
		if (imei.isEmpty() || !Arrays.asList(account.get("devices").split(",")).contains(imei)) {
			return "1002";
		}
		String size = Accounts.value(in.get("ztype"));
		Map<String, Map<String, String>> zones = Standin.table("zones");
		if (size.equals("9")) {
			return (zones.remove(imei) == null) ? "1004" : "1000";
		}
		String alert = Accounts.value(in.get("type"));
		if (!size.matches("[1-8]") || !alert.matches("[12]")) {
			return "1003";
		}
		zones.put(imei, Standin.record("size", size, "alert", alert));
		return "1000";
	}
}
