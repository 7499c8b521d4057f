// Stand-in for the unserved Yalantis Filter library: a bar showing the chosen chips that opens to all chips; tapping a chip selects or deselects it.
package com.yalantis.filter.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.filter.adapter.FilterAdapter;
import com.yalantis.filter.listener.FilterListener;

import java.util.ArrayList;
import java.util.List;

public class Filter<T> extends LinearLayout {
    private final TextView header;
    private final ChipLayout chips;
    private FilterAdapter<T> adapter;
    private FilterListener<T> listener;
    private String noSelectedItemText = "";
    private int expandedBackground, collapsedBackground;
    private final ArrayList<T> selected = new ArrayList<>();

    public Filter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setPadding(pad * 2, pad, pad * 2, pad);
        header.setTextColor(Color.DKGRAY);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCollapsed(!isCollapse());
            }
        });
        chips = new ChipLayout(context, pad);
        chips.setPadding(pad, 0, pad, pad);
        chips.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(chips, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(FilterAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public void setListener(FilterListener<T> listener) {
        this.listener = listener;
    }

    public void setNoSelectedItemText(String text) {
        noSelectedItemText = text;
    }

    public void setExpandedBackground(int color) {
        expandedBackground = color;
    }

    public void setCollapsedBackground(int color) {
        collapsedBackground = color;
    }

    public void build() {
        chips.removeAllViews();
        selected.clear();
        List<T> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            final T item = items.get(i);
            final FilterItem chip = adapter.createView(i, item);
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(chip, item);
                }
            });
            chips.addView(chip);
        }
        setCollapsed(true);
    }

    public boolean isCollapse() {
        return chips.getVisibility() != VISIBLE;
    }

    public void collapse() {
        setCollapsed(true);
    }

    private void setCollapsed(boolean collapsed) {
        chips.setVisibility(collapsed ? GONE : VISIBLE);
        setBackgroundColor(collapsed ? collapsedBackground : expandedBackground);
        updateHeader();
    }

    private void toggle(FilterItem chip, T item) {
        if (chip.isFilterSelected()) {
            chip.deselect();
            selected.remove(item);
            if (listener != null) listener.onFilterDeselected(item);
        } else {
            chip.select();
            selected.add(item);
            if (listener != null) listener.onFilterSelected(item);
        }
        updateHeader();
        if (listener == null) return;
        if (selected.isEmpty()) {
            listener.onNothingSelected();
        } else {
            listener.onFiltersSelected(new ArrayList<>(selected));
        }
    }

    /**
     * The collapsed bar here shows the selected chips' texts joined into one line with an arrow,
     * and it switches between states without animation. The library instead shows the selected
     * chips themselves in the collapsed bar and animates opening and closing.
     */
    private void updateHeader() {
        ArrayList<CharSequence> texts = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            FilterItem chip = (FilterItem) chips.getChildAt(i);
            if (chip.isFilterSelected()) texts.add(chip.getText());
        }
        String text = texts.isEmpty() ? noSelectedItemText : TextUtils.join("、", texts);
        header.setText(text + (isCollapse() ? "  ▼" : "  ▲"));
    }

    // Lays the chips out in rows, wrapping at the right edge.
    private static class ChipLayout extends ViewGroup {
        private final int gap;

        ChipLayout(Context context, int gap) {
            super(context);
            this.gap = gap;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            measureChildren(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(width, place(width, false));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            place(r - l, true);
        }

        private int place(int width, boolean layout) {
            int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
                if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                    x = getPaddingLeft();
                    y += rowHeight + gap;
                    rowHeight = 0;
                }
                if (layout) child.layout(x, y, x + w, y + h);
                x += w + gap;
                rowHeight = Math.max(rowHeight, h);
            }
            return y + rowHeight + getPaddingBottom();
        }
    }
}
