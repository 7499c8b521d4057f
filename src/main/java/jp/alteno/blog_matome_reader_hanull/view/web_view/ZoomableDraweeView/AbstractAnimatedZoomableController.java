/*
 * Keeps one Matrix holding the image's scale and translation, changed by pinch through the
 * ScaleGestureDetector callbacks, by drag through onTouchEvent, and by the animated zoomToPoint.
 * Gesture changes and animation targets pass through limitTranslation before onTransformChanged
 * tells the subclass, so the scale stays between 0.5 and 5 and a larger image cannot leave a gap
 * at an edge. The scale is kept uniform, which lets getScaleFactor read only the X entry.
 */
package jp.alteno.blog_matome_reader_hanull.view.web_view.ZoomableDraweeView;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 画像の拡大縮小と移動を一つのMatrixで持つ。ピンチで拡大、ドラッグで移動し、倍率は0.5〜5倍、
 * 画像が画面より小さい向きは中央に寄せる。変更はonTransformChangedで表示側に伝える。
 */
public abstract class AbstractAnimatedZoomableController implements ScaleGestureDetector.OnScaleGestureListener {

    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 5f;

    private final View mView;
    private final Matrix mTransform = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    /**
     * The running zoom animation, kept so a new zoom or a pinch can cancel it.
     */
    private ValueAnimator mAnimator;
    /**
     * Centroid of the fingers from the previous event, so a move translates by the change since
     * then.
     */
    private float mLastX;
    private float mLastY;

    public AbstractAnimatedZoomableController(View view) {
        mView = view;
        mScaleDetector = new ScaleGestureDetector(view.getContext(), this);
    }

    protected abstract void onTransformChanged(Matrix transform);

    public Matrix getTransform() {
        return mTransform;
    }

    public float getScaleFactor() {
        float[] v = new float[9];
        mTransform.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** 画面上の点を拡大前の画像上の点に変換する */
    public PointF mapViewToImage(PointF viewPoint) {
        Matrix inverse = new Matrix();
        mTransform.invert(inverse);
        float[] p = {viewPoint.x, viewPoint.y};
        inverse.mapPoints(p);
        return new PointF(p[0], p[1]);
    }

    /** 倍率scaleで、画像上の点imagePointが画面上の点viewPointに来るようにアニメーションで動かす */
    public void zoomToPoint(float scale, PointF imagePoint, PointF viewPoint) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        Matrix target = new Matrix();
        target.setScale(scale, scale);
        // Puts imagePoint at viewPoint: scale 3 with image point (100,50) and view point (100,50)
        // gives translation (−200,−100), and 3·100 − 200 = 100.
        target.postTranslate(viewPoint.x - scale * imagePoint.x, viewPoint.y - scale * imagePoint.y);
        limitTranslation(target);

        final float[] from = new float[9];
        final float[] to = new float[9];
        mTransform.getValues(from);
        target.getValues(to);
        // Cancels a zoom still running so two animators do not write the matrix in turn.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                float[] v = new float[9];
                for (int i = 0; i < 9; i++) {
                    // Interpolates each of the nine entries linearly, reaching the limited target
                    // after 200 ms.
                    v[i] = from[i] + (to[i] - from[i]) * f;
                }
                mTransform.setValues(v);
                onTransformChanged(mTransform);
            }
        });
        mAnimator.start();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first; the drag below still runs during a pinch,
        // moving the image with the fingers' centroid.
        mScaleDetector.onTouchEvent(event);
        // 指（複数なら重心）の移動量だけ画像を動かす
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifting finger is still in the event, so it is left out: with
        // fingers at x 100 and 300, lifting the one at 300 moves the recorded centroid from 200 to
        // 100 and the next move does not jump.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        // Guards the division below when no finger is counted.
        if (count == 0) {
            return true;
        }
        float x = sumX / count, y = sumY / count;
        // Only moves translate; down and pointer changes just reset the reference point.
        if (action == MotionEvent.ACTION_MOVE) {
            mTransform.postTranslate(x - mLastX, y - mLastY);
            limitTranslation(mTransform);
            onTransformChanged(mTransform);
        }
        mLastX = x;
        mLastY = y;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float current = getScaleFactor();
        // Clamps the product, then scales by the ratio around the focus: at 4 with a gesture
        // factor of 1.5 the result 6 becomes 5 and the matrix is scaled by 1.25.
        float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, current * detector.getScaleFactor()));
        mTransform.postScale(scale / current, scale / current, detector.getFocusX(), detector.getFocusY());
        limitTranslation(mTransform);
        onTransformChanged(mTransform);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    private void limitTranslation(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        // Content size is taken as the view size times the scale.
        v[Matrix.MTRANS_X] = limit(v[Matrix.MTRANS_X], v[Matrix.MSCALE_X] * mView.getWidth(), mView.getWidth());
        v[Matrix.MTRANS_Y] = limit(v[Matrix.MTRANS_Y], v[Matrix.MSCALE_Y] * mView.getHeight(), mView.getHeight());
        matrix.setValues(v);
    }

    private static float limit(float translation, float contentSize, float viewSize) {
        // Smaller than the view: centred, so view 400 at scale 0.5 gives content 200 and a
        // translation of 100. Larger: clamped to [view − content, 0], so view 400 at scale 2
        // allows −400 to 0.
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2;
        }
        return Math.max(viewSize - contentSize, Math.min(0, translation));
    }
}
