/*
 * Defines the sixteen tab categories, each with a Japanese display label and a numeric id, and
 * turns the user's tab settings into ordered tab lists. Two SharedPreferences files drive it: one
 * maps labels to an enabled flag, the other maps labels to a sort position. getEnableListCategory
 * joins and sorts the two, and the array and position helpers all build on its result. Labels link
 * back to constants through nameToEnum, and each category id picks the query part of a feed URL.
 * BlogMatome.mContext is dereferenced by every preference-reading method, so it must be set before
 * they run.
 */
package jp.alteno.blog_matome_reader_hanull.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum  Category {
    SETTING("設定",0),
    POPULARITY("人気",1),
    RECOMMEND("オススメ", 2),
	NEW("新着", 3),
	SPORTS("スポーツ", 4),
	LIFE_STYLE("生活", 5),
	TECHNOLOGY("テクノロジー", 6),
	COMIC_ANIME("漫画・アニメ・ゲーム", 7),
	NEWS("ニュース", 8),
	ENTERTAINMENT("エンタメ", 9),
    SHORT_STORY("SS",10),
    OVERALL("総合",11),
    FAVORITE("お気に入り",12),
    HISTORY("履歴",13),
    SEARCH("検索",14),
    CUSTOM("カスタム",15);

	/**
	 * Display label; the preference keys are passed to nameToEnum as labels, so stored tab
	 * settings only resolve while these strings stay unchanged.
	 */
	private final String text;
	/**
	 * Numeric id, 0 to 15 in declaration order; the URL builders switch on it.
	 */
	private final int id;

	private Category(String text,int categoryNum) {
		this.text = text;
		this.id = categoryNum;
	}

	public String getString() {
		return text;
	}
	
    public int getInt() {
        return id;
    }


    /**
     * Converts a tab position into a category id: the entry at that index of the sorted enabled
     * list gives a label, which nameToEnum resolves. A position outside the list throws
     * IndexOutOfBoundsException, and a stored label that matches no constant gives a
     * NullPointerException.
     */
    public static int getPositionFromNum(int position){
        List<Map.Entry<String,Integer>> list_entries = Category.getEnableListCategory();
        return Category.nameToEnum.get(list_entries.get(position).getKey()).getInt();
    }

	/**
	 * Same lookup as getPositionFromNum; for example, if the enabled tabs sort as 人気, ニュース,
	 * position 1 gives NEWS and so returns 8.
	 */
	public static int getNumFromPosition(int position){
        List<Map.Entry<String,Integer>> list_entries = Category.getEnableListCategory();
        return Category.nameToEnum.get(list_entries.get(position).getKey()).getInt();


	}

    /**
     * Labels of the enabled tabs in display order, so array index equals tab position.
     */
    public static String[] getEnableArrayCategory(){

        List<Map.Entry<String,Integer>> list_entries = getEnableListCategory();

        String categoryArray[] = new String[list_entries.size()];
        for(int i = 0; i < list_entries.size();i++){
            categoryArray[i] = list_entries.get(i).getKey();
        }
        return categoryArray;
    }

    /**
     * Index 0 holds a fixed extra choice placed before the enabled labels, so a category at tab
     * position p appears at index p + 1.
     */
    public static String[] getStartActivitySetTabPreferenceArray(){

        List<Map.Entry<String,Integer>> list_entries = getEnableListCategory();

        String categoryArray[] = new String[list_entries.size() + 1];

        categoryArray[0] = "最後に閲覧したタブ";

        for(int i = 0; i < list_entries.size();i++){
            categoryArray[i+1] = list_entries.get(i).getKey();
        }
        return categoryArray;
    }

    /**
     * Takes a label and returns its tab position among the enabled tabs; a disabled or unknown
     * label returns 0, the same as the first tab, so callers cannot tell these cases apart.
     */
    public static int getTabPositionFromCategoryNum(String categoryName) {

        String categoryArray[] = getEnableArrayCategory();

        for(int i = 0; i < categoryArray.length;i++){
            if(categoryArray[i].equals(categoryName)){
                return i;
            }
        }

        return 0;
    }

    // enableTabPreferenceのうち、EnableなものだけをList<Map.Entry>に変換し、
    // positionTabPreferenceのValue順に並び替えてから返す
    public static List<Map.Entry<String,Integer>> getEnableListCategory(){

        SharedPreferences prefer_enable = BlogMatome.mContext.getSharedPreferences(BlogMatome.TAB_ENABLE_PREFERENCES_KEY, Context.MODE_PRIVATE);
        Map<String,?> enableTabMap = prefer_enable.getAll();


        // Valueがtrueのものだけを残したMap
        Map<String,Boolean> enableTabMapCopy = new HashMap<String,Boolean>();
        // Each stored value is cast to Boolean, so a non-Boolean entry in this file throws
        // ClassCastException; a false value drops the tab.
        for(String TabName : enableTabMap.keySet()){
            if((Boolean) enableTabMap.get(TabName)){
                enableTabMapCopy.put(TabName,(Boolean) enableTabMap.get(TabName));
            }
        }

        SharedPreferences prefer_position = BlogMatome.mContext.getSharedPreferences(BlogMatome.TAB_POSITION_PREFERENCES_KEY, Context.MODE_PRIVATE);
        Map<String,?> positionTabMap = prefer_position.getAll();
        Map<String,Integer> positionTabMapCopy = new HashMap<String,Integer>();
        // Enabled tabs with no stored position are left out of the result rather than placed at
        // the end.
        for (String TabName:enableTabMapCopy.keySet()){
            if(positionTabMap.containsKey(TabName)) {
                positionTabMapCopy.put(TabName, (Integer) positionTabMap.get(TabName));
            }
        }

        // MapをListにする
        List<Map.Entry<String,Integer>> list_entries = new ArrayList<Map.Entry<String,Integer>>(positionTabMapCopy.entrySet());

        // 比較関数Comparatorを実装し、Listをソートする
        Collections.sort(list_entries, new Comparator<Map.Entry<String, Integer>>()
        {
            // compareを実装する
            public int compare(Map.Entry<String, Integer> obj1, Map.Entry<String, Integer> obj2){
                // 昇順にするには(obj1, obj2の順番)
                return obj1.getValue().compareTo(obj2.getValue());
            }
        });

        // Example: enabled {人気=true, SS=false, ニュース=true} with positions {ニュース=2, 人気=0, SS=1}
        // yields [人気=0, ニュース=2]. Equal positions keep HashMap iteration order, which is not
        // defined.
        return list_entries;
    }

    // positionTabPreferenceのMapを返す
    public static Map<String,Integer> getListNumCategoryMap(){

        // Unlike getEnableListCategory, this keeps disabled tabs too and does not sort; the
        // returned copy can be changed without touching the preferences.
        SharedPreferences prefer_position = BlogMatome.mContext.getSharedPreferences(BlogMatome.TAB_POSITION_PREFERENCES_KEY, Context.MODE_PRIVATE);
        Map<String,?> positionTabMap = prefer_position.getAll();
        Map<String,Integer> positionTabMapCopy = new HashMap<String,Integer>();
        for (String TabName:positionTabMap.keySet()){
            positionTabMapCopy.put(TabName,(Integer) positionTabMap.get(TabName));
        }
        return positionTabMapCopy;
    }

    // enableTabPreferenceから配列を作成する
    public static String[] getEnableArrayCategoryPlusDefault(){

        List<Map.Entry<String,Integer>> list_entries = getEnableListCategory();

        String categoryArray[] = new String[list_entries.size() + 1];  // 前回見ていた場所を追加

        // Same offset of one as getStartActivitySetTabPreferenceArray, with a different first
        // label.
        categoryArray[0] = "前回見てた位置を記憶";

        for(int i = 0; i < list_entries.size();i++){
            categoryArray[i+1] = list_entries.get(i).getKey();
        }

        return categoryArray;
    }



    /**
     * Initialised after the constants exist, so values() is complete here; keyed by label and used
     * by the position helpers.
     */
    public static final Map<String, Category> nameToEnum = new HashMap<String, Category>() {{
        for (Category category : Category.values()) {
            put(category.getString(), category);
        }
    }};

    /**
     * Same idea keyed by id; the ids are distinct, so no entry is overwritten.
     */
    public static final Map<Integer,Category> numToEnum = new HashMap<Integer, Category>() {{
        for (Category category : Category.values()) {
            put(category.getInt(),category);
        }
    }};

    /**
     * Linear search with the same result as nameToEnum.get(name); returns null when no label
     * matches, including for a null name.
     */
    public static Category getEnumFromString(String name) {
        Category returnmCategory = null;

        Category[] categorys = Category.values();

        for (Category category : categorys) {
            if (category.getString().equals(name)) {
                returnmCategory = category;
                break;
            }
        }

        return returnmCategory;
    }


	public static String getUrlFromEnum(Category category) {
		String baseURL = "http://feeds-lb.example/blog_matome/RSS2.php?";
		String subURL = "";

        DatabaseHelper databaseHelper = new DatabaseHelper(BlogMatome.getContext());

        // Only ids 1 to 11 add a category parameter; SETTING, FAVORITE, HISTORY, SEARCH and CUSTOM
        // fall to default and get the bare base URL. For NEWS (id 8) the result is the base
        // followed by &category=News.
        switch (category.getInt()) {
		case 1 :
			subURL = "&category=Popularity";
			break;
        case 2:
            // RECOMMEND also appends whatever query string DatabaseHelper builds, joined with an
            // extra &.
            subURL = "&category=Recommend&" + databaseHelper.getRecommendQuery();
            break;
		case 3:
			subURL = "&category=New";
			break;
		case 4:
			subURL = "&category=Sports";
			break;
		case 5:
			subURL = "&category=LifeStyle";
			break;
		case 6:
			subURL = "&category=Technology";
			break;
		case 7:
			subURL = "&category=ComicAnime";
			break;
		case 8:
			subURL = "&category=News";
			break;
		case 9:
			subURL = "&category=Entertainment";
			break;
		case 10:
			subURL = "&category=SS";
			break;
		case 11:
			subURL = "&category=Overall";
			break;
		default:
			break;
		}

		return baseURL + subURL;
	}

    /**
     * Same category mapping as getUrlFromEnum against a different host; a change to one switch has
     * to be copied to the other to keep them in step.
     */
    public static String getUrlSakuraFromEnum(Category category) {
        String baseURL = "http://feeds-mirror.example/blog_matome/RSS2.php?";
        String subURL = "";

        DatabaseHelper databaseHelper = new DatabaseHelper(BlogMatome.getContext());

        switch (category.getInt()) {
            case 1 :
                subURL = "&category=Popularity";
                break;
            case 2:
                subURL = "&category=Recommend&" + databaseHelper.getRecommendQuery();
                break;
            case 3:
                subURL = "&category=New";
                break;
            case 4:
                subURL = "&category=Sports";
                break;
            case 5:
                subURL = "&category=LifeStyle";
                break;
            case 6:
                subURL = "&category=Technology";
                break;
            case 7:
                subURL = "&category=ComicAnime";
                break;
            case 8:
                subURL = "&category=News";
                break;
            case 9:
                subURL = "&category=Entertainment";
                break;
            case 10:
                subURL = "&category=SS";
                break;
            case 11:
                subURL = "&category=Overall";
                break;
            default:
                break;
        }

        return baseURL + subURL;
    }
}
