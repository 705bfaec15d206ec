/*
 * Routes log messages to Logcat, to a daily text file, to both or to neither, based on static
 * switches set through the setters. Each level method writes to the file only when file logging is
 * on and the caller marks the message for the log. It writes to Logcat only when debug mode is on.
 * Its int result comes from Logcat when debug mode is on, and otherwise from logInFile, which
 * gives 1 when written and 0 when not. File writes need a context set beforehand on API 23 and
 * later, because the permission check uses it.
 */
package com.lib.logger;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class Logger  {
    private Logger() {}

    private static final String Tag = "Logger";

    /**
     * Both switches start off, so nothing is logged anywhere until a setter turns one on.
     */
    private static boolean DEBUG_MODE = false;

    private static boolean FILE_LOG = false;
    private static String file_name = "";
    private static String file_path = "";
    private static String app_version = "";
    /**
     * Used only by the permission check. It must be set before file logging on API 23 and later.
     */
    private static Context context;


    public static void setDebugLogging (boolean mode){DEBUG_MODE = mode;}

    public static void setFileLogging (boolean mode){FILE_LOG = mode;}

    public static void setFileName(String name){file_name = name;}

    public static void setFilePath(String path){file_path = path;}

    public static void setAppVersion(String version){app_version = version;}

    public static void setContext(Context context_for_permission){context = context_for_permission;}


    /**
     * The numbers passed to logInFile are the android.util.Log priorities, VERBOSE 2 through ERROR
     * 6, and the other level methods follow the same pattern. When both outputs run, the Logcat
     * result overwrites the file result.
     */
    public static int  v(String tag, String msg, boolean message_for_log)
    {
        int result = 0;
        if (FILE_LOG && message_for_log){
            result = logInFile(2, tag, msg);
        }
        if(DEBUG_MODE) {
            result = Log.v(tag, msg);
        }
        return result;
    }

    public static int v(String tag, String msg, Throwable tr,  boolean message_for_log)
    {
        int result = 0;
        if (FILE_LOG && message_for_log) {
            // The stack trace goes into the file on lines after the message. When there is no
            // trace text, the message is written alone.
            String error_msg = Log.getStackTraceString(tr);
            if (error_msg != null && !error_msg.equals("")) {
                result = logInFile(2, tag, msg + "\r\n" + error_msg);
            } else {
                result = logInFile(2, tag, msg);
            }
        }
        if(DEBUG_MODE) {
            result = Log.v(tag, msg, tr);
        }
        return result;
    }

    public static int  d(String tag, String msg, boolean message_for_log)
    {
        int result = 0;
        if (FILE_LOG && message_for_log){
            result = logInFile(3, tag, msg);
        }
        if(DEBUG_MODE) {
            result = Log.d(tag, msg);
        }
        return result;
    }

    public static int d(String tag, String msg, Throwable tr,  boolean message_for_log)
    {
        int result = 0;
        if (FILE_LOG && message_for_log) {
            String error_msg = Log.getStackTraceString(tr);
            if (error_msg != null && !error_msg.equals("")) {
                result = logInFile(3, tag, msg + "\r\n" + error_msg);
            } else {
                result = logInFile(3, tag, msg);
            }
        }
        if(DEBUG_MODE) {
            result = Log.d(tag, msg, tr);
        }
        return result;
    }

    public static int  i(String tag, String msg, boolean message_for_log)
    {
        int result = 0;
        if (FILE_LOG && message_for_log){
            result = logInFile(4, tag, msg);
        }
        if(DEBUG_MODE) {
            result = Log.i(tag, msg);
        }
        return result;
    }

    public static int i(String tag, String msg, Throwable tr,  boolean message_for_log)
    {
        int result = 0;
        if (FILE_LOG && message_for_log) {
            String error_msg = Log.getStackTraceString(tr);
            if (error_msg != null && !error_msg.equals("")) {
                result = logInFile(4, tag, msg + "\r\n" + error_msg);
            } else {
                result = logInFile(4, tag, msg);
            }
        }
        if(DEBUG_MODE) {
            result = Log.i(tag, msg, tr);
        }
        return result;
    }

    public static int  w(String tag, String msg, boolean message_for_log)
    {
        int result = 0;
        if (FILE_LOG && message_for_log){
            result = logInFile(5, tag, msg);
        }
        if(DEBUG_MODE) {
            result = Log.w(tag, msg);
        }
        return result;
    }

    public static int w(String tag, String msg, Throwable tr,  boolean message_for_log){
        int result = 0;
        if (FILE_LOG && message_for_log) {
            String error_msg = Log.getStackTraceString(tr);
            if (error_msg != null && !error_msg.equals("")) {
                result = logInFile(5, tag, msg + "\r\n" + error_msg);
            } else {
                result = logInFile(5, tag, msg);
            }
        }
        if(DEBUG_MODE) {
            result = Log.w(tag, msg, tr);
        }
        return result;
    }

    /**
     * With no message, the file line holds only the stack trace, or an empty text when there is no
     * trace.
     */
    public static int w(String tag, Throwable tr,  boolean message_for_log)
    {
        int result = 0;
        if (FILE_LOG && message_for_log){
            String error_msg = Log.getStackTraceString(tr);
            if (error_msg != null && !error_msg.equals("")) {
                result = logInFile(5, tag, error_msg);
            } else {
                result = logInFile(5, tag, "");
            }
        }
        if(DEBUG_MODE) {
            result = Log.w(tag, tr);
        }
        return result;
    }

    public static int e(String tag, String msg, boolean message_for_log)
    {
        int result = 0;
        if (FILE_LOG && message_for_log){
            result = logInFile(6, tag, msg);
        }
        if(DEBUG_MODE) {
            result = Log.e(tag, msg);
        }
        return result;
    }

    public static int e(String tag, String msg, Throwable tr,  boolean message_for_log)
    {
        int result = 0;
        if (FILE_LOG && message_for_log) {
            String error_msg = Log.getStackTraceString(tr);
            if (error_msg != null && !error_msg.equals("")) {
                result = logInFile(6, tag, msg + "\r\n" + error_msg);
            } else {
                result = logInFile(6, tag, msg);
            }
        }
        if(DEBUG_MODE) {
            result = Log.e(tag, msg, tr);
        }
        return result;
    }

    /**
     * Opens the file again in append mode for each call, so every line reaches disk before
     * returning. Without write permission nothing is done and 0 is returned.
     */
    public static int logInFile(int priority, String tag, String msg) {
        int result = 0;
        if (check_write_permission()) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);
            // The name starts with a four-digit year, then a two-digit month and day.
            // Calendar.MONTH is zero-based, so March gives 2 and is written as 03.
            String date = String.format("%02d%02d%02d", year, month + 1, day);

            // A missing name is replaced in the static field itself, so later calls reuse it.
            if (file_name == null || file_name.equals("")) {
                file_name = "default";
            }

            String absolutePath;
            // A configured directory is created when absent. Otherwise the file goes to the root
            // of external storage.
            if ((file_path != null && !file_path.equals(""))) {
                File dir = new File(file_path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                absolutePath = file_path+ "/" + date + "_" + file_name + ".log";
            } else {
                File sdDir = Environment.getExternalStorageDirectory();
                absolutePath = sdDir.getAbsolutePath() + "/" + date + "_" + file_name + ".log";
            }

            File file = new File(absolutePath);

            try {
                // Only a newly created file gets four header lines, with the device model, Android
                // release, API level and app version.
                if (!file.exists()) {
                    if (file.createNewFile()) {
                        String timeLog = new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(new Date());
                        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, true))) {
                            bw.append(priority + "" + "\t" + timeLog + " (info)\t" + "Model: " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + "\n");
                            bw.append(priority + "" + "\t" + timeLog + " (info)\t" + "Android version: " + android.os.Build.VERSION.RELEASE + "\n");
                            bw.append(priority + "" + "\t" + timeLog + " (info)\t" + "API version: " + android.os.Build.VERSION.SDK_INT + "\n");
                            bw.append(priority + "" + "\t" + timeLog + " (info)\t" + "APP version: " + app_version + "\n");
                        }
                    }
                }

                String timeLog = new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(new Date());

                // Each writer is closed even when its append fails.
                try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, true))) {
                    bw.append(priority + "" + "\t" + timeLog + " (" + tag + ")" + "\t" + msg + "\n");
                }
                // 1 marks a line written. An IOException leaves the result at 0.
                result = 1;
            } catch (IOException e) {
                // The flag is false, so this error never re-enters file logging and cannot loop.
                // It shows only in Logcat when debug mode is on.
                e("Logger", "", e, false);
            }
        }
        return result;
    }

    /**
     * Below API 23 the storage permission is granted at install, so only newer versions ask at
     * runtime.
     */
    private static boolean check_write_permission(){
        boolean res = false;
        if (Build.VERSION.SDK_INT>=23){
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                res = true;
            }
        }else{
            res = true;
        }
    return res;    
    }
}
