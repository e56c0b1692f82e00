/*
 * Wraps a Dialog as a fluent bottom sheet: builder() inflates the layout and creates the dialog,
 * and must run first, because setTitle, setCancelable, addSelectItem and show all use what it
 * sets. Each added item gets the next index and reports it back.
 */
package com.galsarix.headimage;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gxb.huixiaoke.R;

/**
 * 底部弹出的选择菜单：标题加若干按顺序排列的选项，点击选项后关闭菜单并回调
 */
public class SelectDialog {

    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private LinearLayout itemsLayout;

    /**
     * Only Green changes the text color; passing null keeps the color from the item layout.
     */
    public enum SelectItemColor {
        Green
    }

    public interface OnSelectItemClickListener {
        void onClick(int which);
    }

    public SelectDialog(Context context) {
        this.context = context;
    }

    public SelectDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.select_dialog_layout, null);
        titleView = (TextView) view.findViewById(R.id.tv_select_title);
        itemsLayout = (LinearLayout) view.findViewById(R.id.ll_select_items);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Pinned to the bottom edge and stretched to full width, so it opens like a sheet.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public SelectDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public SelectDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public SelectDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public SelectDialog addSelectItem(String text, SelectItemColor color, final OnSelectItemClickListener listener) {
        // Index taken before the view is added, so items number 0, 1, 2 in the order added when
        // the container starts empty.
        final int which = itemsLayout.getChildCount();
        TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.select_dialog_item, itemsLayout, false);
        item.setText(text);
        if (color == SelectItemColor.Green) {
            item.setTextColor(context.getResources().getColor(R.color.select_item_green));
        }
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the listener can open another dialog or finish
                // the activity without this one still showing.
                dialog.dismiss();
                listener.onClick(which);
            }
        });
        itemsLayout.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
