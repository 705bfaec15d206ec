/*
 * Settings screen for writing tracks to files. It loads the file_mode preference layout, fills in
 * missing defaults in shared preferences, and shows each list's current choice as its summary by
 * mapping the stored number to a caption array. This activity is the change listener. It refreshes
 * summaries and, when writing is switched on or off, starts or stops file writing through
 * TrackTools if the service start type is a tracker mode and storage write permission is granted.
 * The track folder is picked in a folder-chooser dialog, whose result listener saves the path,
 * updates the summary and passes the path to TrackTools.
 */
package com.app.rtt.settings;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import ar.com.daidalos.afiledialog.FileChooserDialog;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Constants;
import com.app.realtimetracker.R;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.io.File;

public class Activity_Settings_File extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    //set tags for log messages (error, debug, exception)
    private final static String Tag = "RTT_Activity_Settings_File";

    private ListPreference file_change_type = null;
    private ListPreference file_format = null;

    private Preference track_folder = null;
    private SharedPreferences preferences;
    /**
     * Shared by onCreate, the folder listener, onPreferenceChange and set_defaults; every write
     * through it is followed by commit, which saves synchronously.
     */
    private SharedPreferences.Editor editor;

    private final static int TYPE_APP = 1;
    private final static int TYPE_TRACK = 2;
    private int folder_type = 0;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle aSavedState) {
        super.onCreate(aSavedState);

        addPreferencesFromResource(R.xml.file_mode);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = preferences.edit();
        // Missing keys are filled before anything below reads them; the branch that switches
        // writing on calls this again.
        set_defaults();

        file_change_type = (ListPreference) findPreference("file_change_type");
        try {
            // Integer.valueOf throws NumberFormatException for a null or non-numeric value, and a
            // missing list gives NullPointerException; in either case the summary is left as it
            // was.
            int value = Integer.valueOf(file_change_type.getValue());
            file_change_type.setSummary(translateFileChange(value));
        } catch (NullPointerException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
        }
        try {
            // findPreference returns null when the key is not in the layout, so each registration
            // is wrapped and silently skipped in that case.
            file_change_type.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
        }

        file_format = (ListPreference) findPreference("file_format");
        try {
            int value = Integer.valueOf(file_format.getValue());
            file_format.setSummary(translateFileFormat(value));
        } catch (NullPointerException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
        }
        try {
            file_format.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
        }

        CheckBoxPreference file_write_lbs = (CheckBoxPreference) findPreference("pref_file_write_lbs");
        try {
            file_write_lbs.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
        }

        CheckBoxPreference pref_file_write_mode = (CheckBoxPreference) findPreference("pref_file_activate_write");
        try {
            pref_file_write_mode.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
        }

        CheckBoxPreference pref_file_offline_mode = (CheckBoxPreference) findPreference("pref_file_offline");
        try {
            pref_file_offline_mode.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
        }


        track_folder = findPreference("pref_track_folder");
        try {
            track_folder.setSummary(preferences.getString("track_folder", ""));
            track_folder.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    folder_type = TYPE_TRACK;

                    FileChooserDialog dialog = new FileChooserDialog(Activity_Settings_File.this);
                    // The dialog opens at the stored track folder. Folder mode with file creation
                    // lets the user either pick an existing folder or type a new name; these
                    // arrive through the two onFileSelected overloads below.
                    dialog.loadFolder(preferences.getString("track_folder", ""));
                    dialog.setFolderMode(true);
                    dialog.setShowFullPath(true);
                    dialog.setCanCreateFiles(true);

                    dialog.addListener(onFileSelectedListener);
                    dialog.show();
                    return true;
                }
            });
        } catch (NullPointerException e) {
        }
    }

    /**
     * Both overloads dismiss the dialog first. On success each stores the path under track_folder,
     * commits, refreshes the summary and hands the same path to TrackTools, so the stored value
     * and the writer's path match.
     */
    private FileChooserDialog.OnFileSelectedListener onFileSelectedListener = new FileChooserDialog.OnFileSelectedListener() {
        public void onFileSelected(Dialog dialog, File folder) {
            dialog.dismiss();
            // Only a folder that CustomTools reports as writable is accepted; otherwise the stored
            // path is kept and a toast shows the folder error.
            if (CustomTools.is_write_access(folder.getPath())) {
                try {
                    editor.putString("track_folder", folder.getPath());
                    editor.commit();
                    track_folder.setSummary(folder.getPath());
                    TrackTools.setFilePath(folder.getPath());
                } catch (NullPointerException e) {
                    Logger.e(Tag, "", e, true);
                }
            } else {
                CustomTools.ShowToast(Activity_Settings_File.this, getString(R.string.pref_folder_error));
            }
        }

        public void onFileSelected(Dialog source, File folder, String name) {
            source.dismiss();
            // The typed name is joined to the parent path, e.g. folder /sdcard/rtt and name trips
            // give /sdcard/rtt/trips; mkdirs also creates any missing parent folders.
            String full_path = folder.getPath() + "/" + name;
            File new_folder = new File(full_path);
            if (!new_folder.exists()) {
                if (new_folder.mkdirs()) {
                    try {
                        editor.putString("track_folder", full_path);
                        editor.commit();
                        track_folder.setSummary(full_path);
                        TrackTools.setFilePath(full_path);
                    } catch (NullPointerException e) {
                        Logger.e(Tag, "", e, true);
                    }
                } else {
                    //cant create/write to folder
                    CustomTools.ShowToast(Activity_Settings_File.this, getString(R.string.pref_folder_error));
                }
            }
        }
    };

    /**
     * Called before the framework saves newValue, and the value is stored only because true is
     * returned at the end. Each branch tests a different key, so at most one matches per call.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        //file change type
        if (preference.getKey().equals("file_change_type")) {
            try {
                // newValue is the chosen entry's string value, e.g. "2" becomes 2, which
                // translateFileChange maps to the second caption.
                int value = Integer.valueOf(newValue.toString());
                preference.setSummary(translateFileChange(value));
            } catch (NumberFormatException e) {
            }
        }

        if (preference.getKey().equals("file_format")) {
            try {
                int value = Integer.valueOf(newValue.toString());
                preference.setSummary(translateFileFormat(value));
            } catch (NumberFormatException e) {
            }
        }

        if (preference.getKey().equals("pref_file_offline")) {
            // The offline flag is written and committed immediately, besides the save the
            // framework makes after true is returned.
            boolean new_value = Boolean.valueOf(newValue.toString());
            editor.putBoolean("pref_file_offline", new_value);
            editor.commit();
        }

        if (preference.getKey().equals("pref_file_activate_write")) {
            boolean new_value = Boolean.valueOf(newValue.toString());
            // Falls back to 0 when no start type has been stored.
            int start_type = preferences.getInt("Service_start_type", 0);
            if (new_value) {
                // Switching writing on restores any missing defaults and refreshes all three
                // summaries, because the stored values may have just been filled in.
                set_defaults();
                try {
                    // These values come from preferences rather than newValue; a non-numeric
                    // stored string skips the remaining summary updates in this block.
                    int file_change = Integer.valueOf(preferences.getString("file_change_type", ""));
                    file_change_type.setSummary(translateFileChange(file_change));

                    int file_format_value = Integer.valueOf(preferences.getString("file_format", ""));
                    file_format.setSummary(translateFileFormat(file_format_value));

                    track_folder.setSummary(preferences.getString("track_folder", ""));
                } catch (NullPointerException | NumberFormatException e) {
                }
                // Writing starts at once only for the all-time and one-time tracker start types
                // and only with storage write permission; otherwise just the setting changes.
                if (start_type == Constants.TYPE_ALLTIME_TRACKER || start_type == Constants.TYPE_ONETIME_TRACKER) {
                    if (CustomTools.check_permission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        Commons.init_file(this);
                        // When switch_mode is false, a prefix built from the current time is set
                        // before start_file_write is called; when it is true, no new prefix is set
                        // here.
                        boolean switch_mode = preferences.getBoolean("switch_mode", false);
                        if (!switch_mode) {
                            TrackTools.setFilePrefix(CustomTools.get_current_time());
                        }
                        TrackTools.start_file_write();
                    }
                }
            } else {
                // Switching off stops writing under the same start-type and permission conditions
                // that apply to starting.
                if (start_type == Constants.TYPE_ALLTIME_TRACKER || start_type == Constants.TYPE_ONETIME_TRACKER) {
                    if (CustomTools.check_permission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        TrackTools.stop_file_write();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Maps stored codes 1, 2 and 3 to captions 0, 1 and 2 of file_change_caption, e.g. 3 gives
     * variants[2]. Any other code, or an array too short for the index, yields an empty string.
     */
    private String translateFileChange(int value) {
        String s_value = "";
        String[] variants = getResources().getStringArray(R.array.file_change_caption);
        try {
            if (value == 1) s_value = variants[0];
            else if (value == 2) s_value = variants[1];
            else if (value == 3) s_value = variants[2];
        } catch (IndexOutOfBoundsException e) {
        }
        return s_value;
    }

    /**
     * Unlike change-type codes, format codes start at 0: codes 0 to 3 pick the same index of
     * file_format_caption, and any other code gives an empty string.
     */
    private String translateFileFormat(int value) {
        String s_value = "";
        String[] variants = getResources().getStringArray(R.array.file_format_caption);
        try {
            if (value == 0) s_value = variants[0];
            else if (value == 1) s_value = variants[1];
            else if (value == 2) s_value = variants[2];
            else if (value == 3) s_value = variants[3];
        } catch (IndexOutOfBoundsException e) {
        }
        return s_value;
    }

    /**
     * Writes a default only for a key whose stored string is missing or empty, so user choices
     * stay untouched. The defaults are change type "1", format "0", and a track folder made of
     * app_folder followed by /track.
     */
    private void set_defaults() {
        if (preferences.getString("file_change_type", "") == null || preferences.getString("file_change_type", "").equals("")) {
            editor.putString("file_change_type", "1");
            editor.commit();
        }
        if (preferences.getString("file_format", "") == null || preferences.getString("file_format", "").equals("")) {
            editor.putString("file_format", "0");
            editor.commit();
        }
        if (preferences.getString("track_folder", "") == null || preferences.getString("track_folder", "").equals("")) {
            editor.putString("track_folder", preferences.getString("app_folder", "") + "/track");
            editor.commit();
        }
    }

    /**
     * These lifecycle overrides only call the superclass; nothing extra goes into the saved
     * bundle, since the settings live in SharedPreferences.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
