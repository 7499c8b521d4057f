package com.alvera.materialpreference.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * Preference activity class to show preference list and custom preferences.
 */


public abstract class MaterialPreferenceActivity extends MaterialMainActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init runs before super.onCreate, so subclasses can set things up before the parent's
        // onCreate uses them.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    public abstract void init(@Nullable Bundle savedInstanceState);

}
