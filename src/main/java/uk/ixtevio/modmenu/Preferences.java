package uk.ixtevio.modmenu;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

// The menu's settings store, backed by SharedPreferences. A setting is kept under its name, or under
// its number where the callers give one (the static forms take the setting's name and its number).
public class Preferences {

    public static boolean enabled;
    public static Context context;

    private static Preferences instance;

    private final SharedPreferences preferences;

    private Preferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static Preferences getInstance(Context context) {
        if (instance == null || Preferences.context != context) {
            Preferences.context = context;
            instance = new Preferences(context);
        }
        return instance;
    }

    public static String getString(String key, int id) {
        return getInstance(context).getStringById(id);
    }

    public static void storeInt(String key, int id, int value) {
        getInstance(context).putInt(String.valueOf(id), value);
    }

    public static void storeBoolean(String key, int id, boolean value) {
        getInstance(context).writeBoolean(id, value);
    }

    public static boolean loadBoolean(String key, int id, boolean defaultValue) {
        return getInstance(context).preferences.getBoolean(String.valueOf(id), defaultValue);
    }

    public static void MTU1MTA3MzI5MlpM(Context context, int gate, String key, int id, boolean first, String value) {
        getInstance(context).setString(id, value);
    }

    public boolean readBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void writeBoolean(int id, boolean value) {
        preferences.edit().putBoolean(String.valueOf(id), value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public int lookup(int id) {
        return getInt(String.valueOf(id));
    }

    public String getValue(String key) {
        return preferences.getString(key, null);
    }

    public String getStringById(int id) {
        return getValue(String.valueOf(id));
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setString(int id, String value) {
        setString(String.valueOf(id), value);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return preferences.getStringSet(key, defaultValue);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
