/*
 * Shows the long-press dialog for the favorites list, with two rows: position 0 toggles the
 * pressed article's favorite state and position 1 deletes every favorite. createInstance stores
 * the adapter, the row view and the FavoriteFragment in static fields that onCreateDialog and its
 * click listener read. After the delete-all, the fragment's list is rebuilt through
 * createArticleArrayList and setArticleAdapter. onDestroy clears all three fields.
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

import com.varunest.sparkbutton.SparkButton;

import java.util.ArrayList;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;
import jp.alteno.blog_matome_reader_hanull.view.article.ArticleAdapter;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.FavoriteFragment;

public class LongClickFavoriteArticleDialogFragment extends DialogFragment {

    /**
     * Static and shared by every instance; a later createInstance replaces what an open dialog's
     * listener reads.
     */
    public static ArticleAdapter articleAdapter;
    public static View parentView;
    /**
     * Its list is rebuilt after the delete-all row, so it must stay set until a row is tapped.
     */
    public static FavoriteFragment favoriteFragment;
    ListView listView;

    /**
     * The values go into the static fields, not fragment arguments, so a dialog rebuilt by the
     * framework after onDestroy finds a null adapter and takes the early exit.
     */
    public static LongClickFavoriteArticleDialogFragment createInstance(ArticleAdapter adapter, View view, FavoriteFragment fragment) {
        LongClickFavoriteArticleDialogFragment longClickArticleDialogFragment = new LongClickFavoriteArticleDialogFragment();
        articleAdapter = adapter;
        parentView = view;
        favoriteFragment = fragment;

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

        /*そのArticleデータがすでにお気に入りに登録されているかどうかを判定*/
        if (mDatabaseHelper.isFavorite(articleAdapter.getArticleUrl())) {
            rows.add("お気に入り解除");
        } else {
            rows.add("お気に入り登録");
        }

        // Always added, so a valid URL always yields exactly two rows, for example position 1 here
        // is always the delete-all action.
        rows.add("全てのお気に入りを解除");

        ListView lv = dialog.findViewById(R.id.long_click_list);
        lv.setAdapter(new ArrayAdapter(getContext(),
                android.R.layout.simple_list_item_1, rows));
        lv.setScrollingCacheEnabled(false);

        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The dialog is closed first; the handler then still uses the static adapter, row
                // view and fragment.
                dismiss();
                if(position == 0){
                    if (articleAdapter.getArticleUrl() != null && !articleAdapter.getArticleUrl().isEmpty()) {
                        /*DatabaseHelperの接続*/
                        DatabaseHelper mDatabaseHelper = new DatabaseHelper(getContext());

                        // Re-read at tap time, so the action matches the database even if it
                        // changed after the label was picked.
                        if (mDatabaseHelper.isFavorite(articleAdapter.getArticleUrl())) {
                            /*お気に入り解除*/
                            mDatabaseHelper.deleteFavorite(articleAdapter.getArticleUrl());
                            BlogMatome.checkToast("解除しました");

                            /*お気に入りボタンを非表示にする*/
                            SparkButton mFavoriteImage = parentView.findViewById(R.id.favorite);
                            mFavoriteImage.setVisibility(View.INVISIBLE);
                        } else {
                            /*Article情報の追加処理*/
                            if (articleAdapter != null) {
                                // Insertion needs all eight values non-null and non-empty;
                                // otherwise nothing is stored and no toast or button change
                                // follows.
                                if (articleAdapter.getView() != null && !articleAdapter.getView().isEmpty() &&
                                        articleAdapter.getDate() != null && !articleAdapter.getDate().isEmpty() &&
                                        articleAdapter.getImgUrl() != null && !articleAdapter.getImgUrl().isEmpty() &&
                                        articleAdapter.getSubject() != null && !articleAdapter.getSubject().isEmpty() &&
                                        articleAdapter.getCategory() != null && !articleAdapter.getCategory().isEmpty() &&
                                        articleAdapter.getSite() != null && !articleAdapter.getSite().isEmpty() &&
                                        articleAdapter.getTitle() != null && !articleAdapter.getTitle().isEmpty() &&
                                        articleAdapter.getArticleUrl() != null && !articleAdapter.getArticleUrl().isEmpty()) {
                                    mDatabaseHelper.insertFavorite(articleAdapter.getTitle(), articleAdapter.getSite(), articleAdapter.getArticleUrl(),
                                            articleAdapter.getDate(), articleAdapter.getCategory(), articleAdapter.getSubject(),
                                            articleAdapter.getView(), articleAdapter.getImgUrl());
                                    BlogMatome.checkToast("登録しました");

                                    /*お気に入りボタンを表示する*/
                                    SparkButton mFavoriteImage = parentView.findViewById(R.id.favorite);
                                    // The button is shown before it is set checked and animated.
                                    mFavoriteImage.setVisibility(View.VISIBLE);
                                    mFavoriteImage.pressOnTouch(false);
                                    mFavoriteImage.setChecked(true);
                                    mFavoriteImage.playAnimation();
                                }
                            }
                        }
                    }
                } else if(position == 1){
                    // Uses the helper created in onCreateDialog, captured by the listener, because
                    // the inner one exists only in the position 0 branch.
                    mDatabaseHelper.deleteAllFavorite();
                    // Runs after the delete so the rebuilt list is read from the emptied table; no
                    // toast is shown for this action.
                    favoriteFragment.setArticleAdapter(favoriteFragment.createArticleArrayList());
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
        favoriteFragment = null;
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
