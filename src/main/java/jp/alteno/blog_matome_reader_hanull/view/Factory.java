package jp.alteno.blog_matome_reader_hanull.view;

import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.view.article.Product;

/**
 * Template for building article pages: subclasses create each kind of Product, and the final
 * create methods add the shared setup and registration so no step can be skipped.
 */
public abstract class Factory {

    /**
     * Only site pages get this default loading range, 0 to 30.
     */
    private final int ARTICLE_LOADING_START_NUM = 0;
    private final int ARTICLE_LOADING_END_NUM = 30;

    // 記事を具現化して返す
    // Concrete implementation and return article data
    public final Product createWithSiteFragment(Category category, int position, String siteUrl){
        // Order matters: the product is built, configured, then registered, so the list only holds
        // products that are fully set up.
        Product product = newInstanceWithSite(category, position, siteUrl);
        product.setDefaultArticleLoading(ARTICLE_LOADING_START_NUM, ARTICLE_LOADING_END_NUM);
        resistFragment(product);
        return product;
    }

    // お気に入りの記事を具現化して返す
    // Concrete implementation and return favorite article data
    public final Product createWithFavoriteFragment(Category category, int position){
        Product product = newInstanceWithFavorite(category, position);
        resistFragment(product);
        return product;
    }

    // 設定の記事を具現化して返す
    // Concrete implementation and return setting article data
    public final Product createWithSettingFragment(Category category, int position){
        Product product = newInstanceWithSetting(category, position);
        resistFragment(product);
        return product;
    }

    // 検索の記事を具現化して返す
    // Concrete implementation and return search article data
    public final Product createWithSearchFragment(Category category, int position){
        Product product = newInstanceWithSearch(category, position);
        resistFragment(product);
        return product;
    }

    // 履歴の記事を具象化して返す
    // Concrete implementation and return history article data
    public final Product createWithHistoryFragment(Category category, int position){
        Product product = newInstanceWithHistory(category, position);
        resistFragment(product);
        return product;
    }

    // 自由サイトの記事を具象化して返す
    // Concrete implementation and return custom article data
    public final Product createWithCumsomFragment(Category category, int position){
        Product product = newInstanceWithCustom(category, position);
        resistFragment(product);
        return product;
    }

    // 構想された記事を返すこと
    // Return the article which conceived
    protected abstract Product newInstanceWithSite(Category category, int position, String url);
    protected abstract Product newInstanceWithFavorite(Category category, int position);
    protected abstract Product newInstanceWithSetting(Category category, int position);
    protected abstract Product newInstanceWithSearch(Category category, int position);
    protected abstract Product newInstanceWithCustom(Category category, int position);
    protected abstract Product newInstanceWithHistory(Category category, int position);

    // 構想された記事をリストに保存
    // Save conceived article in the list
    protected abstract void resistFragment(Product product);
}
