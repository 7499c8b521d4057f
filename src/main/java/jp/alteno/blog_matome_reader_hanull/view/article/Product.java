package jp.alteno.blog_matome_reader_hanull.view.article;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import jp.alteno.blog_matome_reader_hanull.utils.Category;

/**
 * Common base for the article list fragments so the host can configure any of them through the
 * same setters.
 */
abstract public class Product extends Fragment {

    public SwipeRefreshLayout mSwipeRefreshLayout;
    public RecyclerView articleRecyclerView;

    /**
     * Implementations may ignore settings that do not apply to them; only the site and custom
     * pages use the base URL and default loading.
     */
    abstract public void setCategoryBaseUrl(String baseUrl);
    abstract public void setCategory(Category category);
    abstract public void setPosition(int pos);
    abstract public void setDefaultArticleLoading(int start, int end);
}
