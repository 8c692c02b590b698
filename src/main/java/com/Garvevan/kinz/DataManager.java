/*
 * Holds the app's book catalogue as one static DataStructure parsed with Gson. If nothing is in
 * memory yet, loadData parses the JSON cached in SharedPreferences, falling back to a bundled
 * asset. It then fetches the remote JSON in the background, and a successful fetch replaces both
 * the in-memory data and the cache. The callback can run synchronously inside loadData. The
 * lookups return null until some load has succeeded.
 */
package com.Garvevan.kinz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DataManager {
    /**
     * Set on every loadData call, before updateDataInBackground reads it.
     */
    private static String JSON_URL; // Will be set from R.string in loadData
    private static final String PREFS_NAME = "DataManagerPrefs";
    private static final String CACHED_JSON_KEY = "cachedJson";
    private static final String DEFAULT_JSON_ASSET = "default_data.json";

    /**
     * Shared by all callers; null until the first successful parse.
     */
    private static DataStructure dataStructure;

    public interface DataCallback {
        void onDataLoaded(DataStructure data);
        void onError(String error);
    }

    public static void loadData(Context context, DataCallback callback) {
        // Set JSON_URL from string resource
        JSON_URL = context.getString(R.string.books_json_url);

        // Returning here also skips the background refresh, so a refresh only starts on calls that
        // find no data in memory.
        if (dataStructure != null) {
            callback.onDataLoaded(dataStructure);
            return;
        }

        String cachedJson = loadFromCache(context);
        if (cachedJson != null) {
            try {
                dataStructure = new Gson().fromJson(cachedJson, DataStructure.class);
                callback.onDataLoaded(dataStructure);
            } catch (Exception e) {
                loadFromAssets(context, callback);
            }
        } else {
            loadFromAssets(context, callback);
        }

        // Starts whether the cache or the asset succeeded or failed. Its result affects only later
        // calls, and the callback is not called again.
        updateDataInBackground(context);
    }

    /**
     * Joins lines without separators, which JSON does not need. Any failure reaches the callback
     * as onError with the exception message.
     */
    private static void loadFromAssets(Context context, DataCallback callback) {
        try {
            InputStream is = context.getAssets().open(DEFAULT_JSON_ASSET);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder jsonBuilder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonBuilder.append(line);
            }
            reader.close();
            String json = jsonBuilder.toString();
            dataStructure = new Gson().fromJson(json, DataStructure.class);
            callback.onDataLoaded(dataStructure);
        } catch (Exception e) {
            callback.onError("Failed to load default data: " + e.getMessage());
        }
    }

    private static void updateDataInBackground(Context context) {
        // doInBackground runs off the main thread and returns the body, or null on any exception.
        // onPostExecute runs on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(JSON_URL).openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder jsonBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        jsonBuilder.append(line);
                    }
                    reader.close();
                    return jsonBuilder.toString();
                } catch (Exception e) {
                    return null;
                } finally {
                    // On failure too, so the connection does not stay open.
                    if (conn != null) conn.disconnect();
                }
            }

            @Override
            protected void onPostExecute(String json) {
                if (json != null) {
                    try {
                        // Parsing comes before saving, so JSON that fails to parse never replaces
                        // the cache.
                        dataStructure = new Gson().fromJson(json, DataStructure.class);
                        saveToCache(context, json);
                    } catch (Exception e) {
                        // Silently fail, keep existing data
                    }
                }
            }
        }.execute();
    }

    private static void saveToCache(Context context, String json) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CACHED_JSON_KEY, json);
        // apply writes to disk asynchronously and does not report failure.
        editor.apply();
    }

    private static String loadFromCache(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(CACHED_JSON_KEY, null);
    }

    public static List<Branch> getBranches() {
        return dataStructure != null ? dataStructure.getBranches() : null;
    }

    /**
     * Compares names ignoring case and returns the first match, or null when nothing matches or no
     * data is loaded.
     */
    public static Branch getBranchByName(String branchName) {
        if (dataStructure != null) {
            for (Branch b : dataStructure.getBranches()) {
                if (b.getName().equalsIgnoreCase(branchName)) {
                    return b;
                }
            }
        }
        return null;
    }
}
