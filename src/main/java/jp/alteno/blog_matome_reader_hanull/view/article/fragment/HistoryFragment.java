/*
 * Shows recently viewed articles from the HistoryTable in SQLite, newest first by update_time, and
 * inserts an ad entry after the rows at cursor positions 2, 8, 14 and so on.
 * createArticleArrayList refills the shared articleArrayList. setArticleAdapter wraps it in a new
 * ArticleAdapter, restores the scroll position and wires the tap and long-tap handlers. A scroll
 * listener keeps the first visible row in MainActivity.mCurrentArticlePosition, so a rebuild
 * returns to the same place. The list reloads when the view is created, on swipe-to-refresh, and
 * in onStart unless isReturnFragment was set by opening an article.
 */
package jp.alteno.blog_matome_reader_hanull.view.article.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryColor;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;
import jp.alteno.blog_matome_reader_hanull.view.LongClickHistoryArticleDialogFragment;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;
import jp.alteno.blog_matome_reader_hanull.view.article.Article;
import jp.alteno.blog_matome_reader_hanull.view.article.ArticleAdapter;
import jp.alteno.blog_matome_reader_hanull.view.article.Product;
import jp.alteno.blog_matome_reader_hanull.view.web_view.WebViewerActivity;

public class HistoryFragment extends Product implements SwipeRefreshLayout.OnRefreshListener {
    // View
    private LinearLayoutManager articleRecyclerViewManager;
    ProgressBar progressBar;
    private Category mCategory;
    private AlertDialog m_Dlg;
    private int mPosition;

    private ArticleAdapter articleAdapter;

    // フラグ
    public boolean isReturnFragment = false;

    //各サイトの記事を取得し、格納するリスト
    ArrayList<Article> articleArrayList = new ArrayList<>();

    /**
     * Thumbnail switch handed to every ArticleAdapter; onCreateView overwrites it from shared
     * preferences.
     */
    private boolean isDownLoadThumbnail = true;


    /**
     * Ignored here: history is read from the local table, so there is no URL to load.
     */
    @Override
    public void setCategoryBaseUrl(String baseUrl) {
    }

    @Override
    public void setCategory(Category category) {
        // The category only tints the progress bar and is passed to each ArticleAdapter; it does
        // not filter the history query.
        mCategory = category;
    }

    @Override
    public void setPosition(int pos) {
        mPosition = pos;
    }

    @Override
    public void setDefaultArticleLoading(int start, int end) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        // When appThemeColor is true the background is white; when false it is dark gray (48, 48,
        // 48).
        if (BlogMatome.appThemeColor) {
            view.setBackgroundColor(Color.argb(255, 255, 255, 255));
        } else {
            view.setBackgroundColor(Color.argb(255, 48, 48, 48));
        }


        // サムネイルのダウンロードの有無を取得する
        SharedPreferences sharedPreferences = BlogMatome.mContext.getSharedPreferences("thumbnail_download_preference_key", Context.MODE_PRIVATE);
        // The preferences file and the key share one name. When no value is stored, the default
        // true turns thumbnails on.
        boolean enabledNotify = sharedPreferences.getBoolean("thumbnail_download_preference_key", true);
        isDownLoadThumbnail = enabledNotify;

        // ロード用のProgressを生成
        progressBar = view.findViewById(R.id.loadingProgress);
        // progressBarの長さを変更
        progressBar.setScaleY(8f);

        if (mCategory != null) {
            int tabPosition = Category.getTabPositionFromCategoryNum(mCategory.getString());
            Drawable progressDrawable = progressBar.getProgressDrawable();
            // Tints the bar with the category's tab colour, keeping the drawable's own shape and
            // alpha. With no category the bar is tinted gray.
            progressDrawable.setColorFilter(CategoryColor.getTabColorFromPosition(tabPosition, getContext()), PorterDuff.Mode.SRC_ATOP);

        } else {
            Drawable progressDrawable = progressBar.getProgressDrawable();
            progressDrawable.setColorFilter(CategoryColor.getGrayResource(getContext()), PorterDuff.Mode.SRC_ATOP);
        }

        // リストビューとレイアウトマネージャーを関連付ける
        articleRecyclerView = view.findViewById(R.id.article_recyclerView);

        // Divider設定
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(articleRecyclerView.getContext(), new LinearLayoutManager(getActivity()).getOrientation());
        // The extra LinearLayoutManager is made only to supply its default vertical orientation,
        // so dividers are drawn between rows.
        articleRecyclerView.addItemDecoration(dividerItemDecoration);


        articleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Kept so that setArticleAdapter can restore the scroll position. It must be assigned
        // before the first setArticleAdapter call below, or the first load would not scroll.
        articleRecyclerViewManager = (LinearLayoutManager) articleRecyclerView.getLayoutManager();

