/*
 * Shows one category's article list in a RecyclerView and fills it from a feed fetched by a
 * Loader. setUrl builds the request URL from the category base URL, the saved sort order, a
 * start/end window and the device UUID. onStart, pull-to-refresh, the end-of-list scroll listener
 * and the load-more item each call setUrl and then start or restart the loader under the id from
 * getPosition. onLoadFinished retries failed loads through a chain of alternate sources, then
 * either replaces the list or adds to it depending on isReturnFragment, and rebuilds the adapter.
 * Flags shared by the lifecycle callbacks decide whether a start reloads and how the list is
 * scrolled.
 */
package jp.alteno.blog_matome_reader_hanull.view.article.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.network.AsyncHttpRequest;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryColor;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryImageDictionary;
import jp.alteno.blog_matome_reader_hanull.view.LongClickArticleDialogFragment;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;
import jp.alteno.blog_matome_reader_hanull.view.article.Article;
import jp.alteno.blog_matome_reader_hanull.view.article.ArticleAdapter;
import jp.alteno.blog_matome_reader_hanull.view.article.Product;
import jp.alteno.blog_matome_reader_hanull.view.preference.SiteSelectActivity;
import jp.alteno.blog_matome_reader_hanull.view.web_view.WebViewerActivity;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SiteFragment extends Product implements LoaderManager.LoaderCallbacks<Document>, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Compared in onLoadFinished with the text of each error element in a loaded document.
     */
    public static String BLACK_LIST_ERROR  = "BlackListError";
    public static String UUID_ERROR = "UUIDError";
    public static String ERROR = "Error";
    private  Category   mCategory;
    private String      mCategoryBaseUrl;
    private int mPosition;
    private  ArticleAdapter articleAdapter;
    public RecyclerView     articleRecyclerView;
    private LinearLayoutManager articleRecyclerViewManager;
    public SwipeRefreshLayout mSwipeRefreshLayout;

    private ProgressBar progressBar;
    /**
     * True for the first load and for swipe refreshes, so setArticleAdapter scrolls to the end of
     * the item count instead of to position 35.
     */
    private boolean isUserRefreshOperation = true;
    /**
     * True while an append load of the next 30 is pending. It keeps the scroll listener from
     * starting another load and makes onLoadFinished add to the list instead of clearing it.
     */
    private boolean isReturnFragment = false;
    /**
     * Set on stop and when an article is opened, so the next onStart keeps the current list
     * instead of starting a load.
     */
    private boolean isWebReturnFragment = false;
    private boolean isDownLoadThumbnail = true;
    private boolean isAutoLoadingArticle = false;
    private AlertDialog m_Dlg;
    private LinearLayout linearLayout;
    private TextView loadingTextView;

    String mUrl;
    private final String CATEGORY_KEY_CONTENTS_TYPE = "category_key_content_type";
    private ArrayList<Article> mArticleArrayList = new ArrayList<Article>();
    private String preWatchArticlePosition = "";
    private int totalCount = 0;
    /**
     * Articles added since the last refresh, used as the start of the next window. With 30 loaded,
     * the next request asks for start=30 and end=60.
     */
    private int totalArticle = 0;

    /**
     * Counts consecutive failed loads. 0 selects the normal URL, 1 the alternate URL from
     * Category, and 2 the per-category fallback feed held in mUrl.
     */
    int illegalConnectionCount = 0;

    public String getCategoryBaseUrl() {
        return mCategoryBaseUrl;
    }

    /**
     * Builds base + "&order=" + sort + "&start=" + start + "&end=" + end + "&id=" + UUID. With no
     * saved sort, setUrl(30,60) yields base&order=date%20DESC&start=30&end=60&id=<uuid>.
     */
    public void setUrl(int start , int end) {
        SharedPreferences pref = BlogMatome.mContext.getSharedPreferences("article_sort_preferences", Context.MODE_PRIVATE);
        String sortStr = pref.getString("article_sort_preferences", "date%20DESC");


        // The base URL is resolved from the category only while it is null. A base already given
        // through setCategoryBaseUrl is kept.
        if(this.getCategoryBaseUrl() == null){
            // return Enumを引数に取り照合
            this.setCategoryBaseUrl(Category.getUrlFromEnum(mCategory));
        }
        mUrl = this.getCategoryBaseUrl()+"&order=" + sortStr + "&start="+start+"&end="+end+"&id="+ BlogMatome.getUUID();
    }
    public String getUrl() {
        return mUrl;
    }

    @Override
    public void setCategoryBaseUrl(String url) {
        mCategoryBaseUrl = url;
    }
    public int getPosition(){
        return mPosition;
    }

    @Override
    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public void setCategory(Category category) {
        mCategory = category;
    }

    @Override
    public void setDefaultArticleLoading(int start ,int end) {
        this.setUrl(start,end);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_site, container, false);
        TextView loadingTextTop = view.findViewById(R.id.loading_textView_top);
        // When appThemeColor is true the view gets a white background with gray text, otherwise a
        // dark background with light text.
        if(BlogMatome.appThemeColor){
            view.setBackgroundColor(Color.argb(255,255,255,255));
            loadingTextTop.setTextColor(Color.argb(255,115,115,115));
        }else{
            view.setBackgroundColor(Color.argb(255,48,48,48));
            loadingTextTop.setTextColor(Color.argb(255,193,193,193));
        }
        // Restores the category after recreation, when the field is empty but onSaveInstanceState
        // stored its string.
        if( mCategory == null && savedInstanceState != null){
            String category = savedInstanceState.getString(CATEGORY_KEY_CONTENTS_TYPE);
            mCategory = Category.getEnumFromString(category);
        }

        //preferenceの取得
        SharedPreferences pref = BlogMatome.mContext.getSharedPreferences("thumbnail_download_preference_key", Context.MODE_PRIVATE);
        // Preferences are read on each view creation. The thumbnail flag is passed to every
        // adapter built later, and the auto-load flag gates the end-of-list trigger.
        isDownLoadThumbnail = pref.getBoolean("thumbnail_download_preference_key",true);

        //preferenceの取得 autoloading
        pref = BlogMatome.mContext.getSharedPreferences("auto_loading_article_preference_key", Context.MODE_PRIVATE);
        isAutoLoadingArticle = pref.getBoolean("auto_loading_article_preference_key",false);

        //読み込み中のメッセージボックスを指定
        loadingTextView = view.findViewById(R.id.loading_textView);
        loadingTextView.setText(Html.fromHtml(this.getString(R.string.loading_text)));

        //emptyViewの指定
        linearLayout = view.findViewById(R.id.emptyView);

        progressBar = view.findViewById(R.id.loadingProgress);
        // Stretches the bar vertically eightfold. Its color follows the category's tab, or is gray
        // when there is no category.
        progressBar.setScaleY(8);
        int enableTabPosition;
        if (mCategory!= null) {
            enableTabPosition = Category.getTabPositionFromCategoryNum(mCategory.getString());
            Drawable progressDrawable = progressBar.getProgressDrawable();
            progressDrawable.setColorFilter(CategoryColor.getTabColorFromPosition(enableTabPosition, getContext()), PorterDuff.Mode.SRC_ATOP);
        }else{
            Drawable progressDrawable = progressBar.getProgressDrawable();
            progressDrawable.setColorFilter(CategoryColor.getGrayResource(getContext()), PorterDuff.Mode.SRC_ATOP);
        }

        //スワイプアップデートの指定
        mSwipeRefreshLayout = view.findViewById(R.id.swipelayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        articleRecyclerView = view.findViewById(R.id.article_recyclerView);

        //空メッセージ設定
        this.settingEmptyMessage();
        //セパレータの設定
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(articleRecyclerView.getContext(), new LinearLayoutManager(getActivity()).getOrientation());
        articleRecyclerView.addItemDecoration(dividerItemDecoration);
        //通常のレイアウトマネージャを指定(LinearLayoutManager)
        articleRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        articleRecyclerViewManager = (LinearLayoutManager) articleRecyclerView.getLayoutManager();

        // Runs on every scroll event and records the adapter's item count in totalCount each time.
        articleRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int cCount = recyclerView.getChildCount();
                int tCount = recyclerView.getAdapter().getItemCount();
                totalCount = tCount;

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int firstPosition =  linearLayoutManager.findFirstVisibleItemPosition();

                        // Publishes the first visible position to MainActivity on each scroll.
                        MainActivity.mCurrentArticlePosition = firstPosition;

                    // canScrollVertically(1) is false once the end of the list is reached. A scroll
                    // event there starts an append load of the next 30, unless one is pending.
                    if(isAutoLoadingArticle && !isReturnFragment && !recyclerView.canScrollVertically(1)){
                        isReturnFragment = true;
                        setUrl(totalArticle,totalArticle+30);
                        getLoaderManager().restartLoader(getPosition(),null,SiteFragment.this);
                    }

                }

            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the category string is saved; onCreateView maps it back with
        // Category.getEnumFromString.
        if(mCategory != null) {
            outState.putString(CATEGORY_KEY_CONTENTS_TYPE, mCategory.getString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because onStop always sets this flag, every start that follows a stop of this instance
        // skips the load. Only the first start of the instance reaches the else branch.
        if(isWebReturnFragment){
            isWebReturnFragment = false;
        }else {
            setUrl(totalArticle,totalArticle+30);
            // initLoader reuses an existing loader with this id and delivers its last result
            // instead of creating a new request.
            getLoaderManager().initLoader(getPosition(), null, this);
        }
    }
    private void settingEmptyMessage(){
        // Switches between the empty view with loading text and the list, depending on whether any
        // articles are held.
        if (mArticleArrayList == null || mArticleArrayList.isEmpty()) {
            linearLayout.setVisibility(View.VISIBLE);
            articleRecyclerView.setVisibility(View.GONE);
            loadingTextView.setVisibility(View.VISIBLE);
        }else{
            articleRecyclerView.setVisibility(View.VISIBLE);
            loadingTextView.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
        }
    }
        @Override
        public Loader<Document> onCreateLoader ( int id, Bundle args){
            // Shows the empty view while the list is still empty, before the request starts.
            this.settingEmptyMessage();
            AsyncHttpRequest async = new AsyncHttpRequest(getContext(), this.getUrl());
            Log.d("apptag", "testesURL" + this.getCategoryBaseUrl());
            // After one failed load, the restarted loader fetches the category's alternate URL. At
            // count 2 it uses getUrl, which onLoadFinished has already pointed at a fallback feed.
            if (illegalConnectionCount == 1 && mCategory != null) {
                async = new AsyncHttpRequest(this.getContext(), Category.getUrlSakuraFromEnum(mCategory));
            }
            // Starts the fetch at once; the document arrives in onLoadFinished.
            async.forceLoad();
            return async;
        }

        @Override
        public void onLoadFinished (Loader < Document > loader, Document data){

            String url;
            //dataがnullの場合
            if (data == null) {
                //dataがnullのときかつ要求を２回以上行ったとき
                if (illegalConnectionCount >= 2) {
                    // Third failure in a row: the three app-specific categories get the
                    // service-down text, all others the connection-check text, and no further load
                    // is started.
                    if (mCategory != null) {
                        if (mCategory == Category.POPULARITY || mCategory == Category.NEW || mCategory == Category.RECOMMEND) {
                            loadingTextView.setText(Html.fromHtml(this.getString(R.string.down_service)));
                        } else {
                            loadingTextView.setText(Html.fromHtml(this.getString(R.string.check_connection)));
                        }
                    } else {
                        loadingTextView.setText(Html.fromHtml(this.getString(R.string.check_connection)));
                    }
                    return;
                } else if (illegalConnectionCount == 0) {
                    // First failure: restarting under the same id makes onCreateLoader see count 1
                    // and switch to the alternate URL.
                    illegalConnectionCount++;
                    getLoaderManager().restartLoader(this.getPosition(), null, this);
                    return;
                    //dataがnullのとき要求を1回行ったとき
                } else if (illegalConnectionCount == 1) {
                    // Second failure: shifting the id by 100 makes initLoader create a new loader
                    // rather than return the failed one. The offset stays for all later loads, so
                    // position 3 becomes 103.
                    mPosition += 100;
                    illegalConnectionCount++;
                    if (mCategory != null) {
                        switch (mCategory.getString()) {
                            case ("生活"):
                                url = "http://huyosoku.com/index.rdf";
                                // mUrl is set before initLoader because onCreateLoader builds the
                                // request from getUrl.
                                mUrl = url;
                                getLoaderManager().initLoader(this.getPosition(), null, this);
                                break;
                            case ("エンタメ"):
                                url = "http://blog.livedoor.jp/uwasainfo/index.rdf";
                                mUrl = url;
                                getLoaderManager().initLoader(this.getPosition(), null, this);
                                break;
                            case ("ニュース"):
                                url = "http://www.news30over.com/index.rdf";
                                mUrl = url;
                                getLoaderManager().initLoader(this.getPosition(), null, this);
                                break;
                            case ("スポーツ"):
                                url = "http://blog.livedoor.jp/domesaka/index.rdf";
                                mUrl = url;
                                getLoaderManager().initLoader(this.getPosition(), null, this);
                                break;
                            case ("SS"):
                                url = "http://blog.livedoor.jp/dpdmx702/index.rdf";
                                mUrl = url;
                                getLoaderManager().initLoader(this.getPosition(), null, this);
                                break;
                            case ("総合"):
                                url = "http://blog.esuteru.com/index.rdf";
                                mUrl = url;
                                getLoaderManager().initLoader(this.getPosition(), null, this);
                                break;
                            case ("テクノロジー"):
                                url = "http://b.hatena.ne.jp/entrylist/it.rss";
                                mUrl = url;
                                getLoaderManager().initLoader(this.getPosition(), null, this);
                                break;
                            case ("漫画・アニメ・ゲーム"):
                                url = "http://yaraon-blog.com/feed/rdf";
                                mUrl = url;
                                getLoaderManager().initLoader(this.getPosition(), null, this);
                                break;
                            // 人気・オススメ・新着 have no fallback feed: the chain ends here.
                            default:
                                loadingTextView.setText(Html.fromHtml(this.getString(R.string.down_service)));
                                break;
                        }
                    } else {
                        loadingTextView.setText(Html.fromHtml(this.getString(R.string.check_connection)));
                    }
                    return;
                }
            }
            //DL成功
            illegalConnectionCount = 0;

            //errorタグがUUID_ERRORの場合は送信処理を行い、BLACK_LIST_ERRORの場合はメッセージを表示する
            Elements elementsError = data.select("error");
            // Element.select also matches the element itself, so the text tested is this tag's own
            // text. A UUID error starts the send through a SiteSelectActivity given this context.
            // A blacklist error only changes the loading text, and the articles are still
            // processed.
            for (Element e : elementsError) {
                if (e.select("error").text().equals(UUID_ERROR)) {
                    SiteSelectActivity siteSelectActivity = new SiteSelectActivity();
                    siteSelectActivity.setContext(this.getContext());
                    siteSelectActivity.startSendBlack();
                }else if(e.select("error").text().equals(BLACK_LIST_ERROR)){
                    loadingTextView.setText(Html.fromHtml(this.getString(R.string.check_connection_blacklist)));
                }
            }

            //スワイプアップデートの場合,ArrayListをクリア
            if(!isReturnFragment){
                // Fresh loads and refreshes replace the whole list.
                mArticleArrayList.clear();
            }else{
                // An append load drops the front item. After addArticleArrayList that item is the
                // load-more entry it placed at index 0, and the new batch adds a fresh one.
                mArticleArrayList.remove(0);
            }
            int articleCount = 0;
            //entryタグの配列を取得
            Elements elements = data.select("entry");
            //entryタグの配列が無かった場合緊急配列を取得
            if (elements.size() == 0) {
                elements = data.select("item");
                // Plain feeds use item elements and the fallback builder. A document with neither
                // kind leaves the list as it is after the clear or removal above.
                if (elements.size() != 0) this.addEmergencyArticleArrayList(elements,articleCount);
            //entryタグの配列から取得した場合
            } else {
                // articleCount starts at 0 on each call, so the ad spacing restarts with every
                // batch.
                this.addArticleArrayList(elements,articleCount);
            }
            //ArrayListの設定とセット
            this.setArticleAdapter(mArticleArrayList);
            // Cleared only after the adapter is built, so this load still used the refresh scroll;
            // later non-refresh loads scroll to 35.
            isUserRefreshOperation = false;
            this.settingEmptyMessage();
            // Re-enables the end-of-list scroll trigger and makes the next load a replacement
            // unless it is started as an append.
            isReturnFragment = false;
        }

        /**
         * Builds articles from a plain feed. It reads mCategory, so it needs a non-null category.
         * Entries are inserted at index 0 as in addArticleArrayList. Date and view are
         * fixed to "-", and the site name is a fixed label.
         */
        public void addEmergencyArticleArrayList(Elements elements,int articleCount) {
            for (Element e : elements) {
                String title = e.select("title").text();
                String articleUrl = e.select("link").text();
                String body = e.select("description").text();
                String creater = e.select("dc").select("creator").text();
                String date = "-";
                String subject = mCategory.getString();
                String content = e.select("content").text();
                String Site = "ブログまとめリーダー";
                String siteDescription = "" + e.select("siteDescription").text();
                // siteUrl is the feed address in mUrl, which on this path is the fallback feed set
                // in onLoadFinished.
                String siteUrl = mUrl;
                String category;
                // Maps the category label to a key of the icon dictionary; unmatched labels use
                // the overall key.
                switch (mCategory.getString()) {
                    case ("スポーツ"):
                        category = "sports";
                        break;
                    case ("ニュース"):
                        category = "news";
                        break;
                    case ("エンタメ"):
                        category = "entertainment";
                        break;
                    case ("生活"):
                        category = "lifestyle";
                        break;
                    case ("テクノロジー"):
                        category = "technology";
                        break;
                    case ("漫画・アニメ・ゲーム"):
                        category = "comicanime";
                        break;
                    case ("SS"):
                        category = "ss";
                        break;
                    case ("総合"):
                        category = "overall";
                        break;
                    default:
                        category = "overall";
                        break;
                }
                String view = "-";
                String imgUrl;
                if (CategoryImageDictionary.mModelIconDictionary.containsKey(category)) {
                    // Picks an icon from the title length modulo the icon count, so the choice is
                    // fixed per title. A 23-character title with 5 icons takes index 3.
                    int random = title.length() % CategoryImageDictionary.mModelIconDictionary.get(category).size();
                    imgUrl = "android.resource://jp.alteno.blog_matome/" + CategoryImageDictionary.mModelIconDictionary.get(category).get(random);
                } else {
                    imgUrl = "android.resource://jp.alteno.blog_matome/" + R.drawable.no_image;
                }
                // Prepending puts each feed item before the earlier ones, so the list holds the
                // feed in reverse order.
                mArticleArrayList.add(0, new Article(title, articleUrl, body, creater, date, subject, content, Site, siteDescription, siteUrl, imgUrl, category, view, null));
                totalArticle++;
                articleCount++;
                //記事6件ごとに種別2の項目を追加
                if (articleCount % 6 == 3) {
                    Article article = new Article(Article.TYPE_AD, null);
                    mArticleArrayList.add(0, article);
                }
            }
        }

        public void addArticleArrayList(Elements elements,int articleCount) {
            for (Element e : elements) {

                String title = e.select("title").text();
                String articleUrl = e.select("url").text();
                String body = e.select("description").text();
                String creater = e.select("creator").text();
                String date = e.select("date").text();
                String subject = e.select("subject").text();
                String content = e.select("content").text();
                String Site = e.select("site").text();
                String siteDescription = "" + e.select("siteDescription").text();
                String siteUrl = "" + e.select("siteUrl").text();
                String category = e.select("category").text();
                String view = e.select("view").text();
                String site_id = e.select("site_id").text();
                Log.d(title +" MyaaaaLog",category);
                String imgUrl;
                if(CategoryImageDictionary.mModelIconDictionary.containsKey(category)){
                    // Same title-length icon choice as in the fallback builder.
                    int random = title.length() % CategoryImageDictionary.mModelIconDictionary.get(category).size();
                    imgUrl = "android.resource://jp.alteno.blog_matome/" + CategoryImageDictionary.mModelIconDictionary.get(category).get(random);
                }else {
                    imgUrl = "android.resource://jp.alteno.blog_matome/" + R.drawable.no_image;
                }
                // A non-empty content element is taken as the image URL and overrides the category
                // icon.
                if(!e.select("content").text().equals(""))imgUrl = e.select("content").text();

                mArticleArrayList.add(0,new Article(title, articleUrl, body, creater, date, subject, content, Site, siteDescription, siteUrl, imgUrl, category,view,site_id));
                //記事6件ごとに種別2の項目を追加
                if(articleCount % 6 == 3 ) {
                    Article article  = new Article(Article.TYPE_AD, null);
                    mArticleArrayList.add(0,article);
                }
                articleCount++;
                totalArticle++;
            }
            //先頭に種別4の項目を追加
            mArticleArrayList.add(0,new Article(Article.TYPE_LOAD_MORE, null));

        }

        /**
         * A new adapter is built over the shared list on every load, so the click handlers always
         * read from the current adapter.
         */
        public void setArticleAdapter(ArrayList<Article> articleArrayList){
            //アダプターを生成してセット
            articleAdapter = new ArticleAdapter(
                    this.getContext(),
                    articleArrayList,
                    mCategory,
                    "",
                    isDownLoadThumbnail
            );
            articleRecyclerView.setAdapter(articleAdapter);


            //下から記事が読み込まれて行くようにする
            if (articleRecyclerViewManager != null) {
                // With reverse layout and stack-from-end, index 0 (the load-more item) sits at the
                // bottom and the first entry of the document appears at the top.
                articleRecyclerViewManager.setStackFromEnd(true);
                articleRecyclerViewManager.setReverseLayout(true);
                if(isUserRefreshOperation){
                    // The last index is at the top of the screen under reverse layout, so the list
                    // opens at its first entry.
                    articleRecyclerViewManager.scrollToPositionWithOffset(articleAdapter.getItemCount(),0);
                }else {
                    // Non-refresh loads jump to the fixed position 35.
                    articleRecyclerViewManager.scrollToPositionWithOffset(35, 0);
                }
            }

            articleAdapter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A negative click position is handled as a load-more request: it asks for the
                    // next 30 articles as an append.
                    if(articleAdapter.getClickPosition() < 0){
                        isReturnFragment = true;
                        setUrl(totalArticle,totalArticle+30);
                        getLoaderManager().restartLoader(getPosition(), null, SiteFragment.this);
                    }else if(!MainActivity.isOpenArticleBrowser) {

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

                        LinearLayout ll = v.findViewById(R.id.foreground_card_view);
                        // Tints the tapped card with translucent black (alpha 0x44) to show which
                        // one was opened.
                        ll.setBackgroundColor(0x44000000);
                        // Keeps onStart from reloading when the user comes back from the viewer.
                        isWebReturnFragment = true;

                        startActivity(intent);
                    }else {
                        // The external-browser path sets the same flag before sending the
                        // ACTION_VIEW intent.
                        isWebReturnFragment = true;
                        Uri uri = Uri.parse(articleAdapter.getArticleUrl());
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(i);
                    }
                }
            });
            articleAdapter.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    // Skips the dialog while the activity is finishing. Returning true consumes
                    // the long press in both cases.
                    if (!getActivity().isFinishing()) {
                        LongClickArticleDialogFragment longClickArticleDialogFragment = LongClickArticleDialogFragment.createInstance(articleAdapter, v, true);
                        longClickArticleDialogFragment.show(getActivity().getSupportFragmentManager(), "my_dialog");
                    }
                    return true;
                }
            });
        }


        @Override
        public void onLoaderReset (Loader < Document > loader) {

        }

        @Override
        public void onRefresh () {
            // Set both before and after the restart, so the resulting load scrolls as a refresh.
            isUserRefreshOperation = true;
            try {
                //スワイプ更新用
                this.setUrl(0,30);
                // Resetting the count and isReturnFragment makes the result replace the list,
                // starting again from article 0.
                totalArticle = 0;
                isReturnFragment = false;
                getLoaderManager().restartLoader(getPosition(),null,this);
                isUserRefreshOperation = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // The swipe spinner is hidden at once, and the progress bar animation below takes
            // over.
            mSwipeRefreshLayout.setRefreshing(false);
            Handler handler = new Handler();
            // Counts up by one every 10 ms and reposts while count is at most 40, so the bar fills
            // in about 0.4 s.
            final Runnable r = new Runnable() {
                int count = 0;
                public void run() {
                    count++;
                    progressBar.setMax(40);
                    progressBar.setProgress(count);

                    if (count<=40)
                        handler.postDelayed(this,10);
                }
            };
            handler.post(r);
        }

        @Override
        public void onStop () {
            super.onStop();
            // Any stop, not only opening an article, makes the next onStart skip the load.
            isWebReturnFragment = true;
        }

        @Override
        public void onDestroy () {
            super.onDestroy();
            // Drops the reference to the swipe layout once the fragment is destroyed.
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout = null;
            }
        }
}
