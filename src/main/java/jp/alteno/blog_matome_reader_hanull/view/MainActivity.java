/*
 * Main screen with a ViewPager of category pages and a TabLayout whose tabs are custom views,
 * colored per category and per theme. onCreate reads SharedPreferences to decide first-run
 * seeding, whether the review dialog appears and which page to open. It then calls
 * settingFragment, which builds the pager and tabs and registers a listener that recolors tabs and
 * saves the selected tab as the next default. Static fields such as the pager adapter, the default
 * and return pages and the browser flag are shared beyond this instance; mDefaultPage must be set
 * before settingFragment because it picks the first page. A what's-new bar and a notice dialog are
 * shown by comparing stored version codes with the installed app's.
 */
package jp.alteno.blog_matome_reader_hanull.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import jp.alteno.blog_matome.view.NoticeFunctionDialogFragment;
import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryColor;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;

public class   MainActivity extends AppCompatActivity  {

    /**
     * Static, so it outlives this activity instance; onCreate checks it to tell whether an earlier
     * instance already built one.
     */
    public static ViewPagerAdapter viewPagerAdapter;
    public static int mDefaultPage;
    /**
     * -1 means there is no page to return to; any value of 0 or more replaces mDefaultPage in
     * onCreate and onResume.
     */
    public static int mReturnActivityPage = -1;
    /**
     * Loaded in onCreate from the "Setting" preference file under "Default_Browser", and false
     * when that was never saved.
     */
    public static boolean isOpenArticleBrowser = false;
    public static int mCurrentArticlePosition = 0;
    public static String mSaveSearchText = "";

    ViewPager viewPager;
    //トラッキング用
    private FirebaseAnalytics mFirebaseAnalytics;

    private DatabaseHelper databaseHelper;

    private LinearLayout showReviewBar;
    private LinearLayout showWtatNewBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences settingPerf = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        isOpenArticleBrowser = settingPerf.getBoolean("Default_Browser", false);

        BlogMatome.initTextSizeDefine();
        System.out.println(BlogMatome.getTextSizeDefine().getString() + ": juntestesCheckTextSize");

        boolean isForceSetSettingTab = getIntent().getBooleanExtra("isReturnFromWebActivity", false);

        //Review Dialog Setting
        databaseHelper = new DatabaseHelper(this);
        SharedPreferences prefer_review = getSharedPreferences(BlogMatome.REVIEW_REMINDER_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // An empty review file means a first run or a wipe by initialSetting, so defaults are
        // seeded and no dialog is shown on this launch.
        if(prefer_review.getAll().size() == 0) {


            initialReviewSetting();

        }else{
            databaseHelper = new DatabaseHelper(this);
            // Shows the dialog once more than 10 articles have been read and review_frag is still
            // true, e.g. 11 read with the seeded flag; it cannot be cancelled, so the user has to
            // pick an option in it.
            if(databaseHelper.getCountReadArticle() > 10&& prefer_review.getBoolean("review_frag", true)){
                ReviewDialogFragment reviewDialogFragment = new ReviewDialogFragment();
                reviewDialogFragment.setCancelable(false);
                reviewDialogFragment.show(getSupportFragmentManager(), "my_dialog");
            }
        }


        SharedPreferences prefer = getSharedPreferences(BlogMatome.TAB_POSITION_PREFERENCES_KEY, Context.MODE_PRIVATE);

        //初回起動時、またはカテゴリ数が変わった時に初期設定
        if(prefer.getAll().size() == 0 || Category.values().length != prefer.getAll().size()){
            // One position entry is stored per Category, so a size mismatch, e.g. 12 stored
            // entries against 13 enum values, wipes and reseeds the tab preferences.
            // initialSetting also clears the review file, so the seeding done above is undone here
            // and repeats on the next launch.
            initialSetting(this);
            initialTabSetting();
        }

        // Empty after a wipe; then neither loop below finds a match and the fallback page is kept.
        String defaultTabName = BlogMatome.mContext.getSharedPreferences(BlogMatome.TAB_DEFAULT_PREFERENCES_KEY, Context.MODE_PRIVATE).getString(BlogMatome.TAB_DEFAULT_PREFERENCES_KEY, "");

        // Fallback pager index, used when no enabled category name matches.
        mDefaultPage = 3;

        //If returned from web activity, open the setting tab
        if(isForceSetSettingTab){
            // Pages follow the order of the enabled-category array, so the index where the name
            // matches becomes the pager position.
            for(int i = 0; i < Category.getEnableArrayCategory().length; i++){
                if(Category.SETTING.getString().equals(Category.getEnableArrayCategory()[i])){
                    mDefaultPage =  i;
                    break;
                }
            }
        }else{
            for(int i = 0; i < Category.getEnableArrayCategory().length; i++){
                if(defaultTabName.equals(Category.getEnableArrayCategory()[i])){
                    mDefaultPage =  i;
                    break;
                }
            }
        }

        // Runs only when an earlier instance left the static adapter set; settingFragment below
        // replaces it again with another new adapter.
        if(viewPagerAdapter != null) {
            viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getApplicationContext());
            viewPagerAdapter.notifyDataSetChanged();
        }

