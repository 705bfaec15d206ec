/*
 * Static helpers for an Android app: network and Wi-Fi checks, notifications and toasts,
 * clipboard, file size, deletion and write probes, MD5 hashing, date and time strings, package
 * info, permission checks, SMS and alarm scheduling, plus a reversible text cipher over a fixed
 * alphabet. The methods keep no state between calls except the shared alphabet used by Code and
 * Decode. A Wi-Fi lock from keepWiFiConnection must later be handed to releaseWiFiConnection. An
 * alarm set by start_alarm is found again by stop_alarm only if an equivalent intent is passed.
 */
package com.lib.customtools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.widget.Toast;

import com.lib.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;

public class CustomTools {

    /**
     * Log tag for the methods that take no tag of their own; haveNetworkConnection's parameter of
     * the same name hides it.
     */
    private static final String Tag = "CustomTools";

    /** Check connection
     * @param Tag for logger message
     */
    public static boolean haveNetworkConnection(Context context, String Tag) {
        // The transports are tried in order: Wi-Fi, then mobile, then the active network. The
        // first connected one decides the result, and the rest only choose which message is
        // logged.
        boolean res = true;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network_info = cm
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (network_info != null && network_info.isConnected()) {
            Logger.i(Tag, "Internet works. Wi-Fi connection", true);
        } else {
            network_info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (network_info != null && network_info.isConnected()) {
                Logger.i(Tag, "Internet works. Mobile connection", true);
            } else {
                network_info = cm.getActiveNetworkInfo();
                if (network_info != null && network_info.isConnected()) {
                    Logger.i(Tag, "Internet works. Active network connection",
                            true);
                } else {
                    Logger.i(Tag, "Not Internet. Not connection", true);
                    res = false;
                }
            }
        }

        return res;
    }

