package com.free.camera.translator.controller.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Past translations, kept in the app's preferences as a JSON array of "source → result" entries,
 * oldest first.
 */
public class History {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("history", Context.MODE_PRIVATE);
    }

    private static JSONArray load(Context context) {
        try {
            return new JSONArray(prefs(context).getString("items", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public static void add(Context context, String source, String result) {
        JSONArray items = load(context).put(source + " → " + result);
        prefs(context).edit().putString("items", items.toString()).apply();
    }

    /** Newest first. */
    public static List<String> entries(Context context) {
        JSONArray items = load(context);
        List<String> entries = new ArrayList<>();
        for (int i = items.length() - 1; i >= 0; i--) {
            entries.add(items.optString(i));
        }
        return entries;
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
