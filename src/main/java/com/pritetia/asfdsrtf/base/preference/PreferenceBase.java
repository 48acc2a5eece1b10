/*
 * Wraps one SharedPreferences file opened from the application object, so it works once that
 * object is constructed. The get and set overloads just pick the typed getter or putter by the
 * Java type of the default or value.
 */
package com.pritetia.asfdsrtf.base.preference;

import android.content.SharedPreferences;

import com.pritetia.asfdsrtf.application.CcmtApplication;

/**
 * One SharedPreferences file. Every write is saved at once (apply); commit() waits until the
 * writes made so far are on disk.
 */
public class PreferenceBase {

    private final SharedPreferences prefs;

    public PreferenceBase(String name, int mode) {
        // getContext() returns the instance stored by the application constructor; building this
        // before that constructor runs throws a NullPointerException.
        prefs = CcmtApplication.getContext().getSharedPreferences(name, mode);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        // Each put is a separate edit and apply, so several puts in a row are not one batch.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * The overload is chosen at compile time: get(key, 5) reads an int, get(key, 5L) a long, and a
     * key stored as one type and read as another throws ClassCastException.
     */
    public String get(String key, String def) {
        return getString(key, def);
    }

    public boolean get(String key, boolean def) {
        return getBoolean(key, def);
    }

    public int get(String key, int def) {
        return getInt(key, def);
    }

    public long get(String key, long def) {
        return getLong(key, def);
    }

    public void set(String key, String value) {
        putString(key, value);
    }

    public void set(String key, boolean value) {
        putBoolean(key, value);
    }

    public void set(String key, int value) {
        putInt(key, value);
    }

    public void set(String key, long value) {
        putLong(key, value);
    }

    public void commit() {
        prefs.edit().commit();
    }
}
