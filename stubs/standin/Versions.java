/*
 * Stand-in written for this project: the app's update service on the HTTPS stand-in (Standin).
 * Table "versions" holds the version offered for each app name (ver.php?app=rtt or hrtt): name,
 * code (the version code) and apk (the path of the APK file it serves under /apk/). It offers
 * nothing (404) until given a version.
 */
package standin;

import java.io.File;
import java.util.Map;

final class Versions {
	private Versions() {
	}

	static void routes() {
		Standin.route("/ver.php", Versions::version);
		Standin.route_files("/apk/", Versions::apk);
	}

	/** name|apk URL|size in bytes|version code, from the version offered for the app. */
	private static String version(Map<String, String> in) {
		Map<String, String> offer = Standin.table("versions").get(Accounts.value(in.get("app")));
		if (offer == null || !new File(offer.get("apk")).isFile()) {
			return null;
		}
		File apk = new File(offer.get("apk"));
		return offer.get("name") + "|https://service.example/apk/" + apk.getName() + "|" + apk.length() + "|" + offer.get("code");
	}

	private static File apk(String name) {
		for (Map<String, String> offer : Standin.table("versions").values()) {
			File apk = new File(offer.get("apk"));
			if (apk.getName().equals(name)) {
				return apk;
			}
		}
		return null;
	}
}
