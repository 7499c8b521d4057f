/*
 * Shows one tab of articles drawn from up to nine user-chosen sites, with a list of site slots
 * above an article list. Slot choices live in SharedPreferences; getCustomSitePref turns them into
 * mCustomSiteArrayList, and getSendCustomSiteList turns that list into a digit mask appended to
 * the paged feed URL that setUrl builds. The loader whose id is the tab position fetches that URL
 * through AsyncHttpRequest, and onLoadFinished parses each entry element into Article rows, either
 * replacing the list or appending the next page of 30. A refresh, a slot change, the load-more row
 * and, with auto-loading on, reaching the list end each set the URL first and then restart that
 * same loader.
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
import jp.alteno.blog_matome_reader_hanull.view.ClickCustomSiteDialogFragment;
import jp.alteno.blog_matome_reader_hanull.view.ClickPaiedAppDialogFragment;
import jp.alteno.blog_matome_reader_hanull.view.LongClickArticleDialogFragment;
import jp.alteno.blog_matome_reader_hanull.view.MainActivity;
import jp.alteno.blog_matome_reader_hanull.view.article.Article;
import jp.alteno.blog_matome_reader_hanull.view.article.ArticleAdapter;
import jp.alteno.blog_matome_reader_hanull.view.article.CustomSite;
import jp.alteno.blog_matome_reader_hanull.view.article.CustomSiteAdapter;
import jp.alteno.blog_matome_reader_hanull.view.article.Product;
import jp.alteno.blog_matome_reader_hanull.view.web_view.WebViewerActivity;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CustomFragment extends Product implements LoaderManager.LoaderCallbacks<Document>, SwipeRefreshLayout.OnRefreshListener{
    /**
     * Base of the feed request; setUrl appends the sort, range and list parameters to it on every
     * call.
     */
    private String url ="http://blog-matome.example/blog_matome/site_rss.php?";
    /**
     * Tab position, also used as the loader id in every initLoader and restartLoader call.
     */
    private int mPosition;
    private Category mCategory;
    private String mCategoryBaseUrl;
    private CustomSiteAdapter customSiteAdapter;
    private ArticleAdapter articleAdapter;
    /**
     * Full request URL without the site mask; getSendCustomSiteList appends the mask when the
     * loader is created.
     */
    String mUrl;
    private RecyclerView.LayoutManager mLayoutManager;
    private LinearLayoutManager articleRecyclerViewManager;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * True while a pull-to-refresh load is in flight; setArticleAdapter then scrolls to the top of
     * the reversed list instead of a fixed index.
     */
    private boolean isUserRefreshOperation = true;
    /**
     * True while an appended page is pending. It blocks repeated auto-load requests and tells
     * onLoadFinished to keep the existing rows.
     */
    private boolean isReturnFragment = false;
    /**
     * Set when leaving for an article or when the fragment stops, so the next onStart keeps the
     * current list instead of reloading.
     */
    private boolean isWebReturnFragment = false;
    private boolean isDownLoadThumbnail = true;
    private boolean isAutoLoadingArticle = false;
    private final String CATEGORY_KEY_CONTENTS_TYPE = "category_key_content_type";
    private ProgressBar progressBar;
    private ProgressBar customProgressBar;
    private LinearLayout linearLayout;
    TextView howToCustomTextView;
    public RecyclerView customSiteRecyclerView;
    public RecyclerView articleRecyclerView;
    private ArrayList<CustomSite> mCustomSiteArrayList = new ArrayList<CustomSite>();
    private ArrayList<Article> mArticleArrayList = new ArrayList<Article>();
    private String preWatchArticlePosition = "";
    /**
     * Number of Article entries added since the last reset; it is the start offset for the next
     * page request.
     */
    private int totalCount = 0;
    private int totalArticle = 0;
    private AlertDialog m_Dlg;
    private TextView paidText;
    /**
     * Counts consecutive null results; only the first null since the last success changes the
     * screen.
     */
    int illegalConnectionCount = 0;
    private ExpandableLayout expandableLayout;
    private TextView expandButton;
    public String getCategoryBaseUrl(){
        return mCategoryBaseUrl;
    }
    public void setUrl(int start,int end){
        // The sort order comes from preferences, defaulting to date descending; the value is put
        // in the URL as it is stored.
        String sortStr =  BlogMatome.mContext.getSharedPreferences("article_sort_preferences", Context.MODE_PRIVATE).getString("article_sort_preferences", "date%20DESC");
        // For example setUrl(30, 60) yields the base plus
        // "&order=date%20DESC&start=30&end=60&list=", which ends with an empty list parameter for
        // the mask.
        this.mUrl = url+"&order="+sortStr+"&start="+start+"&end="+end+"&list=";
    }
    public String getUrl(){return this.mUrl;}
    @Override
    public void setCategoryBaseUrl(String base_url){
        mCategoryBaseUrl = base_url;
    }
    public int getPosition() {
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
    public void setDefaultArticleLoading(int start,int end) {
        setUrl(start, end);
    }
    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom, container, false);
        // The app-wide theme flag picks a white or dark gray background.
        boolean appTheme = BlogMatome.appThemeColor;
        if(appTheme){
            view.setBackgroundColor(Color.argb(255,255,255,255));
        }else{
            view.setBackgroundColor(Color.argb(255,48,48,48));
        }
        linearLayout = view.findViewById(R.id.how_to_unlock);
        howToCustomTextView = view.findViewById(R.id.how_to_custom_textView);
        howToCustomTextView.setText(Html.fromHtml(getString( R.string.how_to_custom_text)));
        customProgressBar = view.findViewById(R.id.custom_progressBar);
        expandableLayout = view.findViewById(R.id.expandable_layout);
        expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                Log.d("ExpandableLayout0", "State: " + state);
            }
        });
        expandButton = view.findViewById(R.id.expand_button);
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(expandableLayout.isExpanded()) {
                    expandButton.setText("表示サイトを設定");
                    expandableLayout.collapse();
                }else{
                    expandButton.setText("閉じる");
                    expandableLayout.expand();
                }
            }
        });
        // A recreated fragment may have lost its category; it is read back from the key written in
        // onSaveInstanceState.
        if(mCategory == null && savedInstanceState!=null){
            mCategory = Category.getEnumFromString(savedInstanceState.getString(CATEGORY_KEY_CONTENTS_TYPE));
        }
        // The thumbnail preference is passed to each new ArticleAdapter in setArticleAdapter.
        boolean enabledNotify = BlogMatome.mContext.getSharedPreferences("thumbnail_download_preference_key", Context.MODE_PRIVATE).getBoolean("thumbnail_download_preference_key", true);
        isDownLoadThumbnail = enabledNotify;
        boolean enabledLoading = BlogMatome.mContext.getSharedPreferences("auto_loading_article_preference_key", Context.MODE_PRIVATE).getBoolean("auto_loading_article_preference_key", false);
        isAutoLoadingArticle = enabledLoading;
        progressBar = view.findViewById(R.id.loadingProgress);
        // The progress bar is stretched vertically and tinted with the category's tab color, or
        // gray when no category is set.
        progressBar.setScaleY(8.0f);
        if(mCategory!=null){
            int enableTabPosition = Category.getTabPositionFromCategoryNum(mCategory.getString());
            Drawable drawable = progressBar.getProgressDrawable();
            drawable.setColorFilter(CategoryColor.getTabColorFromPosition(enableTabPosition,getContext()), PorterDuff.Mode.SRC_ATOP);
        }else{
            Drawable drawable = progressBar.getProgressDrawable();
            drawable.setColorFilter(CategoryColor.getGrayResource(getContext()), PorterDuff.Mode.SRC_ATOP);
        }
        mSwipeRefreshLayout = view.findViewById(R.id.swipelayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // customSiteRecyclerView must be assigned before setCustomSiteAdapter runs, because that
        // method sets the adapter on it.
        customSiteRecyclerView = view.findViewById(R.id.custom_site_recyclerView);
        mLayoutManager = new LinearLayoutManager(getContext());
        customSiteRecyclerView.setLayoutManager(mLayoutManager);
        setCustomSiteAdapter();
        articleRecyclerView = view.findViewById(R.id.article_recyclerView);
        // The article list starts hidden while it has no rows.
        settingEmptyMessage();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(articleRecyclerView.getContext(), new LinearLayoutManager(getActivity()).getOrientation());
        articleRecyclerView.addItemDecoration(dividerItemDecoration);
        articleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Kept so setArticleAdapter can switch this manager to a reversed, stack-from-end layout
        // after each load.
        articleRecyclerViewManager = (LinearLayoutManager)articleRecyclerView.getLayoutManager();
        articleRecyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        recyclerView.getChildCount();
                        int tCount = recyclerView.getAdapter().getItemCount();
                        CustomFragment.this.totalCount = tCount;
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                            // Publishes the first visible index through a static field on
                            // MainActivity.
                            MainActivity.mCurrentArticlePosition = firstPosition;
                            // With auto-loading on, reaching the bottom requests the next page of
                            // 30 as an append, unless one is still pending.
                            if (isAutoLoadingArticle) {
                                if (!isReturnFragment && !recyclerView.canScrollVertically(1)) {
                                    isReturnFragment = true;
                                    setUrl(totalArticle,totalArticle+30);
                                    getLoaderManager().restartLoader(getPosition(), null, CustomFragment.this);
                                }
                            }
                        }
                    }
                }
        );
        paidText = view.findViewById(R.id.paid_text);
        // A free install makes the label open the paid-app dialog; a paid install shows how many
        // of the nine slots hold a site number above 0.
        if(isFreeApp()){
            paidText.setClickable(true);
            paidText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickPaiedAppDialogFragment clickPaiedAppDialogFragment = new ClickPaiedAppDialogFragment();
                    clickPaiedAppDialogFragment.show(getActivity().getSupportFragmentManager(), "my_dialog");
                }
            });
        }else{
            int setNum = 0;
            for(int i = 0; i<mCustomSiteArrayList.size(); i++){
                if(mCustomSiteArrayList.get(i).getNum() > 0){
                    ++setNum;
                }
            }
            if(!isFreeApp()) {
                paidText.setText(" "+setNum+"/9 サイト設定中  ");
            }
        }
        return view;
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mCategory != null) {
            // Only the category's string form is saved; onCreateView turns it back into the enum.
            outState.putString(CATEGORY_KEY_CONTENTS_TYPE, mCategory.getString());
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // The flag is consumed so the return from an article keeps the list and its scroll
        // position. Because onStop always sets the flag, this instance loads here only on a start
        // that no stop preceded.
        if(isWebReturnFragment){
            isWebReturnFragment = false;
        }else{
            setUrl(totalArticle,totalArticle+30);
            // initLoader reuses an existing loader with this id, so a new request is made only
            // when none exists yet.
            getLoaderManager().initLoader(getPosition(),null,this);
        }
    }
    private void settingEmptyMessage(){
        // Hides the article list when it has no rows, so an empty list leaves no blank area.
        if (mArticleArrayList == null || mArticleArrayList.isEmpty()) {
            articleRecyclerView.setVisibility(View.GONE);
        }else{
            articleRecyclerView.setVisibility(View.VISIBLE);
        }
    }
    @Nullable
    public String getSendCustomSiteList(){
        // Builds a mask with one digit per site number, from 1 up to the highest number stored in
        // any slot, and puts 1 at each chosen site's position.
        StringBuilder stringBuilder = new StringBuilder();
        if (mCustomSiteArrayList != null) {
            // Slots holding -1 are unset and are skipped both here and in the marking loop below.
            int max = 0;
            for(int i = 0; i < mCustomSiteArrayList.size(); i++){
                if(mCustomSiteArrayList.get(i).getNum() > -1 && mCustomSiteArrayList.get(i).getNum() >= max){
                   max = mCustomSiteArrayList.get(i).getNum();
                }
            }
            for(int i = 0; i < max; i++){
                stringBuilder.append(0);
            }
            for(int i = 0; i < mCustomSiteArrayList.size(); i++){
                if(mCustomSiteArrayList.get(i).getNum() > -1){
                    // For slots holding 3 and 5 with the rest at -1, max is 5, the buffer starts
                    // as "00000", and indices 2 and 4 become 1, giving "00101".
                    stringBuilder.replace(mCustomSiteArrayList.get(i).getNum()-1, mCustomSiteArrayList.get(i).getNum(), "1");
                }
            }
            // With every slot unset the mask is empty and the URL ends with "&list=".
            return getUrl()+stringBuilder.toString();
        }
        return null;
    }
    @Override
    public Loader<Document> onCreateLoader(int id, Bundle args) {
        settingEmptyMessage();
        // The URL, mask included, is fixed when the loader is created, so slot changes must happen
        // before restartLoader.
        AsyncHttpRequest async = new AsyncHttpRequest(getContext(),getSendCustomSiteList());
        // forceLoad starts the request at once instead of waiting for a content change.
        async.forceLoad();
        return async;
    }
    @Override
    public void onLoadFinished(Loader<Document> loader, Document document) {
        // A null document is treated as a failed request.
        if(document == null  )
        {
            if(illegalConnectionCount>=1) {
                if(mCategory != null){
                    if(mCategory != Category.POPULARITY && mCategory!= Category.NEW && mCategory == Category.RECOMMEND) {
                        return;
                    }
                }
                return;
            }else if(illegalConnectionCount==0){
                illegalConnectionCount++;
                howToCustomTextView.setVisibility(View.VISIBLE);
                howToCustomTextView.setText(Html.fromHtml(getString( R.string.how_to_custom_text)));
                customProgressBar.setVisibility(View.VISIBLE);
                articleRecyclerView.setVisibility(View.GONE);
                mArticleArrayList.clear();
                return;
            }
        }
        // A successful result resets the failure count so the next null shows the help text again.
        illegalConnectionCount=0;
        Elements elements = document.select("error");
        // A normal load replaces all rows; an appended page keeps them but first removes index 0,
        // the load-more row from the previous call of addArticleArrayList.
        if(!isReturnFragment){
            mArticleArrayList.clear();
        }else if(isReturnFragment){
            if(mArticleArrayList.size() > 0 ){
                mArticleArrayList.remove(0);
            }
        }
        elements = document.select("entry");
        addArticleArrayList(elements,0);
        setArticleAdapter(mArticleArrayList);
        // Later adapter rebuilds scroll to the fixed index unless a refresh sets this flag again.
        isUserRefreshOperation = false;
        settingEmptyMessage();
        // Clearing the flag lets the scroll listener or the load-more row request the next page.
        isReturnFragment = false;
    }
    @Override
    public void onLoaderReset(Loader<Document> loader) { }
    /**
     * Inserts each entry at index 0, and then inserts a TYPE_LOAD_MORE placeholder at index 0 on
     * top. With the reversed layout, index 0 appears at the bottom, so the placeholder is the last
     * row, below the entries. The added_position parameter is not read.
     */
    public  void addArticleArrayList(Elements entry_elements, int added_position){
        for (Element element : entry_elements) {
            // Each field is the text of the first child tag of that name, and an empty string when
            // the tag is absent.
            String article_title = element.select("title").text();
            String article_url = element.select("url").text();
            String article_description = element.select("description").text();
            String site_title = element.select("creator").text();
            String post_date = element.select("date").text();
            String article_category = element.select("subject").text();
            String article_thumbnail = element.select("content").text();
            String site_description = element.select("site").text();
            String site_descripton_url = element.select("siteDescription").text();
            String site_url = element.select("siteUrl").text();
            String category = element.select("category").text();
            String viewNum = element.select("view").text();
            String site_id = element.select("site_id").text();

            Log.d(article_title + " MyaaaaLog", category);
            String imgURL;
            // Fallback thumbnail: for a category with stock icons, the icon index is the title
            // length modulo the icon count; a 23-character title with 4 icons picks index 3.
            if(CategoryImageDictionary.mModelIconDictionary.containsKey(category)){
                int thumbnailNumber = article_title.length() % CategoryImageDictionary.mModelIconDictionary.get(category).size();
                imgURL = "android.resource://jp.alteno.blog_matome/" + CategoryImageDictionary.mModelIconDictionary.get(category).get(thumbnailNumber);
            }else{
                imgURL = "android.resource://jp.alteno.blog_matome/" + R.drawable.no_image;
            }
            // A non-empty content tag overrides the fallback image.
            if (!element.select("content").text().equals("")) {
                imgURL = element.select("content").text();
            }
            // Newest entries go to the head of the list
            mArticleArrayList.add(0, new Article(article_title, article_url, article_description, site_title, post_date, article_category, article_thumbnail, site_description, site_descripton_url, site_url, imgURL,category,viewNum,site_id));
            // Counted per entry, so after one page of 30 the next request starts at 30.
            ++totalArticle;
        }
        // The load-more row is a TYPE_LOAD_MORE Article with no data, which ArticleAdapter reports
        // as a negative click position.
        mArticleArrayList.add(0, new Article(Article.TYPE_LOAD_MORE, null));
        if(mArticleArrayList!=null && mArticleArrayList.size() == 0){
            howToCustomTextView.setVisibility(View.VISIBLE);
            howToCustomTextView.setText(Html.fromHtml(getString( R.string.how_to_custom_text)));
            customProgressBar.setVisibility(View.VISIBLE);
        }else if(mArticleArrayList!=null && mArticleArrayList.size()>0){
            // Hides the help text and spinner shown by the first-failure branch of onLoadFinished
            // once rows have been added.
            howToCustomTextView.setVisibility(View.INVISIBLE);
            howToCustomTextView.setVisibility(View.INVISIBLE);
            customProgressBar.setVisibility(View.INVISIBLE);

        }
    }
    private boolean isFreeApp() {
        // Any package name other than the paid one counts as the free app.
        return !getContext().getApplicationInfo().packageName.equals("jp.alteno.blog_paid_matome_reader_hanull");
    }
    private void getCustomSitePref(){
            // A new list object replaces the field each time, so an adapter built earlier keeps
            // the old list.
            mCustomSiteArrayList = new ArrayList<CustomSite>();
            SharedPreferences pref_custom = BlogMatome.mContext.getSharedPreferences("custom_site_pref_key", Context.MODE_PRIVATE);
            // Slot k reads an int key ending in "nok_key", with -1 meaning unset, and a title
            // under the same key plus "_str", defaulting to the unset label.
            Integer customsite1num = pref_custom.getInt("custom_site_pref_no1_key", -1);
            String customsite1Title = pref_custom.getString("custom_site_pref_no1_key_str", "サイトが設定されていません");
            mCustomSiteArrayList.add(new CustomSite(customsite1Title, customsite1num, isFreeApp()));
            Integer customsite2num = pref_custom.getInt("custom_site_pref_no2_key", -1);
            String customsite2Title = pref_custom.getString("custom_site_pref_no2_key_str", "サイトが設定されていません");
            mCustomSiteArrayList.add(new CustomSite(customsite2Title, customsite2num, isFreeApp()));
            Integer customsite3num = pref_custom.getInt("custom_site_pref_no3_key", -1);
            String customsite3Title = pref_custom.getString("custom_site_pref_no3_key_str", "サイトが設定されていません");
            mCustomSiteArrayList.add(new CustomSite(customsite3Title, customsite3num, isFreeApp()));
            Integer customsite4num = pref_custom.getInt("custom_site_pref_no4_key", -1);
            String customsite4Title = pref_custom.getString("custom_site_pref_no4_key_str", "サイトが設定されていません");
            mCustomSiteArrayList.add(new CustomSite(customsite4Title, customsite4num, isFreeApp()));
            Integer customsite5num = pref_custom.getInt("custom_site_pref_no5_key", -1);
            String customsite5Title = pref_custom.getString("custom_site_pref_no5_key_str", "サイトが設定されていません");
            mCustomSiteArrayList.add(new CustomSite(customsite5Title, customsite5num, isFreeApp()));
            Integer customsite6num = pref_custom.getInt("custom_site_pref_no6_key", -1);
            String customsite6Title = pref_custom.getString("custom_site_pref_no6_key_str", "サイトが設定されていません");
            mCustomSiteArrayList.add(new CustomSite(customsite6Title, customsite6num, isFreeApp()));
            Integer customsite7num = pref_custom.getInt("custom_site_pref_no7_key", -1);
            String customsite7Title = pref_custom.getString("custom_site_pref_no7_key_str", "サイトが設定されていません");
            mCustomSiteArrayList.add(new CustomSite(customsite7Title, customsite7num, isFreeApp()));
            Integer customsite8num = pref_custom.getInt("custom_site_pref_no8_key", -1);
            String customsite8Title = pref_custom.getString("custom_site_pref_no8_key_str", "サイトが設定されていません");
            mCustomSiteArrayList.add(new CustomSite(customsite8Title, customsite8num, isFreeApp()));
            Integer customsite9num = pref_custom.getInt("custom_site_pref_no9_key", -1);
            String customsite9Title = pref_custom.getString("custom_site_pref_no9_key_str", "サイトが設定されていません");
            mCustomSiteArrayList.add(new CustomSite(customsite9Title, customsite9num, isFreeApp()));
    }
    /**
     * prefNum 0 to 8 maps to slot keys no1 to no9; any other value writes nothing, but the editor
     * is still applied and the slot list rebuilt.
     */
    private void setCustomSitePref(int prefNum,int siteNum,String siteName){
        SharedPreferences pref_custom = BlogMatome.mContext.getSharedPreferences("custom_site_pref_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_custom.edit();
        if(prefNum == 0){
            editor.putInt("custom_site_pref_no1_key", siteNum);
            editor.putString("custom_site_pref_no1_key_str", siteName);
        }else if(prefNum == 1){
            editor.putInt("custom_site_pref_no2_key", siteNum);
            editor.putString("custom_site_pref_no2_key_str", siteName);
        }else if(prefNum ==2){
            editor.putInt("custom_site_pref_no3_key", siteNum);
            editor.putString("custom_site_pref_no3_key_str", siteName);
        }else if(prefNum ==3){
            editor.putInt("custom_site_pref_no4_key", siteNum);
            editor.putString("custom_site_pref_no4_key_str", siteName);
        }else if(prefNum ==4){
            editor.putInt("custom_site_pref_no5_key", siteNum);
            editor.putString("custom_site_pref_no5_key_str", siteName);
        }else if(prefNum ==5){
            editor.putInt("custom_site_pref_no6_key", siteNum);
            editor.putString("custom_site_pref_no6_key_str", siteName);
        }else if(prefNum ==6){
            editor.putInt("custom_site_pref_no7_key", siteNum);
            editor.putString("custom_site_pref_no7_key_str", siteName);
        }else if(prefNum ==7){
            editor.putInt("custom_site_pref_no8_key", siteNum);
            editor.putString("custom_site_pref_no8_key_str", siteName);
        }else if(prefNum ==8){
            editor.putInt("custom_site_pref_no9_key", siteNum);
            editor.putString("custom_site_pref_no9_key_str", siteName);
        }
        // apply updates the in-memory preferences at once, so the rebuild below already reads the
        // new slot values.
        editor.apply();

        setCustomSiteAdapter();
    }

    public void setCustomSiteAdapter(){
        // Reloads the nine slots from preferences and replaces the adapter, so the slot list
        // always matches storage.
        getCustomSitePref();
        customSiteAdapter =new CustomSiteAdapter(getContext(),mCustomSiteArrayList);
        customSiteAdapter.setOnClickListener(new CustomSiteAdapter.OnClickCustomSitePreference(){
            @Override public void onClickPreferneceNum(View view, int prefNum){
                // The dialog is not shown while the activity is finishing.
                if(!getActivity().isFinishing())
                {
                    ClickCustomSiteDialogFragment clickCustomSiteDialogFragment = ClickCustomSiteDialogFragment.createInstance(prefNum, new ClickCustomSiteDialogFragment.OnCustomSiteSelectListener() {
                        @Override
                        public void onNothingSelected(int prefNum) {
                            // Clears the slot to -1 and reloads from the first page. The count below reads the list
                            // rebuilt by setCustomSitePref.
                            setCustomSitePref(prefNum,-1, "サイトが設定されていません");
                            totalArticle = 0;
                            setUrl(0,30);
                            getLoaderManager().restartLoader(getPosition(), null, CustomFragment.this);
                                // Counts only slots holding a site number above 0 for the paid
                                // label.
                                int setNum = 0;
                                if(mCustomSiteArrayList != null){
                                    if(paidText !=null) {
                                        for (int i = 0; i < mCustomSiteArrayList.size(); i++) {
                                            if(mCustomSiteArrayList.get(i).getNum() > 0){
                                                ++setNum;
                                            }
                                        }
                                        if(!isFreeApp()) {
                                            paidText.setText(" "+setNum+"/9 サイト設定中  ");
                                        }
                                }
                            }
                        }
                        @Override
                        public void onSelected(int prefNum,int siteNum, String siteName) {
                            // Stores the chosen site in the slot, reloads the first page, and
                            // recounts the configured slots for the paid label.
                            setCustomSitePref(prefNum,siteNum, siteName);
                            // The offset resets because the new set of sites starts again from the
                            // first page.
                            totalArticle = 0;
                            setUrl(0,30);
                            getLoaderManager().restartLoader(getPosition(), null, CustomFragment.this);
                            int setNum = 0;
                            if(mCustomSiteArrayList != null){
                                if(paidText !=null) {
                                    for (int i = 0; i < mCustomSiteArrayList.size(); i++) {
                                        if(mCustomSiteArrayList.get(i).getNum() > 0){
                                            ++setNum;
                                        }
                                    }
                                    if(!isFreeApp()) {
                                        paidText.setText(" "+setNum+"/9 サイト設定中  ");
                                    }
                                }
                            }
                        }
                    });
                    clickCustomSiteDialogFragment.show(getActivity().getSupportFragmentManager(), "my_dialog");
                }
            }
        });
        customSiteRecyclerView.setAdapter(customSiteAdapter);
    }
    public void setArticleAdapter(ArrayList<Article> articleArrayList){
        // A new adapter is built over the same list object on every load.
        articleAdapter = new ArticleAdapter(this.getContext(), articleArrayList,mCategory,"",isDownLoadThumbnail);
        articleRecyclerView.setAdapter(articleAdapter);
            if(articleRecyclerViewManager != null) {
                // With a reversed, stack-from-end layout, index 0 (the load-more row) sits at the
                // bottom and the highest index at the top.
                articleRecyclerViewManager.setStackFromEnd(true);
                articleRecyclerViewManager.setReverseLayout(true);
                if(isUserRefreshOperation) {
                    // Scrolling to the item count puts the top of the reversed list in view after
                    // a refresh.
                    articleRecyclerViewManager.scrollToPositionWithOffset(articleAdapter.getItemCount(), 0);
                }else {
                    articleRecyclerViewManager.scrollToPositionWithOffset(35, 0);
                }
            }
        articleAdapter.setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View view) {
                // A negative click position marks the load-more row, which requests the next page
                // as an append.
                if(articleAdapter.getClickPosition() < 0){
                        /*記事一覧を最後まで取得する*/
                    isReturnFragment = true;
                    setUrl(totalArticle,totalArticle+30);
                    getLoaderManager().restartLoader(getPosition(), null, CustomFragment.this);
                }else{
                // A preference flag in MainActivity chooses between the in-app WebViewerActivity
                // and an external ACTION_VIEW intent; both set isWebReturnFragment so returning
                // does not reload.
                if(!MainActivity.isOpenArticleBrowser) {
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
                    LinearLayout frontCardview = view.findViewById(R.id.foreground_card_view);
                    // Dims the tapped card to mark the article as opened.
                    frontCardview.setBackgroundColor(0x44000000);
                    isWebReturnFragment = true;
                    startActivity(intent);
                }else{
                    isWebReturnFragment = true;
                    Uri uri = Uri.parse(articleAdapter.getArticleUrl());
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                }
                }
            }
        });
        articleAdapter.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View parentView) {
                if(!getActivity().isFinishing())
                {
                    // The dialog gets the adapter and the pressed view, so it can read the pressed
                    // article.
                    LongClickArticleDialogFragment longClickArticleDialogFragment = LongClickArticleDialogFragment.createInstance(articleAdapter, parentView,false);
                    longClickArticleDialogFragment.show(getActivity().getSupportFragmentManager(), "my_dialog");
                }
                // Returning true consumes the long press, so no normal click follows it.
                return true;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Every stop sets the return flag, which makes the next onStart skip its load.
        isWebReturnFragment = true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference lets the swipe layout be freed with the view.
        if(mSwipeRefreshLayout!= null){
            mSwipeRefreshLayout = null;
        }
    }

    @Override
    public void onRefresh() {
        // Makes setArticleAdapter scroll to the top when this load finishes.
        isUserRefreshOperation = true;
                try {
                    // A refresh asks for the first 30 again and replaces the list; the paging
                    // offset starts again from 0.
                    setUrl(0,30);
                    totalArticle = 0;
                    isReturnFragment = false;
                    getLoaderManager().restartLoader(getPosition(), null, CustomFragment.this);
                    isUserRefreshOperation = true;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
        // The swipe spinner stops at once; the tinted progress bar below gives the visible
        // feedback instead.
        mSwipeRefreshLayout.setRefreshing(false);

        final Handler handler = new Handler();
        final Runnable r = new Runnable()
        {
            int count = 0;

            @Override
            public void run() {
                count++;
                // Runs every 10 ms: count goes from 1 to 41 and reposts while it is at most 40, so
                // the bar fills over about 0.4 seconds and then stops.
                progressBar.setMax(40);
                progressBar.setProgress(count);
                if(count<=40)
                handler.postDelayed(this, 10);
            }
        };

        handler.post(r);
        }
}
