/*
 * Lists the sites of one category, or every hidden site, with a switch per site that shows or
 * hides it. When the screen is left, it sends the resulting hidden set to the server. Rows come
 * from the static site map that SiteSettingActivity fills, and each switch flip is written
 * straight to the local black-site table through DatabaseHelper. Leaving via back or the up button
 * starts loader 1000. Its onCreateLoader encodes the whole table as a flag string in the request
 * URL, and onLoadFinished reports the outcome and finishes the activity.
 */
package jp.alteno.blog_matome_reader_hanull.view.preference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.network.AsyncHttpRequestRegistSiteList;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryColor;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;

import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SiteSelectActivity extends AppCompatActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks<Document> {

    /**
     * Opened in onCreate; getSendBlackList creates one from the context field when it is still
     * null.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Fallback context for getSendBlackList and onCreateLoader, assigned only through setContext.
     */
    private Context context;
    /**
     * Request prefix; getSendBlackList appends the device id, addListStr and the flag string to it
     * in that order.
     */
    private String sendUrl = "http://reader-api.example/api/regist.php?uuid=";
    private String addListStr = "&list=";
    private int siteSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.production_activity);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        databaseHelper = new DatabaseHelper(getApplicationContext());

        // SiteSettingActivity passes a category extra for every row but the first; without it the
        // list shows only hidden sites.
        if (getIntent().hasExtra("category")) {
            String className = getIntent().getStringExtra("category");
            siteSize = getIntent().getIntExtra("size", 0);
            ListView listView = findViewById(R.id.production_list_view);
            ArrayList<SiteData> siteDataList = new ArrayList<>();
            addCategoryName(siteDataList, className);
            CustomAdapter adapter = new CustomAdapter(this, 0, siteDataList);
            listView.setAdapter(adapter);

        } else {
            getIntent().getStringExtra("category");
            siteSize = getIntent().getIntExtra("size", 0);
            ListView listView = findViewById(R.id.production_list_view);
            ArrayList<SiteData> siteDataList = new ArrayList<>();
            addBlackListName(siteDataList);
            CustomAdapter adapter = new CustomAdapter(this, 0, siteDataList);
            listView.setAdapter(adapter);
        }

    }

    /**
     * Adds a row for each site in SiteSettingActivity.siteMap whose category display name equals
     * categoryName, with its hidden state read from the database. A null map (site list never
     * loaded) leaves the list empty. Row order follows the HashMap's key order, with no sorting.
     */
    public void addCategoryName(ArrayList<SiteData> siteDataList, String categoryName) {

        HashMap<String, SiteSettingActivity.CategoryAndNum> category = SiteSettingActivity.siteMap;
        if (category != null) {
            for (String name : category.keySet()) {
                if (category.get(name).category.getString().equals(categoryName)) {
                    siteDataList.add(new SiteData(name,
                            databaseHelper.isBlackList(String.valueOf(category.get(name).num)),
                            category.get(name).num,
                            category.get(name).url));
                }
            }
        }
    }

    /**
     * Adds only sites the database marks as hidden, so every row on this screen starts with its
     * switch off.
     */
    public void addBlackListName(ArrayList<SiteData> siteDataList) {

        HashMap<String, SiteSettingActivity.CategoryAndNum> category = SiteSettingActivity.siteMap;

        if (category != null) {
            for (String name : category.keySet()) {
                if (databaseHelper.isBlackList(String.valueOf(category.get(name).num))) {
                    siteDataList.add(new SiteData(name,
                            databaseHelper.isBlackList(String.valueOf(category.get(name).num)),
                            category.get(name).num,
                            category.get(name).url));
                }

            }

        }


    }

    /**
     * Does not call super, so back alone keeps the activity open; onLoadFinished closes it once
     * the send is done. If loader 1000 already exists, initLoader reuses it rather than calling
     * onCreateLoader again.
     */
    @Override
    public void onBackPressed() {

        getSupportLoaderManager().initLoader(1000, null, this);

    }

    /**
     * Starts the same send as a back press, for callers other than this screen's own controls.
     * Callers make this activity with new, so the loader runs without the LoaderManager.
     */
    public void startSendBlack() {
        onCreateLoader(1000, null).registerListener(1000, this::onLoadFinished);

    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Builds the request URL from the prefix, the device id, the list parameter and then one digit
     * per site id. With no stored UUID it uses createPreUUID, and onLoadFinished saves getPreUUID
     * as the UUID after a successful save.
     */
    public String getSendBlackList() {

        StringBuilder sendUrl2 = new StringBuilder();
        if(BlogMatome.getUUID().equals("")){
            sendUrl2.append(sendUrl).append(BlogMatome.createPreUUID()).append(addListStr);
        } else {
            sendUrl2.append(sendUrl).append(BlogMatome.getUUID()).append(addListStr);
        }

        if(databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context);
        }

        ArrayList<Integer> integerArrayList = databaseHelper.getAllBlackSiteMaster();

        // No hidden sites: clears the table and sends the single flag 0.
        if (integerArrayList.size() == 0) {

            databaseHelper.deleteAllBlackSiteMaster();
            sendUrl2.append(0);
            return sendUrl2.toString();
        }

        // one flag per site id from 1 up to the last id in the list: 1 = hidden, 0 = shown
        for (int i = 1; i < integerArrayList.get(integerArrayList.size() - 1) + 1; i++) {
            // The upper bound is the list's last element, so it relies on that being the largest
            // id. For hidden ids [2, 4], i runs from 1 to 4 and appends 0101; contains scans the
            // list on every step.
            if (integerArrayList.contains(i)) {
                sendUrl2.append(1);
            } else {
                sendUrl2.append(0);
            }
        }

        return sendUrl2.toString();
    }

    /**
     * Reached through initLoader with id 1000. It starts the HTTP request at once with forceLoad
     * and shows a saving toast. It prefers the context given to setContext and otherwise uses the
     * application context.
     */
    @NonNull
    @Override
    public android.support.v4.content.Loader<Document> onCreateLoader(int id, Bundle args) {

        String sendUrl = getSendBlackList();

        if (sendUrl == null) {
            return null;
        } else if (context != null) {

            AsyncHttpRequestRegistSiteList asyncHttpRequestRegistSiteList = new AsyncHttpRequestRegistSiteList(context, sendUrl);
            asyncHttpRequestRegistSiteList.forceLoad();
            BlogMatome.reloadToast("設定を保存中");



            return asyncHttpRequestRegistSiteList;
        } else {

            AsyncHttpRequestRegistSiteList asyncHttpRequestRegistSiteList = new AsyncHttpRequestRegistSiteList(getApplicationContext(), sendUrl);
            asyncHttpRequestRegistSiteList.forceLoad();
            BlogMatome.reloadToast("設定を保存中");



            return asyncHttpRequestRegistSiteList;
        }
    }

    /**
     * The up button starts the same send as back; onLoadFinished closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                getSupportLoaderManager().initLoader(1000, null, this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Document> loader) {

    }

    /**
     * A null document means the request failed, so it shows the error toast and closes. Otherwise
     * exactly one success element counts as saved, and any other count closes the screen without a
     * message.
     */
    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Document> loader, Document document) {

        if (document == null) {
            BlogMatome.failedToast("保存に失敗しました。時間をおいてやり直してください。");
            finish();

        } else {

            Elements nameList = document.select("success");
            if (nameList.size() == 1) {
                BlogMatome.checkToast("設定が保存されました！");
                // The first successful save promotes the pre-UUID sent in the URL to the stored
                // device id.
                if(BlogMatome.getUUID().equals("")){
                    BlogMatome.saveUUID(BlogMatome.getPreUUID());
                }
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Binds SiteData to site_item rows. Switch changes are written to the database as they happen;
     * the server learns of them only through the send made on exit.
     */
    public class CustomAdapter extends ArrayAdapter<SiteData> {

        private LayoutInflater layoutInflater_;

        CustomAdapter(Context context, int textViewResourceId, List<SiteData> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final SiteData item = getItem(position);

            // Recycled row views are reused, so every field below is rebound for the current item.
            if (convertView == null) {
                convertView = layoutInflater_.inflate(R.layout.site_item, null);
            }


            final TextView siteName = convertView.findViewById(R.id.text);

            // The site name is underlined as a link; tapping it opens the site's URL in an
            // external viewer via ACTION_VIEW.
            final SpannableString spannableString = new SpannableString(item.categoryName);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            spannableString.setSpan(underlineSpan, 0, spannableString.length(), 0);

            siteName.setText(spannableString);
            siteName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BlogMatome.checkToast(spannableString.toString());
                    Uri uri = Uri.parse(item.link);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });

            Switch whiteSwitch = convertView.findViewById(R.id.toggle_switch);
            // Detach the old listener first. On a recycled view it still belongs to the previous
            // row, and setChecked would otherwise fire it and write that row's id to the database.
            whiteSwitch.setOnCheckedChangeListener(null);
            // Switch on means shown, so its state is the inverse of the hidden flag.
            whiteSwitch.setChecked(!item.isBlacklistSwitch);

            if (item.isBlacklistSwitch) {
                siteName.setTextColor(CategoryColor.getGrayResource(getContext()));
            } else {
                siteName.setTextColor(CategoryColor.getBlueLinkResource(getContext()));
            }


            whiteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // On removes the site from the hidden table and turns it blue; off inserts it
                    // and turns it gray. item.isBlacklistSwitch is updated as well, so the row
                    // redraws correctly after scrolling.
                    if (isChecked) {
                        siteName.setTextColor(CategoryColor.getBlueLinkResource(getContext()));
                        databaseHelper.deleteBlackSiteMaster(item.id);
                        item.isBlacklistSwitch = !isChecked;
                    } else {
                        siteName.setTextColor(CategoryColor.getGrayResource(getContext()));
                        databaseHelper.insertBlackSiteMaster(item.id);
                        item.isBlacklistSwitch = !isChecked;
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * One row's data: id is the server site id kept as a string, and isBlacklistSwitch is true
     * while the site is hidden.
     */
    class SiteData {
        private String categoryName;
        private boolean isBlacklistSwitch;
        private String id;
        private String link;

        SiteData(String categoryName, boolean isBlacklistSwitch, String id, String link) {
            this.categoryName = categoryName;
            this.isBlacklistSwitch = isBlacklistSwitch;
            this.id = id;
            this.link = link;
        }
    }

}
