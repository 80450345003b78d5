/*
 * Holds eight beacon-scan settings, each a number paired with an applied flag, and stores them in
 * one private SharedPreferences file named after the app's package. The constructor fills
 * defaults, getFromPreferences rebuilds an object from storage, save writes pairs back in one edit
 * and reset overwrites them with fixed values. Each setter has a one-argument form that changes
 * only the field and a Context form that also writes that single key at once. The scanTime pair is
 * read by getFromPreferences but written only by its own Context setters, not by save or reset.
 */
package com.renvotia.renvotia_android_sdk.Common.Settings.bo;

import android.content.Context;
import android.content.SharedPreferences;

public class PISAppBeaconSettings {

    /**
     * Every numeric setting has a matching Applied flag kept under its own key; the flags start
     * false in setDefaults, in reset and in every getFromPreferences fallback.
     */
    private int     mscan;
    private boolean mscanApplied;

    private int     maverage;
    private boolean maverageApplied;

    private int     mloc;
    private boolean mlocApplied;

    private int     beacon1;
    private boolean beacon1Applied;

    private int     nbBeaconMax;
    private boolean nbBeaconMaxApplied;

    /**
     * The thresholds are floats stored with putFloat; setDefaults passes the ints 25 and 3, which
     * widen to 25.0 and 3.0.
     */
    private float     ctrl1Threshold;
    private boolean ctrl1Applied;

    private float     ctrl3Threshold;
    private boolean ctrl3Applied;

    /**
     * setDefaults leaves this pair alone, so a new object has 0 and false from Java field
     * defaults.
     */
    private float     scanTime;
    private boolean scanTimeApplied;

    /**
     * Every method prefixes this name with the package name, so for package com.example.app the
     * file is com.example.app.pisAppScanIBeaconSettingsPreferencesKey.
     */
    protected static String PREFS_NAME = "pisAppScanIBeaconSettingsPreferencesKey";

    /**
     * Values live under these exact strings; renaming one makes its stored value unreachable and
     * getFromPreferences falls back to its default for that key.
     */
    protected static String MSCAN_KEY = "pisAppMscanKey";
    protected static String MSCAN_APPLIED_KEY = "pisAppMscanAppliedKey";

    protected static String MAVERAGE_KEY = "pisAppMaverageKey";
    protected static String MAVERAGE_APPLIED_KEY = "pisAppMaverageAppliedKey";

    protected static String MLOC_KEY = "pisAppMlocKey";
    protected static String MLOC_APPLIED_KEY = "pisAppMlocAppliedKey";

    protected static String BEACON_1_KEY = "pisAppBeacon_1Key";
    protected static String BEACON_1_APPLIED_KEY = "pisAppBeacon_1AppliedKey";

    protected static String NB_BEACON_MAX_KEY = "pisAppNbBeaconMaxKey";
    protected static String NB_BEACON_MAX_APPLIED_KEY = "pisAppNbBeaconMaxAppliedKey";

    protected static String CTRL1_THRESHOLD_KEY = "pisAppCtrl1ThresholdKey";
    protected static String CTRL1_APPLIED_KEY = "pisAppCtrl1AppliedKey";

    protected static String CTRL3_THRESHOLD_KEY = "pisAppCtrl3ThresholdKey";
    protected static String CTRL3_APPLIED_KEY = "pisAppCtrl3AppliedKey";

    protected static String SCAN_TIME_KEY = "pisAppScanTimeKey";
    protected static String SCAN_TIME_APPLIED_KEY = "pisAppScanTimeAppliedKey";

    public PISAppBeaconSettings () {
        setDefaults();
    }

    /**
     * mloc and mscan start at 1 here, while reset and the getFromPreferences fallbacks use 0 for
     * both; the other defaults agree across the three places.
     */
    private void setDefaults() {
        set_appBeacon_1(0);
        set_appBeacon_1Applied(false);

        set_appMaverage(0);
        set_appMaverageApplied(false);

        set_appMloc(1);
        set_appMlocApplied(false);

        set_appMscan(1);
        set_appMscanApplied(false);

        set_appNbBeaconMax(9);
        set_appNbBeaconMaxApplied(false);

        set_appCtrl1Threshold(25);
        set_appCtrl1Applied(false);

        set_appCtrl3Threshold(3);
        set_appCtrl3Applied(false);
    }

