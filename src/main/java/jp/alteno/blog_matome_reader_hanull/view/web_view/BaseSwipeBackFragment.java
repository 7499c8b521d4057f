/*
 * Base for pages that wrap their content in a SwipeBackLayout so a drag from the left edge can
 * close them. The host activity, when it implements OnAddFragmentListener, is captured on attach
 * so a page can ask it to stack a new page. onCreate must run before setSwipeBackEnable,
 * setEdgeLevel or attachToSwipeBack, since all three use the layout it creates.
 */
package jp.alteno.blog_matome_reader_hanull.view.web_view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import jp.alteno.blog_matome_reader_hanull.view.web_view.swipebackfragment.SwipeBackLayout;

/**
 * 左端からのスワイプで閉じられるページの基底クラス。新しいページはActivityのリスナーに渡して重ねる。
 */
public class BaseSwipeBackFragment extends Fragment {

    public interface OnAddFragmentListener {
        void onAddFragment(Fragment from, Fragment to);
    }

    public OnAddFragmentListener mAddFragmentListener;
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAddFragmentListener) {
            // Stays null when the host does not implement the listener, so callers must check it
            // before use.
            mAddFragmentListener = (OnAddFragmentListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(getActivity());
    }

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }

    public void setEdgeLevel(SwipeBackLayout.EdgeLevel edgeLevel) {
        mSwipeBackLayout.setEdgeLevel(edgeLevel);
    }

    public View attachToSwipeBack(View view) {
        // Clears any earlier child so the layout always holds exactly one page view; the returned
        // wrapper is what the page shows.
        mSwipeBackLayout.removeAllViews();
        mSwipeBackLayout.addView(view);
        return mSwipeBackLayout;
    }
}
