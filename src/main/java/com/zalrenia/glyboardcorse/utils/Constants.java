/*
 * Holds string constants used elsewhere: the SharedPreferences file name read by MyPreference,
 * many short key strings, a pair of "yes"/"no" values, and endpoint strings. Every member is a
 * public static String read directly by other classes; most are final, while a few, such as the
 * file name and unit key, are not. Several constants share one value, so they address the same
 * entry.
 */
package com.zalrenia.glyboardcorse.utils;

public class Constants {

	/**
	 * MyPreference.getMyPref opens the private preferences file under this name, so changing it
	 * leaves previously saved values in a file that is no longer read.
	 */
	public static String PREFERENCES_PREFENCE_NAME = "GlyboardCorse";
	public static String PREFERENCES_FIRST_IN = "first_in";
	public static String PREFERENCES_ISCONNECT = "isConnect";
	public static String PREFERENCES_CAR_STYLE = "car01";
	public static String PREFERENCES_SELECT_MODE = "select_mode";
	public static String PREFERENCES_BLUETOOTH_PASSWORD = "bluetooth_password";

	public static String PREFENCES_PERSONAL_MODE = "more";
	public static final String PREFENCES_PICTURE_PATH = "picture path";
	public static final String PREFERENCES_NAME = "name";
	public static final String PREFERENCES_FACEBOOK = "facebook";
	/**
	 * Fixed values rather than keys, kept beside the facebook key.
	 */
	public static final String PREFERENCES_FACEBOOK_YES = "yes";
	public static final String PREFERENCES_FACEBOOK_NO = "no";
	public static String PREFERENCES_FIRST_CONNECT = "first_connect";
	public static final String PREFERENCES_SEX = "sex";
	public static final String PREFERENCES_AGE = "age";
	public static final String PREFERENCES_PHONE = "phone";
	public static final String PREFERENCES_EMAIL = "name";
	public static String PREFERENCES_PREFERENCE_UNIT = "unit";
	/**
	 * Differs from PREFERENCES_LAST_NAME ("lastName") by its space and case, so the two address
	 * separate entries.
	 */
	public static final String PREFERENCES_GET_LAST_NAME = "last name";
	/**
	 * Same value as PREFERENCES_MORE_TOPSPEED, so both constants read and write one entry.
	 */
	public static final String PREFERENCES_TOP_SPEED = "topSpeed";

	/**
	 * Full endpoint strings, used as given; the picture base ends in a slash.
	 */
	public static final String PREFERENCES_URL_USER = "https://www.app-server.example/GlyboardCorse/Model/user.php";

	public static final String PREFERENCES_URL_USER_IP="https://203.0.113.10/GlyboardCorse/Model/user.php";
	public static final String MY_BASE_PIC_URL = "https://203.0.113.10/";

	/**
	 * The three method constants all equal "method", so they name one key and differ only in name.
	 */
	public static final String PREFERENCES_METHOD_LOGINWITHFB = "method";

	public static final String PREFERENCES_METHOD_REGISTER = "method";

	public static final String PREFERENCES_FIRST_NAME = "firstName";

	public static final String PREFERENCES_LAST_NAME = "lastName";

	public static final String PREFERENCES_PASSWORD = "password";

	public static final String PREFERENCES_USERNAME = "username";

	public static final String PREFERENCES_OLD_PASSWORD = "oldPassword";

	public static final String PREFERENCES_METHOD_RESETPASSWORD = "method";

	public static final String PREFERENCES_TOKEN = "token";

	public static final String PREFERENCES_USERID = "userID";

	public static final String PREFERENCES_ISLOGIN = "isLogin";

	public static final String PREFERENCES_UIDSTRING = "uidString";

	public static final String PREFERENCES_CONTACTS_STRING = "contactsString";

	public static final String PREFERENCES_INCHALLENGE = "inChallenge";

	public static final String PREFERENCES_INSPORTS = "inSports";

    public static final String PREFERENCES_PDFSTYLE = "pdfStyle";

	public static final String PREFERENCES_CID = "CID";

	public static final String PREFERENCES_CIDSTRING = "cidString";

	public static final String PREFERENCES_UIDADDSTRING = "uidAddString";

	public static final String PREFERENCES_IN_CONTACTS = "inContacts";

	public static final String PREFERENCES_CARNUMBER = "carNumber";

	public static final String PREFERENCES_AVG_SPEED = "avgSpeed";


	public static final String PREFERENCES_SPORTS_SHOW_VALUE="sports_show_value";

	public static final String PREFERENCES_IS_NORMAL_LIGHT = "isNormalLight";

	public static final String PREFERENCES_COLOR_RGB = "color_rgb";

	public static final String PREFERENCES_COLOR_DATA = "color_data";

	public static final String PREFERENCES_COLOR_LIANGDU = "color_liangdu";

	public static final String PREFERENCES_COLOR_JIAODU = "color_jiaodu";

	public static final String PREFERENCES_COLOR_STYLE = "color_style";

	/**
	 * jiaodu1 to jiaodu4 are numbered slots; unlike the other color keys their values carry no
	 * color_ prefix.
	 */
	public static final String PREFERENCES_COLOR_JIAODU1 = "jiaodu1";

	public static final String PREFERENCES_COLOR_JIAODU2 = "jiaodu2";

	public static final String PREFERENCES_COLOR_JIAODU3 = "jiaodu3";

	public static final String PREFERENCES_COLOR_JIAODU4 = "jiaodu4";

	public static final String PREFERENCE_LIGHT_RGB1 = "light_rgb1";

	public static final String PREFERENCE_LIGHT_RGB2 = "light_rgb2";

	public static final String PREFERENCE_LIGHT_RGB3 = "light_rgb3";

	 public static final String PREFERENCE_LIGHT_RGB4= "light_rgb4";


	public static final String PREFERENCES_LIANGDU_COUNT = "liangdu_count";

	public static final String PREFERENCES_START_STYLE = "start_style";

	/**
	 * Distinct from PREFERENCES_TIME ("timeLong"), so each names its own entry.
	 */
	public static final String PREFERENCES_TIMEINTERVAL = "time";

	public static final String PREFERENCES_TIME="timeLong";

	public static final String PREFERENCES_PLAYERUID = "playerUid";

	public static final String PREFERENCES_FRIEND_ID = "friendId";

	/**
	 * The snake_case and camelCase pairs here (challenge_style and challengeType, add_friend_type
	 * and addFriendType) are different strings and so separate keys.
	 */
	public static final String PREFERENCES_CHALLENGE_STYLE = "challenge_style";

	public static final String PREFERENCES_CHALLENGETYPE="challengeType";

	public static final String PREFERENCES_ADD_FRIEND_TYPE="add_friend_type";

	public static final String PREFERENCES_ADDFRIENDTYPE="addFriendType";

	public static final String PREFERENCES_DEVICES_SIZE="devices_size";

	public static final String PREFERENCES_IN_MSG="in_msg";

	public static final String PREFERENCES_STARTUP_ON= "startup_on";

	public static final String PREFERENCES_IGNITION_ON="ignition_on";

	public static final String PREFERENCES_DISTANCE="distance";

	public static final String PREFERENCES_MORE_TOPSPEED="topSpeed";

	public static final String PREFERENCES_MORE_TOPDISTANT="topDistant";

	public static final String PREFERENCES_IN_STYLE="inStyle";

	public static final String PREFERENCES_SEARCH_FRIENDS_TYPE="searchFriendsType";



}
