/*
 * Checks the tab settings reached from MainActivity's settings tab: the drag list that hides and
 * orders tabs, the start-tab dialog and the sort-order dialog. Screens started from settings are
 * built from the intent recorded by the shadow. activity is replaced whenever MainActivity is
 * restarted, so tabs() and selectedTab() read the newest one.
 */
package jp.alteno.blog_matome_reader_hanull;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.woxthebox.draglistview.DragListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.SiteFragment;
import jp.alteno.blog_matome_reader_hanull.view.preference.SettingFragment;
import jp.alteno.blog_matome_reader_hanull.view.preference.tab_preference.draglistview.DropListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Which tabs show and in what order, the start tab and the sort order, all set from the settings tab. */
public class TabSettingsTest extends TabTestCase {

    /**
     * Names shown in each tab's custom view, in tab order.
     */
    private List<String> tabs() {
        TabLayout tabs = activity.findViewById(R.id.activity_tab_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_name)).getText().toString());
        return names;
    }

    private String selectedTab() {
        return tabs().get(((TabLayout) activity.findViewById(R.id.activity_tab_layout)).getSelectedTabPosition());
    }

    /** Picks a row of the open single-choice dialog and presses OK. */
    private static void pick(String label) {
        // With a null label no row is clicked, and OK keeps the current choice.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        for (int i = 0; label != null && i < choices.getCount(); i++) {
            if (choices.getItemAtPosition(i).equals(label)) choices.performItemClick(null, i, i);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by OK run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Label of the checked row in the latest dialog, read through String.valueOf.
     */
    private static String checked() {
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        return String.valueOf(choices.getItemAtPosition(choices.getCheckedItemPosition()));
    }

    /** Long-presses the row's card and drags it onto the other row, as a finger would. */
    private static void drag(DragListView list, View from, View to) {
        // Starts at the centre of the source row and moves up 10 pixels per event until it passes
        // the target's top, then lifts. It only drags upward: with a target at or below the start
        // point, no move is sent. The two-second idle lets the drop finish.
        float x = from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        from.findViewById(R.id.card).performLongClick();
        for (; y > to.getTop(); y -= 10) list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void tabListHidesAndReordersTheTabs() throws Exception {
        openSettings();
        settingRow("タブの削除・追加").performClick();
        DropListActivity screen = Robolectric.buildActivity(DropListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        DragListView dragList = screen.findViewById(R.id.drag_list_view);
        RecyclerView rows = dragList.getRecyclerView();
        List<String> order = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) order.add(((TextView) rows.getChildAt(i).findViewById(R.id.text)).getText().toString());
        // The settings tab is row 0, and its switch is invisible, so it cannot be turned off; the
        // NEW tab starts in row 3.
        assertEquals(Category.SETTING.getString(), order.get(0));
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.toggle_switch).getVisibility());
        assertEquals(Category.NEW.getString(), order.get(3));

        rows.getChildAt(1).findViewById(R.id.toggle_switch).performClick();  // 人気 off
        drag(dragList, rows.getChildAt(3), rows.getChildAt(0));              // 新着 to the top
        // Pressing back saves the list and starts MainActivity, which is then built from that
        // intent.
        screen.onBackPressed();

        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // Expected: NEW first, then every other category in enum order without the switched-off
        // POPULARITY. The restarted activity shows the settings tab.
        List<String> expected = new ArrayList<>();
        expected.add(Category.NEW.getString());
        for (Category c : Category.values()) if (c != Category.NEW && c != Category.POPULARITY) expected.add(c.getString());
        assertEquals(expected, tabs());
        assertEquals(Category.SETTING.getString(), selectedTab());
    }

    /**
     * Stored start tab, read from the shared preferences whose file name and key are both
     * TAB_DEFAULT_PREFERENCES_KEY; it is an empty string when unset.
     */
    private static String startTab() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(BlogMatome.TAB_DEFAULT_PREFERENCES_KEY, 0)
                .getString(BlogMatome.TAB_DEFAULT_PREFERENCES_KEY, "");
    }

    @Test
    public void startTabAndSortOrderAreChosenInDialogs() throws Exception {
        openSettings();
        settingRow("タブの初期位置").performClick();
        // The default is the last viewed tab. Once ニュース is picked it stays checked, and opening
        // スポーツ afterwards leaves the stored start tab unchanged.
        assertEquals("最後に閲覧したタブ", checked());
        pick("ニュース");
        settingRow("タブの初期位置").performClick();
        assertEquals("ニュース", checked());
        pick(null);
        openTab(Category.SPORTS, SiteFragment.class);
        assertEquals("ニュース", startTab());

        openTab(Category.SETTING, SettingFragment.class);
        settingRow("記事の並び替え").performClick();
        assertEquals("新しい順", checked());
        pick("今日の人気順");
        // Changing the sort order finishes MainActivity. The next one is built from its started
        // intent and opens on the start tab ニュース.
        assertTrue(activity.isFinishing());
        activity = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("ニュース", selectedTab());
        waitUntil(() -> shown(SiteFragment.class) != null && !rows(shown(SiteFragment.class).articleRecyclerView).isEmpty());
        // The row with the smallest top is the first one on screen, whatever its child index; with
        // the new order it must be today's most popular article.
        View top = Collections.min(rows(shown(SiteFragment.class).articleRecyclerView), Comparator.comparingInt(View::getTop));
        assertEquals("海外のネットで話題の日本の家電", ((TextView) top.findViewById(R.id.article_title)).getText().toString());

        // "last viewed tab": the tab chosen last becomes the start tab
        openTab(Category.SETTING, SettingFragment.class);
        // Going back to the last-viewed mode makes each tab opened afterwards the stored start
        // tab.
        settingRow("タブの初期位置").performClick();
        pick("最後に閲覧したタブ");
        openTab(Category.SPORTS, SiteFragment.class);
        assertEquals("スポーツ", startTab());
    }
}
