/*
 * Gathers the app's shared constants in one interface: SharedPreferences keys, broadcast action
 * and intent extra names, command words, state and tracker-type codes, and time limits in seconds.
 * Classes read them as Constants.X, so one string ties the code that writes a setting to the code
 * that reads it. ForceStopAnalyzer, Receiver_BootUp and Receiver_NetworkChange all meet on
 * TYPE_SETTINGS, for example. Changing a key's string leaves values stored under the old string
 * unread.
 */
package com.app.realtimetracker;

public interface Constants {

	/**
	 * Distinct int codes from 10001 to 10011, declared out of numeric order; a new code must not
	 * reuse a taken value, or one code would match two cases.
	 */
	public final static int SETTINGS_BACK_KEY = 10001;
	public final static int EDIT_SMS_FINISHED_INTENT = 10002;
	public final static int CALENDAR_BACK_CODE = 10005;
	public final static int LOGIN_BACK_CODE = 10004;
	public final static int CREATE_LINK_BACK_CODE = 10006;
	public final static int SERVER_BACK_CODE = 10007;
	public final static int PERMISSIONS_BACK_CODE = 10008;
	public final static int IMPORT_SETTINGS_BACK_CODE = 10009;
	public final static int ACC_TEST_BACK_CODE = 10010;
	public final static int ACC_SETTINGS_BACK_CODE = 10011;

	/**
	 * Version strings ordered from highest to lowest, "2.6.1" first and "1.0" last, so index 0
	 * holds the highest.
	 */
	public final static String[] versions = {"2.6.1","2.6","2.5.9","2.5.8","2.5.7","2.5.6","2.5.5",
			"2.5.4","2.5.3","2.5.2","2.5.1","2.5","2.4.7","2.4.6","2.4.5", "2.4.4", "2.4.3", "2.4.2",
			"2.4.1", "2.4", "2.3", "2.2", "2.1", "2.0", "1.2", "1.1.1", "1.1", "1.0"};

	public final static String DBNAME = "rtt_queue.db";

	/**
	 * Action strings; a broadcast reaches a receiver only when both sides use the identical
	 * string, as Receiver_NetworkChange does when it sends INET_CONNECTED_INTENT.
	 */
	public final static String READ_INTENT = "read_intent";
	public final static String GET_STATES_INTENT = "get_states_intent";
	public final static String LBS_INTENT = "lbs_intent";
	public final static String LBS_CHECK_INTENT = "lbs_check_intent";
	public final static String LBS_UPDATE_INTENT = "lbs_update_intent";
	public final static String STRENGTH_UPDATE_INTENT = "strength_update_intent";
	public final static String COORDINATE_INTENT = "coordinate_intent";
	public static final String COORDINATE_REQUEST_INTENT = "coordinate_request_intent";
	/**
	 * Sent by Receiver_NetworkChange when SEND_FAILED is set, wifi or mobile data is connected and
	 * Service_Send is already running.
	 */
	public final static String INET_CONNECTED_INTENT = "inet_connected_intent";
	public final static String SEND_BY_ALARM_INTENT = "send_by_alarm_intent";
	public static final String LIVE_TIMESTAMP_INTENT = "live_timestamp_intent";
	public static final String SOS_FINISHED_INTENT = "sos_finished_intent";
	public static final String ACC_SCREEN_INTENT = "acc_screen_intent";
	public static final String ACC_SCREEN_OFF_INTENT = "acc_screen_off_intent";
	
	public final static String SAVE_TIME = "save_time";
	
