/*
 * Holds the app's default settings as one JSON text, kept as an interface constant. Top-level keys
 * group the defaults: update checks, authorization, eco mode, logging, file writing, SOS,
 * full-time mode, schedule, settings password, charge, SMS control, remote control, accelerometer
 * and a6settings.
 */
package com.app.rtt.settings;

/**
 * The field is implicitly public static final. Most numeric values are quoted strings, such as
 * "sbor_time": "310" or "update_time": "86400". "chargeoff" is a bare 0 while its sibling
 * "chargeon" is the string "0", so code reading this text must accept both forms. "schedule" is an
 * empty object, and the login, password and phone-number fields default to empty strings.
 */
public interface Default_Settings {
    /** Default settings in 'JSON' */
	public String default_settings_object = "{" + 
			"\"update_po\": {" + 
				"\"indicator\": true," + 
				"\"check_updates\": true" + 
				"}," + 
				"\"widgets\": \"11\",\"indicator\": true," + 
				"\"imei\": \"\"," + 
				"\"authorization\": {" + 
				"\"password\": \"\"," + 
				"\"server\": \"\"," + 
				"\"login\": \"\"," + 
				"\"coded\": false" + 
			"}," + 
	"\"eco_mode\": {" + 
		"\"sbor_time\": \"310\"," + 
		"\"sbor_type\": \"1\"," + 
		"\"accuracy\": \"1\"," + 
		"\"wait_time\": \"180\"" + 
	"}," + 
	"\"log\": false," + 
	"\"write_file_mode\": {" + 
		"\"lbs_data\": false," + 
		"\"state\": false," + 
		"\"offline_mode\": false," + 
		"\"create_file\": \"1\"," + 
		"\"file_format\": \"0\"" + 
	"}," + 
			"\"sos_mode\": {" + 
				"\"number3\": \"\"," + 
				"\"sos_sms\": {" +
					"\"map\": \"10\"," +
				"\"custom_text_possition\": \"0\"," + 
				"\"custom_text_text\": \"\"," + 
				"\"custom_text_state\": true," +
					"\"map_link\": true," + 
					"\"coordinate\": true," + 
					"\"save_outcome\": false " + 
				"}," + 
				"\"number2\": \"\"," + 
				"\"number1\": \"\"" + 
			"}," + 
			"\"full_time_mode\": {" + 
				"\"foreground_mode\": false," + 
				"\"sbor_time\": \"10\"," + 
				"\"sbor_and_send_time\": \"10\"," + 
				"\"sbor_type\": \"1\"," + 
				"\"sbor_and_send\": false" + 
			"}," + 
			"\"gps_off_alert\": false," + 
			"\"schedule\": {}," + 
			"\"settings_password\": {" + 
				"\"password\": \"\"," + 
				"\"coded\": false" + 
			"}," + 
			"\"charge\": {" + 
				"\"chargeon\": \"0\"," + 
				"\"chargeoff\": 0" + 
			"}," + 
			"\"admin_mode\": false," + 
			"\"sms_control\": {" + 
				"\"state\": false," + 
				"\"number3\": \"\"," + 
				"\"number2\": \"\"," + 
				"\"number1\": \"\"" + 
			"}," + 
			"\"start_after_reboot\": \"1\",\"remote\":{\"remote_control\":true,\"update_time\":\"86400\"}," + 
			"\"accelerometr\":{\"sense\":\"1.0\",\"time\":\"60\",\"acc_mode\":\"0\",\"acc_shake\":\"0\",\"acc_sleep\":\"0\",\"screen_on_state\": false}," + 
			"\"a6settings\":{\"wakeup\":false,\"brightness\":\"0.1\"," +
				"\"screen_on_time\":\"0.5\",\"modes\":\"0\"}" +
			"}";
}
