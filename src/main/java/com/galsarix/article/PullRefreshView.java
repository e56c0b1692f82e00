/*
 * Watches each touch gesture without consuming it: the ACTION_DOWN position is remembered, and on
 * ACTION_UP a long enough upward swipe at the bottom calls the listener. The refreshing and more
 * flags block further calls, so the caller must call refreshFinish after each load and
 * isMore(false) once nothing is left.
 */
package com.galsarix.article;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可上拉加载的滚动容器：整页内容在其中滚动，滚到底部后继续上拉即触发加载
 */
public class PullRefreshView extends ScrollView {

    /**
     * 上拉加载监听
     */
    public interface OnPullUpRefreshListener {
        void onRefresh();
    }

    /**
     * Package-private so PullRefreshUtil.setRefresh can set it directly.
     */
    boolean pullUpEnabled = true;
    private boolean more = true, refreshing = false;
    private float downY;
    private OnPullUpRefreshListener onPullUpRefreshListener;

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPullUpRefreshListener(OnPullUpRefreshListener listener) {
        onPullUpRefreshListener = listener;
    }

    /**
     * 是否还有更多数据，false 时不再上拉加载
     */
    public void isMore(boolean more) {
        this.more = more;
    }

    /**
     * 加载结束
     */
    public void refreshFinish() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // 已到底部且手指上移超过 1/6 高度，视为上拉
            if (pullUpEnabled && more && !refreshing && !canScrollVertically(1)
                    && downY - ev.getY() > getHeight() / 6 && onPullUpRefreshListener != null) {
                // With a height of 1200 px the threshold is 200, so a swipe from y 900 to 650
                // (250) triggers; refreshing then stays true until refreshFinish.
                refreshing = true;
                onPullUpRefreshListener.onRefresh();
            }
        }
        // Always passes the event on, so normal scrolling keeps working while a pull is detected.
        return super.dispatchTouchEvent(ev);
    }
}