    /**
     * Reads from storage, not from any existing instance: each constructor default is overwritten,
     * so every field ends up as its stored value or the fallback below. No range checks are made
     * on what is read.
     */
    public static PISAppBeaconSettings getFromPreferences(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + PREFS_NAME, Context.MODE_PRIVATE);
        PISAppBeaconSettings lobj = new PISAppBeaconSettings();

        // Missing keys fall back to 0 for mscan and mloc, not the constructor's 1. nbBeaconMax,
        // ctrl1 and ctrl3 fall back to 9, 25 and 3 as in setDefaults. scanTime and its flag fall
        // back to 0 and false.
        lobj.set_appMscan(sp.getInt(MSCAN_KEY, 0));
        lobj.set_appMscanApplied(sp.getBoolean(MSCAN_APPLIED_KEY, false));

        lobj.set_appMaverage(sp.getInt(MAVERAGE_KEY, 0));
        lobj.set_appMaverageApplied(sp.getBoolean(MAVERAGE_APPLIED_KEY, false));

        lobj.set_appMloc(sp.getInt(MLOC_KEY, 0));
        lobj.set_appMlocApplied(sp.getBoolean(MLOC_APPLIED_KEY, false));

        lobj.set_appBeacon_1(sp.getInt(BEACON_1_KEY, 0));
        lobj.set_appBeacon_1Applied(sp.getBoolean(BEACON_1_APPLIED_KEY, false));

        lobj.set_appNbBeaconMax(sp.getInt(NB_BEACON_MAX_KEY, 9));
        lobj.set_appNbBeaconMaxApplied(sp.getBoolean(NB_BEACON_MAX_APPLIED_KEY, false));

        lobj.set_appCtrl1Threshold(sp.getFloat(CTRL1_THRESHOLD_KEY, 25));
        lobj.set_appCtrl1Applied(sp.getBoolean(CTRL1_APPLIED_KEY, false));

        lobj.set_appCtrl3Threshold(sp.getFloat(CTRL3_THRESHOLD_KEY, 3));
        lobj.set_appCtrl3Applied(sp.getBoolean(CTRL3_APPLIED_KEY, false));

        // Only the Context setters for scanTime put these two keys in the file; otherwise 0 and
        // false come back.
        lobj.set_appScanTime(sp.getFloat(SCAN_TIME_KEY, 0));
        lobj.set_appScanTimeApplied(sp.getBoolean(SCAN_TIME_APPLIED_KEY, false));

