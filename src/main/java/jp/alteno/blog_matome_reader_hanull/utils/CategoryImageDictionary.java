/*
 * Holds a fixed, read-only table from lowercase English category keys to three drawable resource
 * ids each, for eight feed categories. The keys are the same ones CategoryNameTranslate uses, so a
 * Japanese label can be turned into a key there and looked up here.
 */
package jp.alteno.blog_matome_reader_hanull.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.alteno.blog_matome_reader_hanull.R;

public class CategoryImageDictionary extends HashMap {

	/**
	 * Wrapped with unmodifiableMap, so put or remove throws UnsupportedOperationException; an
	 * unknown key returns null, so callers must check it before picking one of the three ids.
	 */
	public static final Map<String, List<Integer>> mModelIconDictionary = Collections
			.unmodifiableMap(new HashMap<String, List<Integer>>() {
				{
					put("sports", Arrays.asList(R.drawable.sports1,
							R.drawable.sports2, R.drawable.sports3));
					put("lifestyle", Arrays.asList(R.drawable.lifestyle1,
                            R.drawable.lifestyle2, R.drawable.lifestyle3));
					put("technology", Arrays.asList(R.drawable.technology1,
                            R.drawable.technology2, R.drawable.technology3));
					put("comicanime", Arrays.asList(R.drawable.comic_anime1,
                            R.drawable.comic_anime2, R.drawable.comic_anime3));
					put("news", Arrays.asList(R.drawable.news1,
                            R.drawable.news2, R.drawable.news3));
					put("entertainment", Arrays.asList(
							R.drawable.entertainment1, R.drawable.entertainment2,
							R.drawable.entertainment3));
					put("overall", Arrays.asList(R.drawable.overall1,
                            R.drawable.overall2, R.drawable.overall3));
					put("ss", Arrays.asList(R.drawable.ss1,
                            R.drawable.ss2, R.drawable.ss3));
				}
			});
}
