/*
 * Concrete factory that builds the fragment type for each kind of tab. It sets the position and
 * category on each fragment, and also the base URL for a site fragment. Factory's final create
 * methods call these builders and then resistFragment, which appends the fragment to
 * mFragmentList. The list therefore holds the fragments in the order they were created.
 */
package jp.alteno.blog_matome_reader_hanull.view;

import java.util.ArrayList;

import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.view.article.Product;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.CustomFragment;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.FavoriteFragment;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.HistoryFragment;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.SearchFragment;
import jp.alteno.blog_matome_reader_hanull.view.article.fragment.SiteFragment;
import jp.alteno.blog_matome_reader_hanull.view.preference.SettingFragment;

public class FragmentFactory extends Factory {

    private int mPosition;
    private ArrayList<Product> mFragmentList = new ArrayList<>();

    // サイトのフラグメントを具象化
    // Instantiate the site fragment
    @Override
    protected Product newInstanceWithSite(Category category, int position, String siteUrl) {
        // Only the site fragment receives a URL. Factory then sets the default article loading
        // range of 0 to 30 on it after this method returns.
        SiteFragment product = new SiteFragment();
        product.setPosition(position);
        product.setCategoryBaseUrl(siteUrl);
        product.setCategory(category);
        return product;
    }

    @Override
    protected Product newInstanceWithFavorite(Category category, int position) {
        FavoriteFragment product = new FavoriteFragment();
        product.setPosition(position);
        product.setCategory(category);
        return product;
    }

    @Override
    protected Product newInstanceWithSetting(Category category, int position) {
        SettingFragment product = new SettingFragment();
        product.setPosition(position);
        product.setCategory(category);
        return product;
    }

    @Override
    protected Product newInstanceWithSearch(Category category, int position) {
        SearchFragment product = new SearchFragment();
        product.setPosition(position);
        product.setCategory(category);
        return product;
    }

    @Override
    protected Product newInstanceWithCustom(Category category, int position) {
        CustomFragment product = new CustomFragment();
        product.setPosition(position);
        product.setCategory(category);
        return product;
    }

    @Override
    protected Product newInstanceWithHistory(Category category, int position) {
        HistoryFragment product = new HistoryFragment();
        product.setPosition(position);
        product.setCategory(category);
        return product;
    }

    @Override
    protected void resistFragment(Product product) {
        // Appends without checking, so duplicates are kept and nothing is ever removed.
        mFragmentList.add(product);
    }

    /**
     * Returns the live list rather than a copy, so changes made by a caller affect this factory's
     * list.
     */
    public ArrayList<Product> getFragmentList() {
        return mFragmentList;
    }
}
