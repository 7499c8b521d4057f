/*
 * Robolectric tests that open the browser settings and text size screens from MainActivity's
 * settings tab, using openSettings, settingRow, rows, waitUntil and the activity field inherited
 * from TabTestCase. The browser test flips each switch and reads the shared "Setting" preferences
 * back. It then rebuilds MainActivity from the intent the closing screen starts, and reopens the
 * screen with retActivity false to check that it shows the stored values and starts nothing when
 * it closes. The text size test measures article title size in sp on a loaded site page, before
 * and after the large size is chosen.
 */
package jp.alteno.blog_matome_reader_hanull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import jp.alteno.blog_matome_reader_hanull.view.BrowserSettingActivity;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.SiteFragment;
import jp.alteno.blog_matome_reader_hanull.view.preference.TextSizeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browser settings screen and the text size screen, opened from the settings tab. */
public class ViewSettingsTest extends TabTestCase {
    /**
     * The same preferences file the settings screen writes, so assertions read exactly what the
     * screen stored.
     */
    private final SharedPreferences setting = RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE);

    /** Opens MainActivity on the settings tab, taps the named row and returns the screen it starts. */
    private Intent openFromSettings(String name) {
        openSettings();
        settingRow(name).performClick();
        // Robolectric's getNextStartedActivity removes the intent it returns, so each tap's intent
        // can be taken only once.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The preference row titled so. */
    private static View preference(BrowserSettingActivity screen, String title) {
        // Only rows the RecyclerView has laid out are children, so a preference scrolled off
        // screen is not found and the method fails instead.
        RecyclerView list = screen.findViewById(R.id.material_preference_container).findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(android.R.id.title)).getText().toString().equals(title)) return list.getChildAt(i);
        }
        // Failing loudly here keeps a renamed title from being mistaken for a switch that is off.
        throw new AssertionError("no preference " + title);
    }

    private static boolean on(BrowserSettingActivity screen, String title) {
        // The row's switch widget holds the state, not the row itself.
        return ((SwitchCompat) preference(screen, title).findViewById(R.id.switchWidget)).isChecked();
    }

    @Test
    public void browserSettingsWriteWhatTheViewerReads() throws Exception {
        // commit rather than apply, so the value is on disk before the screen reads it during
        // setup.
        setting.edit().putBoolean("Load_Image", false).commit();
        ActivityController<BrowserSettingActivity> controller = Robolectric.buildActivity(BrowserSettingActivity.class, openFromSettings("ブラウザの設定")).setup();
        BrowserSettingActivity screen = controller.get();
        assertFalse(on(screen, "画像の読み込み"));
        assertTrue(on(screen, "JavaScript"));

        // A tap on a row flips its switch and saves the new value, so after one pass each stored
        // value is the opposite of where it began.
        for (String title : new String[]{"JavaScript", "画像の読み込み", "外部ブラウザで開く", "Twitterアプリで開く", "スワイプで戻る"}) {
            preference(screen, title).performClick();
        }
        // Each default passed to getBoolean is the opposite of the expected value, so a key that
        // was never written fails the assertion instead of passing by default.
        assertFalse(setting.getBoolean("JavaScript", true));
        assertTrue(setting.getBoolean("Load_Image", false));
        assertTrue(setting.getBoolean("Default_Browser", false));
        assertFalse(setting.getBoolean("Open_Twitter", true));
        assertFalse(setting.getBoolean("Swipe_Back", true));
        preference(screen, "広告ブロック").performClick();
        // The ad-block row does not toggle; a tap only shows this toast.
        assertEquals("この機能はオフにできません", ShadowToast.getTextOfLatestToast());

        // Closing a screen that was opened from the settings tab starts MainActivity again, and
        // that intent is used to rebuild it.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(MainActivity.isOpenArticleBrowser);
        // opened from the viewer's menu: shows the stored values, closes without restarting MainActivity
        ActivityController<BrowserSettingActivity> fromViewer = Robolectric.buildActivity(BrowserSettingActivity.class,
                new Intent().putExtra("retActivity", false)).setup();
        // Ad block reads as on, since the earlier tap left it unchanged.
        assertTrue(on(fromViewer.get(), "広告ブロック"));
        // JavaScript stays off as stored in the first pass, so the screen shows saved values, not
        // defaults.
        assertFalse(on(fromViewer.get(), "JavaScript"));
        fromViewer.pause().stop().destroy();
        // With retActivity false, closing the screen starts no activity.
        assertNull(shadowOf(fromViewer.get()).getNextStartedActivity());
    }

    /** Title text size (sp) of the loaded article rows of the 人気 page beside the settings tab. */
    private float titleSize() throws InterruptedException {
        // A one-slot array, because the lambda can only capture effectively final locals; when
        // several pages qualify, the last one in the fragment list wins.
        SiteFragment[] page = new SiteFragment[1];
        waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof SiteFragment && f.getView() != null && !rows(((SiteFragment) f).articleRecyclerView).isEmpty()) page[0] = (SiteFragment) f;
            }
            return page[0] != null;
        });
        TextView title = rows(page[0].articleRecyclerView).get(0).findViewById(R.id.article_title);
        // Pixel size divided by the pixels in one sp gives sp: with 1 sp at 2 px, a 36 px title
        // gives 18.
        return title.getTextSize() / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, activity.getResources().getDisplayMetrics());
    }

    @Test
    public void chosenTextSizeIsUsedForArticleTitles() throws Exception {
        TextSizeActivity screen = Robolectric.buildActivity(TextSizeActivity.class, openFromSettings("文字サイズの変更")).setup().get();
        // The normal size is selected at first and gives 15 sp titles.
        assertEquals(15f, titleSize(), 0.01f);
        RadioButton large = screen.findViewById(R.id.radioButton_big), normal = screen.findViewById(R.id.radioButton_normal);
        assertTrue(normal.isChecked());
        large.performClick();
        assertTrue(large.isChecked());
        assertFalse(normal.isChecked());
        // Going back from the size screen starts MainActivity, which is rebuilt so its rows pick
        // up the large size, 18 sp.
        screen.onBackPressed();
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(18f, titleSize(), 0.01f);
    }
}
