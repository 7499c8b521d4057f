/*
 * Tests the Custom tab with Robolectric: slot rows and their lock, the site picker dialog and its
 * failure message, the paid-edition dialog, the site-list string sent with requests, and paging.
 * Each test starts the main activity, opens the tab, drives views by performClick and scrolling,
 * and uses waitUntil so loaders and dialogs settle before asserting.
 */
package jp.alteno.blog_matome_reader_hanull;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.view.ClickCustomSiteDialogFragment;
import jp.alteno.blog_matome_reader_hanull.view.ClickPaiedAppDialogFragment;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.CustomFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Custom tab's site slots, their articles, and the free edition's lock on slots 3–9. */
public class CustomTest extends TabTestCase {

    /**
     * Reads the title of the i-th laid-out child, which matches adapter position i only while the
     * list is unscrolled.
     */
    private static String slotTitle(RecyclerView slots, int i) {
        return ((TextView) slots.getChildAt(i).findViewById(R.id.title_site)).getText().toString();
    }

    private static View row(ListView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row fresh with no recycled view, so every entry is checked even if it is
            // not on screen; fails when no row's text matches.
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(id)).getText().toString().equals(text)) return v;
        }
        throw new AssertionError(text + " not listed");
    }

    private static Set<String> sites(RecyclerView list) {
        // A set, so repeated site names count once.
        return new HashSet<>(texts(list, R.id.article_site));
    }

    /** The site picker once it has the server's site list. */
    private View picker() throws InterruptedException {
        // The picker shares the tag my_dialog with the paid-edition dialog, so its class is
        // checked; the list is ready once the progress bar is gone.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("my_dialog") instanceof ClickCustomSiteDialogFragment);
        View dialog = ((ClickCustomSiteDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("my_dialog")).getDialog().getWindow().getDecorView();
        waitUntil(() -> dialog.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
        return dialog;
    }

    @Test
    public void chooseSitePerSlotShowsItsArticlesAndLockedSlotsOfferPaidEdition() throws Exception {
        startMain();
        CustomFragment custom = openTab(Category.CUSTOM, CustomFragment.class);
        // With no site chosen the feed is empty, and the tab keeps its own hint.
        waitUntil(() -> !custom.getLoaderManager().hasRunningLoaders());
        TextView hint = custom.getView().findViewById(R.id.how_to_custom_textView);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(Html.fromHtml(activity.getString(R.string.how_to_custom_text)).toString(), hint.getText().toString());
        custom.getView().findViewById(R.id.expand_button).performClick();
        RecyclerView slots = custom.customSiteRecyclerView;
        // Nine slots; index 1 is the open slot and indexes 2 to 8 are locked.
        waitUntil(() -> slots.getChildCount() == 9);
        assertEquals("サイトが設定されていません", slotTitle(slots, 1));
        for (int i = 2; i < 9; i++) assertEquals("機能がロック中です", slotTitle(slots, i));

        // A locked slot opens no picker; the paid-edition label opens the paid-edition dialog.
        slots.getChildAt(2).findViewById(R.id.add_site).performClick();
        // A condition already true just idles the main looper once, running whatever the click
        // posted.
        waitUntil(() -> true);
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("my_dialog"));
        custom.getView().findViewById(R.id.paid_text).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("my_dialog") instanceof ClickPaiedAppDialogFragment);
        AlertDialog paid = (AlertDialog) ((ClickPaiedAppDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("my_dialog")).getDialog();
        paid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !paid.isShowing());
        // The positive button starts an activity for the paid edition's store page.
        assertEquals("market://details?id=jp.alteno.blog_paid_matome_reader_hanull", shadowOf(activity).getNextStartedActivity().getDataString());
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("my_dialog") == null);

        // With the server unreachable the picker asks to retry later; the next tap loads the list.
        String port = System.getProperty("http.proxyPort");
        // Port 1 makes every proxied request fail; the real port is restored before the next tap
        // so that tap loads the list.
        System.setProperty("http.proxyPort", "1");
        slots.getChildAt(1).findViewById(R.id.add_site).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("my_dialog") instanceof ClickCustomSiteDialogFragment);
        ClickCustomSiteDialogFragment failed = (ClickCustomSiteDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("my_dialog");
        waitUntil(() -> ((TextView) failed.getDialog().findViewById(R.id.loading_textView_top)).getText().toString().equals("時間を置いてやり直してください"));
        failed.dismiss();
        System.setProperty("http.proxyPort", port);
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("my_dialog") == null);

        // Slot 2: スポーツ, then 野球ちゃんねる from the server's site list.
        slots.getChildAt(1).findViewById(R.id.add_site).performClick();
        View dialog = picker();
        row(dialog.findViewById(R.id.production_list_view), R.id.category_name, "スポーツ").findViewById(R.id.click_view).performClick();
        row(dialog.findViewById(R.id.site_list_view), R.id.text, "野球ちゃんねる").findViewById(R.id.add_site_custom).performClick();

        waitUntil(() -> slots.getChildCount() == 9 && slotTitle(slots, 1).equals("野球ちゃんねる"));
        custom.getView().findViewById(R.id.expand_button).performClick();
        waitUntil(() -> rows(custom.articleRecyclerView).size() == 4);
        assertEquals(Set.of("野球ちゃんねる"), sites(custom.articleRecyclerView));
        // One digit per site number, 1 where chosen: only site 2 is chosen here, so the string
        // ends in 01.
        assertTrue(custom.getSendCustomSiteList().endsWith("&list=01"));
    }

    private void loadMore(CustomFragment custom) throws InterruptedException {
        // Waits until position 0 is bound, since its view is clicked next.
        waitUntil(() -> custom.articleRecyclerView.findViewHolderForAdapterPosition(0) != null);
        custom.articleRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitUntil(() -> !custom.getLoaderManager().hasRunningLoaders());
    }

    @Test
    public void siteListStringMarksEachChosenSiteByNumber() throws Exception {
        // Slots 1 and 2 are saved before launch with site numbers 12 and 3.
        RuntimeEnvironment.getApplication().getSharedPreferences("custom_site_pref_key", 0).edit()
                .putInt("custom_site_pref_no1_key", 12).putString("custom_site_pref_no1_key_str", "漫画新刊ニュース")
                .putInt("custom_site_pref_no2_key", 3).putString("custom_site_pref_no2_key_str", "サッカー観戦ブログ").apply();
        startMain();
        CustomFragment custom = openTab(Category.CUSTOM, CustomFragment.class);
        waitUntil(() -> rows(custom.articleRecyclerView).size() == 6);
        // Digits 3 and 12 are 1, so the string is twelve digits long and ends at the highest
        // chosen number.
        assertTrue(custom.getSendCustomSiteList(), custom.getSendCustomSiteList().endsWith("&list=001000000001"));
        assertEquals(Set.of("漫画新刊ニュース", "サッカー観戦ブログ"), sites(custom.articleRecyclerView));

        // After a refresh, "load more" asks from the 7th entry on; changing a slot then loads the first page.
        custom.onRefresh();
        waitUntil(() -> !custom.getLoaderManager().hasRunningLoaders() && rows(custom.articleRecyclerView).size() == 6);
        loadMore(custom);
        // Six rows are shown, so the next page asks from offset 6 up to 36.
        assertTrue(custom.getUrl(), custom.getUrl().contains("&start=6&end=36&"));

        // Emptying slot 1 ("選択なし") drops its digit; the string then ends at the highest site left.
        custom.getView().findViewById(R.id.expand_button).performClick();
        waitUntil(() -> custom.customSiteRecyclerView.getChildCount() == 9);
        custom.customSiteRecyclerView.getChildAt(0).findViewById(R.id.add_site).performClick();
        // 選択なし clears slot 1, removing site 12, so the string then stops at digit 3.
        row(picker().findViewById(R.id.production_list_view), R.id.category_name, "選択なし").findViewById(R.id.click_view).performClick();
        custom.getView().findViewById(R.id.expand_button).performClick();
        waitUntil(() -> rows(custom.articleRecyclerView).size() == 3);
        assertTrue(custom.getSendCustomSiteList(), custom.getSendCustomSiteList().endsWith("&list=001"));
        assertEquals(Set.of("サッカー観戦ブログ"), sites(custom.articleRecyclerView));
    }

    /** On a short screen the slot list scrolls and reuses rows: a locked slot must never take an open slot's tap. */
    @Test
    @Config(qualifiers = "w360dp-h400dp")
    public void slotRowsReusedWhileScrollingKeepTheLock() throws Exception {
        startMain();
        CustomFragment custom = openTab(Category.CUSTOM, CustomFragment.class);
        custom.getView().findViewById(R.id.expand_button).performClick();
        RecyclerView slots = custom.customSiteRecyclerView;
        waitUntil(() -> slots.getChildCount() > 0);
        // Eight small scrolls down and one back up make rows leave the screen and be rebound to
        // other positions.
        for (int dy : new int[]{40, 40, 40, 40, 40, 40, 40, 40, -400}) {
            slots.scrollBy(0, dy);
            waitUntil(() -> true);
            for (int i = 0; i < slots.getChildCount(); i++) {
                ImageView add = slots.getChildAt(i).findViewById(R.id.add_site);
                // Adapter positions 0 and 1 are open and every later one locked, whichever row
                // view shows them.
                boolean locked = slots.getChildAdapterPosition(slots.getChildAt(i)) > 1;
                // Checks the icon by the resource it was created from.
                assertEquals(locked ? R.drawable.lock_function : R.drawable.site_select, shadowOf(add.getDrawable()).getCreatedFromResId());
                if (!locked) continue;
                add.performClick();
                waitUntil(() -> true);
                assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("my_dialog"));
            }
        }
    }
}