	/**
	 * Preference keys with the pref_ prefix; each string is the stored key, so it must stay the
	 * same wherever that setting is read or written.
	 */
	public static final String IS_MAP_LINK = "pref_smsedit_maplink";
	public static final String IS_SMS_TEXT = "pref_smsedit_text";
	public static final String IS_SMS_COORDS = "pref_smsedit_coordinates";
	public static final String MAP = "pref_smsedit_mapslist";
	public static final String SMS_TEXT = "pref_editsmstext";
	public static final String SMS_TEXT_PLACE = "pref_smsedit_textplace";
	public static final String SAVETOOUTBOX ="pref_smsedit_saveoutbox";
	public static final String WIDGETS = "pref_widgets";
	public static final String WAKE_UP_DEVICE = "pref_wakeup_device";
	public static final String DEV_ADMIN = "pref_devadmin";
	public static final String LGT_TRACKER_LINK = "pref_lgt_link";
	public static final String LGT_SCHEDULE = "pref_lgt_schedule"; 
	public static final String CHECK_UPDATE = "pref_auto_check_updates";
	/**
	 * Boolean read by Receiver_BootUp with default true; only an explicit false stops it from
	 * scheduling Alarm_Check_Server_Commands.
	 */
	public static final String SERVER_CONTROL = "pref_server_control";
	/**
	 * Boolean that Receiver_NetworkChange checks on connection, resets to false and answers by
	 * starting GCMIntentService.
	 */
	public static final String SERVER_CONTROL_FAILED = "pref_server_control_failed";
	public static final String SERVER_CONTROL_UPDATES = "pref_server_updates";
	public static final String ACC_MODE = "pref_acc_mode";
	public static final String ACC_SCREEN = "pref_acc_screen";
	public static final String ACC_SLEEP = "pref_acc_sleep";
	public static final String ACC_SHAKE = "pref_acc_shake";
	public static final String ACC_SENSE = "pref_acc_sense";
	public static final String ACC_SENSE_TIME = "pref_acc_time_sense";
	public static final String LOG_MODE = "pref_log_mode";


	public static final String IMEI_EMPTY = "imei_empty";
	public static final String WIDGETS_STATES = "widgets_states";
	/**
	 * STOPSELF and TRACKER_TYPE are used as intent extra names when Receiver_NetworkChange starts
	 * Service_Send, with the values true and TYPE_JUST_SEND.
	 */
	public static final String STOPSELF ="stopself";
	public static final String CHECK_STATE = "check_state";
	public final static String SWITCH_MODE = "switch_mode";
	public final static String TRACKER_TYPE = "tracker_type";
	/**
	 * Int preference holding a TYPE_* code; ForceStopAnalyzer writes it before stopping a running
	 * tracker, and Receiver_BootUp and Receiver_NetworkChange read it to choose what to restart or
	 * retry.
	 */
	public final static String TYPE_SETTINGS = "Service_start_type";
	public final static String PREF_ENABLE_SMS = "pref_enable_sms";
	public final static String TRAY_NOTIFICATION = "pref_notification";
	public final static String UPDATE_NOTIFICATION = "pref_update_notification";
	public final static String PUSH_CODE = "push_code";
	public final static String ECONOM_MODE = "econom_mode";
	public final static String IS_FOREGROUND = "is_foreground";
	public final static String SHOW_UPDATE_CHANGES = "show_update_changes";
	
	
	/**
	 * Long epoch milliseconds; get_eco_state subtracts it from now to get the seconds the one-time
	 * service has run, defaulting to 0.
	 */
	public final static String ECONOM_WAIT_START = "econom_wait_start";
	public final static String WAKEUP_MODE = "pref_wakeup_mode";
	public final static String SCREEN_ON_TIME = "pref_time_screenon";
	public final static String SERVICE_SESSION = "service_session";
	public final static String SEND_SESSION = "send_session";
	public final static String SCREEN_BRIGHTNESS = "pref_brightness";
	public final static String DATA_TO_QUEUE = "data_to_queue";
	public final static String FAKE_STATUS = "fake_status";
	public final static String ECONOM_ACCURACY = "accuracy_econom";
	public static final String GPS_PERMISSION = "gps_permission";
	public static final String NOT_GPS_ALERT = "notgps_alert";
	public static final String GPS_STATE = "gps_state";
	/**
	 * Long epoch milliseconds, refreshed by get_eco_state while the one-time service waits, and
	 * compared with the send interval once that service is not running.
	 */
	public static final String LIVE_TIMESTAMP = "live_timestamp";
	public final static String PLATFORM_CONFIRM = "platform_confirm";
	public final static String GPS_STATE_RED = "gps_state_red";
	public final static String GPS_STATE_GREEN = "gps_state_green";
	public final static String GPS_STATE_YELLOW = "gps_state_yellow";
	public final static String GPS_STATE_GREY = "gps_state_grey";
	public final static String GPS_STATE_BLUE = "gps_state_blue";
	public final static String APP_FOLDER = "app_folder";
	public final static String TRACK_FOLDER = "track_folder";
	public final static String CUSTOM_SEND_ALL= "custom_send_all";
	public final static String CUSTOM_SEND_TIME_ALL= "custom_send_time_all";
	public final static String CUSTOM_SEND_DEV = "custom_send_dev";
	public final static String INTENT_CUSTOM_SEND= "rtt_delayed_send";
	
	
	public final static String UPDATE_ACTIVITY_INTENT = "update_activity_intent";
	public final static String UPDATE_QUEUE_SIZE_INTENT = "update_queue_size_intent";
	public final static String UPDATE_GPS_STATE_INTENT = "update_gps_state_intent";
	public final static String FOREGROUND_MODE_INTENT = "foreground_mode_intent";

	
	
	
	public final static int NOTIFICATION = 100005;
	/**
	 * State codes are compared by value, and several share one: NOT_RUNNING and ALL_GOOD are 0,
	 * RUNNING_SUCCESSFULLY and GPSPERM are 1, NEED_RESTART and EMPTY_IMEI are 2, so the returning
	 * method decides the meaning.
	 */
	public final static int SLEEP_MODE = 3;
	public final static int NEED_RESTART = 2;
	public final static int RUNNING_SUCCESSFULLY = 1;
	public final static int GPSPERM = 1; 
	public final static int EMPTY_IMEI = 2;

