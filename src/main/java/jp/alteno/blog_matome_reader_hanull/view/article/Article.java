/*
 * Holds one list row, and the constructor chosen decides which fields are set. The three article
 * constructors all pass through the eight-field one and leave type at TYPE_ARTICLE: the feed one
 * drops its body, creator, content and site description and URL arguments, and the history one
 * drops articleId. Only feed and history rows keep a siteId. The (type, title) constructor leaves
 * every field but those two null.
 */
package jp.alteno.blog_matome_reader_hanull.view.article;

/**
 * One row of an article list: an article (type 0), an ad slot (type 2) or the "load more" row
 * (type 4).
 */
public class Article {
    /**
     * ArticleAdapter uses these values directly as RecyclerView view types.
     */
    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_AD = 2;
    public static final int TYPE_LOAD_MORE = 4;

    /**
     * Stays at TYPE_ARTICLE unless the (type, title) constructor sets it.
     */
    private int type = TYPE_ARTICLE;
    private String title;
    private String articleUrl;
    private String date;
    private String subject;
    private String site;
    private String imgUrl;
    private String category;
    private String view;
    private String siteId;

    // フィードの記事（本文・作者・サイト説明などは一覧では使わない）
    public Article(String title, String articleUrl, String body, String creator, String date, String subject, String content,
                   String site, String siteDescription, String siteUrl, String imgUrl, String category, String view, String siteId) {
        this(title, articleUrl, date, subject, site, imgUrl, category, view);
        this.siteId = siteId;
    }

    // お気に入り・検索の記事
    public Article(String title, String articleUrl, String date, String subject, String site, String imgUrl, String category, String view) {
        this.title = title;
        this.articleUrl = articleUrl;
        this.date = date;
        this.subject = subject;
        this.site = site;
        this.imgUrl = imgUrl;
        this.category = category;
        this.view = view;
    }

    // 履歴の記事
    public Article(String title, String articleUrl, String date, String subject, String site, String imgUrl, String category, String view,
                   String articleId, String siteId) {
        this(title, articleUrl, date, subject, site, imgUrl, category, view);
        this.siteId = siteId;
    }

    // 広告枠・「さらに読み込む」
    public Article(int type, String title) {
        // Any int is accepted; ArticleAdapter inflates an ad row for TYPE_AD, a load-more row for
        // TYPE_LOAD_MORE and an article row for any other value.
        this.type = type;
        this.title = title;
    }

    public int getType() { return type; }
    public String getTitle() { return title; }
    public String getArticleUrl() { return articleUrl; }
    public String getDate() { return date; }
    public String getSubject() { return subject; }
    public String getSite() { return site; }
    public String getImgUrl() { return imgUrl; }
    public String getCategory() { return category; }
    public String getView() { return view; }
    public String getSiteId() { return siteId; }
}
