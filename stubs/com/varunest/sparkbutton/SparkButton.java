// Stand-in for the unserved SparkButton library: a star toggle, filled gold when checked and a grey outline when not.
package com.varunest.sparkbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class SparkButton extends ImageView {
    private boolean checked;
    private boolean pressOnTouch = true;

    public SparkButton(Context context) {
        this(context, null);
    }

    public SparkButton(Context context, AttributeSet attrs) {
        // Image attributes are ignored, and setChecked always draws the same star. The library
        // instead takes its checked and unchecked icons and their size and colours from
        // sparkbutton_ attributes.
        super(context, attrs);
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        Path star = new Path();
        for (int i = 0; i < 10; i++) {
            double r = i % 2 == 0 ? 50 : 20, a = Math.PI * i / 5 - Math.PI / 2;
            float x = (float) (50 + r * Math.cos(a)), y = (float) (52 + r * Math.sin(a));
            if (i == 0) star.moveTo(x, y); else star.lineTo(x, y);
        }
        star.close();
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(star, 100, 100));
        drawable.getPaint().setColor(checked ? Color.rgb(255, 193, 7) : Color.GRAY);
        drawable.getPaint().setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        drawable.getPaint().setStrokeWidth(6);
        drawable.getPaint().setAntiAlias(true);
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        setImageDrawable(drawable);
    }

    public boolean isChecked() {
        return checked;
    }

    // Whether a tap on the button toggles it.
    public void pressOnTouch(boolean pressOnTouch) {
        this.pressOnTouch = pressOnTouch;
    }

    /**
     * This only scales the icon up from 0.4. The library's animation also draws an expanding
     * circle and a burst of dots around the icon.
     */
    public void playAnimation() {
        animate().cancel();
        setScaleX(0.4f);
        setScaleY(0.4f);
        animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pressOnTouch) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setChecked(!checked);
            if (checked) {
                playAnimation();
            }
        }
        return true;
    }
}