	public final static int ALL_GOOD = 0;
	public final static int NOT_RUNNING = 0;
	public final static int FORCE_STOPPED = 4;

	/**
	 * Tracker types stored under TYPE_SETTINGS; Receiver_BootUp treats 0 and negative values as no
	 * saved type, and Receiver_NetworkChange acts only on 2 and 4.
	 */
	public final static int TYPE_EMPTY = 0;	
	public final static int TYPE_ONETIME_REQUEST = 1;
	public final static int TYPE_ONETIME_TRACKER = 2;
	public final static int TYPE_REQUEST_AND_TRACKER = 3;
	public final static int TYPE_ALLTIME_TRACKER = 4;
	/**
	 * Sent as TRACKER_TYPE when Receiver_NetworkChange starts Service_Send by itself to retry
	 * failed sends.
	 */
	public final static int TYPE_JUST_SEND = 5;

	/**
	 * Three distinct codes compared by equality; 10 is not contiguous with 0 and 1, so a range
	 * check from 0 to 2 would miss SBOR_LBS.
	 */
	public final static int SBOR_LBS = 10;
	public final static int SBOR_GPS_LBS = 1;
	public final static int SBOR_GPS = 0;

	public final static int CUSTOM_SEND_TIME_DEV = 10;


	public final static String SBOR_TYPE_CUSTOM = "custom_sbor_type";
	public final static String SBOR_TYPE_ECONOM = "econom_sbor_type";
	public final static String SEND_INTERVAL = "send_interval";
	/**
	 * String-valued interval keys in seconds; get_eco_state parses WAIT_INTERVAL_ECONOM with
	 * Integer.valueOf, so the stored value must be plain digits or NumberFormatException is
	 * thrown.
	 */
	public final static String WAIT_INTERVAL_ECONOM = "wait_interval_econom";
	public final static String SEND_INTERVAL_STANDART = "send_interval_custom";
	public final static String SEND_INTERVAL_ECONOM = "send_interval_econom";


	/**
	 * The platform's SMS-received action, which Receiver_BootUp broadcasts itself on telephony
	 * devices below API 23.
	 */
	public final static String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	public final static String SMS_COMMAND = "sms_command";
	public final static String PREF_IMEI = "pref_imei";
	public static final String INTENT_START = "rtt_start";
	public static final String INTENT_STOP = "rtt_stop";
	public static final String INTENT_SOS = "rtt_sos";
	public static final String INTENT_SEND = "rtt_send";
	public static final String INTENT_SETTIME= "rtt_set_time";
	public static final String INTENT_COMMAND = "intent_command";
	public static final String INTENT_FILE_START = "rtt_file_start";
	public static final String INTENT_FILE_STOP = "rtt_file_stop";
	public static final String INTENT_MODE = "rtt_mode";
	public static final String INTENT_MODE_TYPE = "rtt_mode_type";
	
	
	/**
	 * Command words in lower case; several are prefixes of others, such as "get" of "getlog" and
	 * "getimei" and "sos" of "sosnumber", so any prefix match must test the longer word first.
	 */
	public final static String COMMAND_GET = "get";
	public final static String COMMAND_STOP = "stop";
	public final static String COMMAND_START = "start";
	public final static String COMMAND_GETLOG = "getlog";
	public final static String COMMAND_GETIMEI = "getimei";
	public final static String COMMAND_SETIMEI = "setimei";
	public final static String COMMAND_SETTIME = "settime";
	public final static String COMMAND_ECONOM = "econom";
	public final static String COMMAND_GETCONFIG = "getconfig";
	public final static String COMMAND_ZONE = "zone";
	public final static String COMMAND_SOS = "sos";
	public final static String COMMAND_SOSNUMBER = "sosnumber";
	public final static String COMMAND_SETNUMBER = "setnumber";
	public final static String COMMAND_SETSERVER = "setserver";
	public final static String COMMAND_PARAM = "getparam";
	public final static String COMMAND_SETECONOMTIME = "seteconomtime";
	public final static String COMMAND_MODE = "mode";
	public final static String COMMAND_RESTART = "restart";


