package com.app.realtimetracker;

import android.app.Activity;

public class Activity_About extends Activity {
}
