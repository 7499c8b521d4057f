// Stand-in for the unserved Yalantis Filter library: a chip with its own colours when selected and when not.
package com.yalantis.filter.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Tapping this chip does not toggle it in the stub, because no click listener is set and only
 * select and deselect change its state, whereas the library's chip toggles when tapped.
 */
public class FilterItem extends TextView {
    private int strokeColor, textColor, checkedTextColor, color, checkedColor;
    private float cornerRadius;
    private boolean checked;

    public FilterItem(Context context) {
        super(context);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(pad * 2, pad, pad * 2, pad);
        setGravity(Gravity.CENTER);
    }

    public void setStrokeColor(int strokeColor) { this.strokeColor = strokeColor; update(); }
    @Override
    public void setTextColor(int textColor) { this.textColor = textColor; update(); }
    public void setCheckedTextColor(int checkedTextColor) { this.checkedTextColor = checkedTextColor; update(); }
    public void setColor(int color) { this.color = color; update(); }
    public void setCheckedColor(int checkedColor) { this.checkedColor = checkedColor; update(); }
    public void setCornerRadius(float cornerRadius) { this.cornerRadius = cornerRadius; update(); }

    public boolean isFilterSelected() {
        return checked;
    }

    public void select() {
        checked = true;
        update();
    }

    public void deselect() {
        checked = false;
        update();
    }

    private void update() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(checked ? checkedColor : color);
        background.setStroke(Math.round(2 * getResources().getDisplayMetrics().density), strokeColor);
        background.setCornerRadius(cornerRadius);
        setBackground(background);
        super.setTextColor(checked ? checkedTextColor : textColor);
    }
}
