/*
 * Flow layout that places children left to right and starts a new row when the next child, with
 * its margins, would pass the measured width. onMeasure computes every child's frame into children
 * and sets the container size. onLayout only replays those frames, so it depends on a measure pass
 * with the same child count. Children use LinearLayout.LayoutParams so that margins from XML or
 * addView are read.
 */
package com.brivofen.tuleyou.launcher.aiservice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义问题组布局
 */
public class TagLayout extends ViewGroup {
    /**
     * One {left, top, right, bottom} rectangle per child, relative to this view, in child index
     * order and rebuilt on every measure.
     */
    private List<int[]> children = new ArrayList<>();

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override // 布局文件中的子view带外边距参数
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LinearLayout.LayoutParams(getContext(), attrs);
    }

    @Override // addView(child) 的默认参数
    protected LayoutParams generateDefaultLayoutParams() {
        return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override // view的宽高
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass call sets a provisional size from the specs, so getMeasuredWidth below
        // yields the available row width before the final setMeasuredDimension.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec); // 根据子节点的宽高
        children.clear();
        int cCount = getChildCount();
        int cWidth = 0;
        int cHeight = 0;
        int maxWidth = 0;           //最宽一行的宽度
        int sumHeight = 0;          //所有行的高度之和
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            LinearLayout.LayoutParams cParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            // The first child's full height seeds the total. Later rows add height only when a
            // wrap happens.
            if (i == 0) {          //初始高度包含第一个子view的高度
                sumHeight = child.getMeasuredHeight() + cParams.topMargin + cParams.bottomMargin;
            }
            // 子view占据的实际宽度
            int realWidth = cWidth + cParams.leftMargin + child.getMeasuredWidth() + cParams.rightMargin;
            // Wrap check, for example: with a width of 300 and the row filled to 250, a 60-wide
            // child with 5 margins on each side needs 320, so it moves down by its own height plus
            // its vertical margins and restarts at x = 0. Rows advance by the wrapping child's
            // height, not by the tallest child of the previous row.
            if (realWidth > getMeasuredWidth()) {
                cHeight += (child.getMeasuredHeight() + cParams.topMargin + cParams.bottomMargin);
                sumHeight = sumHeight + child.getMeasuredHeight() + cParams.topMargin + cParams.bottomMargin;
                cWidth = 0;
            }
            int l = cWidth + cParams.leftMargin;
            int t = cHeight + cParams.topMargin;
            int r = cWidth + cParams.leftMargin + child.getMeasuredWidth();
            int b = cHeight + cParams.topMargin + child.getMeasuredHeight();
            children.add(new int[]{l, t, r, b});

            // Advances past this child including its right margin and tracks the widest row for
            // wrap-content sizing.
            cWidth += cParams.leftMargin + child.getMeasuredWidth() + cParams.rightMargin;
            if (cWidth > maxWidth) {
                maxWidth = cWidth;
            }
        }
        int wrapHeight = sumHeight;
        // Only EXACTLY takes the spec size. AT_MOST and UNSPECIFIED take the content size, even
        // when it exceeds an AT_MOST limit.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            wrapHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
        int wrapWidth = maxWidth;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            wrapWidth = MeasureSpec.getSize(widthMeasureSpec);
        }
        setMeasuredDimension(wrapWidth, wrapHeight);
    }

    @Override // 实际布局
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            // Relies on children holding an entry for every index from the last measure.
            int[] pos = children.get(i);
            childView.layout(pos[0], pos[1], pos[2], pos[3]);
        }
    }
}
