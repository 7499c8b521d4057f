/*
 * Wraps a page and turns a rightward drag starting near its left edge into a horizontal slide of
 * the whole layout. onInterceptTouchEvent decides whether a gesture is an edge drag, and
 * onTouchEvent moves the layout and, on release, either slides it out and calls the activity's
 * onBackPressed or snaps it back.
 */
package jp.alteno.blog_matome_reader_hanull.view.web_view.swipebackfragment;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * ページを包むレイアウト。左端からのドラッグでページを動かし、幅の3割を超えて離すと
 * Activityの戻る操作でページを閉じる（最初のページならビューアを閉じる）。
 */
public class SwipeBackLayout extends FrameLayout {

    public enum EdgeLevel {
        /**
         * Edge widths in dp; setEdgeLevel turns them into pixels, so MIN is 60 px at density 3.
         */
        MIN(20), MED(40), MAX(80);

        private final int dp;

        EdgeLevel(int dp) {
            this.dp = dp;
        }
    }

    private boolean mEnable = true;
    private int mEdgeSize;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mFromEdge = false;
    private boolean mDragging = false;

    public SwipeBackLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setEdgeLevel(EdgeLevel.MIN);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void setEdgeLevel(EdgeLevel level) {
        mEdgeSize = (int) (level.dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                // The edge test uses the local x, while drag distances use raw screen coordinates
                // so the layout's own translation does not skew them.
                mFromEdge = ev.getX() <= mEdgeSize;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - mDownX;
                // Takes over only for a rightward drag past the touch slop that is more horizontal
                // than vertical; returning true then sends the rest of the gesture to
                // onTouchEvent.
                if (mFromEdge && dx > mTouchSlop && dx > Math.abs(ev.getRawY() - mDownY)) {
                    mDragging = true;
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnable || !mFromEdge) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mDragging || ev.getRawX() - mDownX > mTouchSlop) {
                    mDragging = true;
                    setTranslationX(Math.max(0, ev.getRawX() - mDownX));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Thirty percent of the width: a 1000 px wide page closes once dragged beyond 300
                // px.
                if (getTranslationX() > getWidth() * 0.3f) {
                    // Needs the context to be an Activity; after the slide-out, back pops the top
                    // page or closes the viewer.
                    animate().translationX(getWidth()).setDuration(150).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            ((Activity) getContext()).onBackPressed();
                        }
                    });
                } else {
                    animate().translationX(0).setDuration(150);
                }
                mFromEdge = false;
                mDragging = false;
                break;
        }
        return true;
    }

    // 端からのドラッグ中はWebViewに横取りさせない
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        if (!mFromEdge) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }
}
