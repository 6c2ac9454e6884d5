/*
 * Process-wide singleton holding a string key/value settings map and lists of drawable resources.
 * listRaw walks the drawable fields of com.commonlib.R by reflection and keeps those whose names
 * start with a prefix. It appends their IDs to the caller's list and their names to the shared
 * names list in the same order, so names.get(i) belongs to resArr.get(i).
 */
package com.dalnonia.backemojikeyboardfreeapps.helpers;

import android.content.Context;

import com.commonlib.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class Constants {

    public static int CURRENT_NATIVE_INDEX;
    private static Constants ourInstance;
    HashMap<String, String> settings = new HashMap<String, String>();
    public ArrayList<Integer> stickersResources = new ArrayList<Integer>();
    public ArrayList<String> names;

    private Constants() {
    }

    public static Constants getInstance() {
        if (ourInstance == null) {
            ourInstance = new Constants();
        }
        return ourInstance;
    }

    /**
     * Returns false only if put throws. HashMap accepts null keys and values, so this normally
     * returns true.
     */
    public boolean putValue(String key, String value) {
        try {
            settings.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public String getValue(String key) {
        return settings.get(key);
    }

    public void listRaw(String prefix, Context context, ArrayList<Integer> resArr) {
        Field[] drawables = com.commonlib.R.drawable.class.getFields();
        if (resArr != null)
            resArr.clear();
        if (names != null)
            names.clear();
        // The old list is emptied above and then replaced, so a reference kept from an earlier
        // call ends up empty.
        names = new ArrayList<>();
        for (Field f : drawables) {
            String name = f.getName();

            if (name.startsWith(prefix)) {
                // Resolved by name in the context's own package, and 0 is added when no drawable
                // of that name exists there.
                int id = context.getResources().getIdentifier(f.getName(), "drawable", context.getPackageName());
                names.add(f.getName());
                if (resArr != null)
                    resArr.add(id);
            }
        }
    }
}
