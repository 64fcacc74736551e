/*
 * Static wrapper over one private SharedPreferences file named "YoChat", looked up through
 * MyApplication.getContext() on every call. Each public setter passes its key to a typed private
 * helper that opens an editor, puts one value and commits. Each getter returns a fixed default
 * when the key is absent: "" for strings, 0 for longs and floats, and true for booleans. logout
 * wipes the whole file, so every getter then falls back to these defaults.
 */
package com.gartevik.sharecat.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.gartevik.sharecat.base.MyApplication;

public class SharedPreferencesUtils {

    /**
     * These strings are the names under which values are saved on disk, and all of them are
     * distinct. Changing one leaves values already saved under the old name unread.
     */
    private static final String KEY_USER_TOKEN = "token";
    private static final String KEY_ISFIRST_CODE = "is_first_code";
    private static final String KEY_FRIST_DOWNLOAD_CODE = "is_first_download_code";
    private static final String KEY_ISCANUSE_CODE = "is_canuse_code";
    private static final String KEY_ISSTART_CODE = "is_start_code";
    private static final String KEY_FIRST_SWITCH_CODE = "first_switch_code";
    private static final String KEY_INVITE_TIME_CODE = "Invite_time_code";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_SEND_ID = "send_id";
    private static final String KEY_INVITECODE_ID = "invitecode_id";
    private static final String KEY_ROOM_ID = "room_id";
    private static final String KEY_SHARE_CODE = "share_code";
    private static final String KEY_PHONE_NUMBER = "phone_number";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_TIME_CODE = "shared_time_code";
    private static final String KEY_USE_TIME_CODE = "use_time_code";
    private static final String KEY_FIRSET_INIT_CODE = "first_init_code";
    private static final String KEY_TNECENT_GROUPID_CODE = "tencentGroupId_code";
    private static final String KEY_UPDATE_CODE = "update_code";
    private static final String KEY_MAIN_DATA_CODE = "main_data_code";
    private static final String KEY_SESSION_CODE = "session_key_code";
    private static final String KEY_TENCENT_CODE = "tencent_token";
    private static final String KEY_USER_NAME_CODE = "user_name_code";
    private static final String KEY_USER_HEADER_CODE = "user_header_code";
    private static final String KEY_SENERID_CODE = "senderId_code";
    private static final String KEY_PAYMENT_MSG_CODE = "payment_message_code";
    private static final String KEY_ORDER_NUM_CODE = "order_num_code";
    private static final String KEY_HIDE_PAYMENT_CODE = "hide_payment_options_code";
    private static final String KEY_ELIGIBLEFOR_SESSIONE = "eligibleForSession_code";
    private static final String KEY_OUT_TRADENO_CODE = "outTradeNo_code";
    private static final String KEY_MEMBERS_CODE="key_members_code";

    private static final String KEY_SCREEN_WIDTH_CODE="screen_width";
    /**
     * This exact string is the saved key for height. Renaming it would make earlier saved heights
     * read back as 0.
     */
    private static final String KEY_SCREEN_HEIGHT_CODE="screen_hidth";
    private static final String KEY_SCREEN_DENSITY_CODE="screen_density";

    public static void setUpdateCode(String code) {
        saveString(KEY_UPDATE_CODE, code);
    }

    public static String getUpdateCode() {
        return getString(KEY_UPDATE_CODE);
    }

    public static void setFirstInit(String code) {
        saveString(KEY_FIRSET_INIT_CODE, code);
    }

    public static String getFirstInit() {
        return getString(KEY_FIRSET_INIT_CODE);
    }

    public static void setTencentGroupId(String code) {
        saveString(KEY_TNECENT_GROUPID_CODE, code);
    }

    public static String getTencentGroupId() {
        return getString(KEY_TNECENT_GROUPID_CODE);
    }

    public static String getFirstSwitch() {
        return getString(KEY_FIRST_SWITCH_CODE);
    }

    public static void setFirstSwitch(String code) {
        saveString(KEY_FIRST_SWITCH_CODE, code);
    }

    public static String getOutTradeNo() {
        return getString(KEY_OUT_TRADENO_CODE);
    }

    public static void setOutTradeNo(String code) {
        saveString(KEY_OUT_TRADENO_CODE, code);
    }

    /**
     * The Boolean is unboxed when passed to setBoolean, so a null argument throws
     * NullPointerException.
     */
    public static void setEligibleForSession(Boolean success) {
        setBoolean(KEY_ELIGIBLEFOR_SESSIONE, success);
    }

