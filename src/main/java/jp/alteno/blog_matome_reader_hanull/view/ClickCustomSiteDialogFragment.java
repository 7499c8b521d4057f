/*
 * Shows a full-screen dialog in which the user picks a site for one numbered slot. The dialog
 * loads an XML site list through loader 100, skips entries whose delete flag is set, and groups
 * the remaining sites by category in the static siteMap. It first shows a list of categories.
 * Tapping a category animates to a list of that category's sites, and the close button either goes
 * back to the categories or dismisses the dialog. The choice, or "nothing selected", is reported
 * through a static listener together with the slot number. That listener and the slot number are
 * static fields set by createInstance, so createInstance has to be called before the dialog is
 * shown.
 */
package jp.alteno.blog_matome_reader_hanull.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.network.AsyncHttpRequestGetCategoryList;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryColor;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryNameTranslate;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ClickCustomSiteDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Document> {

    private ImageView backButton;                                // ダイアログの画像
    private ProgressBar progressBar;
    private TextView textView;                                   // ダイアログのテキスト
    private TextView textTitleView;                              // どのサイトを選択しているか
    /**
     * Stays false until the site list has loaded. Only when it is true do category rows hide their
     * front card and respond to taps.
     */
    private boolean isEnableClickCategory = false;
    /**
     * True while the cross icon is shown, which is the category list. False while the back arrow
     * is shown, which is the site list. toggleAnimation flips it.
     */
    private boolean isCrossShowing = true;                       // ボタンの画像フラグ
    private ListView listView;
    private ListView siteListView;
    /**
     * Static and shared by every instance; the most recent createInstance call overwrites it, and
     * onDestroy clears it.
     */
    public static OnCustomSiteSelectListener mOnCustomSiteSelectListener;
    /**
     * The zero-based slot being chosen; it is shown 1-based in the title and passed back to the
     * listener unchanged.
     */
    public static int selectPrefNum;

    /**
     * in and out are played when moving from categories to sites, and inro and outro when
     * returning to the categories.
     */
    Animation inAnimation;
    Animation outAnimation;
    Animation inroAnimation;
    Animation outroAnimation;

    /**
     * Keyed by site name, so a later element with the same name replaces an earlier one. It is
     * rebuilt after each successful load and is null until the first one.
     */
    public static HashMap<String, CategoryAndNum> siteMap;

    /**
     * Holds one site's id string, its category and its URL.
     */
    public static class CategoryAndNum{

        public Category category;
        public String num;
        public String url;

        CategoryAndNum(String num, String categoryStr, String url){
            this.num = num;
            // The category text from the feed is translated through CategoryNameTranslate.EntoJP
            // before it is turned into the Category enum.
            category = Category.getEnumFromString(CategoryNameTranslate.EntoJP.get(categoryStr));
            this.url = url;
        }
    }

    /**
     * animate the image
     */
    private void toggleAnimation() {
        AnimatedVectorDrawableCompat animDrawable;

        // Picks the animation from the icon currently shown and then flips the flag, so the flag
        // always describes the icon after the animation.
        if (isCrossShowing) {
            animDrawable = AnimatedVectorDrawableCompat.create(
                    getActivity(),
                    R.drawable.vector_cross_to_back_arrow);
        } else {
            animDrawable = AnimatedVectorDrawableCompat.create(
                    getActivity(),
                    R.drawable.vector_back_arrow_to_cross);
        }

        backButton.setImageDrawable(animDrawable);
        // The compat drawable may be null when it cannot be created; only a non-null drawable is
        // started.
        if (animDrawable != null) {
            animDrawable.start();
        }

        isCrossShowing = !isCrossShowing;
    }

    public static ClickCustomSiteDialogFragment createInstance(int preferenceNum, OnCustomSiteSelectListener onCustomSiteSelectListener) {
        ClickCustomSiteDialogFragment longClickArticleDialogFragment = new ClickCustomSiteDialogFragment();
        // The listener and slot are kept in static fields rather than in fragment arguments, so
        // they do not survive process recreation.
        mOnCustomSiteSelectListener = onCustomSiteSelectListener;
        selectPrefNum = preferenceNum;
        return longClickArticleDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // ダイアログの設定
        Dialog dialog = new Dialog(getActivity());
        // requestFeature has to be called before setContentView, or the window throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // レイアウト設定後に背景を透明にする
        dialog.setContentView(R.layout.click_custom_site_dialog_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        inAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.in_animation);
        outAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.out_animation);
        inroAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.inro_animation);
        outroAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.outro_animation);

        progressBar = dialog.findViewById(R.id.progressBar2);
        backButton = dialog.findViewById(R.id.close_button);
        textTitleView = dialog.findViewById(R.id.title);
        // The slot is shown 1-based: selectPrefNum 0 is shown as "1個目のサイト選択".
        textTitleView.setText(selectPrefNum +1 + "個目のサイト選択");
        textView = dialog.findViewById(R.id.loading_textView_top);
        listView = dialog.findViewById(R.id.production_list_view);
        siteListView = dialog.findViewById(R.id.site_list_view);

        // 閉じるボタン: サイト一覧表示中はカテゴリー一覧に戻る
        dialog.findViewById(R.id.close_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle runs first. If the flag is now false, the cross has just
                        // become a back arrow while the categories were showing, so the dialog
                        // closes. If it is now true, the site list was showing, so the view
                        // returns to the categories.
                        toggleAnimation();
                        if (!isCrossShowing) {
                            dismiss();
                        } else {
                            siteListView.startAnimation(outroAnimation);
                            siteListView.setVisibility(View.GONE);
                            listView.startAnimation(inroAnimation);
                            listView.setVisibility(View.VISIBLE);
                            if (textView != null) {
                                textTitleView.setText(selectPrefNum + 1 + "個目のサイト選択");
                            }
                        }
                    }
                });

        // Loader id 100 is on the activity's loader manager; if a loader with that id already
        // exists its result is reused instead of loading again. A failed load destroys it, so
        // the next picker loads again.
        getActivity().getSupportLoaderManager().initLoader(100, null, this);

        // Resets the flag so that each new dialog starts on the cross icon and the category list.
        isCrossShowing = true;
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state. An IllegalStateException is only logged, and the dialog is then not shown.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("LongClickDialogFragment", "IllegalStateException in the LongClickArticleDialogFragment");
        }
    }

    // The listener holds its fragment and activity, so it is let go once the picker is gone.
    @Override
    public void onDestroy() {
        super.onDestroy();
        mOnCustomSiteSelectListener = null;
    }

    @Override
    public Loader<Document> onCreateLoader(int id, Bundle args) {
        // The list always comes from this fixed URL. forceLoad starts the request at once instead
        // of waiting for the loader to be started.
        String url = "http://sites.example/blog_matome/site_list.php";
        AsyncHttpRequestGetCategoryList async = new AsyncHttpRequestGetCategoryList(getContext(), url);
        async.forceLoad();
        return async;
    }

    @Override
    public void onLoaderReset(Loader<Document> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Document> loader, Document document) {

        // A null document and a document with no site elements are handled the same way. The user
        // sees a toast and a retry message, the progress bar stays visible, and loader 100 is
        // destroyed so that the next initLoader loads again.
        if (document == null) {
            BlogMatome.failedToast("情報取得に失敗しました");
            textView.setText("時間を置いてやり直してください");
            getActivity().getSupportLoaderManager().destroyLoader(100);
        } else {
            Elements elements = document.select("site");
            if (elements.size() == 0) {
                BlogMatome.failedToast("情報取得に失敗しました");
                textView.setText("時間を置いてやり直してください");
                getActivity().getSupportLoaderManager().destroyLoader(100);
            } else {
                // ローディングを消す
                textView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // Set before the adapter is attached, so every row is built in its clickable
                // state.
                isEnableClickCategory = true;

                // カテゴリータイトルを追加
                final ArrayList<CategoryListData> objects = new ArrayList<>();

                // The categories come from the enum, not from the download. Sites from the feed
                // are looked up by category name only when a row is tapped.
                addCategoryName(objects);

                CategoryListAdapter categoryListAdapter = new CategoryListAdapter(
                        getContext(), 0, objects
                );

                listView.setAdapter(categoryListAdapter);

                siteMap = new HashMap<>();

                for (Element element : elements) {
                    String title = element.select("name").text();
                    String link = element.select("site_url").text();
                    String id = element.select("id").text();
                    String category = element.select("category").text();
                    // Entries whose delete_flag is "1" are left out of siteMap. Any other value,
                    // or a missing flag, keeps the entry.
                    if (element.select("delete_flag").text().equals("1")) continue;

                    siteMap.put(title, new CategoryAndNum(id, category, link));
                }
            }
        }
    }

    public void addCategoryName(ArrayList<CategoryListData> objects) {
        // c counts only the categories that are kept, so tab colours follow each category's
        // position among the shown ones, not its enum ordinal.
        int c = 0;
        // Row 0 is always "選択なし" in black, and tapping it reports onNothingSelected.
        objects.add(new CategoryListData("選択なし",
                CategoryColor.getBlackResource(getContext()),
                true));

        // Eight special categories are skipped, so only real content categories are offered.
        for (Category category : Category.values()) {
            if (Category.SETTING == category) continue;
            else if (Category.POPULARITY == category) continue;
            else if (Category.FAVORITE == category) continue;
            else if (Category.CUSTOM == category) continue;
            else if (Category.SEARCH == category) continue;
            else if (Category.HISTORY == category) continue;
            else if (Category.NEW == category) continue;
            else if (Category.RECOMMEND == category) continue;
            objects.add(new CategoryListData(category.getString(),
                    CategoryColor.getTabColorFromPosition(c, getContext()),
                    false));
            c++;
        }
    }

    public void addCategoryNameSite(ArrayList<SiteData> objects, String categoryName) {
        // Adds nothing when no list has loaded yet. HashMap iteration order is unspecified, so
        // sites may appear in any order.
        if (siteMap == null) return;
        for (String key : siteMap.keySet()) {
            // Compares the site's category display string with the tapped row's name, which came
            // from the same getString call.
            if (siteMap.get(key).category.getString().equals(categoryName))
                objects.add(new SiteData(key, siteMap.get(key).num, siteMap.get(key).url));
        }
    }

    /**
     * categoryName actually holds the site's name (the siteMap key), id holds its id string, and
     * link holds its URL.
     */
    class SiteData {

        private String categoryName;
        private String id;
        private String link;

        SiteData(String categoryName, String id, String link) {
            this.categoryName = categoryName;
            this.id = id;
            this.link = link;
        }
    }

    /**
     * isNoSelected is true only for the "選択なし" row at position 0.
     */
    class CategoryListData {

        private String categoryName;
        private int colorInt;
        private boolean isNoSelected;

        public CategoryListData(String categoryName, int colorInt, boolean isNoSelected) {
            this.categoryName = categoryName;
            this.colorInt = colorInt;
            this.isNoSelected = isNoSelected;
        }
    }

    public class CategoryListAdapter extends ArrayAdapter<CategoryListData> {

        private LayoutInflater layoutInflater_;

        public CategoryListAdapter(Context context, int textViewResourceId, List<CategoryListData> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // 特定の行(position)のデータを得る
            final CategoryListData item = getItem(position);

            // convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
            if (null == convertView) {
                convertView = layoutInflater_.inflate(R.layout.site_setting_layout, null);
            }

            final LinearLayout front = convertView.findViewById(R.id.front_card);
            // Once data has loaded, the front card is hidden and the row's click view takes taps.
            if (isEnableClickCategory) {
                front.setVisibility(View.GONE);
                final LinearLayout clickView = convertView.findViewById(R.id.click_view);

                clickView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position 0 is the "選択なし" row. Every other position is a category whose
                        // sites are then listed.
                        if (position == 0) {
                            mOnCustomSiteSelectListener.onNothingSelected(selectPrefNum);
                            dismiss();
                        } else {
                            if (textView != null) {
                                textTitleView.setText(item.categoryName);
                            }
                            toggleAnimation();
                            siteListView.startAnimation(inAnimation);
                            siteListView.setVisibility(View.VISIBLE);
                            listView.startAnimation(outAnimation);
                            listView.setVisibility(View.GONE);
                            // A new adapter is built for each tap, so the site list always matches
                            // the category that was just chosen.
                            final ArrayList<SiteData> objectsSite = new ArrayList<>();
                            addCategoryNameSite(objectsSite, item.categoryName);

                            CustomAdapter siteSelectedAdapater = new CustomAdapter(getContext(), 0, objectsSite);
                            siteListView.setAdapter(siteSelectedAdapater);

                        }
                    }
                });
            } else {
                front.setVisibility(View.VISIBLE);
            }

            TextView categoriName = convertView.findViewById(R.id.category_name);
            categoriName.setText(item.categoryName);
            categoriName.setTextColor(item.colorInt);

            return convertView;
        }
    }

    public class CustomAdapter extends ArrayAdapter<SiteData> {

        private LayoutInflater layoutInflater_;

        /**
         * コンストラクタ
         */
        CustomAdapter(Context context, int textViewResourceId, List<SiteData> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater_ = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // 特定の行(position)のデータを得る
            final SiteData item = getItem(position);

            // convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
            if (null == convertView) {
                convertView = layoutInflater_.inflate(R.layout.custom_site_item, null);
            }

            // サイト名を下線付きでセット
            final TextView siteName = convertView.findViewById(R.id.text);
            // The whole site name is underlined to show that it opens the site.
            final SpannableString spannableString = new SpannableString(item.categoryName);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            siteName.setText(spannableString);

            siteName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BlogMatome.checkToast(spannableString.toString());
                    // Tapping the name opens the site's URL in whichever app handles ACTION_VIEW
                    // for it.
                    Uri uri = Uri.parse(item.link);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                }
            });

            ImageView imageView = convertView.findViewById(R.id.add_site_custom);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id string is parsed with Integer.valueOf, so an id that is not numeric
                    // throws NumberFormatException here.
                    mOnCustomSiteSelectListener.onSelected(selectPrefNum, Integer.valueOf(item.id), item.categoryName);
                    dismiss();
                }
            });

            return convertView;
        }
    }

    /**
     * onSelected receives the slot, the site's numeric id and the site's name; onNothingSelected
     * receives only the slot.
     */
    public interface OnCustomSiteSelectListener {
        void onSelected(int siteNum, int sitePic, String siteTitle);
        void onNothingSelected(int siteNum);
    }
}
