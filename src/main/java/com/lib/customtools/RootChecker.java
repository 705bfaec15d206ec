package com.lib.customtools;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Guesses whether the device is rooted: a test-keys build or a su binary in one of the usual places.
 */
public class RootChecker {

	private static final String[] SU_PATHS = {
			"/system/app/Superuser.apk",
			"/sbin/su",
			"/system/bin/su",
			"/system/xbin/su",
			"/data/local/xbin/su",
			"/data/local/bin/su",
			"/system/sd/xbin/su",
			"/system/bin/failsafe/su",
			"/data/local/su",
			"/su/bin/su"
	};

	public static boolean isDeviceRooted(Context context) {
		String tags = Build.TAGS;
		// Build.TAGS may be null; a "test-keys" build counts as rooted on its own.
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}

		// The first path that exists ends the check.
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}

		return false;
	}
}
