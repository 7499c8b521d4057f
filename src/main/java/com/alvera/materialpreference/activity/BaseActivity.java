package com.alvera.materialpreference.activity;

import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.alvera.materialpreference.callback.MaterialPreferenceCallback;

/**
 * Base activity to notify changes in selected preferences.
 */


public class BaseActivity extends AppCompatActivity {

    /**
     * Each activity instance keeps its own listener, so it goes with the activity.
     */
    private MaterialPreferenceCallback mListener = null;

    public void setPreferenceChangedListener(MaterialPreferenceCallback mListener) {
        // Only the first listener registered is kept; later calls are ignored while one is set.
        if (this.mListener == null) {
            this.mListener = mListener;
        }
    }

    /**
     * @param value value changed will trigger a callback
     * @param key   key of the value changed
     */
    public void notifyPreferenceChanged(SharedPreferences value, String key) {
        if (mListener != null) {
            mListener.onPreferenceSettingsChanged(value, key);
        }
    }
}
