package com.app.realtimetracker;

import android.app.Activity;

public class Activity_Instructions extends Activity {
}
