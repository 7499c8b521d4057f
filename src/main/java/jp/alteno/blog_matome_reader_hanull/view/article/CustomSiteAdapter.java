/*
 * Shows a numbered list of site slots in a RecyclerView, with one row for each CustomSite entry.
 * Each row shows its 1-based number, then the site title, or a not-set message when the entry's
 * num is -1, then an icon. Tapping the icon sends the row position to the registered
 * OnClickCustomSitePreference. Free-function entries from the third row on show a lock instead and
 * ignore taps. setOnClickListener must be called before any icon is tapped, because the click
 * handler calls the listener directly.
 */
package jp.alteno.blog_matome_reader_hanull.view.article;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.DatabaseHelper;

public class CustomSiteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;

    /**
     * Backing list, read by position each time a row is bound.
     */
    private ArrayList<CustomSite> articleArrayList;
    private OnClickCustomSitePreference mListener;
    private DatabaseHelper databaseHelper;

    // Constructor
    public CustomSiteAdapter(Context context, ArrayList<CustomSite> arrayList) {
        this.mContext = context;
        this.articleArrayList = arrayList;
        databaseHelper = new DatabaseHelper(mContext);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_site, parent, false);
        RecyclerView.ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ViewHolder viewHolder = (ViewHolder) holder;
        // The number label is 1-based, so position 0 shows "1:".
        viewHolder.mSiteNum.setText((position+1)+":");

        // サイトが未設定の場合は、その旨を表示する
        if (articleArrayList.get(position).getNum() == -1) {
            viewHolder.mTitleView.setText("サイトが設定されていません");
            viewHolder.mTitleView.setTypeface(Typeface.DEFAULT);

        }else {
            viewHolder.mTitleView.setText(articleArrayList.get(position).getTitle());
            viewHolder.mTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        }

        /// とりあえず、機能をロックする
        if (articleArrayList.get(position).isFreeFunction() && (position>1) )  {
            viewHolder.mImageView.setImageResource(R.drawable.lock_function);
            viewHolder.mTitleView.setText("機能がロック中です");
            // Holders are recycled, so the listener is cleared here; otherwise a locked row could
            // keep the click handler of an unlocked row it was reused from.
            viewHolder.mImageView.setOnClickListener(null);
        }else {
                viewHolder.mImageView.setImageResource(R.drawable.site_select);
                viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured at bind time, not a live adapter position.
                        mListener.onClickPreferneceNum(v, position);
                    }
                });
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and gives zero rows.
        return ((articleArrayList != null) ? articleArrayList.size() : 0);
    }

    public void setOnClickListener(OnClickCustomSitePreference listener) {
        mListener = listener;
    }

    public interface OnClickCustomSitePreference {
        void onClickPreferneceNum(View caller, int position);
    }

    public static class ViewHolder  extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public TextView mTitleView;
        public TextView mSiteNum;

        /**
         * Looks up the icon, title and number views of the custom_site layout by id.
         */
        public ViewHolder(View v) {
            super(v);
            mImageView = v.findViewById(R.id.add_site);
            mTitleView = v.findViewById(R.id.title_site);
            mSiteNum = v.findViewById(R.id.custom_site_num);
        }
    }
}
