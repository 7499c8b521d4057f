/*
 * Shows the user's favorite articles, read from the FavoriteTable in SQLite, and opens one when it
 * is tapped. Every load goes through two methods. createArticleArrayList refills the shared
 * articleArrayList field. setArticleAdapter wraps that list in a new ArticleAdapter, wires the tap
 * and long-tap handlers, and shows a how-to hint only when the list is empty. The list reloads
 * when the view is created, on swipe-to-refresh, on every onResume, and in onStart unless
 * isReturnFragment was set by opening an article. onCreateView must run before setArticleAdapter,
 * because that method uses the recycler view and hint views it looks up.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryColor;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;
import jp.alteno.blog_matome_reader_hanull.view.LongClickFavoriteArticleDialogFragment;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;
import jp.alteno.blog_matome_reader_hanull.view.article.Article;
import jp.alteno.blog_matome_reader_hanull.view.article.ArticleAdapter;
import jp.alteno.blog_matome_reader_hanull.view.article.Product;
import jp.alteno.blog_matome_reader_hanull.view.web_view.WebViewerActivity;

public class FavoriteFragment extends Product implements SwipeRefreshLayout.OnRefreshListener {
    // View
    private LinearLayoutManager articleRecyclerViewManager;
    ProgressBar progressBar;
    private Category mCategory;
    private AlertDialog m_Dlg;
    private int mPosition;

    private ArticleAdapter articleAdapter;

    // フラグ
    public boolean isReturnFragment = false;

    /**
     * Row index passed to scrollToPositionWithOffset when the adapter is replaced, if the layout
     * manager field is set.
     */
    private int mArticlePosition;

    //各サイトの記事を取得し、格納するリスト
    ArrayList<Article> articleArrayList = new ArrayList<>();

    TextView howToFavoriteTextView;
    ImageView howToFavoriteImageView;

    /**
     * Thumbnail switch handed to every ArticleAdapter; onCreateView overwrites it from shared
     * preferences.
     */
    private boolean isDownLoadThumbnail = true;

    /**
     * Ignored here: the list comes from the local table, so there is no URL to load.
     */
    @Override
    public void setCategoryBaseUrl(String baseUrl) {
    }

    /**
     * The category only tints the progress bar and is passed to each ArticleAdapter; it does not
     * filter the favorites query.
     */
    @Override
    public void setCategory(Category category) {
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
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);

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
            // Tints the bar with the colour of the category's tab. SRC_ATOP keeps the drawable's
            // own shape and alpha. With no category the bar is tinted gray.
            progressDrawable.setColorFilter(CategoryColor.getTabColorFromPosition(tabPosition, getContext()), PorterDuff.Mode.SRC_ATOP);

        } else {
            Drawable progressDrawable = progressBar.getProgressDrawable();
            progressDrawable.setColorFilter(CategoryColor.getGrayResource(getContext()), PorterDuff.Mode.SRC_ATOP);
        }

        // 「お気に入り」登録の仕方を説明するイメージビューとテキストビュー
        howToFavoriteImageView = view.findViewById(R.id.how_to_favorite_imageview);
        howToFavoriteTextView = view.findViewById(R.id.how_to_favorite_textView);


        // リストビューとレイアウトマネージャーを関連付ける
        articleRecyclerView = view.findViewById(R.id.article_recyclerView);
        articleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // SwipeRefreshの設定
        mSwipeRefreshLayout = view.findViewById(R.id.swipelayout);
        mSwipeRefreshLayout.setOnRefreshListener(FavoriteFragment.this);

        // First load. It runs only after the recycler view, swipe layout and hint views are found,
        // because setArticleAdapter touches all of them.
        setArticleAdapter(createArticleArrayList());


        // 「お気に入り」登録の仕方を説明する
        if (articleArrayList != null && articleArrayList.size() == 0) {
            howToFavoriteImageView.setVisibility(View.VISIBLE);
            howToFavoriteTextView.setVisibility(View.VISIBLE);

            if (BlogMatome.appThemeColor) {
                howToFavoriteTextView.setTextColor(Color.argb(255, 115, 115, 115));
            } else {
                howToFavoriteTextView.setTextColor(Color.argb(255, 193, 193, 193));
            }
        } else if (articleArrayList != null && articleArrayList.size() > 0) {
            howToFavoriteImageView.setVisibility(View.INVISIBLE);
            howToFavoriteTextView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /*
    ArrayListを生成、Listする
     */
    public ArrayList<Article> createArticleArrayList() {
        // データベースの生成
        DatabaseHelper databaseHelper = new DatabaseHelper(getContext());
        // Cleared first, so each call rebuilds the shared articleArrayList from the table.
        articleArrayList.clear();
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        // Passing true makes the query distinct, so identical rows appear once; there is no filter
        // or ordering. The loop below reads backwards: moving to getCount() puts the cursor past
        // the last row, so with 3 rows moveToPrevious visits 2, 1, 0 and then returns false. On an
        // empty table the loop never runs.
        Cursor cursor = sqLiteDatabase.query(true, "FavoriteTable", null, null, null, null, null, null, null);

        // Cursorを最後まで移動 + 1
        cursor.moveToPosition(cursor.getCount());
        // 末尾から逆順に読み込む
        while (cursor.moveToPrevious()) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String url = cursor.getString(cursor.getColumnIndex("link"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String site = cursor.getString(cursor.getColumnIndex("site"));
            String category = cursor.getString(cursor.getColumnIndex("category"));
            String subject = cursor.getString(cursor.getColumnIndex("subject"));
            // Favorites carry no view count, so the view field is always "-".
            String view = "-";
            String imgUrl = cursor.getString(cursor.getColumnIndex("img"));
            // Uses the eight-argument constructor, so no article ID or site ID is passed for
            // favorites, unlike the history list.
            articleArrayList.add(new Article(title, url, date, subject, site, imgUrl, category, view));
        }
        cursor.close();
        // Each call opens its own helper, and it is closed here once the cursor is done.
        databaseHelper.close();
        // Returns the field object itself; setArticleAdapter relies on this for its empty check.
        return articleArrayList;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds on every resume whatever isReturnFragment holds, because only onStart checks
        // that flag; the table is re-read each time the fragment resumes.
        setArticleAdapter(createArticleArrayList());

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
            articleRecyclerViewManager.scrollToPositionWithOffset(mArticlePosition, 0);
        }

        // リスナーをセット
        articleAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before leaving so that the next onStart skips its reload.
                isReturnFragment = true;

                // If MainActivity.isOpenArticleBrowser is false, the in-app WebViewerActivity
                // opens with the tapped article's fields as extras. If it is true, the URL goes to
                // whichever app handles ACTION_VIEW.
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
                // ダイアログの生成
                LongClickFavoriteArticleDialogFragment longClickFavoriteArticleDialogFragment = LongClickFavoriteArticleDialogFragment.createInstance(articleAdapter, v, FavoriteFragment.this);

                longClickFavoriteArticleDialogFragment.show(getActivity().getSupportFragmentManager(), "my_dialog");
                // Returning true consumes the long press, so the normal click handler does not
                // also fire.
                return true;
            }
        });

        // 「お気に入り」登録の仕方を説明する
        if (articleArrayList != null && articleArrayList.size() == 0) {
            howToFavoriteImageView.setVisibility(View.VISIBLE);
            howToFavoriteTextView.setVisibility(View.VISIBLE);
            // The hint string resource is parsed as HTML, so any markup in it is rendered.
            howToFavoriteTextView.setText(Html.fromHtml(getString(R.string.how_to_favorite_text)));
        } else if (articleArrayList != null && articleArrayList.size() > 0) {
            howToFavoriteImageView.setVisibility(View.INVISIBLE);
            howToFavoriteTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        /// 戻ってきた場合は、新しい記事を取得しにいかない
        if (isReturnFragment) {
            isReturnFragment = false;
        } else {
            setArticleAdapter(createArticleArrayList());
        }
    }

}
