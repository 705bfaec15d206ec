/*
 * Static helpers for link requests to the tracking server. ConnetToLGT posts a link action
 * together with the stored account credentials. isLinkCorrect checks a plain-text reply, and
 * TranslateServerAnswer turns a JSON error reply into a localized message. The three methods keep
 * no shared state.
 */
package com.app.realtimetracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Connection {
	
	/**
	 * Builds the POST fields from the stored IMEI and login, an MD5 of the stored password rather
	 * than the password itself, and the link arguments. It returns whatever
	 * HttpTools.get_https_post_response gives for the HTTPS POST.
	 */
	public static String ConnetToLGT(Context context, String link, String action, 
			String link_name, String link_pass, String date_start, String date_stop, 
			String time_start, String time_stop) {
		SharedPreferences settings= PreferenceManager.getDefaultSharedPreferences(context);
		String IMEI = settings.getString("pref_imei", "");
		String login = settings.getString("pref_lgt_login", "");
		String password = settings.getString("pref_lgt_passwd", "");
		String pass_md5 = CustomTools.getMD5String(password);
		String url_string = "https://tracker.example/rttlink2.php";
		Map<String,String> nameValuePairs = new HashMap<String,String>();
		nameValuePairs.put("login",login);
		nameValuePairs.put("passmd",pass_md5);
		nameValuePairs.put("imei", IMEI);
		nameValuePairs.put("link", link);
		nameValuePairs.put("action", action);
		nameValuePairs.put("linkname", link_name);
		nameValuePairs.put("linkpass", link_pass);
		nameValuePairs.put("datestart", date_start);
		nameValuePairs.put("datestop", date_stop);
		nameValuePairs.put("timestart", time_start);
		nameValuePairs.put("timestop", time_stop);
		return HttpTools.get_https_post_response(context, url_string, nameValuePairs);
	}
	
	/**
	 * Returns true only for "ok" or "delete ok", ignoring case; every other reply, including the
	 * "error 100x" codes, gives false. link must not be null, or equalsIgnoreCase throws
	 * NullPointerException.
	 */
	public static boolean isLinkCorrect(String link) {
		boolean res = false;
		if ((!link.equalsIgnoreCase("error 1001")) && (!link.equalsIgnoreCase("error 1002")) && (!link.equalsIgnoreCase("error 1003")) && (!link.equalsIgnoreCase("error 1004"))) {
			res = false;
			if ((link.equalsIgnoreCase("ok")) || (link.equalsIgnoreCase("delete ok"))) {
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * Returns "" when text is not a JSON object, has no "result" string, or holds a code outside
	 * "001" to "008". Example: {"result":"003"} yields the pref_link_lgt_error_1003 string.
	 */
	public static String TranslateServerAnswer(Context context, String text) {
		String answer = "";
		JSONObject obj = null;
		try {
			obj = new JSONObject(text);
		} catch (JSONException e) {}
		if (obj != null) {
			String error_code = "";
			try {error_code = obj.getString("result");} catch (JSONException e) {}
			if (error_code.equalsIgnoreCase("001")) {
				answer = context.getString(R.string.pref_link_lgt_error_1001);
			}
			if (error_code.equalsIgnoreCase("002")) {
				answer = context.getString(R.string.pref_link_lgt_error_1002);
			}
			if (error_code.equalsIgnoreCase("003")) {
				answer = context.getString(R.string.pref_link_lgt_error_1003);
			}
			if (error_code.equalsIgnoreCase("004")) {
				answer = context.getString(R.string.pref_link_lgt_error_1004);
			}
			if (error_code.equalsIgnoreCase("005")) {
				answer = context.getString(R.string.pref_link_lgt_error_1005);
			}
			if (error_code.equalsIgnoreCase("006")) {
				answer = context.getString(R.string.pref_link_lgt_error_1006);
			}
			if (error_code.equalsIgnoreCase("007")) {
				answer = context.getString(R.string.pref_link_lgt_error_1007);
			}
			if (error_code.equalsIgnoreCase("008")) {
				answer = context.getString(R.string.pref_link_lgt_error_1008);
			}
		} 
		return answer;
	}
	
}
