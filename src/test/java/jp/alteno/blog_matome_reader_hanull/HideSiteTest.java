/*
 * Checks that a site marked NG, either from an article's long-press menu or by switching it off on
 * the site settings screens, is kept in the local blacklist, sent with the device id, and left out
 * of later feeds. Site lists and replies come from the server, so each step polls with waitUntil
 * and reads the result toasts through toast(). openSites walks from the category screen to the
 * per-category site screen. Other tests check the query string built by getSendBlackList, that
 * failed requests leave the device id empty, and that a feed requested before registration still
 * contains the hidden site.
 */
package jp.alteno.blog_matome_reader_hanull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.SiteFragment;
import jp.alteno.blog_matome_reader_hanull.view.preference.SiteSelectActivity;
import jp.alteno.blog_matome_reader_hanull.view.preference.SiteSettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hiding a site from the long-press menu and the site settings screens, kept locally and on the server. */
public class HideSiteTest extends TabTestCase {
    /**
     * Application context used to open DatabaseHelper and to give the sender in the URL test a
     * context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * SiteSettingActivity.siteMap is static, so it is cleared before each test; otherwise a map
     * filled by an earlier test would carry into the next one.
     */
    @Before
    public void resetSiteMap() {
        SiteSettingActivity.siteMap = null;
    }

    /** Text of the latest (styled) toast. */
    private static String toast() {
        // The styled toast's text sits in the last child of its view group. With no toast yet the
        // method returns an empty string, so the waitUntil checks that compare against it stay
        // false instead of throwing.
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return "";
        ViewGroup v = (ViewGroup) t.getView();
        return ((TextView) v.getChildAt(v.getChildCount() - 1)).getText().toString();
    }

    /**
     * Site names of the article rows on screen, read from each row's site label.
     */
    private static List<String> sites(SiteFragment page) {
        return texts(page.articleRecyclerView, R.id.article_site);
    }

