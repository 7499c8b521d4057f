package jp.alteno.blog_matome_reader_hanull.view.article;

/**
 * A category chip of the search filter.
 */
public class Tag {
    private String text;

    public Tag(String text, int color) {
        this.text = text;
    }

    public String getText() { return text; }
}
