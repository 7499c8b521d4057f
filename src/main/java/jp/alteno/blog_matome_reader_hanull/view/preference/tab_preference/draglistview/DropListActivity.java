/*
 * Lists every category from Category.getListNumCategoryMap sorted by its stored number, passes the
 * labels to ItemAdapter as (id, label) pairs, and after each drag writes every label's new index
 * to the tab-position preferences. Leaving by back or by the up arrow always starts MainActivity
 * again instead of simply finishing.
 */
package jp.alteno.blog_matome_reader_hanull.view.preference.tab_preference.draglistview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MenuItem;

import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;

/**
 * タブの削除・追加画面です。全カテゴリを保存された順に並べ、スイッチで表示・非表示を、長押しのドラッグで順番を変えます。
 */
public class DropListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drop_list_activity);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The map holds label to stored number; sorting its entries by value restores the saved
        // order, so {B=1, A=0, C=2} becomes A, B, C.
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(Category.getListNumCategoryMap().entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> obj1, Map.Entry<String, Integer> obj2) {
                return obj1.getValue().compareTo(obj2.getValue());
            }
        });
        ArrayList<Pair<Long, String>> list = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : entries) {
            // Each id is the row's starting index, 0, 1, 2 and so on, so ids are unique even if
            // two labels were equal.
            list.add(new Pair<>((long) list.size(), entry.getKey()));
        }

        DragListView dragListView = findViewById(R.id.drag_list_view);
        dragListView.setLayoutManager(new LinearLayoutManager(this));
        final ItemAdapter itemAdapter = new ItemAdapter(list, R.layout.drop_list_item, R.id.card, true, 0);
        dragListView.setAdapter(itemAdapter, true);
        // Rows move only up and down.
        dragListView.setCanDragHorizontally(false);
        dragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // 並び順をMainActivity.initialTabSettingと同じ形(ラベルごとの位置)で保存する
                SharedPreferences.Editor editor = getSharedPreferences(BlogMatome.TAB_POSITION_PREFERENCES_KEY, MODE_PRIVATE).edit();
                List<Pair<Long, String>> items = itemAdapter.getItemList();
                // Every label's index is rewritten, not only the moved one, because a move shifts
                // all rows in between: moving the row at 0 to 2 makes the old rows 1 and 2 become
                // 0 and 1.
                for (int i = 0; i < items.size(); i++) {
                    editor.putInt(items.get(i).second, i);
                }
                // apply saves in the background, but the new order can be read back at once within
                // this process.
                editor.apply();
            }
        });
    }

    @Override
    public void onBackPressed() {
        returnToMainActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            returnToMainActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // タブを作り直すため、MainActivityを設定タブで開き直す
    private void returnToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes the activities above an existing MainActivity, this one included.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("isReturnFromWebActivity", true);
        startActivity(intent);
        // Zero animations make the switch back immediate.
        overridePendingTransition(0, 0);
    }
}
