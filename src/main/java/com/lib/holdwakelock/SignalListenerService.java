/*
 * Wakeful work started by Receiver_Alarm. doWakefulWork registers a listener for signal strengths,
 * and for cell location too when coarse location permission is granted. It keeps telephony and
 * listener in fields so that onDestroy can unregister the same listener. Signal changes go out as
 * strength_update_intent with new_strength; cell changes go out as lbs_update_intent with new_id.
 */
package com.lib.holdwakelock;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

/*
 * This class listens for signal level and cell location updates
 * and broadcasts them; it stops itself after a cell location update.
 */
public class SignalListenerService extends WakefulIntentService {
	private static final String TAG = SignalListenerService.class.getName();

	private SignalListener listener;
	private TelephonyManager telephony;

	public SignalListenerService() {
		super("SignalListenerService");
	}

	@Override
	public void onDestroy() {
		Logger.w(TAG, "onDestroy", true);
		// telephony is set in doWakefulWork, so this relies on that method having run before the service
		// is destroyed.
		telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	protected void doWakefulWork(Intent intent) {
		// Init PhoneStateListener for wake up on new signal strength value receive
		telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		listener = new SignalListener(this);

		// Without the permission only signal strengths are requested, so no cell callback arrives
		// to stop the service.
		if (CustomTools.check_permission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
			telephony.listen(listener, PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		} 
		else {
			telephony.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}
	
	/**
	 * Listen to signal level changes
	 */
	private static class SignalListener extends PhoneStateListener {
		private Context context;
		
		private SignalListener(Context context) {
			this.context = context;
		}
		
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			
			Logger.d("Alarmer", "onSignalStrengthsChanged", false);

			int mStrength = 0;
			if (signalStrength.isGsm()) {
				// GSM gives ASU 0 to 31, turned here into dBm, e.g. ASU 20 gives 20 * 2 - 113 =
				// -73.
				mStrength = signalStrength.getGsmSignalStrength() * 2 - 113;
				Logger.i("Alarmer", "\u21161 " + String.valueOf(mStrength), false);
			} 
			else {
				int strength = -1;
				
				// EVDO is preferred over CDMA; a non-negative reading counts as none, so both
				// failing leaves strength at -1 and mStrength at 0.
				if (signalStrength.getEvdoDbm() < 0) {
					strength = signalStrength.getEvdoDbm();
				} 
				else if (signalStrength.getCdmaDbm() < 0) {
					strength = signalStrength.getCdmaDbm();
				}
				
				Logger.i("Alarmer", "\u21162 " + String.valueOf(strength), false);
				Log.i("Alarmer", "\u21162 " + String.valueOf(strength));

				if (strength < 0) {
					// Converts dBm to an ASU-like value, e.g. -85 dBm gives round(28 / 2) = 14.
					mStrength = Math.round((strength + 113F) / 2F);
					Logger.i("Alarmer", "asu " + String.valueOf(mStrength),false);
					Logger.i("Alarmer", "asu " + String.valueOf(mStrength), true);
				}
			}

			// Sent on every change, including 0 when no reading was usable.
			Intent strength_update = new Intent("strength_update_intent");
			strength_update.putExtra("new_strength", mStrength);
			context.sendBroadcast(strength_update);
		}

		@Override
		public void onCellLocationChanged(CellLocation location) {
			super.onCellLocationChanged(location);
			
			if (location != null) {
				
				String locationString = location.toString().replace("[", "").replace("]", "");
				
				int icell_id = 0;
				
								
				try {
					String[] cell_info = locationString.split(",");
					// The bracket-stripped text is split on commas; its second field is taken as
					// the cell id and kept to its low 16 bits, e.g. 70000 gives 4464, while the
					// first field is logged as lac.
					icell_id = Integer.valueOf(cell_info[1]) & 0xffff;
					
					Logger.i("Alarmer", "onCellLocationChanged: cellid " + String.valueOf(icell_id) + "; lac " + cell_info[0], true);
					Logger.i("Alarmer", "onCellLocationChanged: " + String.valueOf(icell_id), false);

				} catch (NumberFormatException e) {
					// A text without a numeric second field is only logged; the broadcast below
					// still goes out.
					Logger.e(TAG, "", e, true);
				} catch (IndexOutOfBoundsException e) {
					Logger.e(TAG, "", e, true);
				}
				
				Intent lbs_update = new Intent("lbs_update_intent");
				// new_id carries the whole stripped string, not icell_id.
				lbs_update.putExtra("new_id", locationString);
				context.sendBroadcast(lbs_update);				
			} 
			else {
				Logger.i(TAG, "location null", true);
			}
			
			// Stop service
			context.stopService(new Intent(context, SignalListenerService.class));
		}

	}
}
