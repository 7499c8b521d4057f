/*
 * Drives the article feed and the Favourites tab through the long-press menu helpers from
 * TabTestCase. Each test starts on a feed page that has articles, changes favourites through the
 * menu, then opens the Favourites tab to read what was stored. Along the way it checks the
 * favourite mark on each row, the menu labels, the order of the Favourites list and the row count
 * of the favourites table.
 */
package jp.alteno.blog_matome_reader_hanull;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;
import jp.alteno.blog_matome_reader_hanull.view.LongClickArticleDialogFragment;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.FavoriteFragment;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.SiteFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Favourites from the long-press menus, the Favourites tab, remove all. */
public class FavoriteTest extends TabTestCase {

    /**
     * Waits for a visible SiteFragment with at least one article row before returning its list,
     * because the feed fills after start and a row index taken earlier would not exist yet.
     */
    private RecyclerView startOnNewTab() throws InterruptedException {
        startMain();
        waitUntil(() -> shown(SiteFragment.class) != null && !rows(shown(SiteFragment.class).articleRecyclerView).isEmpty());
        return shown(SiteFragment.class).articleRecyclerView;
    }

    @Test
    public void addFromListShowInFavouritesTabThenRemoveAll() throws Exception {
        RecyclerView list = startOnNewTab();
        // Index 1 is used, so the feed must show at least two article rows; the title is read
        // before the menu changes anything.
        View row = rows(list).get(1);
        String title = titles(list).get(1);
        row.performLongClick();
        choose("後で読む（お気に入り）");
        // The mark is checked on the same row view that was long-pressed, so it has to update in
        // place without a reload.
        assertEquals(View.VISIBLE, row.findViewById(R.id.favorite).getVisibility());

        FavoriteFragment favorites = openTab(Category.FAVORITE, FavoriteFragment.class);
        // The Favourites page loads on its own after the tab is selected, so its rows are polled
        // for before the titles are compared.
        waitUntil(() -> !rows(favorites.articleRecyclerView).isEmpty());
        assertEquals(Collections.singletonList(title), titles(favorites.articleRecyclerView));
        assertEquals(View.INVISIBLE, favorites.getView().findViewById(R.id.how_to_favorite_textView).getVisibility());

        rows(favorites.articleRecyclerView).get(0).performLongClick();
        // In the Favourites tab the menu offers removing one or all favourites, and not the NG
        // entry that the feed's menu has.
        assertEquals(Arrays.asList("お気に入り解除", "全てのお気に入りを解除"), menu());
        choose("全てのお気に入りを解除");
        // Removing all empties the adapter at once and brings back the how-to hint that was hidden
        // while the list had rows.
        assertEquals(0, favorites.articleRecyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, favorites.getView().findViewById(R.id.how_to_favorite_textView).getVisibility());
    }

    @Test
    public void menusToggleTheStoredStateAndFavouritesListNewestFirst() throws Exception {
        RecyclerView list = startOnNewTab();
        List<String> shownTitles = titles(list);
        // Favourites the first two rows in order; both menus still show the add label because
        // neither row is a favourite yet.
        for (int i = 0; i < 2; i++) {
            rows(list).get(i).performLongClick();
            assertEquals(Arrays.asList("後で読む（お気に入り）", "このサイトをNGに登録"), menu());
            choose("後で読む（お気に入り）");
        }
        // The label follows the stored state; choosing it again removes the favourite and hides the mark.
        View first = rows(list).get(0);
        first.performLongClick();
        assertEquals("お気に入り解除", menu().get(0));
        choose("お気に入り解除");
        assertEquals(View.INVISIBLE, first.findViewById(R.id.favorite).getVisibility());
        // The closed menu lets go of the row and so of its activity.
        assertNull(LongClickArticleDialogFragment.parentView);

        // Row 0 is favourited again after row 1, so its entry is the newer one; the newest-first
        // list therefore shows row 0's title above row 1's.
        rows(list).get(0).performLongClick();
        choose("後で読む（お気に入り）");
        FavoriteFragment favorites = openTab(Category.FAVORITE, FavoriteFragment.class);
        waitUntil(() -> rows(favorites.articleRecyclerView).size() == 2);
        assertEquals(Arrays.asList(shownTitles.get(0), shownTitles.get(1)), titles(favorites.articleRecyclerView));

        // The Favourites tab's own menu removes one, and adds it back.
        View second = rows(favorites.articleRecyclerView).get(1);
        second.performLongClick();
        choose("お気に入り解除");
        // The favourites table must hold one row: the two favourites minus the one just removed.
        DatabaseHelper db = new DatabaseHelper(activity);
        assertEquals(1, count(db));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.favorite).getVisibility());
        second.performLongClick();
        // The row stays on the Favourites page after removal, and its menu now offers adding it
        // back, which restores the count to 2.
        assertEquals("お気に入り登録", menu().get(0));
        choose("お気に入り登録");
        assertEquals(2, count(db));
        assertEquals(View.VISIBLE, second.findViewById(R.id.favorite).getVisibility());
    }

    /**
     * Counts every row of the favourites table through the helper's readable database.
     */
    private static long count(DatabaseHelper db) {
        return android.database.DatabaseUtils.queryNumEntries(db.getReadableDatabase(), DatabaseHelper.DB_FAVORITE_TABLE);
    }
}