        //If return from web activity, default page set onResume()
        if(mReturnActivityPage >= 0){
            // Applied after the tab-name search, so a pending return page wins over both the saved
            // default and the settings tab.
            mDefaultPage = mReturnActivityPage;
        }

        settingFragment();

        //通知系の設定
        FirebaseMessaging.getInstance().subscribeToTopic("popularity");

        showWtatNewBar = findViewById(R.id.what_new_bar);
        showWhatNewControl(showWtatNewBar);

        TextView showWtatNew = findViewById(R.id.what_new_text);
        showWtatNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WhatNewDialogFragment whatNewDialogFragment =  new WhatNewDialogFragment();
                whatNewDialogFragment.show(getSupportFragmentManager(), "my_dialog");
            }
        });

        TextView showWtatNewClose = findViewById(R.id.what_new_close);
        // Storing the installed versionCode makes showWhatNewControl hide the bar on later
        // launches until a newer version is installed.
        showWtatNewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWtatNewBar.setVisibility(View.GONE);
                int vCode =  getCurrentAppVersion().versionCode;
                saveCurrentAppVersion(vCode);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(mReturnActivityPage >= 0){
            mDefaultPage = mReturnActivityPage;
        }

    }



    private void settingFragment(){
//      通常レイアウト
        TabLayout tabLayout = findViewById(R.id.activity_tab_layout);
        // This placeholder is removed when setupWithViewPager rebuilds the tabs from the adapter's
        // pages.
        tabLayout.addTab(tabLayout.newTab());

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        viewPager = findViewById(R.id.view_pager);

        viewPager.setAdapter(viewPagerAdapter);
        viewPagerAdapter.notifyDataSetChanged();
        // Keeps one page on each side of the current one alive in memory.
        viewPager.setOffscreenPageLimit(1);
        // Set without animation and before the tabs are linked, so the selected tab follows this
        // page.
        viewPager.setCurrentItem(mDefaultPage, false);

        //まず、TabLayoutをViewPagerと紐づけて、Tabにテキストをセットする
        tabLayout.setupWithViewPager(viewPager);

        // settingTabLayout has to follow setupWithViewPager, because only then does the layout
        // hold one tab per page to take a custom view.
        viewPagerAdapter.notifyDataSetChanged();
        //ViewPagerのタブレイアウトを変更する
        settingTabLayout(viewPager.getAdapter().getCount(), tabLayout);

        // The listener below is added afterwards and does not fire for the tab that is already
        // selected, so that tab gets its category color and white text here.
        TabLayout.Tab initialTab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
        LinearLayout linearLayout = initialTab.getCustomView().findViewById(R.id.tab_layout);
        Drawable drawable = linearLayout.getBackground();
        drawable.setColorFilter(CategoryColor.getTabColorFromPosition(initialTab.getPosition(), getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
        linearLayout.setBackground(drawable);
        TextView tabName = initialTab.getCustomView().findViewById(R.id.tab_name);
        tabName.setTextColor(getResources().getColor(R.color.white));

        //タブが選択されたり、非選択になった時の処理を登録
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getCustomView() != null) {
                    LinearLayout linearLayout = tab.getCustomView().findViewById(R.id.tab_layout);
                    Drawable drawable = linearLayout.getBackground();
                    drawable.setColorFilter(CategoryColor.getTabColorFromPosition(tab.getPosition(), getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                    linearLayout.setBackground(drawable);
                    TextView tabName =  tab.getCustomView().findViewById(R.id.tab_name);
                    tabName.setTextColor(getResources().getColor(R.color.white));

                    //最初に設定されているフラグメントを設定と連動
                    SharedPreferences pref_starting_position = getSharedPreferences(BlogMatome.FRAG_START_TAB, Context.MODE_PRIVATE);
                    // The start-tab flag defaults to true, so unless it was turned off, every
                    // selection is saved as the default tab that onCreate opens next time.
                    boolean isSetTabPreviewWatching = pref_starting_position.getBoolean(BlogMatome.FRAG_START_TAB, true);
                    if(isSetTabPreviewWatching){
                        //ローカルにユーザーの選択したスタートタブを保存
                        SharedPreferences pref_starting_position_tab = BlogMatome.mContext.getSharedPreferences(BlogMatome.TAB_DEFAULT_PREFERENCES_KEY, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor_start_tab = pref_starting_position_tab.edit();
                        // Maps the tab position through Category.getPositionFromNum and numToEnum
                        // to the category name, the same lookup that labels the tabs.
                        editor_start_tab.putString(BlogMatome.TAB_DEFAULT_PREFERENCES_KEY,
                                Category.numToEnum.get(Category.getPositionFromNum(tab.getPosition())).getString()
                        );
                        editor_start_tab.apply();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if(tab.getCustomView() != null) {
                    LinearLayout linearLayout = tab.getCustomView().findViewById(R.id.tab_layout);
                    Drawable drawable = linearLayout.getBackground();
                    TextView tabName =  tab.getCustomView().findViewById(R.id.tab_name);

                    // Light theme: white tab with text in the category color. Dark theme: the dark
                    // tab color with white text, the same look settingTabLayout gives unselected
                    // tabs.
                    if(BlogMatome.appThemeColor){
                        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        tabName.setTextColor(CategoryColor.getTabColorFromPosition(tab.getPosition(), getApplicationContext()));
                    }else{
                        drawable.setColorFilter(getResources().getColor(R.color.blackThemeTabColor), PorterDuff.Mode.SRC_ATOP);
                        tabName.setTextColor(getResources().getColor(R.color.white));
                    }
                    linearLayout.setBackground(drawable);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabLayout.setSelectedTabIndicatorColor(Color.BLUE);
            }
        });

        //通知系の設定
        FirebaseMessaging.getInstance().subscribeToTopic("popularity");
        FirebaseMessaging.getInstance().subscribeToTopic("notice");

        SharedPreferences mSharedPreferences = BlogMatome.mContext.getSharedPreferences("notice_preferences", Context.MODE_PRIVATE);

        // With nothing stored, the default of 99999 is compared, so the dialog appears only when
        // the installed versionCode is at least that; with 120 stored and 125 installed, it
        // appears.
        int targetVersion = mSharedPreferences.getInt("notice_version", 99999);
        if(targetVersion <= getVersionCode(this)){
            NoticeFunctionDialogFragment noticeFunctionDialogFragment = new NoticeFunctionDialogFragment();
            noticeFunctionDialogFragment.show(getSupportFragmentManager(), "notice_dialog");
        }

    }

    //タブの初期設定保存
    private void initialTabSetting(){
        // Writes one entry per Category to both files: the position file maps the category name to
        // its number and the enable file marks it true, so the size check in onCreate then
        // matches.
        SharedPreferences pref_enable_tab = this.getSharedPreferences(BlogMatome.TAB_ENABLE_PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences pref_position_tab = this.getSharedPreferences(BlogMatome.TAB_POSITION_PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_tab_enable = pref_enable_tab.edit();
        SharedPreferences.Editor editor_tab_position = pref_position_tab.edit();


        Category[] list = Category.values();
        for(Category categoryEnum : list){
            //init Tab Position Setting
            editor_tab_position.putInt(categoryEnum.getString(), categoryEnum.getInt());
            editor_tab_position.apply();

            //init Tab Enable Setting;
            editor_tab_enable.putBoolean(categoryEnum.getString(), true);
            editor_tab_enable.apply();
        }
    }

    private void initialReviewSetting(){
        SharedPreferences pref_review = this.getSharedPreferences(BlogMatome.REVIEW_REMINDER_PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_review = pref_review.edit();
        // Seeds a reminder count of 20 and review_frag true; onCreate's check reads review_frag,
        // not this count.
        editor_review.putInt("review_switch_count", 20);//First count setting
        editor_review.apply();
        editor_review.putBoolean("review_frag", true);
        editor_review.apply();
    }

    /**
     * Static and using BlogMatome's context, so it needs no activity instance; setting review_frag
     * to false stops onCreate from showing the review dialog.
     */
    public static void positiveReviewSetting(){
        SharedPreferences pref_review = BlogMatome.getContext().getSharedPreferences(BlogMatome.REVIEW_REMINDER_PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_review = pref_review.edit();
        editor_review.putBoolean("review_frag", false);
        editor_review.apply();
    }

    private void afterReviewSetting(){
        SharedPreferences pref_review = this.getSharedPreferences(BlogMatome.REVIEW_REMINDER_PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_review = pref_review.edit();
        // Moves the stored count to 10 above the articles read so far, e.g. 15 read gives 25, and
        // keeps review_frag true.
        editor_review.putInt("review_switch_count", (int)databaseHelper.getCountReadArticle() + 10);
        editor_review.apply();
        editor_review.putBoolean("review_frag", true);
        editor_review.apply();
    }


    /**
     * Same effect as positiveReviewSetting, but written through this activity's context.
     */
    private void rejectReviewSetting(){
        SharedPreferences pref_review = this.getSharedPreferences(BlogMatome.REVIEW_REMINDER_PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_review = pref_review.edit();
        editor_review.putBoolean("review_frag", false);
        editor_review.apply();
    }

    private void settingTabLayout(int tabCount, TabLayout tabLayout){
        for(int i = 0; i < tabCount; i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            assert tab != null;
            // Each tab gets its own inflated main_tab_layout; its background is tinted and its
            // label set from the tab position below.
            tab.setCustomView(getLayoutInflater().inflate(R.layout.main_tab_layout, null));
            LinearLayout linearLayout =  tab.getCustomView().findViewById(R.id.tab_layout);
            RelativeLayout mTabParent =  tab.getCustomView().findViewById(R.id.tab_parent);
            Drawable drawable = linearLayout.getBackground();
            TextView tabName =  tab.getCustomView().findViewById(R.id.tab_name);
            tabName.setText(getTabNameFromPosition(i));

            if(BlogMatome.appThemeColor){
                drawable.setColorFilter(CategoryColor.getWhiteBackGroundTab(getApplicationContext()), PorterDuff.Mode.SRC_ATOP);
                tabName.setTextColor(CategoryColor.getTabColorFromPosition(i, getApplicationContext()));
                mTabParent.setBackgroundColor(getResources().getColor(R.color.white));
            }else{
                mTabParent.setBackgroundColor(getResources().getColor(R.color.blackThemeTabColor));
                drawable.setColorFilter(getResources().getColor(R.color.blackThemeTabColor), PorterDuff.Mode.SRC_ATOP);
                tabName.setTextColor(getResources().getColor(R.color.white));
            }
            linearLayout.setBackground(drawable);
        }
    }


    //settingTabLayoutに付随
    private String getTabNameFromPosition(int position){
        // Translates the tab position through getPositionFromNum first, then numToEnum gives the
        // category whose name becomes the label.
        int positionFromNum = Category.getPositionFromNum(position);
        return Category.numToEnum.get(positionFromNum).getString();
    }

    /**
     * Clears seven preference files, including the review and sort files as well as the tab ones;
     * onCreate follows it with initialTabSetting to rebuild the tab entries.
     */
    public static void initialSetting(Context activityContext){
        SharedPreferences pref_enable_tab = activityContext.getSharedPreferences(BlogMatome.TAB_POSITION_PREFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor_tab_enable = pref_enable_tab.edit();
        editor_tab_enable.clear().apply();
        activityContext.getSharedPreferences(BlogMatome.TAB_ENABLE_PREFERENCES_KEY, Context.MODE_PRIVATE).edit().clear().apply();
        activityContext.getSharedPreferences(BlogMatome.TAB_DEFAULT_PREFERENCES_KEY, Context.MODE_PRIVATE).edit().clear().apply();
        activityContext.getSharedPreferences(BlogMatome.FRAG_START_TAB, Context.MODE_PRIVATE).edit().clear().apply();
        activityContext.getSharedPreferences(BlogMatome.REVIEW_REMINDER_PREFERENCES_KEY, Context.MODE_PRIVATE).edit().clear().apply();
        activityContext.getSharedPreferences("article_sort_preferences", Context.MODE_PRIVATE).edit().clear().apply();
        activityContext.getSharedPreferences("default_sort_position_preferences_key", Context.MODE_PRIVATE).edit().clear().apply();
    }

    //お知らせバーを閉じた時のアプリのバージョンを保存する
    public void  saveCurrentAppVersion(int v){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("VersionCode", v);
        editor.apply();
    }

    /**
     * Returns null when the package lookup fails; showWhatNewControl then leaves the bar's
     * visibility unchanged.
     */
    public PackageInfo getCurrentAppVersion() {
        PackageInfo pi = null;
        try{
            pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return pi;
    }

    public int getSaveAppVersion() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // -1 when the bar was never closed, which is below any installed versionCode, so the bar
        // shows on a first run.
        return sp.getInt("VersionCode", -1);
    }

    public void showWhatNewControl(LinearLayout whatNewBar) {

        PackageInfo pi = getCurrentAppVersion();
        int vCode = getSaveAppVersion();

        if(pi != null) {
            if(vCode < pi.versionCode){
                // Shown until the bar is closed on this version or a later one.
                whatNewBar.setVisibility(View.VISIBLE);
            }else{
                whatNewBar.setVisibility(View.GONE);
            }
        }
    }
    //アプリのバージョンを取得する処理
    public static int getVersionCode(Context context){
        PackageManager pm = context.getPackageManager();
        // Stays 0 when the lookup fails, so the notice check in settingFragment fails against any
        // positive stored version.
        int versionCode = 0;
        try{
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return versionCode;
    }
}
