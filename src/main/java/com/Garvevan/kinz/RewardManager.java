/*
 * Stores an ad-free deadline in private SharedPreferences and reports whether ads should show.
 * Each setter takes the current time, adds a fixed period (six hours, five minutes or one week)
 * and writes the result under one shared key. ShowAds compares the current time with that key.
 * Every method is static, and the constructor does nothing.
 */
package com.Garvevan.kinz;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;

public class RewardManager {
    private static final String END_TIME_KEY = "endTime";
    private static final String PREFS_NAME = "MyPrefs";
    private static final String TAG = "1tag";

    public RewardManager(Context context) {
    }

    /**
     * Adds 6 to Calendar.HOUR_OF_DAY. All three setters write the same key, so the most
     * recent call replaces any longer period already saved.
     */
    public static void setEndTimer(Context context) {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.add(Calendar.HOUR_OF_DAY, 6);
        long endTime = calendar.getTimeInMillis();
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(END_TIME_KEY, endTime);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a ShowAds call made right after sees the new deadline.
        editor.apply();
        Log.d(TAG, "the time is saved");
    }

    /**
     * Same steps as setEndTimer with a five-minute period: saved at 12:00, the deadline is 12:05.
     */
    public static void setEndTimer5min(Context context) {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.add(Calendar.MINUTE, 5);
        long endTime = calendar.getTimeInMillis();
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(END_TIME_KEY, endTime);
        editor.apply();
        Log.d(TAG, "the time is saved");
    }

    public static void setEndTimer1Week(Context context) {
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        Log.d(TAG, calendar.getTime().toString());
        // Adding one week moves the date forward seven days.
        calendar.add(Calendar.WEEK_OF_MONTH, 1);
        Log.d(TAG, calendar.getTime().toString());
        long endTime = calendar.getTimeInMillis();
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(END_TIME_KEY, endTime);
        editor.apply();
        Log.d(TAG, "the time is saved");
    }

    /**
     * Returns true from the deadline onward, including the exact millisecond. A missing key reads
     * as 0, so ads show until one of the setters has run.
     */
    public static boolean ShowAds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long endTime = prefs.getLong(END_TIME_KEY, 0L);
        long now = System.currentTimeMillis();
        Log.d(TAG, "ShowAds is called : " + Boolean.toString(now >= endTime));
        return now >= endTime;
    }
}
