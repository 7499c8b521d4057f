/*
 * Toggles zoom on double tap: at about 1 or below it zooms to 3 times at the tapped point, and
 * anything above goes back to 1.
 */
package jp.alteno.blog_matome_reader_hanull.view.web_view.ZoomableDraweeView;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ダブルタップした位置を3倍に拡大し、拡大中にもう一度ダブルタップすると等倍に戻す。
 */
public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final float DOUBLE_TAP_SCALE = 3f;
    private final ZoomableDraweeView mDraweeView;

    public DoubleTapGestureListener(ZoomableDraweeView zoomableDraweeView) {
        mDraweeView = zoomableDraweeView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        AbstractAnimatedZoomableController zc = mDraweeView.getZoomableController();
        PointF vp = new PointF(e.getX(), e.getY());
        // Mapped before zooming so the image point under the finger stays under it; the 1.01
        // threshold absorbs float drift around 1.
        PointF ip = zc.mapViewToImage(vp);
        zc.zoomToPoint(zc.getScaleFactor() > 1.01f ? 1f : DOUBLE_TAP_SCALE, ip, vp);
        return true;
    }
}