    /**
     * Returns true when nothing has been saved yet, because getBoolean defaults to true.
     */
    public static boolean getEligibleForSession() {
        return getBoolean(KEY_ELIGIBLEFOR_SESSIONE);
    }

    public static void setIsHidePayment(Boolean success) {
        setBoolean(KEY_HIDE_PAYMENT_CODE, success);
    }

    public static boolean getIsHidePayment() {
        return getBoolean(KEY_HIDE_PAYMENT_CODE);
    }

    public static String getPaymentMessage() {
        return getString(KEY_PAYMENT_MSG_CODE);
    }

    public static void setPaymentMessage(String code) {
        saveString(KEY_PAYMENT_MSG_CODE, code);
    }

    public static String getSenderId() {
        return getString(KEY_SENERID_CODE);
    }

    public static void setSenderId(String code) {
        saveString(KEY_SENERID_CODE, code);
    }

    public static void setUserToken(String content) {
        saveString(KEY_USER_TOKEN, content);
    }

    public static String getUserToken() {
        return getString(KEY_USER_TOKEN);
    }

    public static void setMembers(String members){
       saveString(KEY_MEMBERS_CODE,members);
    }

    public  static  String getMembers(){
        return getString(KEY_MEMBERS_CODE);
    }

    public static void setUserId(String content) {
        saveString(KEY_USER_ID, content);
    }

    public static String getUserId() {
        return getString(KEY_USER_ID);
    }

    public static void setSendId(String content) {
        saveString(KEY_SEND_ID, content);
    }

    public static String getSendId() {
        return getString(KEY_SEND_ID);
    }

    public static void setInviteCodeId(String content) {
        saveString(KEY_INVITECODE_ID, content);
    }

    public static String getInviteCodeId() {
        return getString(KEY_INVITECODE_ID);
    }

    public static void setDeviceId(String content) {
        saveString(KEY_DEVICE_ID, content);
    }

    public static String getDeviceId() {
        return getString(KEY_DEVICE_ID);
    }

    public static void setPhoneNumber(String content) {
        saveString(KEY_PHONE_NUMBER, content);
    }

    public static String getPhoneNumber() {
        return getString(KEY_PHONE_NUMBER);
    }

    public static void setShareCode(String content) {
        saveString(KEY_SHARE_CODE, content);
    }

    public static String getShareCode() {
        return getString(KEY_SHARE_CODE);
    }

    public static void setUserHeader(String content) {
        saveString(KEY_USER_HEADER_CODE, content);
    }

    public static String getUserHeader() {
        return getString(KEY_USER_HEADER_CODE);
    }

    public static void setUserName(String content) {
        saveString(KEY_USER_NAME_CODE, content);
    }

    public static String getUserName() {
        return getString(KEY_USER_NAME_CODE);
    }

    public static void setSessionkey(String content) {
        saveString(KEY_SESSION_CODE, content);
    }

    public static String getSessionkey() {
        return getString(KEY_SESSION_CODE);
    }

    public static void setTencentToken(String content) {
        saveString(KEY_TENCENT_CODE, content);
    }

    public static String getTencentToken() {
        return getString(KEY_TENCENT_CODE);
    }

    /**
     * True on a fresh install and after logout, and stays true until setIsFirst(false) is saved.
     */
    public static boolean getIsFirst() {
        return getBoolean(KEY_ISFIRST_CODE);
    }

    public static void setIsFirst(Boolean success) {
        setBoolean(KEY_ISFIRST_CODE, success);
    }

    public static boolean getIsFirstDownLoad() {
        return getBoolean(KEY_FRIST_DOWNLOAD_CODE);
    }

    public static void setIsFirstDownLoad(Boolean success) {
        setBoolean(KEY_FRIST_DOWNLOAD_CODE, success);
    }

    public static boolean getIsStart() {
        return getBoolean(KEY_ISSTART_CODE);
    }

    public static void setRoomId(String content) {
        saveString(KEY_ROOM_ID, content);
    }

    public static String getRoomId() {
        return getString(KEY_ROOM_ID);
    }

    public static void setIsCanUse(Boolean content) {
        setBoolean(KEY_ISCANUSE_CODE, content);
    }

    public static boolean getIsCanUse() {
        return getBoolean(KEY_ISCANUSE_CODE);
    }

    public static void setIsStart(Boolean success) {
        setBoolean(KEY_ISSTART_CODE, success);
    }

