/*
 * Mirrors the browser options between the private "Setting" preferences file and the default
 * preferences that this settings screen edits. init sets up the screen. It then copies five stored
 * flags from "Setting" into lower-case keys in the default preferences, and always sets ad_block
 * to true. When the user edits an option, onPreferenceSettingsChanged copies that key back into
 * "Setting" under its capitalized name. Because the change callback reads the static sharedPrefs
 * that init assigns, init has to run before any change arrives. On destroy the activity either
 * restarts MainActivity or simply finishes.
 */
package jp.alteno.blog_matome_reader_hanull.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.preference.PreferenceManager;
import android.widget.Toast;

import com.alvera.materialpreference.activity.MaterialPreferenceActivity;
import com.alvera.materialpreference.callback.MaterialPreferenceCallback;

public class BrowserSettingActivity extends MaterialPreferenceActivity implements MaterialPreferenceCallback {

    /**
     * Static, so every instance shares it; it is assigned in init and then read by
     * onPreferenceSettingsChanged to get the value the screen just wrote.
     */
    private static SharedPreferences sharedPrefs;
    /**
     * Comes from the "retActivity" extra and is true when that extra is absent; onDestroy uses it
     * to decide whether to start MainActivity again.
     */
    private boolean ret = true;

    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        // Registers this activity so that edits made on the preference screen reach
        // onPreferenceSettingsChanged.
        setPreferenceChangedListener(this);

        final Intent intent = getIntent();
        ret = intent.getBooleanExtra("retActivity", true);

        // set all the values
        useDarkTheme(true);
        setToolbarTitle("ブラウザの設定");
        setPrimaryColor(18);
        setDefaultSecondaryColor(
                this,
                5
        );
        setAppPackageName("jp.alteno.blog_matome_reader_hanull");
        setXmlResourceName("settingspreference");

        // The screen's XML works on the default preferences with lower-case keys, while the rest
        // of the app stores the same flags in "Setting" with capitalized keys.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor thisActicityPreferEditor = sharedPrefs.edit();
        final SharedPreferences mPrefer = getSharedPreferences(
                "Setting",
                MODE_PRIVATE);

        // Seeds the screen from the stored values, so it opens showing what was saved; apply()
        // writes the values asynchronously.
        boolean javascript = mPrefer.getBoolean("JavaScript", true);
        boolean swipe_back = mPrefer.getBoolean("Swipe_Back", true);
        boolean load_image = mPrefer.getBoolean("Load_Image", true);
        boolean default_browser = mPrefer.getBoolean("Default_Browser", false);
        boolean open_twitter = mPrefer.getBoolean("Open_Twitter", true);

        thisActicityPreferEditor.putBoolean("javascript", javascript);
        thisActicityPreferEditor.putBoolean("swipe_back", swipe_back);
        thisActicityPreferEditor.putBoolean("load_image", load_image);
        thisActicityPreferEditor.putBoolean("default_browser", default_browser);
        thisActicityPreferEditor.putBoolean("open_twitter", open_twitter);
        // ad_block is written as true every time the screen opens; the change callback only shows
        // a toast for it and never stores it in "Setting".
        thisActicityPreferEditor.putBoolean("ad_block", true);
        thisActicityPreferEditor.apply();
    }

    @Override
    public void onPreferenceSettingsChanged(SharedPreferences sharedPreferences, String s) {
        SharedPreferences.Editor editor;
        final SharedPreferences mPrefer = getSharedPreferences(
                "Setting",
                MODE_PRIVATE);

        // Each branch copies one edited key into "Setting" under its capitalized name; keys that
        // are not listed here are ignored.
        if (s.equals("javascript")) {
            editor = mPrefer.edit();
            editor.putBoolean("JavaScript",
                    sharedPrefs.getBoolean("javascript", true));
            editor.apply();

        } else if (s.equals("swipe_back")) {
            editor = mPrefer.edit();
            editor.putBoolean("Swipe_Back",
                    sharedPrefs.getBoolean("swipe_back", false));
            editor.apply();

        } else if (s.equals("load_image")) {
            editor = mPrefer.edit();
            editor.putBoolean("Load_Image",
                    sharedPrefs.getBoolean("load_image", true));
            editor.apply();

        } else if (s.equals("ad_block")) {
            Toast.makeText(this, "この機能はオフにできません", Toast.LENGTH_LONG).show();

        } else if (s.equals("default_browser")) {
            editor = mPrefer.edit();
            editor.putBoolean("Default_Browser",
                    sharedPrefs.getBoolean("default_browser", false));
            editor.apply();
        }
        else if (s.equals("open_twitter")) {
            editor = mPrefer.edit();
            System.out.println("aaaaaaaaaaaaaaaaaa" + sharedPrefs.getBoolean("open_twitter", true));
            editor.putBoolean("Open_Twitter",
                    sharedPrefs.getBoolean("open_twitter", true));
            editor.apply();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent(
                this, MainActivity.class
        );
        overridePendingTransition(0, 0);
        // With ret true, MainActivity is brought forward with CLEAR_TOP and flagged as returning
        // from a web activity; otherwise the activity only finishes.
        if (ret) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("isReturnFromWebActivity", true);
            startActivity(intent);
        } else {
            finish();
        }

    }
}
