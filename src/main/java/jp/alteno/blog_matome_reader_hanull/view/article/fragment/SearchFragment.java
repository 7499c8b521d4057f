/*
 * Runs a keyword search over blog articles. The user types a word, can pick category chips in a
 * filter bar, and taps the search button, which restarts a loader that fetches a result document
 * from a search endpoint. onLoadFinished parses that document into Article objects, adds an ad
 * placeholder after every sixth article, and gives the list to a newly built ArticleAdapter. The
 * search word is saved to SharedPreferences on each button tap and restored when the view is built
 * and in onStart. The UI callbacks, the loader callbacks and onStart share selectedArrayTag,
 * articleArrayList and isReturnFragment, and isReturnFragment lets a return from an opened article
 * skip the reload.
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
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yalantis.filter.adapter.FilterAdapter;
import com.yalantis.filter.listener.FilterListener;
import com.yalantis.filter.widget.Filter;
import com.yalantis.filter.widget.FilterItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.network.AsyncHttpRequestSearch;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryColor;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryImageDictionary;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;
import jp.alteno.blog_matome_reader_hanull.view.LongClickSearchArticleDialogFragment;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;
import jp.alteno.blog_matome_reader_hanull.view.article.Article;
import jp.alteno.blog_matome_reader_hanull.view.article.ArticleAdapter;
import jp.alteno.blog_matome_reader_hanull.view.article.Product;
import jp.alteno.blog_matome_reader_hanull.view.article.Tag;
import jp.alteno.blog_matome_reader_hanull.view.web_view.WebViewerActivity;

import org.jetbrains.annotations.NotNull;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The fragment is its own text watcher, swipe listener, loader callback and filter listener, so
 * all of these callbacks read and write the same fields.
 */
