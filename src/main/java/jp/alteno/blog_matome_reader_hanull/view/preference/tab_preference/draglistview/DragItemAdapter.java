package jp.alteno.blog_matome_reader_hanull.view.preference.tab_preference.draglistview;

import android.view.View;

/**
 * woxthebox's DragItemAdapter with the ViewHolder constructor ItemAdapter calls; no row here
 * swipes, so the swipe button id is taken and not used.
 */
public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder>
        extends com.woxthebox.draglistview.DragItemAdapter<T, VH> {

    public abstract static class ViewHolder extends com.woxthebox.draglistview.DragItemAdapter.ViewHolder {

        public ViewHolder(View itemView, int handleResId, boolean dragOnLongPress, int swipeButtonId) {
            super(itemView, handleResId, dragOnLongPress);
        }
    }
}
