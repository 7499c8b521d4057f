/*
 * Translates in both directions between the lowercase English category keys and the Japanese
 * labels that Category uses for the same eight feed categories.
 */
package jp.alteno.blog_matome_reader_hanull.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CategoryNameTranslate extends HashMap {

    /**
     * Read-only; a lookup with any key not listed returns null.
     */
    public static final Map<String, String> EntoJP = Collections
            .unmodifiableMap(new HashMap<String, String>() {
                {
                    put("sports", "スポーツ");
                    put("lifestyle", "生活");
                    put("technology", "テクノロジー");
                    put("comicanime", "漫画・アニメ・ゲーム");
                    put("news", "ニュース");
                    put("entertainment", "エンタメ");
                    put("overall", "総合");
                    put("ss", "SS");
                }
            });

    /**
     * Exact inverse of EntoJP; labels such as 人気 or お気に入り have no entry and return null, so a new
     * category has to be added to both maps together.
     */
    public static final Map<String, String> JPtoE = Collections
            .unmodifiableMap(new HashMap<String, String>() {
                {
                    put("スポーツ", "sports");
                    put("生活", "lifestyle");
                    put("テクノロジー", "technology");
                    put("漫画・アニメ・ゲーム", "comicanime");
                    put("ニュース", "news");
                    put("エンタメ", "entertainment");
                    put("総合", "overall");
                    put("SS", "ss");
                }
            });
}
