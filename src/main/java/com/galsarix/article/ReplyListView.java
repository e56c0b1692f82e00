/*
 * Measures to the total height of all rows, so an outer scroll view does the scrolling.
 */
package com.galsarix.article;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 评论下的回复列表：不滚动，按全部行的高度显示
 */
public class ReplyListView extends ListView {

    public ReplyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size a MeasureSpec holds, since its top two bits store the
        // mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
