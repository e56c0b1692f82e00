/*
 * Shows a three-level tree in an ExpandableListView. Subclasses supply the first level as groups
 * and the second level as children. getChildView stacks each second-level view and all its
 * third-level views in one vertical LinearLayout.
 */
package com.galsarix.play.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * 三级列表适配器：第一级为 group，每个 child 行由第二级视图和其下全部第三级视图组成（始终展开）；
 * 第三级视图自带点击事件，listener 不用
 */
public abstract class ThreeLevelExpandableAdapter extends BaseExpandableListAdapter {

	protected Context mContext;

	public ThreeLevelExpandableAdapter(Context context, ExpandableListView.OnChildClickListener listener) {
		this.mContext = context;
	}

	public abstract int getThreeLevelCount(int firstLevelPosition, int secondLevelPosition);

	public abstract View getSecondLevleView(int firstLevelPosition, int secondLevelPosition, boolean isExpanded,
			View convertView, ViewGroup parent);

	public abstract View getThreeLevleView(int firstLevelPosition, int secondLevelPosition, int threeLevelPosition,
			View convertView, ViewGroup parent);

	public abstract Object getGrandChild(int firstLevelPosition, int secondLevelPosition, int threeLevelPosition);

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// A fresh layout is built on every call and convertView is never reused, so subclasses
		// always get a null convertView and must create new views; isExpanded is always passed as
		// true.
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(getSecondLevleView(groupPosition, childPosition, true, null, layout));
		for (int i = 0; i < getThreeLevelCount(groupPosition, childPosition); i++) {
			layout.addView(getThreeLevleView(groupPosition, childPosition, i, null, layout));
		}
		return layout;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
