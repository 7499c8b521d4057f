/*
 * Binds a list of Article rows to a RecyclerView, choosing a layout from each row's type. Article
 * rows are drawn from the global theme flag, the text size setting and the read and favourite
 * state kept in DatabaseHelper, with the search keyword highlighted. Taps are not handled here:
 * each row's listener stores its position in mClickPosition and then calls the listener set from
 * outside, which reads the row back through the getters. Both listeners have to be set before any
 * row can be tapped.
 */
package jp.alteno.blog_matome_reader_hanull.view.article;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.varunest.sparkbutton.SparkButton;

import java.util.ArrayList;
import java.util.List;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryColor;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryImageDictionary;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;

/**
 * Rows of an article list: articles, ad slots (no ad service: an empty row) and "load more".
 * The getters answer for the row last clicked or long-pressed; getClickPosition() is -1 after a
 * click on "load more".
 */
public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 文字サイズ LARGE, NORMAL, SMALL (sp)
    private static final float[] TITLE_SIZES = {18f, 15f, 13f};

    private Context mContext;
    /**
     * Held by reference, not copied, so rows the owner adds to its list appear once it notifies
     * the adapter.
     */
    private ArrayList<Article> mArticleList;
    private Category mCategory;
    /**
     * Null or empty turns highlighting off.
     */
    private String mKeyword;
    private boolean mDownloadThumbnail;
    private DatabaseHelper mDatabaseHelper;
    private View.OnClickListener mOnClickListener;
    private View.OnLongClickListener mOnLongClickListener;
    /**
     * getClickArticle uses this directly as a list index, so the row getters are only valid after
     * an article row was tapped.
     */
    private int mClickPosition = -1;

    public ArticleAdapter(Context context, ArrayList<Article> articleList, Category category, String keyword, boolean downloadThumbnail) {
        mContext = context;
        mArticleList = articleList;
        mCategory = category;
        mKeyword = keyword;
        mDownloadThumbnail = downloadThumbnail;
        // One helper per adapter, queried on every bind for read and favourite state.
        mDatabaseHelper = new DatabaseHelper(context);
        // Fresco must be started before any SimpleDraweeView is inflated; the check stops a second
        // adapter from starting it again.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context.getApplicationContext());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row's type doubles as the view type, so onCreateViewHolder receives 0, 2 or 4.
        return mArticleList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mArticleList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == Article.TYPE_AD) {
            // A bare holder: ad rows have nothing to bind, and onBindViewHolder skips them.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.article_ad, parent, false)) { };
        }
        if (viewType == Article.TYPE_LOAD_MORE) {
            TextView loadMore = (TextView) inflater.inflate(R.layout.article_load_more, parent, false);
            // The category's tab position picks the tab colour; with no category the layout's own
            // text colour stays.
            if (mCategory != null) {
                loadMore.setTextColor(CategoryColor.getTabColorFromPosition(Category.getTabPositionFromCategoryNum(mCategory.getString()), mContext));
            }
            loadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before calling out so the outer listener can tell a load-more tap from
                    // an article tap.
                    mClickPosition = -1;
                    mOnClickListener.onClick(v);
                }
            });
            return new RecyclerView.ViewHolder(loadMore) { };
        }
        final ArticleViewHolder holder = new ArticleViewHolder(inflater.inflate(R.layout.article_item, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not bind time, so it stays right after rows
                // are inserted above; it is NO_POSITION (-1) while the layout is recalculating
                // that holder.
                mClickPosition = holder.getAdapterPosition();
                mOnClickListener.onClick(v);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mClickPosition = holder.getAdapterPosition();
                // The outer listener's return value decides whether the long press is consumed.
                return mOnLongClickListener.onLongClick(v);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Ad and load-more holders are plain ViewHolders, so nothing is bound for them.
        if (!(viewHolder instanceof ArticleViewHolder)) {
            return;
        }
        ArticleViewHolder holder = (ArticleViewHolder) viewHolder;
        Article article = mArticleList.get(position);
        boolean light = BlogMatome.appThemeColor;

        SpannableString title = new SpannableString(article.getTitle());
        // Only the first match is highlighted and the match is case-sensitive; keyword "cat" in
        // title "A cat" gives keywordAt 2 and a span over characters 2 to 5.
        int keywordAt = mKeyword == null || mKeyword.isEmpty() ? -1 : article.getTitle().indexOf(mKeyword);
        if (keywordAt >= 0) {
            // A translucent amber fill, alpha 90 of 255.
            title.setSpan(new BackgroundColorSpan(Color.argb(90, 255, 193, 7)), keywordAt, keywordAt + mKeyword.length(), 0);
        }
        holder.title.setText(title);
        // The size setting's getInt() indexes TITLE_SIZES, so it must be 0, 1 or 2.
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_SIZES[BlogMatome.getTextSizeDefine().getInt()]);
        // 既読の記事はタイトルを灰色にする
        if (mDatabaseHelper.isReadArticle(article.getArticleUrl())) {
            // A true flag selects the light-theme palette; read titles are greyed in both themes.
            holder.title.setTextColor(light ? Color.argb(255, 170, 170, 170) : Color.argb(255, 120, 120, 120));
        } else {
            holder.title.setTextColor(light ? Color.argb(255, 33, 33, 33) : Color.argb(255, 255, 255, 255));
        }
        int subColor = light ? Color.argb(255, 115, 115, 115) : Color.argb(255, 193, 193, 193);
        holder.site.setText(article.getSite());
        holder.site.setTextColor(subColor);
        holder.date.setText(article.getDate());
        holder.date.setTextColor(subColor);
        holder.view.setText(mContext.getString(R.string.article_view_count, article.getView()));
        holder.view.setTextColor(subColor);
        holder.itemView.setBackgroundColor(Color.TRANSPARENT);

        boolean favorite = mDatabaseHelper.isFavorite(article.getArticleUrl());
        holder.favorite.pressOnTouch(false);
        holder.favorite.setChecked(favorite);
        // INVISIBLE rather than GONE keeps the star's space, so rows line up whether or not they
        // are favourites.
        holder.favorite.setVisibility(favorite ? View.VISIBLE : View.INVISIBLE);

        // サムネイル: 設定がオンなら記事の画像（読み込むまではカテゴリの既定画像）、オフなら既定画像
        String imgUrl = article.getImgUrl();
        // Only URLs starting with "http" are fetched; null URLs, other schemes and the thumbnail
        // setting being off all fall back to the category image.
        if (mDownloadThumbnail && imgUrl != null && imgUrl.startsWith("http")) {
            // The category image shows until Fresco has the remote image ready.
            holder.thumbnail.getHierarchy().setPlaceholderImage(defaultImage(article));
            holder.thumbnail.setImageURI(imgUrl);
        } else {
            holder.thumbnail.setImageResource(defaultImage(article));
        }
    }

    private int defaultImage(Article article) {
        // Categories missing from the dictionary get no_image.
        List<Integer> images = CategoryImageDictionary.mModelIconDictionary.get(article.getCategory());
        // The title length picks the image, so the same title always gets the same picture; a
        // 23-character title with 4 images takes index 23 % 4 = 3.
        return images == null ? R.drawable.no_image : images.get(article.getTitle().length() % images.size());
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    public int getClickPosition() {
        return mClickPosition;
    }

    private Article getClickArticle() {
        return mArticleList.get(mClickPosition);
    }

    public String getArticleUrl() { return getClickArticle().getArticleUrl(); }
    public String getTitle() { return getClickArticle().getTitle(); }
    public String getSite() { return getClickArticle().getSite(); }
    public String getDate() { return getClickArticle().getDate(); }
    public String getCategory() { return getClickArticle().getCategory(); }
    public String getSubject() { return getClickArticle().getSubject(); }
    public String getImgUrl() { return getClickArticle().getImgUrl(); }
    public String getView() { return getClickArticle().getView(); }
    public String getSiteID() { return getClickArticle().getSiteId(); }

    /**
     * Looks up each child view once per holder so that binding does no findViewById calls.
     */
    static class ArticleViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView thumbnail;
        TextView title;
        TextView site;
        TextView date;
        TextView view;
        SparkButton favorite;

        ArticleViewHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.article_thumbnail);
            title = v.findViewById(R.id.article_title);
            site = v.findViewById(R.id.article_site);
            date = v.findViewById(R.id.article_date);
            view = v.findViewById(R.id.article_view);
            favorite = v.findViewById(R.id.favorite);
        }
    }
}
