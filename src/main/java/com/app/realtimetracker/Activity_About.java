package com.app.realtimetracker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lib.customtools.CustomTools;

/**
 * About: the app's name, its version and what it does.
 */
public class Activity_About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold version_name, which shows the installed version name.
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.version_name)).setText(CustomTools.get_version_name(this));
	}
}
