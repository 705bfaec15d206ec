/*
 * Builds a settings screen for composing an outgoing SMS. Each setting's summary line shows its
 * current value. A preview of the resulting message, its character count and the number of SMS
 * parts it needs update as the settings change. onCreate loads the preference layout, fills the
 * summaries and attaches this activity as the per-preference change listener. Stored values then
 * reach the inner SharedPreferenceChangeListener, which rebuilds the preview through
 * CreatePreviewSMS, GetTextLength and GetSMSCount. That listener is registered in onCreate and
 * onResume and removed in onPause and onDestroy, so the preview only refreshes while the screen is
 * in the foreground.
 */
package com.app.rtt.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.app.rtt.settings.views.CustomListPreference;
import com.app.rtt.settings.views.Preference_SMSPreview;
import com.lib.logger.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Activity_EditSMSMessage extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	protected static final String Tag = "RTT_Activity_EditSMSMessage";
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	/**
	 * Kept as a field so that the same instance passed to register can later be passed to
	 * unregister.
	 */
	private SharedPreferenceChangeListener pref_change_listener;
	private Preference_SMSPreview sms_preview;
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.smsedit);
		settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		pref_change_listener = new SharedPreferenceChangeListener();
		settings.registerOnSharedPreferenceChangeListener(pref_change_listener);
		settings_editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		
		/* Инициализация поля ввода (EditText). Назначение слушателя для обновления описания */
		EditTextPreference sms_text = (EditTextPreference) findPreference("pref_editsmstext");
		// findPreference returns null when the key is absent from the layout; the empty catch then
		// skips that setting instead of crashing the screen.
		try {
			sms_text.setSummary(sms_text.getText());
			sms_text.setOnPreferenceChangeListener(this);
		} catch (NullPointerException e) {}
		
		/* Список карт для ссылки в сообщении */
		CustomListPreference maps = (CustomListPreference) findPreference("pref_smsedit_mapslist");
		try {
			// The list stores an index as a string, so a missing value defaults to "0", the first
			// entry of the array; a non-numeric stored value is swallowed and leaves the summary
			// unset.
			int value = Integer.valueOf(settings.getString("pref_smsedit_mapslist", "0"));
			String[] variants = getResources().getStringArray(R.array.mmaps);
			maps.setSummary(variants[value]);
			maps.setOnPreferenceChangeListener(this);
		} catch (NullPointerException | NumberFormatException e) {}
		
		/* Место размещения поля ввода в сообщении */
		CustomListPreference text_place = (CustomListPreference) findPreference("pref_smsedit_textplace");
		try {
			String[] variants = getResources().getStringArray(R.array.text_place);
			int value = Integer.valueOf(settings.getString("pref_smsedit_textplace", "0"));
			text_place.setSummary(variants[value]);
			text_place.setOnPreferenceChangeListener(this);
		} catch (NullPointerException | NumberFormatException e) {}
		
		/* Инициализация превью сообщения */
		sms_preview = (Preference_SMSPreview) findPreference("pref_sms_preview");
		try {
			// The preview is filled once here from stored values; later refreshes come only from
			// the shared-preference listener.
			String message = CreatePreviewSMS();
			sms_preview.setMessageText(message);
			sms_preview.setLengthText(String.valueOf(GetTextLength(message)));
			sms_preview.setCountText(String.valueOf(GetSMSCount(message)));
		} catch (NullPointerException e) {}
		
		/* Тогл для добавления координат к сообщению */
		CheckBoxPreference coord_check = (CheckBoxPreference) findPreference("pref_smsedit_coordinates");
		try {
			coord_check.setOnPreferenceChangeListener(this);
		} catch (NullPointerException e) {}
		
		/* Тогл для добавления ссылок на карту к сообщению */
		CheckBoxPreference map_check = (CheckBoxPreference) findPreference("pref_smsedit_maplink");
		try {
			map_check.setOnPreferenceChangeListener(this);
		} catch (NullPointerException e) {}
		
		/* Тогл для добавления пользовательского текста к сообщению */
		CheckBoxPreference text_check = (CheckBoxPreference) findPreference("pref_smsedit_text");
		try {
			text_check.setOnPreferenceChangeListener(this);
		} catch (NullPointerException e) {}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		settings.unregisterOnSharedPreferenceChangeListener(pref_change_listener);
	}

	/* Слушатель изменений */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Only keys outside this list, such as the free-text field, show their raw new value; the
		// check boxes are excluded because their new value is a Boolean, and casting it to
		// CharSequence would throw ClassCastException.
		if (!preference.getKey().equals("pref_sms_preview") &&
				!preference.getKey().equals("pref_smsedit_coordinates") &&
				!preference.getKey().equals("pref_smsedit_maplink") &&
				!preference.getKey().equals("pref_smsedit_text") &&
				!preference.getKey().equals("pref_smsedit_textplace") &&
				!preference.getKey().equals("pref_smsedit_mapslist"))
			preference.setSummary((CharSequence) newValue);
		
		if (preference.getKey().equals("pref_smsedit_textplace"))  {
			try {
				String[] variants = getResources().getStringArray(R.array.text_place);
				// newValue is the chosen index string, for example "1" selects the second entry of
				// the array.
				int value = Integer.valueOf(newValue.toString());
				preference.setSummary(variants[value]);
			} catch (NumberFormatException e) {}
		}
		
		if (preference.getKey().equals("pref_smsedit_mapslist"))  {
			try {
				String[] variants = getResources().getStringArray(R.array.mmaps);
				int value = Integer.valueOf(newValue.toString());
				preference.setSummary(variants[value]);
			} catch (NumberFormatException e) {}
		}
		
		// Returning true lets the new value be saved, and that save is what triggers
		// SharedPreferenceChangeListener to rebuild the preview.
		return true;
	}
	
	/* Создание текста сообщения */
	private String CreatePreviewSMS() {
		/* Координаты */
		String lat = "55.754";
		String lon = "37.620";
		
		/* Добавляем координаты */
		String coords = "";
		// The preview always uses the fixed coordinates above rather than a real position.
		if (settings.getBoolean("pref_smsedit_coordinates", false))
			coords = lat + "," + lon;

		/* Добавляем ссылку на карту */
		String map_link = "";
		if (settings.getBoolean("pref_smsedit_maplink", false)) {
			// The default string matches none of the indices in GetMapCode, so an unset list falls
			// back to its default code.
			String saved_map = settings.getString("pref_smsedit_mapslist", "Yandex maps");
			String map_coords = lat + "," + lon;
			map_link = CreateLink(map_coords, saved_map);
		}

		/* Добавляем пользовательский текст */
		String custom_text = "";
		int map_place = 0;
		if (settings.getBoolean("pref_smsedit_text", false)) {
			custom_text = settings.getString("pref_editsmstext", "");
			// The stored value is the index into R.array.text_place: "1" puts the text last.
			String mapplace = settings.getString("pref_smsedit_textplace", "");
			if (mapplace.equals("1")) map_place = 1;
		}
		
		/* Составляем сообщение */
		String message_text = "";
		// Place 0 puts the custom text right after the base text; place 1 puts it last. For
		// example, text "hi" with coordinates on and no link at place 0 gives base + " hi
		// 55.754,37.620 ".
		if (map_place == 0) {
			if (!custom_text.equals("")) custom_text += " ";
			if (!coords.equals("")) coords += " ";		
			message_text = getString(R.string.mainscreen_sms_base_text) + " " +
					custom_text + coords + map_link;
		} 
		else if (map_place == 1) {
			if (!coords.equals("")) coords += " ";
			if (!map_link.equals("")) map_link += " ";
			message_text = getString(R.string.mainscreen_sms_base_text) + " " +
					coords + map_link + custom_text;
		}
		
		Logger.i(Tag, message_text, false);
		
		return message_text;
	}
	
	/* Формирование ссылки на карту */
	private String CreateLink(String coords, String mmap) {
		String map_code = GetMapCode(mmap);
		String body = "http://mmaps.net/" + map_code + "16r";
		// For "55.754,37.620" the substitutions give "55d754c37d620"; the dot is escaped because
		// replaceAll takes a regular expression.
		String s = coords;
		s = s.replace(",","c").replaceAll("\\.","d").replaceAll("-","m");
		return body + s + "~" + s + ".html";
	}
	
	private String GetMapCode(String map_name) {
		// Each if is checked in turn, and any value that matches none keeps this default.
		String code = "ya";
		if (map_name.equals("0")) code = "ya";
		if (map_name.equals("1")) code = "g";
		if (map_name.equals("2")) code = "b";
		if (map_name.equals("3")) code = "yo";
		if (map_name.equals("4")) code = "o";
		if (map_name.equals("5")) code = "k";
		if (map_name.equals("6")) code = "w";
		if (map_name.equals("7")) code = "rm";
		if (map_name.equals("8")) code = "dgis";
		
		return code;
	}
	
	/* Проверка наличия в тексте русских букв */
	private int CheckLang(String s) {
		int lang;
		Pattern p = Pattern.compile("[а-яА-Я]");
		Matcher m = p.matcher(s);
		// Returns 0 when the text contains at least one Cyrillic letter from these ranges, and 1
		// otherwise.
		if (m.find()) lang = 0; else lang = 1;
		return lang;
	}

	/* Расчет количества символов */
	private int GetTextLength(String text) {
		int len;
		// Each of the special characters counted by CheckExceptionChars adds one extra, so "a[b]"
		// has length 4 + 2 = 6.
		int doublechars = CheckExceptionChars(text);
		len = text.length() + doublechars;
		return len;
	}
	
	/* Определение количества смс для отсылки */
	private int GetSMSCount(String text) {
		int count = 1;
		
		// lang is always 0 or 1, so the initial count of 1 is always overwritten.
		int lang = CheckLang(text);
		int text_len = GetTextLength(text);
		if (lang == 0) {
			// This is ceiling division over 70 characters per part for Cyrillic text, so 71
			// characters give (71 + 69) / 70 = 2 parts; other text uses 160 per part, so 160
			// characters give 1 part.
			count = (text_len + 69) / 70;
		} else if (lang == 1) {
			count = (text_len + 159) / 160;
		}

		return count;
	}

	/* Проверка спец. символов */
	public int CheckExceptionChars(String s) {
		int matchesfound = 0;
		Pattern p = Pattern.compile("[\\[\\]\\{\\}\\|\\~\\^]");
		Matcher m = p.matcher(s);
		// Every occurrence is counted, including repeats, so "[[~" returns 3.
		while (m.find()) {
			matchesfound++;
		}
		return matchesfound;
	}
	
	/* Слушатель изменений настроек, обновляет превью сообщения */
	public class SharedPreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			Logger.i(Tag, "onSharedPreferenceChanged", false);
			// Only keys that feed CreatePreviewSMS trigger a rebuild; other keys in the shared
			// file are ignored.
			if (key.equals("pref_smsedit_coordinates") ||
					key.equals("pref_smsedit_maplink") ||
					key.equals("pref_smsedit_text") ||
					key.equals("pref_smsedit_textplace") ||
					key.equals("pref_editsmstext") ||
					key.equals("pref_smsedit_mapslist")) {
				
				String msg_text = CreatePreviewSMS();
				// Relies on sms_preview having been set in onCreate before any change can arrive.
				sms_preview.setMessageText(msg_text);
				int length = GetTextLength(msg_text);
				int count = GetSMSCount(msg_text);
				sms_preview.setCountText(String.valueOf(count));
				sms_preview.setLengthText(String.valueOf(length));
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already registered the same instance, so the first resume registers it a
		// second time.
		settings.registerOnSharedPreferenceChangeListener(pref_change_listener);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		settings.unregisterOnSharedPreferenceChangeListener(pref_change_listener);
	}
}
