/*
 * Reads settings.json from the app's assets as UTF-8 text, parses it as one JSON object and copies
 * each top-level key with its string value into the shared Constants instance. A missing asset
 * surfaces as IOException and malformed JSON as JSONException, both thrown to the caller of
 * loadSettings.
 */
package com.dalnonia.backemojikeyboardfreeapps.parsers;

import android.content.Context;

import com.dalnonia.backemojikeyboardfreeapps.activities.CustomizeActivity;
import com.dalnonia.backemojikeyboardfreeapps.helpers.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

/**
 * Reads the settings file shipped in the app's assets, a JSON object of string values, into
 * Constants.
 */
public class SettingsParser {

    public static final String SETTINGS_FILE = "settings.json";
    Context context;

    public SettingsParser(Context context) {
        this.context = context;
    }

    public void loadSettings() throws IOException, JSONException {
        byte[] file = CustomizeActivity.convertInputStreamToByteArray(context.getAssets().open(SETTINGS_FILE));
        JSONObject settings = new JSONObject(new String(file, "UTF-8"));
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Constants.getInstance().putValue(key, settings.getString(key));
        }
    }
}
