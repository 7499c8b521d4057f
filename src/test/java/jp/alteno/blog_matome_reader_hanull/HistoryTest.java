/*
 * Seeds three viewed articles with read marks straight into the database. It then checks the
 * History tab's order and its delete-all menu entry, and the settings row that deletes history
 * together with the read marks. seed() runs before startMain, so the tab reads the seeded rows
 * when it first loads.
 */
package jp.alteno.blog_matome_reader_hanull;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.HistoryFragment;
import jp.alteno.blog_matome_reader_hanull.view.preference.SettingFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The History tab lists viewed articles newest first; delete all; the settings row. */
public class HistoryTest extends TabTestCase {

    /**
     * View times come out as 07:00, 08:00 and 09:00 from "0" + (i + 7). Each URL also gets a read
     * mark, so three read marks exist.
     */
    private DatabaseHelper seed() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        String[] titles = {"朝に読んだ記事", "昼に読んだ記事", "夜に読んだ記事"};
        for (int i = 0; i < titles.length; i++) {
            db.mergeHistory(titles[i], "雑談まとめ", "http://zatsudan.example/archives/" + i + ".html", "2025-06-30 10:00:00",
                    "overall", "雑談", "5", "http://images.example/1.png", "2025-07-01 0" + (i + 7) + ":00:00.000", "23");
            db.insertReadUrl("http://zatsudan.example/archives/" + i + ".html");
        }
        // Reading the morning article again moves it to the top, keeping its first title.
        db.mergeHistory("別の題", "雑談まとめ", "http://zatsudan.example/archives/0.html", "", "", "", "", "", "2025-07-01 21:00:00.000", "23");
        return db;
    }

    @Test
    public void historyTabListsNewestFirstAndDeletesAll() throws Exception {
        DatabaseHelper db = seed();
        startMain();
        HistoryFragment history = openTab(Category.HISTORY, HistoryFragment.class);
        waitUntil(() -> rows(history.articleRecyclerView).size() == 3);
        // The re-read at 21:00 puts the morning article first, followed by 09:00 and 08:00, which
        // gives 朝, 夜, 昼.
        assertEquals(Arrays.asList("朝に読んだ記事", "夜に読んだ記事", "昼に読んだ記事"), titles(history.articleRecyclerView));

        // A history row's long-press menu offers delete-all and NG; the second row is used here.
        rows(history.articleRecyclerView).get(1).performLongClick();
        assertEquals(Arrays.asList("履歴を全件削除", "このサイトをNGに登録"), menu());
        choose("履歴を全件削除");
        // Delete-all empties both the adapter and the history table.
        assertEquals(0, history.articleRecyclerView.getAdapter().getItemCount());
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), DatabaseHelper.DB_HISTORY_TABLE));
        // The history menu leaves the read marks.
        assertEquals(3, db.getCountReadArticle());
    }

    @Test
    public void settingsRowDeletesHistoryAndReadMarks() throws Exception {
        DatabaseHelper db = seed();
        startMain();
        SettingFragment settings = openTab(Category.SETTING, SettingFragment.class);
        ListView list = settings.getView().findViewById(R.id.production_list_view);
        View row = null;
        // Rows are built from the adapter with getView rather than taken from the screen, so a row
        // below the visible part is found too; if several rows match, the last one wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(R.id.app_name)).getText().toString().equals("履歴の削除")) row = v;
        }
        row.findViewById(R.id.click_frame).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog: the history entry and all three read marks
        // remain.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> !confirm.isShowing());
        assertTrue(db.isHistory("http://zatsudan.example/archives/1.html"));
        assertEquals(3, db.getCountReadArticle());

        row.findViewById(R.id.click_frame).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming deletes history and read marks and finishes the activity, which starts
        // MainActivity again, as the started intent checked below shows.
        waitUntil(activity::isFinishing);
        assertFalse(db.isHistory("http://zatsudan.example/archives/1.html"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), DatabaseHelper.DB_HISTORY_TABLE));
        assertEquals(0, db.getCountReadArticle());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
