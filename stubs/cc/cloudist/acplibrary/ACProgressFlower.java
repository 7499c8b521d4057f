// Stand-in for the unserved ACProgressFlower library: a dialog with a spinning ring of petals fading from the theme colour to the fade colour.
package cc.cloudist.acplibrary;

import android.animation.ArgbEvaluator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;

public class ACProgressFlower extends Dialog {
    /**
     * The ring always has 12 petals in this stub and the builder cannot change that, whereas the
     * library's builder lets the petal count be chosen.
     */
    private static final int PETALS = 12;

    private ACProgressFlower(Context context, final Builder builder) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final float density = context.getResources().getDisplayMetrics().density;
        View flower = new View(context) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            private final ArgbEvaluator evaluator = new ArgbEvaluator();
            private int step;

            @Override
            protected void onDraw(Canvas canvas) {
                float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
                int sign = builder.direction == ACProgressConstant.DIRECT_CLOCKWISE ? 1 : -1;
                paint.setStrokeWidth(r / 6);
                paint.setStrokeCap(Paint.Cap.ROUND);
                for (int i = 0; i < PETALS; i++) {
                    paint.setColor((int) evaluator.evaluate(i / (float) (PETALS - 1), builder.themeColor, builder.fadeColor));
                    canvas.save();
                    canvas.rotate(sign * (step - i) * 360f / PETALS, cx, cy);
                    canvas.drawLine(cx, cy - r * 0.3f, cx, cy - r * 0.6f, paint);
                    canvas.restore();
                }
                step = (step + 1) % PETALS;
                // This stub fixes the spin at one petal step per frame, about 12 frames a second,
                // and offers no speed setting as the library's builder does.
                postInvalidateDelayed(1000 / PETALS);
            }
        };
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(Math.round(builder.bgAlpha * 255), 0, 0, 0));
        background.setCornerRadius(12 * density);
        flower.setBackground(background);
        setContentView(flower);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // This stub always makes the dialog 100 dp square, whereas the library sizes it as a
            // share of the screen.
            getWindow().setLayout(Math.round(100 * density), Math.round(100 * density));
        }
    }

    public static class Builder {
        private final Context context;
        private int direction = ACProgressConstant.DIRECT_CLOCKWISE, themeColor = Color.WHITE, fadeColor = Color.DKGRAY;
        private float bgAlpha = 0.5f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder direction(int direction) { this.direction = direction; return this; }

        public Builder themeColor(int color) { themeColor = color; return this; }

        public Builder bgAlpha(float alpha) { bgAlpha = alpha; return this; }

        public Builder fadeColor(int color) { fadeColor = color; return this; }

        public ACProgressFlower build() {
            return new ACProgressFlower(context, this);
        }
    }
}
