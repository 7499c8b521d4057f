/*
 * Resolves color resources for list items, links and tabs from the given Context. The two tab
 * methods map an index 0 to 15 onto a fixed palette, one from the tab set and one from the
 * parallel ttab set. Both fall back to the first color for any other index, including negatives.
 * Every method reads from context.getResources() on each call, so none of them caches anything.
 */
package jp.alteno.blog_matome_reader_hanull.utils;

import android.content.Context;
import android.content.res.Resources;

import jp.alteno.blog_matome_reader_hanull.R;

/**
 *
 * このクラスには静的メンバしか存在しない
 *
 */
public class CategoryColor {

    public static int getWhiteBackGroundTab(Context context){
        return context.getResources().getColor(R.color.white);
    }

    public static int getGrayResource(Context context){
        return context.getResources().getColor(R.color.list_item_background);
    }

    public static int getBlackResource(Context context){
        return context.getResources().getColor(R.color.black);
    }

    public static int getBlueLinkResource(Context context){
        return context.getResources().getColor(R.color.link_item_text);
    }


	/**
	 * Indexes 0 to 12 each have their own color, while 13, 14 and 15 reuse the colors of 6, 7 and
	 * 8; for example, 14 and 7 both give tab7_red.
	 */
	public static int getTabColorFromPosition(int position,Context context){

        Resources res = context.getResources();

        int returnColor;

        switch (position){
            case 0 :returnColor = res.getColor(R.color.tab0_red); break;
            case 1 :returnColor = res.getColor(R.color.tab1_orange); break;
            case 2 :returnColor = res.getColor(R.color.tab2_yellow); break;
            case 3 :returnColor = res.getColor(R.color.tab3_green); break;
            case 4 :returnColor = res.getColor(R.color.tab4_navy); break;
            case 5 :returnColor = res.getColor(R.color.tab5_blue); break;
            case 6 :returnColor = res.getColor(R.color.tab6_purple); break;
            case 7 :returnColor = res.getColor(R.color.tab7_red); break;
            case 8 :returnColor = res.getColor(R.color.tab8_orange); break;
            case 9 :returnColor = res.getColor(R.color.tab9_yellow); break;
            case 10 :returnColor = res.getColor(R.color.tab10_green); break;
            case 11 :returnColor = res.getColor(R.color.tab11_navy); break;
            case 12 :returnColor = res.getColor(R.color.tab12_blue); break;
            case 13 :returnColor = res.getColor(R.color.tab6_purple); break;
            case 14 :returnColor = res.getColor(R.color.tab7_red); break;
            case 15 :returnColor = res.getColor(R.color.tab8_orange); break;

            // Any index above 15 or below 0 gets the index-0 red rather than failing.
            default :returnColor = res.getColor(R.color.tab0_red); break;

        }

        return returnColor;
	}

    public static int getDefaultGrayColor(Context context){
        return  context.getResources().getColor(R.color.default_color);
    }

	/**
	 * Mirrors getTabColorFromPosition case by case with the ttab resources, so index n in both
	 * methods refers to the same palette slot, including the reuse for 13 to 15; keep the two
	 * switches aligned when adding a tab.
	 */
	public static int getTabTransrateColorFromPosition(int position,Context context){

        Resources res = context.getResources();

        int returnColor;

        switch (position){
            case 0 :returnColor = res.getColor(R.color.ttab0_red); break;
            case 1 :returnColor = res.getColor(R.color.ttab1_orange); break;
            case 2 :returnColor = res.getColor(R.color.ttab2_yellow); break;
            case 3 :returnColor = res.getColor(R.color.ttab3_green); break;
            case 4 :returnColor = res.getColor(R.color.ttab4_navy); break;
            case 5 :returnColor = res.getColor(R.color.ttab5_blue); break;
            case 6 :returnColor = res.getColor(R.color.ttab6_purple); break;
            case 7 :returnColor = res.getColor(R.color.ttab7_red); break;
            case 8 :returnColor = res.getColor(R.color.ttab8_orange); break;
            case 9 :returnColor = res.getColor(R.color.ttab9_yellow); break;
            case 10 :returnColor = res.getColor(R.color.ttab10_green); break;
            case 11 :returnColor = res.getColor(R.color.ttab11_navy); break;
            case 12 :returnColor = res.getColor(R.color.ttab12_blue); break;
            case 13 :returnColor = res.getColor(R.color.ttab6_purple); break;
            case 14 :returnColor = res.getColor(R.color.ttab7_red); break;
            case 15 :returnColor = res.getColor(R.color.ttab8_orange); break;

            // Out-of-range indexes fall back to ttab0_red, matching the fallback of the opaque
            // version.
            default :returnColor = res.getColor(R.color.ttab0_red); break;

        }

        return returnColor;
	}
}
