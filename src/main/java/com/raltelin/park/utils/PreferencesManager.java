/*
 * Wraps Android SharedPreferences for the app's simple settings. Most methods are get/set pairs on
 * one private file, SETTING_INFO, that reopen it on each call, write with a synchronous commit and
 * read back with a fixed default of false, an empty string or 0 when the entry is missing. Three
 * more files, named by the public constants, are reached through lazily cached instances that
 * callers edit themselves, and removeSP empties whichever instance it is handed.
 */
package com.raltelin.park.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared存储类
 */
public class PreferencesManager {

    /**
     * 存储用户信息
     */
    public static final String USERINFO = "userinfo";
    /**
     * 存储用户车位信息
     */
    public static final String PARKLIST = "parkinglist";
    /**
     * 存储用户配置信息
     */
    public static final String USERCFG = "usercfg";

    /**
     * Name of the file behind every get/set pair below; the PARKLIST file name and the
     * PARKLIST_KEY entry are unrelated, so getParklist reads this file, not the parkinglist one.
     */
    private static final String SETTING_INFO = "Setting_info";

    /**
     * Entry names inside the SETTING_INFO file; the stored string, not the constant's name, is
     * what sits on disk, so changing a value here stops reads from finding data already saved
     * under the old one.
     */
    private static final String PAY_KEY = "PAY";
    private static final String ONLINE_KEY = "ONLINE";
    private static final String PHONE_KEY = "PHONE";
    private static final String PAYVALUE_KEY = "PAYVALUE";
    private static final String FRAGMENTPOSITION_KEY = "FRAGMENTPOSITION";
    private static final String FROMFRAGMENT_KEY = "FROMFRAGMENT";
    private static final String FROMWEBPAY_KEY = "FROMWEBPAY";
    private static final String WEBPAY_KEY = "WEBPAY";
    /**
     * getFirstCarNo and saveFirstCarNo store under the entry named USERNAME.
     */
    private static final String FIRSTCARNO_KEY = "USERNAME";
    private static final String PARKLIST_KEY = "PARKLIST";
    private static final String FIRST_KEY= "FIRST";
    private static final String MAP_KEY = "MAP";
    private static final String CHOICE_KEY = "CHOICE";

    /**
     * getDelete and saveDelete use the entry named TEST.
     */
    private static final String DELETE_KEY = "TEST";

    private static final String INITCHOICE_KEY = "INITCHOICE";

    private static final String LOGIN_KEY = "LOGIN";

    private static final String MAIN_KEY = "MAIN";

    /**
     * Each is cached by its matching get*Instance method on first use and stays null until then.
     */
    private static SharedPreferences userPreferences = null;
    private static SharedPreferences parkPreferences = null;
    private static SharedPreferences cfgPreferences = null;

    /**
     * commit writes synchronously and returns whether it succeeded; the result is dropped here and
     * in every setter below.
     */
    public static void setIsOnline(Context ctx , boolean value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(ONLINE_KEY,value);
        editor.commit();
    }

    /**
     * An entry that was never written reads as false.
     */
    public static boolean getIsOnline(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        boolean value = info.getBoolean(ONLINE_KEY,false);
        return value;
    }

    public static void setFromPay(Context ctx , boolean value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(PAY_KEY,value);
        editor.commit();
    }

    /**
     * Reads the PAY entry written by setFromPay; false when unset.
     */
    public static boolean getFromPay(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        boolean value = info.getBoolean(PAY_KEY,false);
        return value;
    }

    /**
     * Returns an empty string when no number was saved.
     */
    public static String getPhoneNum(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        String value = info.getString(PHONE_KEY,"");
        return value;
    }

    public static void setPhoneNum(Context ctx , String value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(PHONE_KEY,value);
        editor.commit();
    }

    /**
     * Defaults to 0 when no position was saved.
     */
    public static int getFragmentPosition(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        int value = info.getInt(FRAGMENTPOSITION_KEY,0);
        return value;
    }

    public static void setFragmentPosition(Context ctx , int value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt(FRAGMENTPOSITION_KEY,value);
        editor.commit();
    }

    /**
     * Kept as text, so the value comes back exactly as savePayValue received it; empty when unset.
     */
    public static String getPayValue(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        String value = info.getString(PAYVALUE_KEY,"");
        return value;
    }

    public static void savePayValue(Context ctx , String value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(PAYVALUE_KEY,value);
        editor.commit();
    }

    public static boolean getFromFragment(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        boolean value = info.getBoolean(FROMFRAGMENT_KEY,false);
        return value;
    }

    public static void setFromFragment(Context ctx , boolean value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(FROMFRAGMENT_KEY,value);
        editor.commit();
    }

