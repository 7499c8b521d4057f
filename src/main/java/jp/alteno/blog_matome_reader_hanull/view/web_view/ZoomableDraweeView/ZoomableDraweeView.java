/*
 * Fresco image view that draws through the controller's Matrix. Touches go to an optional tap
 * detector and then the controller, and every transform change invalidates the view so onDraw
 * reapplies the matrix.
 */
package jp.alteno.blog_matome_reader_hanull.view.web_view.ZoomableDraweeView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeView;

/**
 * ピンチ・ドラッグ・ダブルタップで拡大できる画像ビュー。コントローラーのMatrixを掛けて描画する。
 */
public class ZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    private final AbstractAnimatedZoomableController mZoomableController;
    private GestureDetector mTapDetector;

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .build());
        // Anonymous controller whose only reaction to a change is a redraw.
        mZoomableController = new AbstractAnimatedZoomableController(this) {
            @Override
            protected void onTransformChanged(Matrix transform) {
                invalidate();
            }
        };
    }

    public AbstractAnimatedZoomableController getZoomableController() {
        return mZoomableController;
    }

    public void setTapListener(GestureDetector.SimpleOnGestureListener tapListener) {
        mTapDetector = new GestureDetector(getContext(), tapListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore limit the concat to this draw, so the transform never accumulates
        // across frames.
        int saveCount = canvas.save();
        canvas.concat(mZoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Null until setTapListener is called; taps then go undetected.
        if (mTapDetector != null) {
            mTapDetector.onTouchEvent(event);
        }
        // The controller always returns true, so this view consumes every touch stream.
        return mZoomableController.onTouchEvent(event);
    }
}
