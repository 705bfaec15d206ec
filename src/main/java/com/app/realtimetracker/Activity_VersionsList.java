package com.app.realtimetracker;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;
import com.lorvito.updater.ChangesDlg;

/**
 * The change list: every version of Constants.versions, newest first; a tap shows that version's
 * ver_ string in ChangesDlg, as the main screen does after an upgrade.
 */
public class Activity_VersionsList extends ListActivity {
	private static final String Tag = "RTT_Activity_VersionsList";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(Tag, "onCreate", false);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Constants.versions));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes Constants.versions directly, because the adapter lists that array
		// unchanged.
		String version = Constants.versions[position];
		// The resource name is built from the version, so "1.2.3" looks up ver_1_2_3.
		String version_text = CustomTools.get_string(this, "ver_" + version.replace(".", "_"));
		ChangesDlg.create_changes_dlg(this, this, R.layout.changes_dlg, 0, version, version_text);
	}
}
