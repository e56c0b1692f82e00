/*
 * A single static helper that forwards only the pull-up switch to a PullRefreshView;
 * pullDownEnabled has no effect.
 */
package com.galsarix.article;

/**
 * PullRefreshView 设置工具
 */
public class PullRefreshUtil {

    /**
     * 设置是否允许上拉加载；PullRefreshView 不提供下拉刷新
     */
    public static void setRefresh(PullRefreshView view, boolean pullDownEnabled, boolean pullUpEnabled) {
        view.pullUpEnabled = pullUpEnabled;
    }
}
