/*
 * Shows the long-press dialog for the history list with two fixed rows: position 0 deletes all
 * history and refreshes the HistoryFragment's list, and position 1 puts the article's site on the
 * black list and starts sending it. createInstance stores the adapter, row view and fragment in
 * static fields that onCreateDialog and its click listener read. The rows do not depend on the
 * database state. onDestroy clears the fields.
 */
package jp.alteno.blog_matome_reader_hanull.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;
import jp.alteno.blog_matome_reader_hanull.view.article.ArticleAdapter;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.HistoryFragment;
import jp.alteno.blog_matome_reader_hanull.view.preference.SiteSelectActivity;

public class LongClickHistoryArticleDialogFragment extends DialogFragment {

    /**
     * Static and shared by every instance; its URL decides whether rows are shown, and its site
     * name and ID feed the NG action.
     */
    public static ArticleAdapter articleAdapter;
    public static View parentView;
    /**
     * Its list is rebuilt after the history is deleted, so it must stay set until a row is tapped.
     */
    public static HistoryFragment historyFragment;
    ListView listView;

    public static LongClickHistoryArticleDialogFragment createInstance(ArticleAdapter adapter, View view, HistoryFragment fragment) {
        LongClickHistoryArticleDialogFragment longClickArticleDialogFragment = new LongClickHistoryArticleDialogFragment();
        articleAdapter = adapter;
        parentView = view;
        historyFragment = fragment;

        return longClickArticleDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.long_click_article_dialog_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        /*モーダルウィンドウの閉じるボタン*/
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        /*リストに出力するオブジェクトの生成　*/
        ArrayList<String> rows = new ArrayList<>();

        /*DatabaseHelperの接続*/
        DatabaseHelper mDatabaseHelper = new DatabaseHelper(getContext());

        /*記事URLのチェック*/
        if (articleAdapter == null || articleAdapter.getArticleUrl() == null || articleAdapter.getArticleUrl().isEmpty()) {
            dismiss();
            return dialog;
        }

        // Position 0 is always the history delete and position 1 always the NG entry, whatever the
        // article's state.
        rows.add("履歴を全件削除");

        rows.add("このサイトをNGに登録");

        ListView lv = dialog.findViewById(R.id.long_click_list);
        lv.setAdapter(new ArrayAdapter(getContext(),
                android.R.layout.simple_list_item_1, rows));
        lv.setScrollingCacheEnabled(false);

        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Closing comes first; the handler still reads the static adapter and fragment
                // afterwards.
                dismiss();
                if(position == 0){
                    /*DatabaseHelperの接続*/
                    DatabaseHelper mDatabaseHelper = new DatabaseHelper(getContext());
                    mDatabaseHelper.deleteHistory();
                    // Runs after deleteHistory so the rebuilt list is read from the emptied
                    // history.
                    historyFragment.setArticleAdapter(historyFragment.createArticleArrayList());
                    BlogMatome.checkToast("削除しました");
                } else {
                    // An empty stored UUID is replaced with a newly created one before the
                    // black-site entry is recorded and sent.
                    if (BlogMatome.getUUID().equals("")) {
                        BlogMatome.saveUUID(BlogMatome.createPreUUID());
                    }
                    BlogMatome.checkToast(articleAdapter.getSite() + "をブラックリストに登録しました");
                    DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
                    // Stored by site ID, while the toast shows the site name.
                    databaseHelper.insertBlackSiteMaster(articleAdapter.getSiteID());
                    // The activity object is created with new and is not started; it only gets
                    // this context so startSendBlack can run.
                    SiteSelectActivity siteSelectActivity = new SiteSelectActivity();
                    siteSelectActivity.setContext(getContext());
                    siteSelectActivity.startSendBlack();
                }
            }
        });

        return dialog;
    }

    // The row view, adapter and fragment hold the activity, so they are let go once the dialog is gone.
    @Override
    public void onDestroy() {
        super.onDestroy();
        articleAdapter = null;
        parentView = null;
        historyFragment = null;
    }

    public ListView getListViewIDs() {
        // getDialog is null unless the dialog exists, so this works only while it is shown.
        Dialog dialog = getDialog();
        ListView lv = dialog.findViewById(R.id.long_click_list);

        return lv;
    }

    public void setListViews(ListView lv) {
        // Only stores the list; nothing in this class reads the field.
        this.listView = lv;
    }
}
