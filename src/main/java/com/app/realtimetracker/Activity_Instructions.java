package com.app.realtimetracker;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * How to keep a dozing device (Android 6 and later) from holding the tracker back.
 */
public class Activity_Instructions extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction);
		setTitle(R.string.pref_doze_info_title);
		WebView instructions = (WebView) findViewById(R.id.webview_instr);
		// The summary string is rendered as HTML in UTF-8, with no base URL for relative links.
		instructions.loadDataWithBaseURL(null, getString(R.string.pref_doze_info_summary), "text/html", "utf-8", null);
	}
}
