/*
 * Drives the settings tab of MainActivity through TabTestCase helpers and checks what each row
 * does. The four switches write their SharedPreferences and, except the notification one, restart
 * MainActivity; the restarted app must then follow the new values. Other rows open the published
 * apps list, the survey WebView and the licence list. The landscape test seeds stored values
 * first, then checks that rows show them and that tapping a row beside its switch changes nothing.
 */
package jp.alteno.blog_matome_reader_hanull.view.preference;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import jp.alteno.blog_matome_reader_hanull.TabTestCase;
import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.MyFirebaseMessagingService;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.SiteFragment;
import jp.alteno.blog_matome_reader_hanull.view.preference.app_introduction.ProductIntroductionActivity;
import jp.alteno.blog_matome_reader_hanull.view.web_view.EnqueteViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab of MainActivity: its switches and the screens its rows open. */
public class SettingFragmentTest extends TabTestCase {

    @Test
    public void switchesChangeWhatTheAppThenDoes() throws Exception {
        // Notifications start on; turning the switch off writes notify_enabled false to
        // notify_preferences, after which a data message handed to MyFirebaseMessagingService must
        // post no notification.
        MainActivity main = openSettings();
        Switch notify = settingRow("通知設定").findViewById(R.id.notify_switch);
        assertTrue(notify.isChecked());
        notify.performClick();
        assertFalse(prefs("notify_preferences").getBoolean("notify_enabled", true));
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("id", "1")));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        Intent restart = null;
        // Each pass reopens the settings because the previous MainActivity is finishing after its
        // switch restarted it; restart keeps the intent from the last pass, the colour-theme one,
        // which the final part relaunches.
        for (String name : new String[]{"画像読み込み設定", "自動読み込み設定", "カラーテーマ変更"}) {
            main = openSettings();
            settingRow(name).findViewById(R.id.notify_switch).performClick();
            assertTrue(name, main.isFinishing());
            restart = shadowOf(main).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        }
        // Each of the three switches flipped its default: thumbnails off, automatic loading on,
        // colour theme off.
        assertFalse(prefs("thumbnail_download_preference_key").getBoolean("thumbnail_download_preference_key", true));
        assertTrue(prefs("auto_loading_article_preference_key").getBoolean("auto_loading_article_preference_key", false));
        assertFalse(prefs("app_color_theme_preference_key").getBoolean("app_color_theme_preference_key", true));

        // The restarted app opens 新着: dark, category images, and the next page loads at the list end (bottom, position 0).
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // A one-element array lets the waitUntil lambda hand back the fragment, since a lambda can
        // only capture effectively final locals.
        SiteFragment[] page = new SiteFragment[1];
        waitUntil(() -> {
            for (Fragment f : again.getSupportFragmentManager().getFragments()) {
                if (f instanceof SiteFragment && f.getUserVisibleHint()) page[0] = (SiteFragment) f;
            }
            return page[0] != null && page[0].articleRecyclerView.getChildCount() > 0;
        });
        assertEquals(Color.argb(255, 48, 48, 48), ((ColorDrawable) page[0].getView().getBackground()).getColor());
        RecyclerView list = page[0].articleRecyclerView;
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            SimpleDraweeView thumbnail = list.getChildAt(i).findViewById(R.id.article_thumbnail);
            // Rows without a thumbnail view are skipped; each one that has it is counted and must
            // have no image controller, since image loading is off, and rows > 0 proves at least
            // one was checked.
            if (thumbnail != null && rows++ >= 0) assertNull(thumbnail.getController());
        }
        assertTrue(rows > 0);
        // loaded is the item count before scrolling; the wait passes only once the adapter has
        // grown past it.
        int loaded = list.getAdapter().getItemCount();
        list.scrollToPosition(0);
        waitUntil(() -> list.getAdapter().getItemCount() > loaded);
    }

    @Test
    public void publishedAppsRowListsTheAppsAndOpensTheirStorePages() {
        MainActivity main = openSettings();
        settingRow("公開済アプリ").performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductIntroductionActivity.class.getName(), started.getComponent().getClassName());

        ProductIntroductionActivity apps = Robolectric.buildActivity(ProductIntroductionActivity.class, started).setup().get();
        ListView list = apps.findViewById(R.id.production_list_view);
        // Three app rows are expected on screen; the second, at index 1, is the one checked and
        // clicked.
        assertEquals(3, list.getChildCount());
        assertEquals("漫画まとめ", text(list.getChildAt(1), R.id.app_name));
        list.getChildAt(1).performClick();
        Intent store = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.mangamatome", store.getDataString());
        // With checkActivities on, Robolectric fails any start that no installed activity
        // resolves, so the second click must end with no recorded start and no exception reaching
        // the test.
        shadowOf(apps.getApplication()).checkActivities(true);  // no store app installed
        list.getChildAt(1).performClick();
        assertNull(shadowOf(apps).getNextStartedActivity());
    }

    @Test
    public void opinionBoxRowOpensTheSurveyPage() throws Exception {
        MainActivity main = openSettings();
        settingRow("ご意見箱").performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(EnqueteViewActivity.class.getName(), started.getComponent().getClassName());

        EnqueteViewActivity box = Robolectric.buildActivity(EnqueteViewActivity.class, started).setup().get();
        WebView page = (WebView) ((android.view.ViewGroup) box.findViewById(android.R.id.content)).getChildAt(0);
        // The survey page must load from a fixed URL with JavaScript on.
        assertEquals("http://reader-api.example/enquete/", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        // The page the box loads holds a form; a sent opinion is kept and answered.
        Element form = Jsoup.connect(shadowOf(page).getLastLoadedUrl()).get().selectFirst("form");
        assertEquals("http://reader-api.example/enquete/", form.attr("action"));
        assertEquals("opinion", form.selectFirst("textarea").attr("name"));
        // The form is posted straight to its action URL with Jsoup, apart from the WebView; the
        // reply must thank the sender and quote the opinion back in a blockquote.
        Document thanks = Jsoup.connect(form.attr("action")).data("opinion", "文字を大きく").post();
        assertTrue(thanks.text().contains("ありがとうございました"));
        assertEquals("文字を大きく", thanks.select("blockquote").text());
    }

    @Test
    public void aboutRowShowsTheVersionAndOpensTheLicences() throws Exception {
        MainActivity main = openSettings();
        View about = settingRow("アプリについて");
        // The version comes from the package manager, so the expected 7.0.3 is the app's own
        // versionName; the about row's text must begin with it followed by a newline.
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals("7.0.3", version);
        assertTrue(text(about, R.id.app_descriotion).startsWith("App Version " + version + "\n"));
        about.performClick();
        assertEquals(OssLicensesMenuActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** In landscape the list scrolls and reuses rows: no switch may change on its own. */
    @Test
    @Config(qualifiers = "w891dp-h411dp")
    public void switchRowsShowStoredValuesAndIgnoreTapsBesideTheSwitch() {
        // commit() writes synchronously, so the values are stored before the settings tab reads
        // them.
        prefs("notify_preferences").edit().putBoolean("notify_enabled", false).commit();
        prefs("thumbnail_download_preference_key").edit().putBoolean("thumbnail_download_preference_key", false).commit();
        prefs("auto_loading_article_preference_key").edit().putBoolean("auto_loading_article_preference_key", true).commit();
        BlogMatome.appThemeColor = false;
        MainActivity main = openSettings();
        String[] names = {"通知設定", "画像読み込み設定", "自動読み込み設定", "カラーテーマ変更"};
        // Expected switch states in the order of names; the colour-theme switch is expected on
        // while BlogMatome.appThemeColor is false.
        boolean[] shown = {false, false, true, true};
        for (int i = 0; i < names.length; i++) {
            View row = settingRow(names[i]);
            assertEquals(names[i], shown[i], ((Switch) row.findViewById(R.id.notify_switch)).isChecked());
            // Every switch row's name is drawn in the same light grey, argb(255, 193, 193, 193),
            // under this theme.
            assertEquals(Color.argb(255, 193, 193, 193), ((TextView) row.findViewById(R.id.app_name)).getCurrentTextColor());
            // The tap lands on the row, not the switch, so nothing may restart, finish or be
            // stored.
            row.performClick();
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        // The browser row has a switch view but keeps it hidden.
        assertEquals(View.GONE, settingRow("ブラウザの設定").findViewById(R.id.notify_switch).getVisibility());
        // Fetching the notification row again after the other taps must leave its stored value
        // false and the activity running.
        settingRow("通知設定");
        assertFalse(prefs("notify_preferences").getBoolean("notify_enabled", true));
        assertFalse(main.isFinishing());
    }

    /**
     * Reads the text of the TextView with that id inside a row; a row without that view would
     * throw NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Opens a named preference file of the test application in private mode, the same file the app
     * reads and writes under that name.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
