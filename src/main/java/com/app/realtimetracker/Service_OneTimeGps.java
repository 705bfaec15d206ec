package com.app.realtimetracker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class Service_OneTimeGps extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}
}