    /**
     * Saved as a long, unlike setInviteTime, which saves its time as a String.
     */
    public static void setTime(long time) {
        setLong(KEY_TIME_CODE, time);
    }

    /**
     * Autoboxes the primitive read, so the result is never null; 0 means the value was never set
     * or was cleared.
     */
    public static Long getTime() {
        return getLong(KEY_TIME_CODE);
    }

    public static void   setUseTime(long time) {
        setLong(KEY_USE_TIME_CODE, time);
    }

    public static Long getUseTime() {
        return getLong(KEY_USE_TIME_CODE);
    }

    /**
     * Stored as text under its own key; no conversion to or from the long times above.
     */
    public static void setInviteTime(String time) {
        saveString(KEY_INVITE_TIME_CODE, time);
    }

    public static String getInviteTime() {
        return getString(KEY_INVITE_TIME_CODE);
    }

    public static void setOrderNum(String data) {
        saveString(KEY_ORDER_NUM_CODE, data);
    }

    public static String getOrderNum() {
        return getString(KEY_ORDER_NUM_CODE);
    }

    public static void setMainData(String data) {
        saveString(KEY_MAIN_DATA_CODE, data);
    }

    public static String getMainData() {
        return getString(KEY_MAIN_DATA_CODE);
    }

    /**
     * Screen metrics are stored as floats and read back as 0 until set. Dividing by an unset width
     * or density therefore gives Infinity or NaN rather than an exception.
     */
    public static void setScreenWidth(float width){setFloat(KEY_SCREEN_WIDTH_CODE,width);}

    public static float getScreenWidth(){return getFloat(KEY_SCREEN_WIDTH_CODE);}

    public static void setScreenHeight(float height){setFloat(KEY_SCREEN_HEIGHT_CODE,height);}

    public static float getScreenHeight(){return getFloat(KEY_SCREEN_HEIGHT_CODE);}

    public static void setScreenDensity(float density){setFloat(KEY_SCREEN_DENSITY_CODE,density);}

    public static float getScreenDensity(){return getFloat(KEY_SCREEN_DENSITY_CODE);}

    /**
     * A key must always be read with the same type it was written with. A key saved as a long and
     * read through another typed getter throws ClassCastException.
     */
    private static void setLong(String key, long value) {
        Editor mEditor = getSharedPreferences().edit();
        mEditor.putLong(key, value);
        // commit() writes to disk synchronously before returning, so the value is persisted when
        // the setter returns.
        mEditor.commit();
    }

    private static Long getLong(String key) {
        return getSharedPreferences().getLong(key, 0);
    }

    /**
     * The default is true, not false: every boolean flag here reads true until explicitly saved as
     * false.
     */
    private static boolean getBoolean(String key) {
        return getSharedPreferences().getBoolean(key, true);
    }

    private static void setBoolean(String key, boolean value) {
        Editor mEditor = getSharedPreferences().edit();
        mEditor.putBoolean(key, value);
        mEditor.commit();
    }

    /**
     * Android treats putString with a null value as removing the key, so a later getString returns
     * "".
     */
    private static void saveString(String key, String content) {
        Editor mEditor = getSharedPreferences().edit();
        mEditor.putString(key, content);
        mEditor.commit();
    }

    private static String getString(String key) {
        // The "" default means callers cannot tell an unset key from a saved empty string.
        return getSharedPreferences().getString(key, "");
    }

    private static void setFloat(String key,float value){
        Editor mEditor = getSharedPreferences().edit();
        mEditor.putFloat(key,value);
        mEditor.commit();
    }

    private static float getFloat(String key){
      // Returns 0 for a missing key, the same value the screen getters return before any
      // measurement is saved.
      return   getSharedPreferences().getFloat(key,0);
    }

    /**
     * Not cached here; Android returns the same in-process instance for the same file name, so
     * repeated lookups do not reload the file.
     */
    static SharedPreferences getSharedPreferences() {
        return MyApplication.getContext().getSharedPreferences("YoChat", Context.MODE_PRIVATE);
    }

    /**
     * Clears every key in "YoChat", including device id, screen metrics and first-run flags, not
     * only login data. Afterwards, booleans read true, strings read "", and longs and floats read
     * 0.
     */
    public static void logout() {
       Editor mEditor = getSharedPreferences().edit();
        mEditor.clear();
        // Committed synchronously, so the cleared state is on disk before logout returns.
        mEditor.commit();
    }
}
