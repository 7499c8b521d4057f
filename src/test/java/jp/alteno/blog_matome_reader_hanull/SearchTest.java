/*
 * Drives the Search tab through its keyword box, search button and category filter chips, and
 * reads results and the hint text from the fragment's views. The search field must be set from
 * openTab before any helper runs. It is set again after the restart because the earlier fragment
 * belongs to the old activity.
 */
package jp.alteno.blog_matome_reader_hanull;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.yalantis.filter.widget.FilterItem;

import org.junit.Test;

import java.util.Arrays;

import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.SearchFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Search tab's keyword, category chips, saved word and empty-keyword hint. */
public class SearchTest extends TabTestCase {
    private SearchFragment search;

    /**
     * Hint text shown with the results; which string it holds tells an empty keyword apart from a
     * search with no results.
     */
    private String hint() {
        return ((TextView) search.getView().findViewById(R.id.how_to_search_textView)).getText().toString();
    }

    /**
     * Renders the string resource through Html.fromHtml, so it matches the plain text the hint
     * displays.
     */
    private String text(int id) {
        return Html.fromHtml(activity.getString(id)).toString();
    }

    private void searchFor(String keyword) {
        ((EditText) search.getView().findViewById(R.id.edit_text)).setText(keyword);
        search.getView().findViewById(R.id.search_button).performClick();
    }

    /**
     * Taps the filter's first child, then clicks each chip in its second child whose text equals
     * the label; an unknown label clicks nothing.
     */
    private void tapChip(String label) {
        ViewGroup filter = search.getView().findViewById(R.id.filter);
        filter.getChildAt(0).performClick();
        ViewGroup chips = (ViewGroup) filter.getChildAt(1);
        for (int i = 0; i < chips.getChildCount(); i++) {
            FilterItem chip = (FilterItem) chips.getChildAt(i);
            if (chip.getText().toString().equals(label)) chip.performClick();
        }
    }

    @Test
    public void keywordChipsSavedWordAndEmptyHint() throws Exception {
        startMain();
        search = openTab(Category.SEARCH, SearchFragment.class);
        RecyclerView list = search.articleRecyclerView;
        // An empty keyword shows the empty-keyword hint.
        searchFor("");
        assertEquals(text(R.string.how_to_search_empty_text), hint());

        searchFor("発表");
        waitUntil(() -> rows(list).size() == 5);
        assertEquals(Arrays.asList("声優の新しい配役が発表", "人気俳優が結婚を発表", "代表メンバー発表、若手が初選出",
                "お笑いコンビが解散を発表", "単行本の売上ランキング発表"), titles(list));
        assertEquals(View.INVISIBLE, search.getView().findViewById(R.id.how_to_search_textView).getVisibility());

        // With the two chips selected, the same keyword returns three of the five earlier results,
        // in the same relative order.
        tapChip("エンタメ");
        tapChip("スポーツ");
        searchFor("発表");
        waitUntil(() -> rows(list).size() == 3);
        assertEquals(Arrays.asList("人気俳優が結婚を発表", "代表メンバー発表、若手が初選出", "お笑いコンビが解散を発表"), titles(list));

        // A long-pressed result can be kept as a favourite.
        rows(list).get(0).performLongClick();
        // Search results offer only the favourite entry, with no NG entry.
        assertEquals(Arrays.asList("後で読む（お気に入り）"), menu());
        choose("後で読む（お気に入り）");
        assertTrue(new DatabaseHelper(activity).isFavorite("http://geinou-soku.example/archives/25.html"));
        assertEquals(View.VISIBLE, rows(list).get(0).findViewById(R.id.favorite).getVisibility());

        // The word is kept: the next start searches it again with every category.
        startMain();
        search = openTab(Category.SEARCH, SearchFragment.class);
        assertEquals("発表", ((EditText) search.getView().findViewById(R.id.edit_text)).getText().toString());
        waitUntil(() -> rows(search.articleRecyclerView).size() == 5);

        // A word with no results shows the plain how-to hint instead of the empty-keyword one.
        searchFor("存在しない言葉");
        waitUntil(() -> hint().equals(text(R.string.how_to_search_text)));
    }
}
