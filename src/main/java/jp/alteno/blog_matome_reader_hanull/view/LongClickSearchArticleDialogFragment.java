/*
 * Shows a full-screen, borderless dialog with one action for a single article: add it to favorites
 * or remove it, depending on what the database says when the dialog opens. createInstance stores
 * the article's adapter and the long-pressed row's root view in static fields, which
 * onCreateDialog and the click handler read later. It must therefore be called before the dialog
 * is shown, and a later call replaces the values for every instance. Choosing the row updates the
 * favorites table through DatabaseHelper, shows a toast and shows or hides the favorite button in
 * the stored row view.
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

public class LongClickSearchArticleDialogFragment extends DialogFragment {
    /**
     * Static, so it is shared by every instance and outlives the fragment object; createInstance
     * sets it and onDestroy clears it.
     */
    public static ArticleAdapter articleAdapter;

    public static View parentView;

    ListView listView;

    /**
     * The values go into the two statics rather than into fragment arguments, so nothing about the
     * article is put in a Bundle.
     */
    public static LongClickSearchArticleDialogFragment createInstance(ArticleAdapter articleAdapter, View rootView) {
        LongClickSearchArticleDialogFragment longClickArticleDialogFragment = new LongClickSearchArticleDialogFragment();
        LongClickSearchArticleDialogFragment.articleAdapter = articleAdapter;
        parentView = rootView;
        return longClickArticleDialogFragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before setContentView below, or Android throws; with
        // FLAG_FULLSCREEN this drops both the title bar and the status bar.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(R.layout.long_click_article_dialog_layout);

        // Clears the default window background so only the layout's own drawing shows around the
        // list.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Wired before the adapter check, so the close button is set up even on the early-return
        // path.
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ArrayList<String> rows = new ArrayList<String>();
        DatabaseHelper mDatabaseHelper = new DatabaseHelper(getContext());

        // Without an adapter or a non-empty article URL there is nothing to toggle, so the dialog
        // is dismissed and returned with its list never filled.
        if(articleAdapter == null || articleAdapter.getArticleUrl() == null || articleAdapter.getArticleUrl().isEmpty()){
            dismiss();
            return dialog;
        }

        // Only one row is ever added, so position 0 is the only row the click handler can receive;
        // its label follows the favorite state read right now.
        if(mDatabaseHelper.isFavorite(articleAdapter.getArticleUrl())){
            rows.add("お気に入り解除");
        }else{
            rows.add("後で読む（お気に入り）");
        }

        ListView lv = dialog.findViewById(R.id.long_click_list);

        lv.setAdapter(new ArrayAdapter<String>(
                getContext(),
                android.R.layout.simple_list_item_1,
                rows));

        lv.setScrollingCacheEnabled(false);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> items, View view, int position, long id) {
                // Closes the dialog before any database work, so it goes away even when the insert
                // below is skipped.
                dismiss();
                // The URL and the favorite state are read again at click time, so a change made
                // after the dialog opened decides between delete and insert.
                if(position == 0 && !(articleAdapter.getArticleUrl() == null || articleAdapter.getArticleUrl().isEmpty())){
                    DatabaseHelper mDatabaseHelper = new DatabaseHelper(getContext());
                    if(mDatabaseHelper.isFavorite(articleAdapter.getArticleUrl())) {
                        mDatabaseHelper.deleteFavorite(articleAdapter.getArticleUrl());
                        BlogMatome.checkToast("解除しました");
                        SparkButton mFavoriteImage = parentView.findViewById(R.id.favorite);
                        mFavoriteImage.setVisibility(View.INVISIBLE);
                    }else{
                        // key check
                        if( articleAdapter != null &&
                                articleAdapter.getView() != null && !articleAdapter.getView().isEmpty() &&
                                articleAdapter.getDate() != null && !articleAdapter.getDate().isEmpty() &&
                                articleAdapter.getImgUrl() != null && !articleAdapter.getImgUrl().isEmpty() &&
                                articleAdapter.getSubject() != null && !articleAdapter.getSubject().isEmpty() &&
                                articleAdapter.getCategory() != null && !articleAdapter.getCategory().isEmpty() &&
                                articleAdapter.getSite() != null && !articleAdapter.getSite().isEmpty() &&
                                articleAdapter.getTitle() != null && !articleAdapter.getTitle().isEmpty() &&
                                articleAdapter.getArticleUrl() != null && !articleAdapter.getArticleUrl().isEmpty()
                                ) {
                            // Reached only when all eight fields are non-null and non-empty; if
                            // any is missing, nothing is stored, no toast appears and the button
                            // is left as it was.
                            mDatabaseHelper.insertFavorite(
                                    articleAdapter.getTitle(), articleAdapter.getSite(),
                                    articleAdapter.getArticleUrl(), articleAdapter.getDate(),
                                    articleAdapter.getCategory(),
                                    articleAdapter.getSubject(),
                                    articleAdapter.getView(),
                                    articleAdapter.getImgUrl()
                            );

                            BlogMatome.checkToast("登録しました");

                            // The row's button is shown, checked and animated so the list row
                            // shows the new favorite without a reload.
                            SparkButton mFavoriteImage = parentView.findViewById(R.id.favorite);
                            mFavoriteImage.setVisibility(View.VISIBLE);
                            mFavoriteImage.pressOnTouch(false);
                            mFavoriteImage.setChecked(true);
                            mFavoriteImage.playAnimation();
                        }
                    }
                }
            }
        });

        return dialog;
    }

    // The row view and adapter hold the activity, so they are let go once the dialog is gone.
    @Override
    public void onDestroy() {
        super.onDestroy();
        articleAdapter = null;
        parentView = null;
    }

    /**
     * Looks the list up in the live dialog instead of reading the listView field, so
     * onCreateDialog must have run and the dialog must still exist.
     */
    public ListView getListViewIDs(){
        Dialog dialog = getDialog();
        ListView listViews =dialog.findViewById(R.id.long_click_list);
        return listViews;
    }

    public void setListViews(ListView listViews){
        this.listView = listViews;
    }
}
