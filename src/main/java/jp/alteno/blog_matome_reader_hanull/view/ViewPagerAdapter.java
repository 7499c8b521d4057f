/*
 * Feeds the tab pager: the page count and titles come from Category's array of enabled tabs, while
 * getItem turns a pager position into a category number and picks the FragmentFactory method for
 * that kind of category, giving ordinary site tabs their feed URL. As a FragmentStatePagerAdapter
 * it can destroy off-screen pages and calls getItem again to rebuild them.
 */
package jp.alteno.blog_matome_reader_hanull.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import jp.alteno.blog_matome_reader_hanull.utils.Category;

/**
 * One page per enabled tab, in the saved tab order. Each page is made through FragmentFactory
 * with its category number as the position.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private FragmentFactory mFragmentFactory = new FragmentFactory();

    /**
     * The context argument is not kept.
     */
    public ViewPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        int categoryNum = Category.getPositionFromNum(position);
        // The lookup must yield a Category, since switching on null throws a NullPointerException.
        Category category = Category.numToEnum.get(categoryNum);
        switch (category) {
            case SETTING:
                return mFragmentFactory.createWithSettingFragment(category, categoryNum);
            case FAVORITE:
                return mFragmentFactory.createWithFavoriteFragment(category, categoryNum);
            case HISTORY:
                return mFragmentFactory.createWithHistoryFragment(category, categoryNum);
            case SEARCH:
                return mFragmentFactory.createWithSearchFragment(category, categoryNum);
            case CUSTOM:
                return mFragmentFactory.createWithCumsomFragment(category, categoryNum);
            default:
                // Every category not listed above is treated as a site feed and gets its URL from
                // Category.
                return mFragmentFactory.createWithSiteFragment(category, categoryNum, Category.getUrlFromEnum(category));
        }
    }

    @Override
    public int getCount() {
        // Count and titles come from the same method, so page n is titled with its n-th entry.
        return Category.getEnableArrayCategory().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Category.getEnableArrayCategory()[position];
    }
}