    /** The row of the list whose text view (category or site name) reads the given name. */
    private static View row(Activity screen, int textId, String name) {
        // Only rows currently laid out as children are searched; a name further down the list is
        // not found, and the call fails with an AssertionError.
        ListView list = screen.findViewById(R.id.production_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(textId)).getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** Opens the site settings screen, waits for the site list and taps a category row. */
    private SiteSelectActivity openSites(String category) throws InterruptedException {
        SiteSettingActivity settings = Robolectric.buildActivity(SiteSettingActivity.class).setup().get();
        // More than one child means the category list has been filled from the server reply.
        waitUntil(() -> ((ListView) settings.findViewById(R.id.production_list_view)).getChildCount() > 1);
        // 非表示一覧 and the eight content categories: no tab-only category (カスタム neither) is offered.
        assertEquals(9, ((ListView) settings.findViewById(R.id.production_list_view)).getCount());
        assertEquals(View.GONE, row(settings, R.id.category_name, category).findViewById(R.id.front_card).getVisibility());
        // Tapping the category row starts SiteSelectActivity; the started intent is taken from the
        // shadow and used to build that screen, so it opens for the tapped category.
        row(settings, R.id.category_name, category).findViewById(R.id.click_view).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(SiteSelectActivity.class, next).setup().get();
    }

    @Test
    public void ngFromLongPressHidesTheSiteFromTheFeed() throws Exception {
        startMain();
        waitUntil(() -> shown(SiteFragment.class) != null && !rows(shown(SiteFragment.class).articleRecyclerView).isEmpty());
        SiteFragment page = shown(SiteFragment.class);
        String site = sites(page).get(0);
        rows(page.articleRecyclerView).get(0).performLongClick();
        assertEquals(Arrays.asList("後で読む（お気に入り）", "このサイトをNGに登録"), menu());
        choose("このサイトをNGに登録");
        // The NG choice stores exactly one blacklist entry at once; the save toast that follows
        // shows the list was sent.
        assertEquals(1, new DatabaseHelper(context).getAllBlackSiteMaster().size());
        waitUntil(() -> toast().equals("設定が保存されました！"));

        page.onRefresh();
        // Requiring a non-empty list stops an emptied list from passing the check before the
        // refreshed rows arrive.
        waitUntil(() -> !sites(page).isEmpty() && !sites(page).contains(site));
        // The hidden-sites screen then lists exactly that site, with its switch off.
        assertEquals(Collections.singletonList(site), shownSites(openSites("非表示にしているサイト一覧")));
    }

    /**
     * Fails if any listed site's switch is on, which matches the hidden-sites screen these tests
     * pass in.
     */
    private static List<String> shownSites(SiteSelectActivity screen) {
        ListView list = screen.findViewById(R.id.production_list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(((Switch) list.getChildAt(i).findViewById(R.id.toggle_switch)).isChecked());
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    @Test
    public void siteSettingScreensHideAndShowSitesAndSendTheList() throws Exception {
        SiteSelectActivity sports = openSites("スポーツ");
        // The sports screen shows three sites, all switched on; turning 野球ちゃんねる off stores its
        // site id, 2, as the only blacklist entry.
        assertEquals(3, ((ListView) sports.findViewById(R.id.production_list_view)).getChildCount());
        Switch baseball = row(sports, R.id.text, "野球ちゃんねる").findViewById(R.id.toggle_switch);
        assertTrue(baseball.isChecked());
        baseball.performClick();
        assertEquals(Collections.singletonList(2), new DatabaseHelper(context).getAllBlackSiteMaster());

        // The up button sends the list and closes the screen once it is saved.
        shadowOf(sports).clickMenuItem(android.R.id.home);
        // Right after the tap the screen is not finishing; it finishes only once the send has
        // completed.
        assertFalse(sports.isFinishing());
        waitUntil(sports::isFinishing);
        assertEquals("設定が保存されました！", toast());
        // After a successful save the device id is non-empty and equals the pre-registration id.
        assertFalse(BlogMatome.getUUID().isEmpty());
        assertEquals(BlogMatome.getPreUUID(), BlogMatome.getUUID());
        startMain();
        // Reopened on the sports tab, the feed holds only the two sites that are still switched
        // on.
        SiteFragment page = openTab(Category.SPORTS, SiteFragment.class);
        waitUntil(() -> !sites(page).isEmpty());
        assertEquals(new HashSet<>(Arrays.asList("スポーツ速報まとめ", "サッカー観戦ブログ")), new HashSet<>(sites(page)));

        SiteSelectActivity hidden = openSites("非表示にしているサイト一覧");
        assertEquals(Collections.singletonList("野球ちゃんねる"), shownSites(hidden));
        ((ListView) hidden.findViewById(R.id.production_list_view)).getChildAt(0).findViewById(R.id.toggle_switch).performClick();
        // Turning the hidden site's switch back on removes it from the local blacklist.
        assertTrue(new DatabaseHelper(context).getAllBlackSiteMaster().isEmpty());
        // a site the server marks deleted is not offered
        assertEquals(3, ((ListView) openSites("総合").findViewById(R.id.production_list_view)).getChildCount());
    }

    @Test
    public void blacklistIsSentAsOneFlagPerSiteIdUpToTheLargest() {
        // The sender is built without an activity lifecycle; setContext alone lets it build the
        // URL. With no hidden sites the list is a single 0, and the pre-registration id is sent
        // while no device id is saved.
        SiteSelectActivity sender = new SiteSelectActivity();
        sender.setContext(context);
        String regist = "http://reader-api.example/api/regist.php?uuid=";
        String url = sender.getSendBlackList();
        assertEquals(regist + BlogMatome.getPreUUID() + "&list=0", url);
        assertFalse(BlogMatome.getPreUUID().isEmpty());

        DatabaseHelper db = new DatabaseHelper(context);
        // The list has one character per site id from 1 up to the largest stored id, with 1 where
        // the id is hidden. Ids 10, 4, 2 and a repeated 4 set positions 2, 4 and 10, which gives
        // 0101000001; the repeat adds no extra flag. Once a device id is saved it replaces the
        // pre-registration id in the URL.
        for (String id : new String[]{"10", "4", "2", "4"}) db.insertBlackSiteMaster(id);
        BlogMatome.saveUUID("device-9");
        assertEquals(regist + "device-9&list=0101000001", sender.getSendBlackList());
    }

    @Test
    public void failedRequestsKeepTheDeviceUnregistered() throws Exception {
        // Port 0 takes a free port that is closed again right away, so the proxy port set here has
        // no listener and the requests that follow fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        SiteSettingActivity settings = Robolectric.buildActivity(SiteSettingActivity.class).setup().get();
        // The site settings screen reports the failed fetch in a toast and replaces its loading
        // text with a retry-later message.
        waitUntil(() -> toast().equals("情報取得に失敗しました"));
        assertEquals("時間を置いてやり直してください", ((TextView) settings.findViewById(R.id.loading_textView_top)).getText().toString());

        // With one site hidden, leaving the select screen tries to send the list. The send fails,
        // yet the screen still closes with the failure toast, and the device id stays empty.
        new DatabaseHelper(context).insertBlackSiteMaster("5");
        SiteSelectActivity hidden = Robolectric.buildActivity(SiteSelectActivity.class).setup().get();
        hidden.onBackPressed();
        waitUntil(hidden::isFinishing);
        assertEquals("保存に失敗しました。時間をおいてやり直してください。", toast());
        assertEquals("", BlogMatome.getUUID());
    }

    @Test
    public void feedThatDoesNotKnowTheDeviceGetsTheHiddenSitesAgain() throws Exception {
        // The device id is one the server does not know, and site id 1 is hidden locally.
        BlogMatome.saveUUID("device-unknown");
        new DatabaseHelper(context).insertBlackSiteMaster("1");
        // Started on スポーツ, its feed is asked for before any reply makes the app register the device.
        saveTabSettings("スポーツ", null);
        startMain();
        waitUntil(() -> shown(SiteFragment.class) != null);
        SiteFragment page = shown(SiteFragment.class);
        // The first sports feed still contains スポーツ速報まとめ; the save toast afterwards marks the
        // registration that sends the list.
        waitUntil(() -> sites(page).contains("スポーツ速報まとめ"));
        waitUntil(() -> toast().equals("設定が保存されました！"));
        // After a refresh the site is gone from a non-empty feed.
        page.onRefresh();
        waitUntil(() -> !sites(page).isEmpty() && !sites(page).contains("スポーツ速報まとめ"));
    }
}
