/*
 * Robolectric tests that hand MyFirebaseMessagingService data maps shaped like push messages,
 * through a new service instance for each message. An id of 1, or no id, makes an article message,
 * which posts a notification whose intent opens WebViewerActivity. An id of 2 makes a notice,
 * which posts nothing but stores its url and version for MainActivity to show later. Results are
 * read from the shadow NotificationManager, the notice and notify preferences and the history
 * table. A blacklisted site id or a disabled notify switch silences both kinds.
 */
package jp.alteno.blog_matome_reader_hanull.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.alteno.blog_matome_reader_hanull.AppTestCase;
import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;
import jp.alteno.blog_matome_reader_hanull.view.web_view.WebViewerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as the messaging host hands them to the app's service. */
public class MyFirebaseMessagingServiceTest extends AppTestCase {
    private static final String ARTICLE = "http://sports-sokuhou.example/archives/1.html";
    private Application app;
    private NotificationManager notifications;

    @Before
    public void resetApp() {
        // The static field outlives one test, so it is reset before each MainActivity start.
        MainActivity.mReturnActivityPage = -1;
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void resumeFrames() {
        // The first test pauses frames; resetting here lets later tests have frames again.
        ShadowChoreographer.reset();
    }

    @Test
    public void articleMessageNotifiesAndOpensTheArticle() {
        receive("id", "1", "label", "今日のおすすめ", "text", "開幕戦の結果まとめ", "link", ARTICLE,
                "site", "スポーツ速報まとめ", "subject", "スポーツ", "site_id", "1");
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // One message gives one notification, titled by label and with text as its content.
        assertEquals(1, shown.size());
        assertEquals("今日のおすすめ", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("開幕戦の結果まとめ", shadowOf(shown.get(0)).getContentText());

        // The saved intent inside the notification's pending intent is the one a tap would fire.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // The viewer's progress polling never lets Robolectric's frame loop rest: frames stay paused.
        ShadowChoreographer.setPaused(true);
        WebViewerActivity viewer = Robolectric.buildActivity(WebViewerActivity.class, open).setup().get();
        assertEquals("開幕戦の結果まとめ", viewer.getTitle().toString());
        // Opening the article through the notification records it in history.
        assertTrue(new DatabaseHelper(app).isHistory(ARTICLE));
    }

    @Test
    public void noticeMessageIsShownByMainActivityFromItsVersion() {
        // The stored notice url comes from url, not link, and no notification is posted for a
        // notice.
        receive("id", "2", "link", "http://reader-api.example/old.html", "url", "http://reader-api.example/notice.html", "version", "2");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals("http://reader-api.example/notice.html", prefs("notice_preferences").getString("notice_url", ""));
        // versionCode is 1: a notice for version 2 waits, one for version 1 shows.
        assertNull(startMain().getSupportFragmentManager().findFragmentByTag("notice_dialog"));

        receive("id", "2", "url", "http://reader-api.example/notice.html", "version", "1");
        // With version 1 stored, the next MainActivity start shows the notice dialog.
        DialogFragment notice = (DialogFragment) startMain().getSupportFragmentManager().findFragmentByTag("notice_dialog");
        assertNotNull(notice);
        WebView page = notice.getDialog().findViewById(R.id.notice_web_view);
        // The dialog's WebView loads the stored notice url.
        assertEquals("http://reader-api.example/notice.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void offSwitchAndHiddenSitesSilenceMessagesAndUnlabelledOnesTakeTheAppName() {
        // Site 7 is hidden, so the first two messages are dropped for their site id alone.
        new DatabaseHelper(app).insertBlackSiteMaster("7");
        receive("id", "1", "text", "記事", "link", ARTICLE, "site_id", "7");
        receive("id", "2", "url", "http://reader-api.example/notice.html", "version", "1", "site_id", "7");
        // With notify_enabled false, messages from a visible site are dropped too.
        prefs("notify_preferences").edit().putBoolean("notify_enabled", false).commit();
        receive("id", "1", "text", "記事", "link", ARTICLE, "site_id", "1");
        receive("id", "2", "url", "http://reader-api.example/notice.html", "version", "1");
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        // A silenced notice leaves notice_preferences untouched.
        assertTrue(prefs("notice_preferences").getAll().isEmpty());

        prefs("notify_preferences").edit().putBoolean("notify_enabled", true).commit();
        receive("id", "1", "text", "記事", "link", ARTICLE, "site_id", "1");
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        // An article without a label takes the app name as its title.
        assertEquals(app.getString(R.string.app_name), shadowOf(shown.get(0)).getContentTitle());

        // A message without an id is an article too.
        receive("label", "号外", "text", "記事", "link", ARTICLE, "site_id", "1");
        // The first notification shown now has the 号外 label, so the id-less message was posted as
        // an article.
        assertEquals("号外", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());
    }

    private void receive(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        // Keys and values alternate; an odd count runs past the array and throws.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    private static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