	public final static String CELLID = "cellid";
	public final static String LACID = "lacid";
	public static final String COORD_STRING = "coord_string";

	public final static String CURRENT_CELLID = "current_cellid";
	public final static String CURRENT_LACID = "current_lacid";
	
	public static final String SHOW_NOTIFICATION_INTENT = "show_notification_intent";
	public static final String BLOCK_START = "block_start";
	public static final String BLOCK_STOP = "block_stop";


	public final static String NEW_INTERVAL = "new_interval";
	public static final String COORDS_QUEUE = "coords_queue";

	/**
	 * Boolean read at boot with default false; a saved TYPE_ALLTIME_TRACKER restarts only when it
	 * is true.
	 */
	public static final String RESTART_SERVICE = "restart_service";
	
//Settings
	public static final String PREF_POWER_MODE = "pref_power_mode";
	public static final String LAST_LAT = "last_lat";
	public static final String LAST_LON = "last_lon";
	public static final String MASTER_NUM1 = "master_num1";
	public static final String MASTER_NUM2 = "master_num2";
	public static final String MASTER_NUM3 = "master_num3";
	public static final String SOS_NUM1 = "sos_number1";
	public static final String SOS_NUM2 = "sos_number2";
	public static final String SOS_NUM3 = "sos_number3";
	
	//Server settings
	public static final String SERVER_IP = "server_ip";
	public static final String SERVER_PORT = "server_port";
	
	//File settings
	public static final String FILE_FORMAT = "file_format";
	public static final String FILE_WRITE_MODE = "pref_file_activate_write";
	public static final String FILE_OFFLINE_MODE = "pref_file_offline";
	public static final String FILE_CHANGE_TYPE = "file_change_type";
	public static final String FILE_WRITE_LBS = "pref_file_write_lbs";
	
	//Time Settings
	public static final int TIME_DEFAULT_ECONOM_VALUE = 310;
	/**
	 * These limits split the seconds range: standard runs from 1 to 119, and TIME_BOUNDARY and the
	 * economy minimum are both 120, so 119 is the last standard value and 120 the first economy
	 * one.
	 */
	public static final int TIME_MIN_ECONOM_VALUE = 120;
	public static final int TIME_MIN_STANDART_VALUE = 1;
	public static final int TIME_MAX_STANDART_VALUE = 119;
	public static final int TIME_BOUNDARY = 120;
	
	public static final String LINK_DATE_FROM = "link_date_from";
	public static final String LINK_DATE_TO = "link_date_to";
	public static final String LINK_TIME_FROM = "link_time_from";
	public static final String LINK_TIME_TO = "link_time_to";
	public static final String LINK_TABLE = "link_table";
	public static final String LINK_NAME = "link_name";
	public static final String LINK_ADDRESS = "link_address";
	public static final String LINK_PASSWORD = "link_password";
	public static final String FIX_LOST_TIMESTAMP = "fix_lost_timestamp";

	/**
	 * Always false: a field of an interface is implicitly static and final, so this is a constant
	 * that no code can change.
	 */
	public static boolean is_hosting = false;

	/**
	 * Boolean; while it is true, a wifi or mobile connection during tracking makes
	 * Receiver_NetworkChange start or signal Service_Send, and that receiver does not clear it.
	 */
	public static final String SEND_FAILED = "send_failed";
	


}
