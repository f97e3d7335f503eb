/*
 * Keeps typed values in one private SharedPreferences file, which is named when the store is
 * built. Load must run before any other call, because it opens the file and creates the single
 * editor that Save, Reset and every setter share; until then prefs and editor are null. Each
 * setter applies its change at once in the background, while Save and Reset commit synchronously.
 */
package com.calranor.orion.privacycore.storage;

import android.app.Activity;
import android.content.SharedPreferences;

import com.calranor.orion.privacycore.logger.Logger;

import java.util.Set;

public class KeyValueStore
{
    private SharedPreferences prefs;
    /**
     * One editor is created by Load and reused for every write, so pending changes from all
     * setters go through the same object.
     */
    private SharedPreferences.Editor editor;
    private final String fileName;
    private final Activity activity;

    /**
     * Only records the file name and activity; the file is not opened until Load runs.
     */
    public KeyValueStore(Activity actv, String file)
    {
        fileName = file;
        Logger.logVerbose("KeyValueStore()");
        activity = actv;
    }

    public void Save()
    {
        Logger.logVerbose("Save");
        // Save changes
        editor.commit();
    }

    public void Load()
    {
        Logger.logVerbose("Load");
        prefs = activity.getSharedPreferences(fileName, Activity.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Clears every key in the file, not only keys written through this store, and commits
     * synchronously before returning.
     */
    public void Reset()
    {
        Logger.logVerbose("Reset");
        editor.clear();
        editor.commit();
    }

    public int GetInt(String name, int defaultValue)
    {
        Logger.logVerbose("GetInt: Name: '" + name + "'");
        return prefs.getInt(name, defaultValue);
    }

    public long GetLong(String name, long defaultValue)
    {
        Logger.logVerbose("GetLong: Name: '" + name + "'");
        return prefs.getLong(name, defaultValue);
    }

    public float GetFloat(String name, float defaultValue)
    {
        Logger.logVerbose("GetFloat: Name: '" + name + "'");
        return prefs.getFloat(name, defaultValue);
    }

    /**
     * Booleans are kept as the int 1 or 0, matching SetBoolean, so a key holding any other int,
     * such as 2, reads as false.
     */
    public boolean GetBoolean(String name, boolean defaultValue)
    {
        Logger.logVerbose("GetBoolean: Name: '" + name + "'");
        int ret = prefs.getInt(name, defaultValue ? 1 : 0);
        return ret == 1;
    }

    public String GetString(String name, String defaultValue)
    {
        Logger.logVerbose("GetString: Name: '" + name + "'");
        return prefs.getString(name, defaultValue);
    }

    public void SetInt(String name, int value)
    {
        Logger.logVerbose("SetInt: Name: '" + name + "' , Value: '" + value + "'");
        // apply updates the in-memory values at once and writes to disk in the background, so Save
        // is not needed for this value to persist.
        editor.putInt(name, value).apply();
    }

    public void SetLong(String name, long value)
    {
        Logger.logVerbose("SetLong: Name: '" + name + "' , Value: '" + value + "'");
        editor.putLong(name, value).apply();
    }

    public void SetFloat(String name, float value)
    {
        Logger.logVerbose("SetFloat: Name: '" + name + "' , Value: '" + value + "'");
        editor.putFloat(name, value).apply();
    }


    public void SetBoolean(String name, boolean value)
    {
        Logger.logVerbose("SetBoolean: Name: '" + name + "' , Value: '" + value + "'");
        // Stored as an int so that GetBoolean, which reads an int and compares it with 1, sees the
        // same value.
        editor.putInt(name, value ? 1 : 0).apply();
    }

    public void SetString(String name, String value)
    {
        Logger.logVerbose("SetString: Name: '" + name + "' , Value: '" + value + "'");
        editor.putString(name, value).apply();
    }

    public void SetStringSet(String name, Set<String> value)
    {
        Logger.logVerbose("SetStringSet: Name: '" + name + "' , Value: '" + value + "'");
        editor.putStringSet(name, value).apply();
    }
}
