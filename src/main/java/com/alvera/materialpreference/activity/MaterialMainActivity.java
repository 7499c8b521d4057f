/*
 * Hosts a preference screen under a coloured toolbar and passes every change in the default
 * SharedPreferences to notifyPreferenceChanged. Theme, title, toolbar colour and the XML resource
 * are all read in onCreate, so the setters take effect only when called before it. setPrimaryColor
 * stores a palette index that onCreate resolves, while setDefaultSecondaryColor resolves its
 * colour at once and so needs a Context. The nested fragment gets the XML resource id through its
 * arguments and reads the secondary colour back from the activity.
 */
package com.alvera.materialpreference.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.alteno.blog_matome_reader_hanull.R;

/**
 * Shows a toolbar and the preference screen named by setXmlResourceName, and reports each change
 * of the default preferences through notifyPreferenceChanged. Colours are indexes into
 * R.array.material_preference_palette.
 */
public class MaterialMainActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Read only in onCreate, before super.onCreate, to choose between the dark and light styles.
     */
    private boolean mDarkTheme;
    private String mToolbarTitle = "";
    /**
     * A palette index, not a colour; left unset it stays 0, the first palette entry.
     */
    private int mPrimaryColor;
    /**
     * An actual colour value, unlike mPrimaryColor; Color.GRAY until setDefaultSecondaryColor
     * resolves a palette entry.
     */
    private int mSecondaryColor = Color.GRAY;
    private String mAppPackageName;
    private String mXmlResourceName;

    public void useDarkTheme(boolean darkTheme) {
        mDarkTheme = darkTheme;
    }

    public void setToolbarTitle(String title) {
        mToolbarTitle = title;
    }

    public void setPrimaryColor(int colorIndex) {
        mPrimaryColor = colorIndex;
    }

    public void setDefaultSecondaryColor(Context context, int colorIndex) {
        mSecondaryColor = paletteColor(context, colorIndex);
    }

    public void setAppPackageName(String packageName) {
        mAppPackageName = packageName;
    }

    public void setXmlResourceName(String xmlName) {
        mXmlResourceName = xmlName;
    }

    /**
     * Resolves a palette index to a colour, giving Color.GRAY for an entry that holds no value;
     * the TypedArray is recycled before returning, as the platform requires.
     */
    private static int paletteColor(Context context, int index) {
        TypedArray palette = context.getResources().obtainTypedArray(R.array.material_preference_palette);
        int color = palette.getColor(index, Color.GRAY);
        palette.recycle();
        return color;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView, or the layout is
        // inflated with the manifest theme.
        setTheme(mDarkTheme ? R.style.MaterialPreferenceDark : R.style.MaterialPreferenceLight);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_preference_activity);
        Toolbar toolbar = findViewById(R.id.material_preference_toolbar);
        toolbar.setTitle(mToolbarTitle);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(paletteColor(this, mPrimaryColor));
        // Only on a fresh start: after recreation the fragment manager restores the fragment it
        // had, and replacing it would throw away its restored state.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            // getIdentifier returns 0 when mAppPackageName has no xml resource of that name, and 0
            // is then what the fragment receives.
            args.putInt("xml", getResources().getIdentifier(mXmlResourceName, "xml", mAppPackageName));
            PreferenceFragment fragment = new PreferenceFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.material_preference_container, fragment).commit();
        }
        // Paired with the unregister in onDestroy so a destroyed activity stops receiving changes.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        notifyPreferenceChanged(sharedPreferences, key);
    }

    /**
     * The preference list; its switches take the secondary colour when on.
     */
    public static class PreferenceFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Needs the arguments set in the activity's onCreate; the resource id travels under
            // the key "xml".
            setPreferencesFromResource(getArguments().getInt("xml"), rootKey);
        }

        @Override
        public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            RecyclerView list = super.onCreateRecyclerView(inflater, parent, savedInstanceState);
            // The checked state takes the secondary colour and the empty state set matches
            // everything else, giving light grey; the first matching state wins, so the checked
            // entry must come first.
            final ColorStateList tint = new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                    new int[]{((MaterialMainActivity) getActivity()).mSecondaryColor, Color.LTGRAY});
            // Tinting on attach rather than once reaches rows created or recycled later as the
            // list scrolls.
            list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    // Only rows whose switchWidget is a SwitchCompat are tinted; every other
                    // preference row is left as it is.
                    View switchView = view.findViewById(R.id.switchWidget);
                    if (switchView instanceof SwitchCompat) {
                        ((SwitchCompat) switchView).setThumbTintList(tint);
                        ((SwitchCompat) switchView).setTrackTintList(tint);
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });
            return list;
        }
    }
}