        // スクロールされたら、先頭に表示されている記事の位置を保持する
        articleRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // The instanceof check guards the cast. findFirstVisibleItemPosition returns
                // RecyclerView.NO_POSITION (-1) when no row is visible.
                if (layoutManager instanceof  LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    // Stored in a static field on MainActivity, so the value outlives this
                    // fragment instance; setArticleAdapter scrolls back to it.
                    MainActivity.mCurrentArticlePosition = firstPosition;
                }


            }
        });

        // SwipeRefreshの設定
        mSwipeRefreshLayout = view.findViewById(R.id.swipelayout);
        mSwipeRefreshLayout.setOnRefreshListener(HistoryFragment.this);

        // First load. It runs after the layout manager field and the swipe layout are set up,
        // because setArticleAdapter uses the layout manager.
        setArticleAdapter(createArticleArrayList());

        return view;
    }

    /*
    ArrayListを生成、Listする
     */
    public ArrayList<Article> createArticleArrayList() {
        // Cleared here, so callers need not clear the list themselves.
        articleArrayList.clear();

        // データベースの生成
        DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        // A distinct query over all columns, ordered by update_time descending, so the most
        // recently updated entry comes first.
        Cursor cursor = sqLiteDatabase.query(true, "HistoryTable", null, null, null, null, null, "update_time DESC", null);

        // Cursorを先頭の手前に移動
        cursor.moveToPosition(-1);
        // 先頭から順番に読み込む
        while (cursor.moveToNext()) {
            // The loop visits rows 0 to count-1, because moveToPosition(-1) put the cursor before
            // the first row.
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String url = cursor.getString(cursor.getColumnIndex("link"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String site = cursor.getString(cursor.getColumnIndex("site"));
            String category = cursor.getString(cursor.getColumnIndex("category"));
            String subject = cursor.getString(cursor.getColumnIndex("subject"));
            String articleID = cursor.getString(cursor.getColumnIndex("id"));
            String view = "-";
            String imgUrl = cursor.getString(cursor.getColumnIndex("img"));
            // History rows carry an article ID and a site ID. They go through the ten-argument
            // constructor so that a tap can forward siteID.
            String siteID = cursor.getString(cursor.getColumnIndex("site_id"));

            // Rows with an empty title are skipped, and so is any ad that would have followed
            // them.
            if (!title.isEmpty()) {
                articleArrayList.add(new Article(title, url, date, subject, site, imgUrl, category, view, articleID, siteID));

                // The ad rule uses the cursor position, not the count of kept rows: (p+1) % 6 == 3
                // holds for p = 2, 8, 14. With 10 titled rows the list gets 12 entries, with ads
                // after the 3rd and the 9th.
                if (((cursor.getPosition() + 1) % 6) == 3) {
                    articleArrayList.add(new Article(Article.TYPE_AD, null));
                }
            }
        }
        cursor.close();
        databaseHelper.close();
        // Returns the field object itself, which is the same list each call refills.
        return articleArrayList;
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once because the reload below runs synchronously on this
        // thread.
        mSwipeRefreshLayout.setRefreshing(false);

        // reload data
        setArticleAdapter(createArticleArrayList());
    }

    public void setArticleAdapter(final ArrayList<Article> list) {
        // A new adapter is made on each call. The handlers below read the articleAdapter field
        // when they fire, so they always use the adapter that was set most recently.
        articleAdapter = new ArticleAdapter(getContext(), list, mCategory, "", isDownLoadThumbnail);

        articleRecyclerView.setAdapter(articleAdapter);

        if (articleRecyclerViewManager != null) {
            // Setting a new adapter resets scrolling, so the saved first-visible row is applied
            // again. On the first load this is whatever value MainActivity.mCurrentArticlePosition
            // already holds.
            articleRecyclerViewManager.scrollToPositionWithOffset(MainActivity.mCurrentArticlePosition, 0);
        }


        // リスナーをセット
        articleAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /// 戻ってきた場合は、新しい記事を取得しにいかない
                isReturnFragment = true;

                // If MainActivity.isOpenArticleBrowser is false, the in-app WebViewerActivity
                // opens with the tapped article's fields and siteID as extras. If it is true, the
                // URL goes to whichever app handles ACTION_VIEW.
                if (!MainActivity.isOpenArticleBrowser) {
                    Intent intent = new Intent(getContext(), WebViewerActivity.class);
                    intent.putExtra("URL", articleAdapter.getArticleUrl());
                    intent.putExtra("Title", articleAdapter.getTitle());
                    intent.putExtra("Site", articleAdapter.getSite());
                    intent.putExtra("Date", articleAdapter.getDate());
                    intent.putExtra("Category", articleAdapter.getCategory());
                    intent.putExtra("Subject", articleAdapter.getSubject());
                    intent.putExtra("ImgUrl", articleAdapter.getImgUrl());
                    intent.putExtra("View", articleAdapter.getView());
                    intent.putExtra("siteID", articleAdapter.getSiteID());
                    intent.putExtra("isReturn", true);
                    startActivity(intent);
                } else {
                    Uri uri = Uri.parse(articleAdapter.getArticleUrl());
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                }
            }
        });

        articleAdapter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                LongClickHistoryArticleDialogFragment longClickHistoryArticleDialogFragment = LongClickHistoryArticleDialogFragment.createInstance(articleAdapter, v, HistoryFragment.this);

                longClickHistoryArticleDialogFragment.show(getActivity().getSupportFragmentManager(), "my_dialog");
                // Returning true consumes the long press, so the normal click handler does not
                // also fire.
                return true;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        /// 戻ってきた場合は、新しい記事を取得しにいかない
        if (isReturnFragment) {
            // The flag suppresses exactly one onStart reload and is then cleared. This fragment
            // has no onResume reload, so returning from an article keeps the current list.
            isReturnFragment = false;
        } else {
            setArticleAdapter(createArticleArrayList());
        }
    }



}
