// Stand-in for the unserved StyleableToast library: a Toast whose view has the given colours, rounded corners, bold text and a left icon.
package com.muddzdev.styleabletoastlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {
    public static class Builder {
        private final Context context;
        private int backgroundColor = Color.DKGRAY, textColor = Color.WHITE, length = Toast.LENGTH_SHORT, cornerRadius, iconLeft;
        private String text = "";
        private boolean solid, bold, spin;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder backgroundColor(int color) { backgroundColor = color; return this; }

        public Builder textColor(int color) { textColor = color; return this; }

        public Builder text(String text) { this.text = text; return this; }

        public Builder solidBackground() { solid = true; return this; }

        public Builder textBold() { bold = true; return this; }

        public Builder length(int length) { this.length = length; return this; }

        public Builder cornerRadius(int radius) { cornerRadius = radius; return this; }

        public Builder spinIcon() { spin = true; return this; }

        public Builder iconResLeft(int iconRes) { iconLeft = iconRes; return this; }

        public void show() {
            float density = context.getResources().getDisplayMetrics().density;
            int pad = Math.round(12 * density);
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(pad, pad / 2, pad, pad / 2);
            GradientDrawable background = new GradientDrawable();
            background.setColor(solid ? backgroundColor : (backgroundColor & 0x00FFFFFF) | 0xCC000000);
            background.setCornerRadius(cornerRadius * density);
            layout.setBackground(background);
            if (iconLeft != 0) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(iconLeft);
                icon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                layout.addView(icon, new LinearLayout.LayoutParams(pad * 2, pad * 2));
                if (spin) {
                    // In this stub the icon turns three times over 3 s and then stops, while the
                    // library keeps it spinning for as long as the toast shows.
                    icon.animate().rotation(360 * 3).setDuration(3000).start();
                }
            }
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(textColor);
            textView.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
            textView.setPadding(pad / 2, 0, 0, 0);
            layout.addView(textView);
            Toast toast = new Toast(context);
            toast.setView(layout);
            toast.setDuration(length);
            toast.show();
        }
    }
}
