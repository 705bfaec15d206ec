/*
 * Runs three background HTTPS POST calls to the account service and maps the service's numeric
 * reply codes to localized messages. Each task reads its inputs by position from the execute
 * arguments in doInBackground and replaces the password with its MD5 string from CustomTools. It
 * then posts a form map through HttpTools and handles the reply on the UI thread in onPostExecute.
 * Login replies go to a CheckLoginTaskComplete delegate, device replies go to an AsyncTaskComplete
 * delegate, and server-check replies become a toast through TranslateConfirmServerCode.
 */
package com.lib.constants;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.app.lgtlogin.CheckLoginTaskComplete;
import com.app.lgtregistration.AsyncTaskComplete;
import com.app.lgtregistration.R;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Connection {

    /**
     * Expects execute(login, password). The delegate must be assigned before the task finishes
     * with a non-empty reply, because it is called without a null check.
     */
    public static class TaskLoginConfirm extends AsyncTask<String, Void, String>
    {
        private String login;
        private String password;
        private Context context;

        public CheckLoginTaskComplete delegate = null;

        public TaskLoginConfirm(Context context)
        {
            this.context = context;
        }

        @Override
        protected String doInBackground(String...params)
        {
            // A missing second argument throws inside the try and is swallowed. Login is then set,
            // but password keeps its earlier value, which is null on a first run.
            try {
                if (params.length > 0) {
                    login = params[0];
                    password = params[1];
                }
            } catch (IndexOutOfBoundsException e) {}

            String md5_password = CustomTools.getMD5String(password);

            // The service reads the keys login and passmd. Only the hash of the password goes into
            // the map, never the plain text.
            Map<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("login", login);
            nameValuePairs.put("passmd", md5_password);

            return HttpTools.get_https_post_response(context, "https://service.example/rttcheckuser.php", nameValuePairs);
        }

        @Override
        protected void onProgressUpdate(Void... progress){
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String request)
        {
            super.onPostExecute(request);

            // Null and empty replies are dropped with no callback, so the delegate only ever
            // receives a non-empty reply.
            if (request != null && !request.equals(""))
                delegate.checkLoginProcessFinish(request);
        }
    }

    /**
     * Expects execute(hostname, user, password). It reports the outcome itself as a toast instead
     * of through a delegate.
     */
    public static class TaskConfirmServer extends AsyncTask<String, Void, String>
    {
        private String hostname;
        private String user;
        private String password;
        private Context context;

        public TaskConfirmServer(Context context)
        {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params)
        {
            try {
                if (params.length > 0) {
                    hostname = params[0];
                    user = params[1];
                    password = params[2];
                }
            } catch (IndexOutOfBoundsException e) {}

            String pass_md5 = CustomTools.getMD5String(password);

            Map<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("hostname", hostname);
            nameValuePairs.put("username", user);
            nameValuePairs.put("passmd", pass_md5);

            return HttpTools.get_https_post_response(context, "https://service.example/regacccheckserver.php", nameValuePairs);
        }

        @Override
        protected void onProgressUpdate(Void... progress){
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String request)
        {
            super.onPostExecute(request);

            // An empty reply still reaches the translator, which returns an empty string for it as
            // for any unknown code, so the toast can be blank.
            if (request != null)
                CustomTools.ShowToast(context, TranslateConfirmServerCode(context, request));
        }
    }

    /**
     * Expects execute(login, password, imei, payState). The activity is held only through a weak
     * reference, so a task that outlives the screen does not keep it alive; the context is held
     * strongly.
     */
    public static class TaskAddDevice extends AsyncTask<String, Void, String>
    {
        private Context context;
        private String login;
        private String password;
        private String imei;
        private String pay_state;
        private WeakReference<Activity> mainActivityWeakRef = null;

        public AsyncTaskComplete delegate = null;

        public TaskAddDevice(Context context, Activity activity)
        {
            this.context = context;
            this.mainActivityWeakRef = new WeakReference<Activity>(activity);
        }

        @Override
        protected String doInBackground(String...params)
        {
            try {
                if (params.length > 0) {
                    login = params[0];
                    password = params[1];
                    imei = params[2];
                    pay_state = params[3];
                }
            } catch (IndexOutOfBoundsException e) {}

            String pass_md5 = CustomTools.getMD5String(password);

            Map<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("username", login);
            nameValuePairs.put("passmd", pass_md5);
            // dev is sent as the fixed value 6 on every request from this task.
            nameValuePairs.put("dev", "6");
            nameValuePairs.put("imei", imei);
            nameValuePairs.put("pay", pay_state);

            return HttpTools.get_https_post_response(context, "https://service.example/regdevice.php", nameValuePairs);
        }

        @Override
        protected void onProgressUpdate(Void... progress){
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String request)
        {
            super.onPostExecute(request);

            // Skips the callback once the activity has been collected or is finishing, so the
            // delegate never works on a closed screen. Otherwise the reply is passed on unchanged,
            // even when it is null or empty.
            if (mainActivityWeakRef.get() == null || mainActivityWeakRef.get().isFinishing())
                return;

            delegate.processFinish(request);
        }
    }

    /**
     * Each test is a separate if, not an else-if, so the last match wins; since the tests are
     * exact, at most one can match. Unlike the other translators, an empty code gets its own
     * message here, while an unknown code yields an empty string. A null code throws
     * NullPointerException on the first comparison.
     */
    public static String TranslateConfirmLoginCode(Context context, String code)
    {
        String answer = "";

        if (code.equalsIgnoreCase("1001"))
            answer = context.getString(R.string.login_confirm_answ_1001);

        if (code.equalsIgnoreCase("1002"))
            answer = context.getString(R.string.login_confirm_answ_1002);

        if (code.equalsIgnoreCase("1003"))
            answer = context.getString(R.string.login_confirm_answ_1003);

        if (code.equalsIgnoreCase("1004"))
            answer = context.getString(R.string.login_confirm_answ_1004);

        if (code.equals(""))
            answer = context.getString(R.string.login_confirm_answ_empty);

        return answer;
    }

    /**
     * Same pattern for the server check: codes 1000 to 1004 map to messages, and anything else,
     * including an empty reply, returns an empty string.
     */
    public static String TranslateConfirmServerCode(Context context, String code)
    {
        String answer = "";

        if (code.equalsIgnoreCase("1000"))
            answer = context.getString(R.string.server_confirm_answ_1000);

        if (code.equalsIgnoreCase("1001"))
            answer = context.getString(R.string.server_confirm_answ_1001);

        if (code.equalsIgnoreCase("1002"))
            answer = context.getString(R.string.server_confirm_answ_1002);

        if (code.equalsIgnoreCase("1003"))
            answer = context.getString(R.string.server_confirm_answ_1003);

        if (code.equalsIgnoreCase("1004"))
            answer = context.getString(R.string.server_confirm_answ_1004);

        return answer;
    }

    /**
     * Exact matches cover 1000 to 1004, 1006 to 1008 and 1010, so 1009 or any other code yields an
     * empty string.
     */
    public static String TranslateAddDeviceAnswer(Context context, String code)
    {
        String answer = "";

        if (code.equalsIgnoreCase("1000"))
            answer = context.getString(R.string.adddevice_answ_1000);

        if (code.equalsIgnoreCase("1001"))
            answer = context.getString(R.string.adddevice_answ_1001);

        if (code.equalsIgnoreCase("1002"))
            answer = context.getString(R.string.adddevice_answ_1002);

        if (code.equalsIgnoreCase("1003"))
            answer = context.getString(R.string.adddevice_answ_1003);

        if (code.equalsIgnoreCase("1004"))
            answer = context.getString(R.string.adddevice_answ_1004);

        // The 1005 answer carries extra text from the server and is shown as is
        if (code.contains("1005"))
            answer = code;

        // Because 1005 is matched with contains, a reply such as "1005 text" is returned whole.
        // None of the exact tests below can match a string containing 1005, so they never
        // overwrite it.
        if (code.equalsIgnoreCase("1006"))
            answer = context.getString(R.string.adddevice_answ_1006);

        if (code.equalsIgnoreCase("1007"))
            answer = context.getString(R.string.adddevice_answ_1007);

        if (code.equalsIgnoreCase("1008"))
            answer = context.getString(R.string.adddevice_answ_1008);

        if (code.equalsIgnoreCase("1010"))
            answer = context.getString(R.string.adddevice_answ_1010);

        return answer;
    }

    /**
     * Maps the check-code reply for codes 1000 to 1004; any other code gives an empty string.
     */
    public static String TranslateCheckCodeConfirmation(Context context, String code)
    {
        String answer = "";

        if (code.equalsIgnoreCase("1000"))
            answer = context.getString(R.string.registration_check_confirmation_answ_1000);

        if (code.equalsIgnoreCase("1001"))
            answer = context.getString(R.string.registration_check_confirmation_answ_1001);

        if (code.equalsIgnoreCase("1002"))
            answer = context.getString(R.string.registration_check_confirmation_answ_1002);

        if (code.equalsIgnoreCase("1003"))
            answer = context.getString(R.string.registration_check_confirmation_answ_1003);

        if (code.equalsIgnoreCase("1004"))
            answer = context.getString(R.string.registration_check_confirmation_answ_1004);

        return answer;
    }

    /**
     * Only codes 1000 to 1003 are known for the new-code reply; 1004 and above fall through to an
     * empty string.
     */
    public static String TranslateConfirmNewCode(Context context, String code)
    {
        String answer = "";

        if (code.equalsIgnoreCase("1000"))
            answer = context.getString(R.string.registration_confirm_new_code_answ_1000);

        if (code.equalsIgnoreCase("1001"))
            answer = context.getString(R.string.registration_confirm_new_code_answ_1001);

        if (code.equalsIgnoreCase("1002"))
            answer = context.getString(R.string.registration_confirm_new_code_answ_1002);

        if (code.equalsIgnoreCase("1003"))
            answer = context.getString(R.string.registration_confirm_new_code_answ_1003);

        return answer;
    }

    public static String TranslateConfirmCode(Context context, String code)
    {
        String answer = "";

        if (code.equalsIgnoreCase("1000"))
            answer = context.getString(R.string.registration_confirm_answ_1000);

        if (code.equalsIgnoreCase("1001"))
            answer = context.getString(R.string.registration_confirm_answ_1001);

        if (code.equalsIgnoreCase("1002"))
            answer = context.getString(R.string.registration_confirm_answ_1002);

        if (code.equalsIgnoreCase("1003"))
            answer = context.getString(R.string.registration_confirm_answ_1003);

        if (code.equalsIgnoreCase("1004"))
            answer = context.getString(R.string.registration_confirm_answ_1004);

        return answer;
    }

    /**
     * Registration replies cover 1000 to 1008, the widest exact range among these translators; any
     * other code gives an empty string.
     */
    public static String TranslateRegistrationCode(Context context, String code)
    {
        String answer = "";

        if (code.equalsIgnoreCase("1000"))
            answer = context.getString(R.string.registration_answ_1000);

        if (code.equalsIgnoreCase("1001"))
            answer = context.getString(R.string.registration_answ_1001);

        if (code.equalsIgnoreCase("1002"))
            answer = context.getString(R.string.registration_answ_1002);

        if (code.equalsIgnoreCase("1003"))
            answer = context.getString(R.string.registration_answ_1003);

        if (code.equalsIgnoreCase("1004"))
            answer = context.getString(R.string.registration_answ_1004);

        if (code.equalsIgnoreCase("1005"))
            answer = context.getString(R.string.registration_answ_1005);

        if (code.equalsIgnoreCase("1006"))
            answer = context.getString(R.string.registration_answ_1006);

        if (code.equalsIgnoreCase("1007"))
            answer = context.getString(R.string.registration_answ_1007);

        if (code.equalsIgnoreCase("1008"))
            answer = context.getString(R.string.registration_answ_1008);

        return answer;
    }
}
