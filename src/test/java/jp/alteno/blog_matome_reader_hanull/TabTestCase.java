/*
 * Base class for the tab tests. It resets MainActivity's static state before each test, builds
 * MainActivity through Robolectric and keeps it in activity. Its helpers select tabs, find the
 * visible page and its article rows, and read or choose entries of the long-press menu, waiting
 * through waitUntil where pages or dialogs appear later.
 */
package jp.alteno.blog_matome_reader_hanull;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity, selects its tabs and works the long-press menus as a user would. */
public abstract class TabTestCase extends AppTestCase {
    /**
     * The MainActivity the helpers search; startMain, openSettings and tests that restart the
     * activity replace it.
     */
    protected MainActivity activity;

    /**
     * These static fields outlive one activity and one test, so each test starts from no return
     * page, no article browser open and position 0.
     */
    @Before
    public void resetApp() {
        MainActivity.mReturnActivityPage = -1;
        MainActivity.isOpenArticleBrowser = false;
        MainActivity.mCurrentArticlePosition = 0;
        BlogMatome.appThemeColor = true;
    }

    protected void startMain() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens MainActivity on its settings tab, as on return from another screen. */
    protected MainActivity openSettings() {
        // The isReturnFromWebActivity extra makes MainActivity open on its settings tab, which
        // settingRow relies on.
        return activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isReturnFromWebActivity", true)).setup().get();
    }

    /** Scrolls the settings list to the named row and returns that row. */
    protected View settingRow(String name) {
        ListView list = activity.findViewById(R.id.production_list_view);
        for (int i = 0; i < list.getCount(); i++) {
            // Selecting the position scrolls the list, and idling lays it out, so the row is the
            // child at its position minus the first visible one; for example, position 12 with 9
            // first visible is child 3.
            list.setSelection(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            if (((TextView) row.findViewById(R.id.app_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the category's tab and returns its page once shown. */
    protected <T extends Fragment> T openTab(Category category, Class<T> type) throws InterruptedException {
        TabLayout tabs = activity.findViewById(R.id.activity_tab_layout);
        // The tab index is looked up from the category's string, not from its enum position.
        tabs.getTabAt(Category.getTabPositionFromCategoryNum(category.getString())).select();
        waitUntil(() -> shown(type) != null);
        return shown(type);
    }

    protected <T extends Fragment> T shown(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Only a fragment with its user-visible hint set and a view counts, so a page of the
            // same type that exists but is not selected is skipped. The result is null until one
            // is found, and callers poll for that.
            if (type.isInstance(f) && f.getUserVisibleHint() && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    /** Article rows on screen (ads and "load more" rows left out). */
    protected static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        // With no adapter the list counts as empty; children without an article_title view are
        // left out.
        for (int i = 0; list.getAdapter() != null && i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.article_title) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected static List<String> titles(RecyclerView list) {
        return texts(list, R.id.article_title);
    }

    /** Text of the given view in each article row on screen. */
    protected static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }

    /** Labels of the open long-press menu. */
    protected List<String> menu() throws InterruptedException {
        // Waits until the dialog tagged my_dialog exists, then reads each adapter item as a label.
        waitUntil(() -> menuList() != null);
        ListView lv = menuList();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) labels.add(String.valueOf(lv.getAdapter().getItem(i)));
        return labels;
    }

    protected void choose(String label) throws InterruptedException {
        // Fails with the available labels when the label is missing; otherwise the click goes to
        // the menu's list at the label's index.
        int i = menu().indexOf(label);
        assertTrue(label + " not in " + menu(), i >= 0);
        menuList().performItemClick(null, i, i);
        waitUntil(() -> true);
    }

    private ListView menuList() {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("my_dialog");
        // Null while no DialogFragment with that tag exists or its dialog has not been created
        // yet, which is what menu() waits on.
        if (!(f instanceof DialogFragment) || ((DialogFragment) f).getDialog() == null) return null;
        return ((DialogFragment) f).getDialog().findViewById(R.id.long_click_list);
    }
}
