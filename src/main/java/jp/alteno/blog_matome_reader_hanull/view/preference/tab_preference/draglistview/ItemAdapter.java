/*
 * Binds a draggable list of (id, label) pairs to card rows, where each label doubles as the key of
 * an on/off flag in the tab-enable shared preferences. onBindViewHolder reads that flag to set the
 * switch and the card background, white when on and black when off. Toggling the switch repaints
 * the card and writes the new value back under the same label. The pair's first value serves as
 * the item's unique id, and the text color depends on the row's current position. The settings
 * entry keeps its row but hides its switch.
 */
package jp.alteno.blog_matome_reader_hanull.view.preference.tab_preference.draglistview;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.utils.BlogMatome;
import jp.alteno.blog_matome_reader_hanull.utils.Category;
import jp.alteno.blog_matome_reader_hanull.utils.CategoryColor;

class ItemAdapter
        extends DragItemAdapter<Pair<Long, String>, ItemAdapter.ViewHolder> {

    /**
     * These four values come from the constructor and are read by each ViewHolder when it is
     * built, to set up its drag handle, long-press drag and swipe button.
     */
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private int mSwipeButtonId;

    ItemAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress, int swipeButtonID) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        mSwipeButtonId = swipeButtonID;
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // The label is also the preference key, so two items with the same label share one on/off
        // setting.
        final String text = mItemList.get(position).second;

        /** 表示、タブを表示するか非表示にするかのスイッチを設定する */
        SharedPreferences pref_enable_tab = BlogMatome.mContext.getSharedPreferences(BlogMatome.TAB_ENABLE_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // スイッチの値を読み取る
        final boolean isCategoryCheck = pref_enable_tab.getBoolean(text, false);
        // スイッチの値に応じて背景色を設定する
        if (!isCategoryCheck) {
            holder.mLinearLayout.setBackgroundColor(BlogMatome.mContext.getResources().getColor(R.color.cardview_black));
        } else {
            holder.mLinearLayout.setBackgroundColor(BlogMatome.mContext.getResources().getColor(R.color.cardview_white));
        }
        // The old listener is cleared before setChecked, because on a recycled holder setChecked
        // would otherwise fire the previous item's listener and save this state under the old
        // label.
        holder.mSwitch.setOnCheckedChangeListener(null);
        holder.mSwitch.setChecked(isCategoryCheck);

        // 設定のタブはそもそもタブがないので、スイッチを非表示にする
        if (text.equals(Category.SETTING.getString())) {
            // INVISIBLE keeps the switch's space, so the settings row lines up with the others.
            holder.mSwitch.setVisibility(View.INVISIBLE);
        } else {
            holder.mSwitch.setVisibility(View.VISIBLE);
        }

        if (isCategoryCheck){
            holder.mLinearLayout.setBackgroundColor(BlogMatome.mContext.getResources().getColor(R.color.cardview_white));
        } else {
            holder.mLinearLayout.setBackgroundColor(BlogMatome.mContext.getResources().getColor(R.color.cardview_black));
        }
        // The new listener captures this bind's label and holder, repaints at once, and saves with
        // apply, which writes to disk in the background.
        holder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    holder.mLinearLayout.setBackgroundColor(BlogMatome.mContext.getResources().getColor(R.color.cardview_white));

                } else {
                    holder.mLinearLayout.setBackgroundColor(BlogMatome.mContext.getResources().getColor(R.color.cardview_black));
                }
                SharedPreferences pref_enable_tab = BlogMatome.mContext.getSharedPreferences(BlogMatome.TAB_ENABLE_PREFERENCES_KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor_tab_enable = pref_enable_tab.edit();
                editor_tab_enable.putBoolean(text, isChecked);
                editor_tab_enable.apply();
            }
        });
        holder.mText.setText(text);
        // The color follows position, so after a drag a label takes the color of the slot it lands
        // in.
        holder.mText.setTextColor(CategoryColor.getTabColorFromPosition(position, BlogMatome.mContext));
        holder.itemView.setTag(mItemList.get(position));
    }

    @Override
    public long getUniqueItemId(int position) {
        // The id comes from the pair rather than the position, so an item keeps the same id while
        // it is dragged to another place.
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView mText;
        CardView mCard;
        Switch mSwitch;
        LinearLayout mLinearLayout;

        ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress, mSwipeButtonId);
            mText = itemView.findViewById(R.id.text);
            mCard = itemView.findViewById(R.id.card);
            mSwitch = itemView.findViewById(R.id.toggle_switch);
            mLinearLayout = itemView.findViewById(R.id.front_cardview);
        }

        /**
         * A click does nothing.
         */
        @Override
        public void onItemClicked(View view) {
        }

        @Override
        public boolean onItemLongClicked(View view) {
            // Returning true consumes the long press, so no other long-click handling runs.
            return true;
        }
    }
}