    /**
     * FROMWEBPAY is a boolean entry separate from the WEBPAY string handled by getWebPay and
     * saveWebPay.
     */
    public static boolean getFromWebPay(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        boolean value = info.getBoolean(FROMWEBPAY_KEY,false);
        return value;
    }

    /**
     * Writes the LOGIN entry; getFromLogin reads it back, false if unset.
     */
    public static void setFromLogin(Context ctx , boolean value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(LOGIN_KEY,value);
        editor.commit();
    }

    public static boolean getFromLogin(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        boolean value = info.getBoolean(LOGIN_KEY,false);
        return value;
    }

    /**
     * Writes the MAIN entry, read back by getFromMain.
     */
    public static void setFromMain(Context ctx , boolean value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(MAIN_KEY,value);
        editor.commit();
    }

    public static boolean getFromMain(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        boolean value = info.getBoolean(MAIN_KEY,false);
        return value;
    }

    public static void setFromWebPay(Context ctx , boolean value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(FROMWEBPAY_KEY,value);
        editor.commit();
    }

    public static String getWebPay(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        String value = info.getString(WEBPAY_KEY,"");
        return value;
    }

    public static void saveWebPay(Context ctx , String value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(WEBPAY_KEY,value);
        editor.commit();
    }

    /**
     * Reads the USERNAME entry; empty string when nothing was saved.
     */
    public static String getFirstCarNo(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        String value = info.getString(FIRSTCARNO_KEY,"");
        return value;
    }

    public static void saveFirstCarNo(Context ctx , String value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(FIRSTCARNO_KEY,value);
        editor.commit();
    }

    /**
     * Clears every entry of sp in one commit; the context is not used, so which file is emptied
     * depends only on the instance passed, e.g. getParkListInstance(ctx) empties the parkinglist
     * file.
     */
    public static void removeSP(Context context,SharedPreferences sp){
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * The parking list is kept as one string under the PARKLIST entry of SETTING_INFO; empty when
     * unset.
     */
    public static String getParklist(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        String value = info.getString(PARKLIST_KEY,"");
        return value;
    }

    public static void saveParklist(Context ctx , String value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putString(PARKLIST_KEY,value);
        editor.commit();
    }

    /**
     * False until setFirst stores true.
     */
    public static boolean getFirst(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        boolean value = info.getBoolean(FIRST_KEY,false);
        return value;
    }

    public static void setFirst(Context ctx , boolean value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(FIRST_KEY,value);
        editor.commit();
    }

    /**
     * Stored under the MAP entry and read by getInitMap.
     */
    public static void setInitMap(Context ctx , boolean value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(MAP_KEY,value);
        editor.commit();
    }

    public static boolean getInitMap(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        boolean value = info.getBoolean(MAP_KEY,false);
        return value;
    }

    /**
     * INITCHOICE is a different entry from the CHOICE one used by getChoice and saveChoice.
     */
    public static void setInitChoice(Context ctx , boolean value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(INITCHOICE_KEY,value);
        editor.commit();
    }

    public static boolean getInitChoice(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        boolean value = info.getBoolean(INITCHOICE_KEY,false);
        return value;
    }

    public static boolean getDelete(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        boolean value = info.getBoolean(DELETE_KEY,false);
        return value;
    }

    public static void saveDelete(Context ctx , boolean value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(DELETE_KEY,value);
        editor.commit();
    }

    public static boolean getChoice(Context ctx){
        SharedPreferences info = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        boolean value = info.getBoolean(CHOICE_KEY,false);
        return value;
    }

    public static void saveChoice(Context ctx , boolean value){
        SharedPreferences setting = ctx.getSharedPreferences(SETTING_INFO, ctx.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putBoolean(CHOICE_KEY,value);
        editor.commit();
    }


    /**
     * Opens the userinfo file on the first call only; later calls return the cached instance and
     * ignore their context argument.
     */
    public static SharedPreferences getUserInfoInstance(Context context) {
        if (userPreferences == null) {
            userPreferences = context.getSharedPreferences(USERINFO, Context.MODE_PRIVATE);
        }
        return userPreferences;
    }

    /**
     * Same caching as getUserInfoInstance, for the parkinglist file.
     */
    public static SharedPreferences getParkListInstance(Context context) {
        if (parkPreferences == null) {
            parkPreferences = context.getSharedPreferences(PARKLIST, Context.MODE_PRIVATE);
        }
        return parkPreferences;
    }

    /**
     * Same caching, for the usercfg file.
     */
    public static SharedPreferences getUserCfgInstance(Context context) {
        if (cfgPreferences == null) {
            cfgPreferences = context.getSharedPreferences(USERCFG, Context.MODE_PRIVATE);
        }
        return cfgPreferences;
    }
}
