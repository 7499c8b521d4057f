package com.alvera.materialpreference.callback;

import android.content.SharedPreferences;

/**
 * A callback to check whether a preference value is changed or not.
 */
public interface MaterialPreferenceCallback {

    /**
     * Callback will be called on an activity or fragment which will receive the changed preferences and the key of the changed value.
     *
     * @param value preferences holding the modified value
     * @param key   key of the modified preference value
     */
    void onPreferenceSettingsChanged(SharedPreferences value, String key);

}
