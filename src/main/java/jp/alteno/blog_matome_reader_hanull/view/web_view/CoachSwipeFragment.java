/*
 * Shows a swipe-back coaching screen in which a finger image slides across the screen width over
 * and over. It plays until the fragment is destroyed. onDestroy then stops the animation and
 * stores false in a preferences flag, marking the coaching as seen. The view that onCreateView
 * returns is wrapped by attachToSwipeBack.
 */
package jp.alteno.blog_matome_reader_hanull.view.web_view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import jp.alteno.blog_matome_reader_hanull.R;
import jp.alteno.blog_matome_reader_hanull.view.web_view.swipebackfragment.SwipeBackLayout;

public class CoachSwipeFragment extends BaseSwipeBackFragment {

    /**
     * This stays null when no default display is found, which is why onDestroy checks it before
     * calling cancel.
     */
    ObjectAnimator objectAnimator;

    /**
     * CoachSwipeFragmentクラスのインスタンスを生成します
     * @return CoachSwipeFragment
     */
    public static CoachSwipeFragment newInstance () {
        return new CoachSwipeFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coach_layout, container, false);
        setSwipeBackEnable(true);
        setEdgeLevel(SwipeBackLayout.EdgeLevel.MED);

        WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        if (wm.getDefaultDisplay() != null) {
            Display disp  = wm.getDefaultDisplay();
            Point realSize  = new Point();
            // getRealSize counts system bars too. A real width of 1080 gives a target translationX
            // of 950.
            disp.getRealSize(realSize);
            int realScreenWidth = realSize.x;

            ImageView imageView = view.findViewById(R.id.fing_image);
            // With only one value, the animator starts from the image's current translationX and
            // moves to the target.
            objectAnimator = ObjectAnimator.ofFloat(imageView, "translationX", realScreenWidth - 130);
            // Each pass lasts 1700 ms, and the default restart mode snaps the image back to its
            // start after every pass.
            objectAnimator.setDuration(1700);
            // The animation repeats until onDestroy cancels it.
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator.start();
        }

        // The swipe-back wrapper goes back to the caller, not the raw inflated view.
        return attachToSwipeBack(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        /**
         * coachSwipeのモードが解除されたことを保存する
         */
        SharedPreferences preferCoach = getActivity().getSharedPreferences("web_view_coach_frag_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferCoach.edit();
        editor.putBoolean("web_view_coach_frag_key", false);
        editor.apply();
    }
}
