package com.dalnonia.backemojikeyboardfreeapps.parsers;

import android.content.Context;

import com.dalnonia.backemojikeyboardfreeapps.helpers.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
        InputStream is = context.getAssets().open(SETTINGS_FILE);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = is.read(buffer)) != -1) {
            bos.write(buffer, 0, read);
        }
        is.close();

        JSONObject settings = new JSONObject(bos.toString("UTF-8"));
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Constants.getInstance().putValue(key, settings.getString(key));
        }
    }
}
