/*
 * Process-wide settings: an in-memory flag, the album directory, and three values persisted in the
 * private "global_config" preferences file. Each persisted value is read lazily into a static
 * cache on first access and afterwards served from it. Each setter updates the cache and writes
 * the preference with apply(), which commits to disk asynchronously, so later reads in the same
 * process come from the cache.
 */
package com.zb.kiddoodle.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class GlobalConfig {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("global_config", Context.MODE_PRIVATE);
    }

    /**
     * Kept in memory only; it is false again after the process restarts.
     */
    public static boolean rateDialogPending = false;

    /* Directory where the album pictures are stored */

    public static final String cacheDir = Environment.getExternalStorageDirectory().getPath() + "/DCIM/KidsDoodle";

    // =================================================================================================================
    // Number of times the application has been opened

    public static int getOpenTime(Context context) {
        // A null cache means the preference has not been read yet in this process; a missing key
        // reads as 0.
        if (openTimeCache == null) {
            openTimeCache = getPrefs(context).getInt("open_time", 0);
        }
        return openTimeCache;
    }

    public static void incrementOpenTime(Context context) {
        // Goes through the getter so the cache is loaded first; e.g. stored 3 and empty cache: the
        // getter loads 3, the cache becomes 4, and 4 is written.
        openTimeCache = getOpenTime(context) + 1;
        getPrefs(context).edit().putInt("open_time", openTimeCache).apply();
    }

    /**
     * Null until getOpenTime or incrementOpenTime first reads the preference.
     */
    private static Integer openTimeCache = null;

    // =================================================================================================================
    // The user has already given a rating

    public static boolean isRateGiven(Context context) {
        if (rateGivenCache == null) {
            // A missing key reads as false, meaning no rating recorded yet.
            rateGivenCache = getPrefs(context).getBoolean("already_give_a_rate", false);
        }
        return rateGivenCache;
    }

    public static void setRateGiven(Context context) {
        // This only ever sets true; nothing here clears the flag.
        rateGivenCache = true;
        getPrefs(context).edit().putBoolean("already_give_a_rate", true).apply();
    }

    private static Boolean rateGivenCache = null;

    // =================================================================================================================

    // Number of times the rating dialog has been displayed
    public static int getRateDialogShowTimes(Context context) {
        if (rateDialogTimesCache == null) {
            rateDialogTimesCache = getPrefs(context).getInt("rate_dialog_show_time", 0);
        }
        return rateDialogTimesCache;
    }

    public static void incrementRateDialogShowTimes(Context context) {
        // Same read-then-increment pattern as incrementOpenTime, using the cache as the base
        // value.
        rateDialogTimesCache = getRateDialogShowTimes(context) + 1;
        getPrefs(context).edit().putInt("rate_dialog_show_time", rateDialogTimesCache).apply();
    }

    private static Integer rateDialogTimesCache = null;

}
