/*
 * Holds preference key names and integer codes for registration states and the two color themes.
 * Each key must match wherever the same setting is read or written.
 */
package com.lib.constants;

public interface Constants {
	String APP_VERSION = "app_ver";
	String APP_THEME = "app_theme";
	String LOGIN = "pref_lgt_login";
	String PASSWORD = "pref_lgt_passwd";
	String IMEI = "pref_imei";
	String CODE_LIMIT = "code_limit";
	String REGISTRATION_STATE = "reg_state";
	String MONITORING_PLATFORM = "m_platform";

	int REGISTRATION_COMPLETE = 0;
	int REGISTRATION_BACK = 1;
	int REGISTRATION_CONFIRM = 2;
	int REGISTRATION_BACK_CODE = 10003;

	int THEME_DARK = 0;
	int THEME_WHITE = 1;
}