    /**
     * Keep wi-fi active
     */
    public static WifiManager.WifiLock keepWiFiConnection(Context context) {
        // Stays null when the system has no Wi-Fi service, so callers must allow a null return.
        WifiManager.WifiLock wifilock = null;
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            wifilock = wm.createWifiLock("0 Backup wifi lock");
            wifilock.acquire();
        }
        return wifilock;
    }

    /**
     * Release wi-fi lock
     */
    public static void releaseWiFiConnection(WifiManager.WifiLock wifilock) {
        // The isHeld check makes a second release, or a release of a lock that was never acquired,
        // a no-op.
        if ((wifilock != null) && wifilock.isHeld()) {
            wifilock.release();
        }
    }


    public static boolean checkWifiOnAndConnected(Context context) {
        boolean ret = false;
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifiMgr.isWifiEnabled()) { // Wi-Fi adapter is ON
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // A network id of -1 means the adapter is on but not associated with any access point,
            // so the result stays false.
            if (wifiInfo.getNetworkId() != -1) {
                ret = true; // Connected to an access point
            }
        }
        return ret;
    }


    public static boolean isScreenOn(Context context) {
        boolean res;
        PowerManager powerManager = (PowerManager) context.getSystemService(
                Context.POWER_SERVICE);
        // API 20 added isInteractive, and older releases only offer isScreenOn.
        if (Build.VERSION.SDK_INT >= 20) {
            res = powerManager.isInteractive();
        } else {
            res = powerManager.isScreenOn();
        }
        return res;
    }


    /** Show notification
     */
    public static void ShowNotification(Context context, Intent act_intent, NotificationManager mNM, int icon, String text, int index, boolean clear_on_click, boolean no_clear) {
        if (mNM != null) {
            Notification ntf = get_notification(context, act_intent, icon, text, index, clear_on_click, no_clear);
            // index is used as the notification id, so a later call with the same index replaces
            // the shown notification.
            mNM.notify(index, ntf);
        }
    }

    public static Notification get_notification(Context context, Intent act_intent, int icon, String text, int index, boolean clear_on_click, boolean no_clear) {
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for an
        // equivalent intent, so older notifications built this way lose their click action.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, act_intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentText(text)
                .setAutoCancel(clear_on_click)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getText(R.string.app_name))
                .setOngoing(no_clear)
                .setContentIntent(contentIntent);
        return mBuilder.build();
    }

    /** Show toast message
     */
    public static void ShowToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @SuppressLint("NewApi")
    public static final void recreateActivityCompat(final Activity a) {
        // Before API 11 there is no recreate(), so the activity is finished and started again with
        // its own intent, with animations turned off both ways so the restart is not seen as a
        // transition.
        if (Build.VERSION.SDK_INT >= 11) {
            a.recreate();
        } else {
            final Intent intent = a.getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            a.finish();
            a.overridePendingTransition(0, 0);

            a.startActivity(intent);
            a.overridePendingTransition(0, 0);
        }
    }

    public static String getMD5String(String string) {
        String res;
        MessageDigest m = null;
        // If MD5 is unavailable, m stays null and the update below throws, which the second catch
        // turns into an empty result. A null input string ends the same way.
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Logger.e("MD5", "NoSuchAlgorithmException", e, false);
        }
        StringBuffer sb = new StringBuffer();
        try {
            m.update(string.getBytes());
            byte[] digest = m.digest();

            for (byte b : digest) {
                // Each byte is masked to 0..255 and written as two lower-case hex digits, so a
                // full digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
        } catch (NullPointerException e) {
            Logger.e(Tag, "NullPointerException", e, false);
        }
        res = sb.toString();
        return res;
    }

    /** Copy text to clipboard
     */
    @SuppressLint("NewApi")
	public static void CopyToClipboard(Context context, String text) {
        // API 11 and below use the older text ClipboardManager, and newer releases store a
        // labelled ClipData.
        if (Build.VERSION.SDK_INT <= 11) {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("RTT", text);
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Load drawable from image file
     */
    public static Drawable get_drawable_from_path(Context context, String file_path) {
        Bitmap photo_m;
        Drawable photo_m_drawable;
        // decodeFile gives null when the file is missing or cannot be decoded, and the drawable is
        // still built around that null bitmap.
        photo_m = BitmapFactory.decodeFile(file_path);
        photo_m_drawable = new BitmapDrawable(context.getResources(), photo_m);
        return photo_m_drawable;
    }

    /** Get current date
     */
    public static String get_current_date(String splitter, int format) {
        String date = "";

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Calendar months start at 0, hence month + 1. Format 0 gives year, month, day and format
        // 1 gives day, month, year, each joined by splitter. Any other format returns an empty
        // string. With splitter "-", format 0 and the third month, the middle part reads "03".
        if (format == 0) {
            date = String.format("%02d%s%02d%s%02d", year, splitter, (month + 1), splitter, day);
        } else {
            if (format == 1) {
                date = String.format("%02d%s%02d%s%02d", day, splitter, (month + 1), splitter, year);
            }
        }

        return date;
    }

    public static String get_current_time() {
        String date = "";

        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        // The three fields are joined with no separator, so 9:05:07 becomes "090507".
        date = String.format("%02d" + "%02d" + "%02d", hour, minute, second);

        return date;
    }

    /**
     * Get size of folder
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        try {
            // listFiles returns null for a path that is not a readable directory, and the
            // resulting NullPointerException sets the whole total to 0. A nested call that fails
            // catches its own exception, so only that subtree adds 0.
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    size += file.length();
                } else
                    size += getFolderSize(file);
            }
        } catch (NullPointerException npe) {
            size = 0;
        }
        return size;
    }

    /**
     * Delete folder
     */
    public static boolean deleteDir(File dir) {
        // Children are removed depth-first before the directory itself. The first failure stops
        // the walk and leaves whatever was already deleted gone.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    public static boolean is_write_access(String file_path) {
        boolean res = false;
        File fl;

        fl = new File(file_path);
        // For an existing directory, access is proven by creating a probe file test.txt inside it
        // and deleting it again. If a file of that name already exists, createNewFile returns
        // false and the result is false.
        if (fl.isDirectory() && fl.exists()) {
            fl = new File(file_path + "/test.txt");
            try {
                if (fl.createNewFile()) {
                    fl.delete();
                    res = true;
                }
            } catch (IOException io) {
            }
        } else {
            if (fl.isDirectory() && !fl.exists()) {
                if (fl.mkdirs()) {
                    res = true;
                }
            } else {
                // A path that is not an existing directory is probed by creating it as a file and
                // deleting it, so an already existing file also reports false.
                try {
                    if (fl.createNewFile()) {
                        fl.delete();
                        res = true;
                    }
                } catch (IOException io) {
                }
            }
        }

        return res;
    }

    public static void SendSMS(String phone, String text, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents  ) {

        SmsManager sms = SmsManager.getDefault();
        // divideMessage splits text too long for one SMS into parts that the multipart send
        // delivers together. The sent and delivery lists are passed through to it unchanged.
        ArrayList<String> parts = sms.divideMessage(text);
        // A plus sign is prepended, so phone is expected without one.
        sms.sendMultipartTextMessage("+"+phone, null, parts, sentIntents, deliveryIntents);

    }

    public static String get_string(Context context, String field) {
        String res = "";
        try {
            String packageName = context.getPackageName();
            // getIdentifier returns 0 for an unknown name, and getString then throws. That
            // exception is caught and logged, and the empty string is returned.
            int resId = context.getResources().getIdentifier(field, "string", packageName);
            res = context.getString(resId);
        }
        catch(Exception e) {
            Logger.e("get_string", "", e, false);
        }
        return res;
    }

    public static String get_version_name(Context context) {
        // Stays empty if the package lookup fails. get_version_code returns 0 in the same case.
        String ver = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(Tag, "", e, true);
        }
        return ver;

    }

    public static int get_version_code(Context context) {
        int ver_code = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ver_code = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(Tag, "", e, true);
        }
        return ver_code;

    }

    public static boolean check_permission(Context context, String permission) {
        boolean res;

        res = false;
        if (Build.VERSION.SDK_INT >= 23) {
            int permissionCheck = ContextCompat.checkSelfPermission(context, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                res = true;
            }
        } else {
            // Below API 23 permissions are granted at install time, so the check always passes
            // there.
            res = true;
        }

        return res;
    }

    public static void start_service(Context context, Intent intent, int pause_before_start) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call with an equivalent intent
        // reuses the same PendingIntent, so its alarm replaces the earlier one instead of adding a
        // second.
        PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(System.currentTimeMillis());

        // pause_before_start is in seconds, and RTC_WAKEUP wakes the device when that wall-clock
        // time comes.
        time.add(Calendar.SECOND, pause_before_start);
        am.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pi);

    }

    public static void start_alarm(Context context, Intent intent, String tag, int time_value, int interval) {

        Logger.i(tag, "Start alarm", true);

        AlarmManager check_state = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Any alarm already set for an equivalent intent is cancelled first, so only one of these
        // one-shot alarms is pending at a time.
        check_state.cancel(pendingIntent);

        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(System.currentTimeMillis());
        // time_value is a Calendar field constant, so Calendar.MINUTE with interval 5 fires five
        // minutes from now.
        time.add(time_value, interval);
        check_state.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);

    }

    public static void stop_alarm(Context context, Intent intent, String tag) {

        Logger.i(tag, "Stop alarm", true);

        AlarmManager alarm;
        PendingIntent pendingIntent;
        alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // cancel matches alarms by intent equivalence, so the intent must equal the one given to
        // start_alarm for the alarm to be removed.
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarm.cancel(pendingIntent);
    }

    /**
     * Holds 130 characters: Latin letters, digits, Cyrillic letters, then '-' and '_'. Code and
     * Decode shift by positions in this string, so changing it makes earlier encoded text decode
     * wrongly.
     */
    private static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя-_";

    /**
     * Encode string with key, spaces are kept
     * @param toCode
     * @param key
     * @return String
     * */
    public static String Code(String toCode, String key) {
        String S;
        byte T;
        int i, j;

        S = "";
        j = 0;
        // Characters outside the alphabet, spaces among them, are copied as they are, but j still
        // advances on them. Decode must use the same key to get the text back.
        for (i = 0; i < toCode.length(); i++) {
            if (alphabet.indexOf(toCode.charAt(i)) >= 0) {
                if (j >= key.length())
                    j = 0;
                // For j from 1 up to the key length minus one, the index expression equals j, and
                // for j = 0 it is -1 + 1 = 0, so the key character used is simply key.charAt(j). T
                // is that character's alphabet position minus one, stored in a byte. Example: key
                // "C" (position 2) gives T = 1, and the letter "B" (position 1) encodes as ((1 - 1
                // + 1) % 130 + 1) % 130 = 2, which is "C".
                T = (byte)(alphabet.indexOf(key.charAt((j - 1) % key.length() + 1),0) - 1);
                // The letter's index minus one, plus T, is taken modulo the alphabet length and
                // then raised by one, wrapping the last step back to the first letter. The same
                // letter encodes differently depending on its position against the key.
                S += alphabet.charAt(((alphabet.indexOf(toCode.charAt(i),0) - 1 + T) % alphabet.length() + 1) % alphabet.length());
            } else {
                S += toCode.charAt(i);
            }
            j++;
        }
        return S;
    }

    /**
     * Decode string
     * @param toDecode
     * @param key
     * @return String
     * */
    public static String Decode(String toDecode, String key) {
        String S;
        byte CurrK;
        int i, j, T;

        S = "";
        j = 0;
        for (i = 0; i < toDecode.length(); i++) {
            // Characters outside the alphabet are copied unchanged while j still advances,
            // matching Code, so the key lines up with the same positions in both directions.
            if (alphabet.indexOf(toDecode.charAt(i)) >= 0) {
                if (j >= key.length())
                    j = 0;
                // CurrK is taken the same way as T in Code, from key.charAt(j) minus one.
                CurrK = (byte)((alphabet.indexOf(key.charAt((j - 1) % key.length() + 1)) - 1));
                T = alphabet.indexOf(toDecode.charAt(i),0) - 1 - CurrK;
                // The alphabet length is added until T is not negative, undoing the modulo wrap
                // done in Code. Example: "C" (position 2) with key "C" gives T = 2 - 1 - 1 = 0,
                // and (0 + 1) % 130 = 1 returns "B".
                if (T < 0)
                    for (; T < 0; T += alphabet.length() );
                S += alphabet.charAt((T + 1) % alphabet.length());
            } else {
                S += toDecode.charAt(i);
            }
            j++;
        }
        return S;
    }

}
