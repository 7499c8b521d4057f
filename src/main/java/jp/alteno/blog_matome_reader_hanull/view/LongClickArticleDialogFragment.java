/*
 * Shows a borderless full-screen dialog after a long press on an article row, listing the actions
 * for that article: a favorite toggle, plus an entry that puts the article's site on the black
 * list when existSiteNGFunk is true. createInstance must run before show, because onCreateDialog
 * reads the adapter, row view and flag from static fields, and the row click listener reads them
 * again when tapped. onDestroy clears those fields once the fragment is destroyed. show adds the
 * fragment with a state-loss-tolerant commit instead of the default one.
 */
package jp.alteno.blog_matome_reader_hanull.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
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
import jp.alteno.blog_matome_reader_hanull.view.preference.SiteSelectActivity;

public class LongClickArticleDialogFragment extends DialogFragment {

    /**
     * Static, so every instance shares it; calling createInstance again replaces the adapter that
     * an open dialog's listener reads.
     */
    public static ArticleAdapter articleAdapter;
    /**
     * The article row whose favorite SparkButton is hidden or shown after the toggle.
     */
    public static View parentView;
    /**
     * When false, only the favorite row can appear, so any tap lands on position 0.
     */
    public static boolean existSiteNGFunk;
    /**
     * Set only by setListViews; onCreateDialog works with its own local list instead.
     */
    ListView listView;

    /**
     * The adapter, view and flag go into the static fields, not into fragment arguments. onDestroy
     * clears the adapter and view, so a dialog rebuilt by the framework finds no adapter and closes.
     */
    public static LongClickArticleDialogFragment createInstance(ArticleAdapter adapter, View view, Boolean existSiteNGFunk) {
        LongClickArticleDialogFragment longClickArticleDialogFragment = new LongClickArticleDialogFragment();
        articleAdapter = adapter;
        parentView = view;
        LongClickArticleDialogFragment.existSiteNGFunk = existSiteNGFunk;

        return longClickArticleDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature must come before setContentView, or the framework throws once content is
        // present.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.long_click_article_dialog_layout);
        // A transparent window background leaves only the layout's own drawing visible, without
        // the default dialog frame.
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

        // The first row's label reflects the favorite state read here, when the dialog is built;
        // the click handler checks the database again.
        if (articleAdapter != null) {
            if (articleAdapter.getArticleUrl() != null && !articleAdapter.getArticleUrl().isEmpty()) {
                /*既にお気に入り登録されているか*/
                if (mDatabaseHelper.isFavorite(articleAdapter.getArticleUrl())) {
                    rows.add("お気に入り解除");
                } else {
                    rows.add("後で読む（お気に入り）");
                }

                if (existSiteNGFunk) {
                    rows.add("このサイトをNGに登録");
                }
            }
        } else {
            // With no adapter, rows stays empty, so the branch below dismisses again and the
            // returned dialog has no list adapter or listener.
            dismiss();
        }

        /*リストに値が1つでもあるか*/
        if (rows.size() > 0) {
            ListView lv = dialog.findViewById(R.id.long_click_list);
            lv.setAdapter(new ArrayAdapter(getContext(),
                    android.R.layout.simple_list_item_1, rows));
            // Turns off the list's scrolling drawing cache.
            lv.setScrollingCacheEnabled(false);

            lv.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The dialog is closed first; the rest of the handler still reads the static
                    // adapter and row view.
                    dismiss();
                    // Position 0 is always the favorite row because it is added first; any other
                    // position can only be the NG row.
                    if (position == 0) {
                        if (articleAdapter.getArticleUrl() != null && !articleAdapter.getArticleUrl().isEmpty()) {
                            /*DatabaseHelperの接続*/
                            DatabaseHelper mDatabaseHelper = new DatabaseHelper(getContext());

                            // The state is re-read at tap time, so the action follows the database
                            // even if it changed after the label was chosen.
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
                                    // A favorite is stored only when all eight values are non-null
                                    // and non-empty; if any is missing, nothing is written and
                                    // neither toast nor button change happens.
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
                                        // The button is made visible before it is set checked and
                                        // animated.
                                        mFavoriteImage.setVisibility(View.VISIBLE);
                                        mFavoriteImage.pressOnTouch(false);
                                        mFavoriteImage.setChecked(true);
                                        mFavoriteImage.playAnimation();
                                    }
                                }
                            }
                        }
                    } else {
                        // An empty stored UUID is replaced with a newly created one before the
                        // black-site entry is recorded and sent.
                        if (BlogMatome.getUUID().equals("")) {
                            BlogMatome.saveUUID(BlogMatome.createPreUUID());
                        }
                        BlogMatome.checkToast(articleAdapter.getSite() + "をブラックリストに登録しました");
                        DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
                        // The entry is stored by site ID, while the toast above shows the site
                        // name.
                        databaseHelper.insertBlackSiteMaster(articleAdapter.getSiteID());
                        // The activity object is created with new and is not started; it only gets
                        // this fragment's context so that startSendBlack can run.
                        SiteSelectActivity siteSelectActivity = new SiteSelectActivity();
                        siteSelectActivity.setContext(getContext());
                        siteSelectActivity.startSendBlack();
                    }
                }
            });
        } else {
            dismiss();
        }
        return dialog;
    }

    //状態保存後でも表示できるようcommitAllowingStateLossで追加し、IllegalStateExceptionはログのみ出す
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            // On IllegalStateException the fragment is not added, so the dialog does not appear
            // and only this log line remains.
            Log.d("LongClickDialogFragment", "IllegalStateException in the LongClickArticleDialogFragment");
        }
    }

    // The row view and adapter hold the activity, so they are let go once the dialog is gone.
    @Override
    public void onDestroy() {
        super.onDestroy();
        articleAdapter = null;
        parentView = null;
    }

    public ListView getListViewIDs() {
        // getDialog is null unless the dialog exists, so this is only usable between
        // onCreateDialog and destruction.
        Dialog dialog = getDialog();
        ListView lv = dialog.findViewById(R.id.long_click_list);

        return lv;
    }

    public void setListViews(ListView lv) {
        // Only stores the list; nothing in this class reads the field.
        this.listView = lv;
    }
}