public class SearchFragment extends Product implements SwipeRefreshLayout.OnRefreshListener, TextWatcher,
        LoaderManager.LoaderCallbacks<Document>, FilterListener<Tag>
{
    // Preferences key
    public static String SEARCH_WORD_PREFERENCES_KEY = "search_word_preferences";
    public static String SEARCH_WORD_SAVE_FRAG_PREFERENCES_KEY = "search_word_save_frag_preferences";

    // UI
    private EditText editText;
    ImageView searchButton;
    private Filter<Tag> mFilter;
    /**
     * Loaded from R.array.colors in onCreateView. getTags indexes it by category id minus 4 and
     * the chip adapter by chip position, so the array needs at least eight entries.
     */
    private int[] mColors;
    private InputMethodManager inputMethodManager;
    private RelativeLayout mainLayout;
    /**
     * Its enabled state also serves as a busy flag: the search button disables it while a request
     * runs, and onLoadFinished, onTextChanged and onFilterSelected enable it again.
     */
    FrameLayout searchLayout;

    // Enum
    public enum CategoryFilter
    {
        /**
         * The order of these constants sets the chip order in the filter bar, because getTags
         * walks values() in this order.
         */
        SHORT_STORY("ＳＳ", 10, "ss"),
        OVERALL("総合", 11, "overall"),
        SPORTS("スポーツ", 4, "sports"),
        LIFE_STYLE("生活", 5, "lifeStyle"),
        NEWS("ニュース", 8, "news"),
        ENTERTAINMENT("エンタメ", 9, "entertainment"),
        TECHNOLOGY("テクノロジー", 6, "technology"),
        COMIC_ANIME("漫画・アニメ・ゲーム", 7, "comicanime");

        /**
         * Label shown on the chip; getPHPIdFromText also compares it with a selected Tag to find
         * the matching constant.
         */
        private final String text;
        /**
         * getTags subtracts 4 from this number to pick the chip color, so ids 4 to 11 map to color
         * indexes 0 to 7.
         */
        private final int id;
        /**
         * Value sent in the category parameter of the search request.
         */
        private final String phpid;

        CategoryFilter(final String text, final int categoryNum, final String phpid)
        {
            this.text = text;
            this.id = categoryNum;
            this.phpid = phpid;
        }

        /**
         * Compares the Tag's text with each label, so a Tag reading スポーツ yields sports. Text that
         * matches no label returns an empty string, and onCreateLoader still appends it.
         */
        public static String getPHPIdFromText(Tag item)
        {
            for(CategoryFilter c : CategoryFilter.values())
            {
                if(item.getText().equals(c.text))
                {
                    return c.phpid;
                }
            }

            return "";
        }
    }

    private Category mCategory;
    /**
     * Set through setPosition; used as the loader id and, in setArticleAdapter, to look up this
     * page's category.
     */
    private int mPosition;
    private int mArticlePosition;

    /**
     * Current chip selection: onFiltersSelected replaces it and onNothingSelected empties it. It
     * is read only when a loader is created.
     */
    private ArrayList<Tag>selectedArrayTag = new ArrayList<>();
    TextView howToSearchTextView;
    ProgressBar progressBar;
    private LinearLayoutManager articleRecyclerViewManager;
    // コンテンツ
    ArrayList<Article> articleArrayList = new ArrayList<>();
    // Adapter
    private ArticleAdapter articleAdapter;
    // RequestUrl
    private String baseUrl = "http://search.example/blog_matome/search2.php?keyword=";
    /**
     * Set to true in onCreateView; onStart restores the saved word when it is true and clears the
     * text otherwise.
     */
    boolean isCheck = false;

    // オプションメニューvalue
    private boolean isDownLoadThumbnail = true;
    ProgressBar progressBarLoading;

    // 長押しのダイアログ
    private AlertDialog m_Dlg;

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater,@Nullable final ViewGroup container,@Nullable final Bundle savedInstanceState)
    {
        final View mRootView = inflater.inflate(R.layout.fragment_search, container, false);
        // The light theme gets a white background; otherwise the background is a dark gray of RGB
        // 48, 48, 48.
        if(BlogMatome.appThemeColor)
        {
            mRootView.setBackgroundColor(Color.argb(255, 255, 255, 255));
        }
        else
        {
            mRootView.setBackgroundColor(Color.argb(255, 48, 48, 48));
        }

        // Filterの初期化
        mColors = getResources().getIntArray(R.array.colors);
        mFilter = (Filter<Tag>) mRootView.findViewById(R.id.filter);
        // mColors must already be loaded here, because getTags indexes it while building the
        // chips.
        mFilter.setAdapter(new Adapter(getTags()));
        mFilter.setListener(this);
        mFilter.setNoSelectedItemText(getString(R.string.str_all_selected));
        mFilter.setExpandedBackground(Color.rgb(221,221,221));
        mFilter.setCollapsedBackground(Color.rgb(221,221,221));
        mFilter.build();

        mainLayout = mRootView.findViewById(R.id.search_layout);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        editText = mRootView.findViewById(R.id.edit_text);
        // テキスト監視を追加(文字が入力されたら)
        editText.addTextChangedListener(this);

        editText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(inputMethodManager != null && editText != null)
                {
                    // Posting runs the keyboard request on a later pass of the UI thread, after
                    // the click has been handled.
                    editText.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // キーボードを表示
                            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View hasView, boolean hasFocus)
            {
                // When the field loses focus, the keyboard is hidden and focus goes to the main
                // layout.
                if (!hasFocus && inputMethodManager != null)
                {
                    editText.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            mainLayout.requestFocus();
                        }
                    });
                }
            }
        });


        // ボタンのクリック
        searchLayout = mRootView.findViewById(R.id.search_button_layout);
        searchButton = mRootView.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (inputMethodManager != null && mainLayout != null)
                {
                    editText.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            mainLayout.requestFocus();
                        }
                    });
                }

                // An empty word never starts a request; for an empty word only the saving and the
                // empty-word hint below run.
                if (mFilter != null && editText != null && !editText.getText().toString().isEmpty())
                {
                    if(!mFilter.isCollapse())
                    {
                        mFilter.collapse();
                    }

                    // restartLoader drops any earlier loader with this id and calls onCreateLoader
                    // again, so the request uses the current text and chips, not a cached result.
                    getLoaderManager().restartLoader(mPosition, null, SearchFragment.this);

                    // 検索中でなければ検索中表示にする
                    if (searchLayout != null && searchLayout.isEnabled())
                    {
                        // Disabling the layout marks a search in progress. Further taps before the
                        // result arrives still restart the loader but skip this reset block.
                        searchLayout.setEnabled(false);
                        howToSearchTextView.setVisibility(View.VISIBLE);
                        howToSearchTextView.setText(Html.fromHtml(getString(R.string.how_to_search_text_search)));
                        progressBar.setVisibility(View.VISIBLE);
                        // Clearing the shared list and rebuilding the adapter with isSearching
                        // true shows the searching hint in place of old results.
                        articleArrayList.clear();
                        setArticleAdapter(articleArrayList, true);
                    }
                }

                if(editText != null)
                {
                    // 検索ワードをプレファレンスに保存する
                    SharedPreferences prefer = getActivity().getSharedPreferences(SEARCH_WORD_PREFERENCES_KEY, Context.MODE_PRIVATE);
                    // The whole text is saved, empty or not, under a preferences file and key that
                    // share one name, so an emptied field is remembered too.
                    SharedPreferences.Editor save_search_word = prefer.edit();
                    save_search_word.putString(SearchFragment.SEARCH_WORD_PREFERENCES_KEY, editText.getText().toString());
                    save_search_word.apply();

                    if(editText.getText().toString().isEmpty())
                    {
                        howToSearchTextView.setText(Html.fromHtml(getString(R.string.how_to_search_empty_text)));
                    }
                }
            }
        });


            // オプションメニューのバリューを更新する
        SharedPreferences thumbnail = BlogMatome.mContext.getSharedPreferences("thumbnail_download_preference_key", Context.MODE_PRIVATE);
        // Read once per view creation; setArticleAdapter passes this value to each new adapter, so
        // a changed setting applies from the next onCreateView.
        isDownLoadThumbnail = thumbnail.getBoolean("thumbnail_download_preference_key", true);

        progressBarLoading = mRootView.findViewById(R.id.loadingProgress);
        progressBarLoading.setScaleY(8f);

        // The loading bar is tinted with the tab color of the assigned category, or gray when
        // setCategory has not been called.
        if(mCategory != null)
        {
            int enableTabPosition = Category.getTabPositionFromCategoryNum(mCategory.getString());
            Drawable drawable = progressBarLoading.getProgressDrawable();
            drawable.setColorFilter(CategoryColor.getTabColorFromPosition(enableTabPosition, getContext()), PorterDuff.Mode.SRC_ATOP);
        }
        else
        {
            Drawable drawable = progressBarLoading.getProgressDrawable();
            drawable.setColorFilter(CategoryColor.getGrayResource(getContext()), PorterDuff.Mode.SRC_ATOP);

        }

        // RecyclerViewの初期化
        articleRecyclerView = mRootView.findViewById(R.id.article_recyclerView);
        // A temporary LinearLayoutManager only supplies its default vertical orientation for the
        // divider.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(articleRecyclerView.getContext(), new LinearLayoutManager(getActivity()).getOrientation());
        articleRecyclerView.addItemDecoration(dividerItemDecoration);
        articleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        articleRecyclerViewManager = (LinearLayoutManager) articleRecyclerView.getLayoutManager();
        articleRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // 記事がスクロールされたら キーボードを解除
                if (dy > 0)
                {
                    // Only downward scrolls, where dy is positive, hide the keyboard.
                    if (inputMethodManager != null)
                    {
                        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        mainLayout.requestFocus();
                    }
                }

                // 現在のポジションを保存
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager)
                {
                    // Any scroll clears the return flag, so a later setArticleAdapter call will
                    // not jump back to a saved position.
                    isReturnFragment = false;
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                    // The first visible row goes into a static field of MainActivity, which
                    // setArticleAdapter reads to restore the scroll position.
                    MainActivity.mCurrentArticlePosition = firstPosition;
                }
            }
        });

        mSwipeRefreshLayout = mRootView.findViewById(R.id.swipelayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        SharedPreferences prefer = getActivity().getSharedPreferences(SEARCH_WORD_PREFERENCES_KEY, Context.MODE_PRIVATE);
        isCheck = true;
        howToSearchTextView = mRootView.findViewById(R.id.how_to_search_textView);

        if(isCheck)
        {
            // The TextWatcher is already attached, so restoring the saved word calls
            // onTextChanged, which enables searchLayout; no search starts here.
            editText.setText(prefer.getString(SEARCH_WORD_PREFERENCES_KEY, ""));
            if(editText.getText().toString().isEmpty())
            {
                howToSearchTextView.setText(Html.fromHtml(getString(R.string.how_to_search_empty_text)));
            }
        }

        progressBar = mRootView.findViewById(R.id.search_progressBar);

        // もし記事リストがなければ 検索ヒント表示
        if (articleArrayList != null && articleArrayList.size() == 0)
        {
            // On a first creation the list is empty, so the general hint shows. When the view is
            // rebuilt while articleArrayList still holds results, the hint and spinner are hidden
            // instead.
            howToSearchTextView.setVisibility(View.VISIBLE);
            howToSearchTextView.setText(Html.fromHtml(getString(R.string.how_to_search_text)));
            progressBar.setVisibility(View.VISIBLE);
        }
        else if(articleArrayList != null && articleArrayList.size() > 0)
        {
            howToSearchTextView.setVisibility(View.INVISIBLE);
            howToSearchTextView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
        return mRootView;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
    {

    }

    /**
     * Builds the request URL from the current text, the saved sort order and the selected chips.
     * For example, word ab, chips ＳＳ and ニュース and the default sort give
     * keyword=ab&order=date%20DESC&start=0&end=30&category=ss,news after baseUrl. The result
     * window is always start 0, end 30.
     */
    @Override
    public Loader<Document> onCreateLoader(int id, Bundle arg)
    {
        String query = null;
        try
        {
            // Encodes the raw text as UTF-8 URL form, so spaces become + and non-ASCII characters
            // become percent sequences.
            query = URLEncoder.encode(editText.getText().toString(), "UTF-8");
            query = query.replaceAll("'", "\\\\'");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        SharedPreferences prefer = BlogMatome.mContext.getSharedPreferences("article_sort_preferences", Context.MODE_PRIVATE);

        // The default sort value is already percent-encoded because it is joined into the URL
        // unchanged.
        String sortStr = prefer.getString("article_sort_preferences", "date%20DESC");

        int c = 0;

        StringBuilder selectedCategoryFilter = new StringBuilder();
        if (selectedArrayTag != null)
        {
            if(selectedArrayTag.size() > 0)
            {
                for(Tag tag : selectedArrayTag)
                {
                    // c counts the ids already appended, so only entries after the first get a
                    // leading comma.
                    if(c == 0)
                    {
                        selectedCategoryFilter.append(CategoryFilter.getPHPIdFromText(tag));
                        c++;
                    }
                    else
                    {
                        selectedCategoryFilter.append(",").append(CategoryFilter.getPHPIdFromText(tag));
                        c++;
                    }
                }
            }
        }

        AsyncHttpRequestSearch asyncHttpRequest = new AsyncHttpRequestSearch(getContext(), baseUrl + query + "&order=" + sortStr + "&start=0&end=30&category=" + selectedCategoryFilter);
        // forceLoad starts the request as soon as the loader is created.
        asyncHttpRequest.forceLoad();
        return asyncHttpRequest;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // isReturnFragment is true after an article was opened from the list with no scroll since.
        // In that case the current results are kept and no loader call is made.
        if (isReturnFragment)
        {
            isReturnFragment = false;
        }
        else
        {
            SharedPreferences prefer = getActivity().getSharedPreferences(SEARCH_WORD_PREFERENCES_KEY, Context.MODE_PRIVATE);
            if(isCheck)
            {
                editText.setText(prefer.getString(SEARCH_WORD_PREFERENCES_KEY, ""));
            }
            else
            {
                editText.setText("");
            }
            // initLoader reuses a loader that already exists for this id and redelivers its last
            // result. It calls onCreateLoader for a new request only when no such loader exists.
            getLoaderManager().initLoader(mPosition, null, this);
        }
    }

    @Override
    public void onLoadFinished(Loader<Document> loader, Document document)
    {
        // 検索中表示の停止
        if (searchLayout != null)
        {
            // Enabling the layout ends the busy state set by the search button, whatever the
            // outcome.
            searchLayout.setEnabled(true);
        }

        // A null document counts as no result: the list is emptied and the general hint shown,
        // with isSearching false.
        if (document == null)
        {
            howToSearchTextView.setVisibility(View.VISIBLE);
            howToSearchTextView.setText(Html.fromHtml(getString(R.string.how_to_search_text)));
            progressBar.setVisibility(View.VISIBLE);
            articleArrayList.clear();
            setArticleAdapter(articleArrayList, false);
        }
        else
        {
            int articleCount = 0;
            mArticlePosition = 0;
            articleArrayList.clear();
            // Each entry element becomes one Article; child tags missing from an entry give empty
            // strings through text().
            Elements entryItems = document.select("entry");
            if (entryItems.size() > 0)
            {
                howToSearchTextView.setVisibility(View.INVISIBLE);
                howToSearchTextView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                for (Element entryItem : entryItems)
                {
                    String title = entryItem.select("title").text();
                    String link = entryItem.select("url").text();
                    String description = entryItem.select("description").text();
                    String creator = entryItem.select("creator").text();
                    String date = entryItem.select("date").text();
                    String subject = entryItem.select("subject").text();
                    String content = entryItem.select("content").text();
                    String site = entryItem.select("site").text();
                    String siteDescription = entryItem.select("siteDescription").text();
                    String siteUrl = entryItem.select("siteUrl").text();
                    String category = entryItem.select("category").text();
                    String view = entryItem.select("view").text();
                    String site_id = entryItem.select("site_id").text();
                    // カテゴリごとのデフォルト画像を選ぶ
                    String thumbnail;
                    // The fallback image is picked from the category's icon list by title length.
                    // A 13-character title with 5 icons picks index 3, so the same title always
                    // gets the same image.
                    if (CategoryImageDictionary.mModelIconDictionary.containsKey(category))
                    {
                        int thumbnailNumber = title.length() % CategoryImageDictionary.mModelIconDictionary.get(category).size();
                        thumbnail = "android.resource://" + "jp.alteno.blog_matome" + "/" + CategoryImageDictionary.mModelIconDictionary.get(category).get(thumbnailNumber);
                    }
                    else
                    {
                        thumbnail = "android.resource://" + "jp.alteno.blog_matome" + "/" + R.drawable.no_image;
                    }

                    // A non-empty content element replaces the fallback, and its text becomes the
                    // thumbnail.
                    if (!entryItem.select("content").text().equals(""))
                    {
                        thumbnail = entryItem.select("content").text();
                    }

                    articleArrayList.add(new Article(
                            title,
                            link,
                            description,
                            creator,
                            date,
                            subject,
                            content,
                            site,
                            siteDescription,
                            siteUrl,
                            thumbnail,
                            category,view,site_id));
                    articleCount++;

                    // An ad placeholder follows every sixth article. For example, 13 results give
                    // 15 rows, with ads after the 6th and 12th articles.
                    if (articleCount % 6 == 0)
                    {
                        Article ad = new Article(Article.TYPE_AD, null);
                        articleArrayList.add(ad);
                    }
                }

                setArticleAdapter(articleArrayList, true);
            }
            else
            {
                // With no entries the hint is shown, the list stays cleared and the adapter is not
                // rebuilt here.
                howToSearchTextView.setVisibility(View.VISIBLE);
                howToSearchTextView.setText(Html.fromHtml(getString(R.string.how_to_search_text)));
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Any edit enables searchLayout again, so the next button tap again runs the searching
        // reset.
        if(searchLayout != null)
        {
            searchLayout.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    /**
     * Reads every distinct row of FavoriteTable and appends it to articleArrayList, after whatever
     * the list already holds.
     */
    private ArrayList<Article> createArticleArrayList()
    {
        DatabaseHelper dbHelper = new DatabaseHelper(getContext());

        // データベースを更新可能にする
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // カーソルを取得(クエリ発行)
        Cursor cursor = database.query(true, "FavoriteTable", null, null, null, null, null, null, null);

        // カーソルの先頭にがくるようにする
        cursor.moveToPosition(-1);

        // データをDBから取得・設定し、リストに追加
        while (cursor.moveToNext())
        {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String link = cursor.getString(cursor.getColumnIndex("link"));
            String date = cursor.getString(cursor.getColumnIndex("date"));
            String site = cursor.getString(cursor.getColumnIndex("site"));
            String category = cursor.getString(cursor.getColumnIndex("category"));
            String subject = cursor.getString(cursor.getColumnIndex("subject"));
            String view = cursor.getString(cursor.getColumnIndex("view"));
            String thumbnail = cursor.getString(cursor.getColumnIndex("img"));
            articleArrayList.add(new Article(title, link, date, subject, site, thumbnail,category,view));

            // (position + 1) % 6 equals 3 after the 3rd, 9th, 15th row and so on, so an ad
            // placeholder follows each of those rows.
            if ((cursor.getPosition() + 1) % 6 == 3)
            {
                Article ad = new Article(Article.TYPE_AD, null);
                articleArrayList.add(ad);
            }
        }

        return articleArrayList;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onRefresh()
    {
        // The swipe gesture starts no reload; the spinner stops at once.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Builds a new ArticleAdapter on every call from the given list, the current text and the
     * thumbnail setting, then sets up clicks and the hint. isSearching only picks which hint text
     * shows when the list is empty.
     */
    public void setArticleAdapter(ArrayList<Article> articleArrayList, boolean isSearching)
    {
        articleAdapter = new ArticleAdapter(getContext(), articleArrayList, mCategory,editText.getText().toString(), isDownLoadThumbnail);

        articleRecyclerView.setAdapter(articleAdapter);

        // 記事から戻ったときは前回のスクロール位置に戻す
        if (articleRecyclerViewManager != null && isReturnFragment)
        {
            // The saved position is restored only when the default page's enabled category equals
            // the category of this fragment's position.
            if(Category.getEnableArrayCategory()[MainActivity.mDefaultPage].equals(Category.numToEnum.get(mPosition).getString()))
            {
                articleRecyclerViewManager.scrollToPositionWithOffset
                        (MainActivity.mCurrentArticlePosition, 0);
            }
        }
        // RecyclerViewのクリックイベント
        articleAdapter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Set before leaving, so onStart skips the reload when the user comes back.
                isReturnFragment = true;

                // MainActivity.isOpenArticleBrowser chooses between the in-app viewer, which gets
                // the article's fields as extras, and an external ACTION_VIEW intent.
                if (!MainActivity.isOpenArticleBrowser)
                {
                    // Webviewで開くとき
                    Intent intent = new Intent(getContext(), WebViewerActivity.class);
                    intent.putExtra("URL", articleAdapter.getArticleUrl());
                    intent.putExtra("Title", articleAdapter.getTitle());
                    intent.putExtra("Site", articleAdapter.getSite());
                    intent.putExtra("Date", articleAdapter.getDate());
                    intent.putExtra("Category", articleAdapter.getCategory());
                    intent.putExtra("Subject", articleAdapter.getSubject());
                    intent.putExtra("ImgUrl", articleAdapter.getImgUrl());
                    intent.putExtra("View", articleAdapter.getView());
                    intent.putExtra("siteID",articleAdapter.getSiteID());
                    intent.putExtra("isReturn", true);
                    startActivity(intent);
                }
                else
                {
                    // ブラウザで開くとき
                    Uri uri = Uri.parse(articleAdapter.getArticleUrl());
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                }
            }
        });

        // RecyclerViewの長押しイベント
        articleAdapter.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View parentView)
            {
                LongClickSearchArticleDialogFragment longClickSearchArticleDialogFragment =
                        LongClickSearchArticleDialogFragment.createInstance(articleAdapter, parentView);

                longClickSearchArticleDialogFragment.show(getActivity().getSupportFragmentManager(), "my_dialog");
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        // もし記事リストがなければ 検索ヒント表示
        if (articleArrayList != null && articleArrayList.size() == 0)
        {
            howToSearchTextView.setVisibility(View.VISIBLE);
            if (isSearching)
            {
                howToSearchTextView.setText(Html.fromHtml(getString(R.string.how_to_search_text_search)));
            }
            else
            {
                howToSearchTextView.setText(Html.fromHtml(getString(R.string.how_to_search_text)));
            }
            progressBar.setVisibility(View.VISIBLE);
        }
        else if(articleArrayList != null && articleArrayList.size() > 0)
        {
            howToSearchTextView.setVisibility(View.INVISIBLE);
            howToSearchTextView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Document> loader)
    {

    }

    /**
     * Must be called before onCreateView for the loading bar to take the category color.
     */
    @Override
    public void setCategory(Category category)
    {
        mCategory = category;
    }

    /**
     * Requests always go to baseUrl, so a base URL passed in here is not stored.
     */
    @Override
    public void setCategoryBaseUrl(String url)
    {

    }
    @Override
    public void setPosition(int position)
    {
        mPosition = position;
    }

    /**
     * Loading runs only from the search button and onStart, so this does nothing.
     */
    @Override
    public void setDefaultArticleLoading(int start, int end)
    {

    }

    /**
     * Set by an article click and cleared by any scroll and by onStart. While it is true, onStart
     * skips reloading and setArticleAdapter restores the saved scroll position.
     */
    public boolean isReturnFragment = false;

    @Override
    public void onNothingSelected()
    {
        // Emptying the selection makes the next request send an empty category parameter.
        Log.d("SearchFragmentLog", "filtertest:noSelected");
        if(selectedArrayTag != null)
        {
            selectedArrayTag.clear();
        }
    }

    @Override
    public void onFiltersSelected(@NotNull ArrayList<Tag> filters)
    {
        // The list is replaced, not merged, so it always matches the filter's latest full
        // selection.
        selectedArrayTag.clear();
        Log.d("SearchFragmentLog", "filtertest:selected");
        for (Tag tag : filters)
        {
            Log.d("SearchFragmentLog", "filtertest:SelectedSrray:" + tag.getText());
            selectedArrayTag.add(tag);
        }
    }

    @Override
    public void onFilterSelected(Tag item)
    {
        // Choosing a chip while a word is entered enables searchLayout again, so the next tap
        // shows the searching state for the changed categories.
        if(editText != null && !editText.getText().toString().isEmpty())
        {
            if(searchLayout != null)
            {
                searchLayout.setEnabled(true);
            }
        }
    }

    @Override
    public void onFilterDeselected(Tag item)
    {

    }

    /**
     * Draws each category chip for the filter bar from the Tags built by getTags.
     */
    class Adapter extends FilterAdapter<Tag>
    {

        Adapter(@NotNull List<? extends Tag> items) {
            super(items);
        }

        @NotNull
        @Override
        public FilterItem createView(int position, Tag item)
        {
            FilterItem filterItem = new FilterItem(getActivity().getApplicationContext());

            // Chip colors come from mColors by chip position, so the first chip uses index 0 for
            // its outline and its checked fill.
            filterItem.setStrokeColor(mColors[position]);
            filterItem.setTextColor(ContextCompat.getColor(getActivity(), R.color.search_button_item));
            filterItem.setCornerRadius(100);
            filterItem.setCheckedTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            filterItem.setColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            filterItem.setCheckedColor(mColors[position]);
            filterItem.setText(item.getText());
            // Each chip is created unselected.
            filterItem.deselect();

            return filterItem;
        }
    }

    // フィルターに表示するカテゴリ
    private List<Tag> getTags()
    {
        // Makes one Tag per CategoryFilter constant in declaration order, colored by mColors[id -
        // 4]. For example, SHORT_STORY with id 10 takes index 6 and SPORTS with id 4 takes index
        // 0.
        List<Tag> tags = new ArrayList<>();
        for (CategoryFilter e : CategoryFilter.values())
        {
            tags.add(new Tag(e.text, mColors[e.id - 4]));
        }
        return tags;
    }
}
