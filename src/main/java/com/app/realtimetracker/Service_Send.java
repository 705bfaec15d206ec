package com.app.realtimetracker;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the rows of coords_queue to the position server at server_ip:server_port: one line of
 * text per row over a TCP socket, each answered by the server ("OK" when it took the row). A row
 * the server took is deleted. When the server cannot be reached send_failed is set, and
 * Receiver_NetworkChange starts this service again when the network comes back. Each start
 * (and each send_by_alarm_intent or inet_connected_intent while it runs) sends the queue once;
 * with the stopself extra it stops when that is done.
 */
public class Service_Send extends Service {
	private static final String Tag = "RTT_Service_Send";
	private static final int TIMEOUT = 15000;

	private HandlerThread thread;
	private Handler worker;
	private Handler main;
	private boolean stopself = false;
	private int last_start_id = 0;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.i(Tag, "Send again: " + intent.getAction(), true);
			worker.post(new SendTask(last_start_id));
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		thread = new HandlerThread("rtt_send");
		thread.start();
		worker = new Handler(thread.getLooper());
		main = new Handler();
		IntentFilter filter = new IntentFilter(Constants.SEND_BY_ALARM_INTENT);
		filter.addAction(Constants.INET_CONNECTED_INTENT);
		registerReceiver(receiver, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int type = Constants.TYPE_JUST_SEND;
		if (intent != null) {
			stopself = intent.getBooleanExtra(Constants.STOPSELF, false);
			type = intent.getIntExtra(Constants.TRACKER_TYPE, Constants.TYPE_JUST_SEND);
		}
		Logger.i(Tag, "Send queue, tracker type " + type + ", stopself " + stopself, true);
		last_start_id = startId;
		worker.post(new SendTask(startId));
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		thread.quitSafely();
		super.onDestroy();
	}

	/** Sends the queue on the worker thread, then stops the service if it was asked to. */
	private class SendTask implements Runnable {
		private final int start_id;

		SendTask(int start_id) {
			this.start_id = start_id;
		}

		@Override
		public void run() {
			boolean sent = send_queue();
			PreferenceManager.getDefaultSharedPreferences(Service_Send.this).edit().putBoolean(Constants.SEND_FAILED, !sent).commit();
			if (stopself) {
				main.post(new Runnable() {
					public void run() {
						// A later start keeps the service for its own send.
						stopSelf(start_id);
					}
				});
			}
		}
	}

	/** Returns false when the server could not be reached, true otherwise. */
	private boolean send_queue() {
		List<String> ids = new ArrayList<String>();
		List<String> rows = new ArrayList<String>();
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		try {
			Cursor cursor = db.query(Constants.COORDS_QUEUE, new String[]{"_id", Constants.COORD_STRING}, null, null, null, null, "_id");
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
				rows.add(cursor.getString(1));
			}
			cursor.close();
		} finally {
			SQL_DataBaseManager.getInstance().closeDatabase();
		}
		if (rows.isEmpty()) {
			return true;
		}
		if (!CustomTools.haveNetworkConnection(this, Tag)) {
			Logger.i(Tag, rows.size() + " rows wait for the network", true);
			return false;
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String host = settings.getString(Constants.SERVER_IP, "");
		int port = settings.getInt(Constants.SERVER_PORT, 3349);
		int taken = 0;
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			for (int i = 0; i < rows.size(); i++) {
				out.write(rows.get(i) + "\n");
				out.flush();
				String answer = in.readLine();
				if (answer == null) {
					throw new IOException("The server closed the connection");
				}
				if (answer.equals("OK")) {
					delete_row(ids.get(i));
					taken++;
				} else {
					Logger.i(Tag, "The server refused a row: " + answer, true);
				}
			}
		} catch (IOException e) {
			Logger.e(Tag, "", e, false);
			Logger.i(Tag, "Send failed after " + taken + " rows", true);
			return false;
		}
		Logger.i(Tag, "The server took " + taken + " of " + rows.size() + " rows", true);
		return true;
	}

	private void delete_row(String id) {
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		try {
			db.delete(Constants.COORDS_QUEUE, "_id = ?", new String[]{id});
		} finally {
			SQL_DataBaseManager.getInstance().closeDatabase();
		}
	}
}
