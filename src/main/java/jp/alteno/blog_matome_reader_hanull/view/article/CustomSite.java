package jp.alteno.blog_matome_reader_hanull.view.article;

/**
 * One custom-site slot: the site's title and number (-1 when unset), and whether the app is the
 * free edition.
 */
public class CustomSite {
    private String title;
    private int num;
    private boolean isFree;

    public CustomSite(String title, int num, boolean isFree) {
        this.title = title;
        this.num = num;
        this.isFree = isFree;
    }

    public String getTitle() { return title; }
    public int getNum() { return num; }
    public boolean isFreeFunction() { return isFree; }
}