        return lobj;
    }

    /**
     * Overwrites seven stored pairs with fixed values rather than clearing the file; the scanTime
     * keys keep whatever was stored, and objects already loaded keep their fields until reloaded.
     */
    public static void reset(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + PREFS_NAME, Context.MODE_PRIVATE);

        // One editor and one apply, so all fourteen writes land together; apply updates memory at
        // once and writes to disk in the background.
        sp.edit().putInt(MSCAN_KEY, 0).putBoolean(MSCAN_APPLIED_KEY, false).
                putInt(MAVERAGE_KEY, 0).putBoolean(MAVERAGE_APPLIED_KEY, false).
                putInt(MLOC_KEY, 0).putBoolean(MLOC_APPLIED_KEY, false).
                putInt(BEACON_1_KEY, 0).putBoolean(BEACON_1_APPLIED_KEY, false).
                putInt(NB_BEACON_MAX_KEY, 9).putBoolean(NB_BEACON_MAX_APPLIED_KEY, false).
                putFloat(CTRL1_THRESHOLD_KEY, (float)25).putBoolean(CTRL1_APPLIED_KEY, false).
                putFloat(CTRL3_THRESHOLD_KEY, (float)3).putBoolean(CTRL3_APPLIED_KEY, false).apply();
    }

    public int get_appBeacon_1() {
        return beacon1;
    }

    public float get_appCtrl1Threshold() {
        return ctrl1Threshold;
    }

    public float get_appCtrl3Threshold() {
        return ctrl3Threshold;
    }

    public int get_appMaverage() {
        return maverage;
    }

    public int get_appMloc() {
        return mloc;
    }

    public int get_appMscan() {
        return mscan;
    }

    public int get_appNbBeaconMax() {
        return nbBeaconMax;
    }

    public float get_appScanTime() {
        return scanTime;
    }

    public boolean is_appBeacon_1Applied() {
        return beacon1Applied;
    }

    public boolean is_appCtrl1Applied() {
        return ctrl1Applied;
    }

    public boolean is_appCtrl3Applied() {
        return ctrl3Applied;
    }

    public boolean is_appMaverageApplied() {
        return maverageApplied;
    }

    public boolean is_appMlocApplied() {
        return mlocApplied;
    }

    public boolean is_appMscanApplied() {
        return mscanApplied;
    }

    public boolean is_appNbBeaconMaxApplied() {
        return nbBeaconMaxApplied;
    }

    public boolean is_appScanTimeApplied() {
        return scanTimeApplied;
    }

    /**
     * Copies the current fields of seven pairs into the file in a single apply; a later
     * getFromPreferences returns these values, while scanTime comes back as whatever was last
     * stored for it.
     */
    public void save(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + PREFS_NAME, Context.MODE_PRIVATE);

        sp.edit().putInt(MSCAN_KEY, get_appMscan()).
                putBoolean(MSCAN_APPLIED_KEY, is_appMscanApplied()).
                putInt(MAVERAGE_KEY, get_appMaverage()).
                putBoolean(MAVERAGE_APPLIED_KEY, is_appMaverageApplied()).
                putInt(MLOC_KEY, get_appMloc()).
                putBoolean(MLOC_APPLIED_KEY, is_appMlocApplied()).
                putInt(BEACON_1_KEY, get_appBeacon_1()).
                putBoolean(BEACON_1_APPLIED_KEY, is_appBeacon_1Applied()).
                putInt(NB_BEACON_MAX_KEY, get_appNbBeaconMax()).
                putBoolean(NB_BEACON_MAX_APPLIED_KEY, is_appNbBeaconMaxApplied()).
                putFloat(CTRL1_THRESHOLD_KEY, get_appCtrl1Threshold()).
                putBoolean(CTRL1_APPLIED_KEY, is_appCtrl1Applied()).
                putFloat(CTRL3_THRESHOLD_KEY, get_appCtrl3Threshold()).
                putBoolean(CTRL3_APPLIED_KEY, is_appCtrl3Applied()).apply();
    }

    /**
     * The key is any string and lands in the same file as the settings; each call opens the
     * preferences and applies on its own, so three Context setters cause three separate writes.
     */
    public void saveBoolean(boolean value,String key, Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + PREFS_NAME, Context.MODE_PRIVATE);

        sp.edit().putBoolean(key, value).apply();
    }

    public void saveFloat(float value,String key, Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + PREFS_NAME, Context.MODE_PRIVATE);

        sp.edit().putFloat(key, value).apply();
    }

    public void saveInt(int value,String key, Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getApplicationInfo().packageName + "." + PREFS_NAME, Context.MODE_PRIVATE);

        sp.edit().putInt(key, value).apply();
    }

    /**
     * Changes only memory; nothing reaches storage until save, saveInt or the Context form runs.
     */
    public void set_appBeacon_1(int value) {
        this.beacon1 = value;
    }

    /**
     * Sets the field first, then writes just this key when context is non-null; a null context
     * leaves the change in memory only.
     */
    public void set_appBeacon_1(int value, Context context) {
        set_appBeacon_1(value);

        if(context != null)
            saveInt(value,BEACON_1_KEY,context);
    }

    public void set_appBeacon_1Applied(boolean value) {
        this.beacon1Applied = value;
    }

    public void set_appBeacon_1Applied(boolean value, Context context) {
        set_appBeacon_1Applied(value);

        if(context != null)
            saveBoolean(value,BEACON_1_APPLIED_KEY,context);
    }

    public void set_appCtrl1Applied(boolean value) {
        this.ctrl1Applied = value;
    }

    /**
     * Assigns the field directly rather than through the one-argument setter, unlike the beacon1
     * and mscan forms, so logic added to set_appCtrl1Applied(boolean) would not run here.
     */
    public void set_appCtrl1Applied(boolean value, Context context) {
        this.ctrl1Applied = value;

        if(context != null)
            saveBoolean(value,CTRL1_APPLIED_KEY,context);
    }

    public void set_appCtrl1Threshold(float f) {
        this.ctrl1Threshold = f;
    }

    public void set_appCtrl1Threshold(float f, Context context) {
        this.ctrl1Threshold = f;

        if(context != null)
            saveFloat(f,CTRL1_THRESHOLD_KEY,context);
    }

    public void set_appCtrl3Applied(boolean value) {
        this.ctrl3Applied = value;
    }

    public void set_appCtrl3Applied(boolean value, Context context) {
        this.ctrl3Applied = value;

        if(context != null)
            saveBoolean(value,CTRL3_APPLIED_KEY,context);
    }

    public void set_appCtrl3Threshold(float value) {
        this.ctrl3Threshold = value;
    }

    public void set_appCtrl3Threshold(float value, Context context) {
        this.ctrl3Threshold = value;

        if(context != null)
            saveFloat(value,CTRL3_THRESHOLD_KEY,context);
    }

    public void set_appMaverage(int value) {
        this.maverage = value;
    }

    public void set_appMaverage(int value, Context context) {
        set_appMaverage(value);

        if(context != null)
            saveInt(value,MAVERAGE_KEY,context);
    }

    public void set_appMaverageApplied(boolean value) {
        this.maverageApplied = value;
    }

    public void set_appMaverageApplied(boolean value, Context context) {
        set_appMaverageApplied(value);

        if(context != null)
            saveBoolean(value,MAVERAGE_APPLIED_KEY,context);
    }

    public void set_appMloc(int value) {
        this.mloc = value;
    }

    public void set_appMloc(int value, Context context) {
        set_appMloc(value);

        if(context != null)
            saveInt(value,MLOC_KEY,context);
    }

    public void set_appMlocApplied(boolean value) {
        this.mlocApplied = value;
    }

    public void set_appMlocApplied(boolean value, Context context) {
        set_appMlocApplied(value);

        if(context != null)
            saveBoolean(value,MLOC_APPLIED_KEY,context);
    }

    public void set_appMscan(int value) {
        this.mscan = value;
    }

    public void set_appMscan(int value, Context context) {
        set_appMscan(value);

        if(context != null)
            saveInt(value,MSCAN_KEY,context);
    }

    public void set_appMscanApplied(boolean value) {
        this.mscanApplied = value;
    }

    public void set_appMscanApplied(boolean value, Context context) {
        set_appMscanApplied(value);

        if(context != null)
            saveBoolean(value,MSCAN_APPLIED_KEY,context);
    }

    public void set_appNbBeaconMax(int value) {
        this.nbBeaconMax = value;
    }

    public void set_appNbBeaconMax(int value, Context context) {
        // Writes NB_BEACON_MAX_KEY with saveInt, matching the getInt in getFromPreferences; the
        // key must keep one type, since reading a stored value with a getter of another type
        // throws.
        this.nbBeaconMax = value;

        if(context != null)
            saveInt(value,NB_BEACON_MAX_KEY,context);
    }

    public void set_appNbBeaconMaxApplied(boolean value) {
        this.nbBeaconMaxApplied = value;
    }

    public void set_appNbBeaconMaxApplied(boolean value, Context context) {
        this.nbBeaconMaxApplied = value;

        if(context != null)
            saveBoolean(value,NB_BEACON_MAX_APPLIED_KEY,context);
    }

    public void set_appScanTime(float value) {
        this.scanTime = value;
    }

    /**
     * The only path that writes SCAN_TIME_KEY; save and reset leave it untouched.
     */
    public void set_appScanTime(float value, Context context) {
        this.scanTime = value;

        if(context != null)
            saveFloat(value,SCAN_TIME_KEY,context);
    }

    public void set_appScanTimeApplied(boolean value) {
        this.scanTimeApplied = value;
    }

    /**
     * Likewise the only writer of SCAN_TIME_APPLIED_KEY.
     */
    public void set_appScanTimeApplied(boolean value, Context context) {
        this.scanTimeApplied = value;

        if(context != null)
            saveBoolean(value,SCAN_TIME_APPLIED_KEY,context);
    }
}
