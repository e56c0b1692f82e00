/*
 * Shows a bar of three tappable options inflated from a layout, labeled either as display choices
 * (modeType 1) or as playback speeds (modeType 2). The starting option gets color
 * R.color.color_1fb4ff and the other two get R.color.color_ffffff. A tap recolors the three labels
 * the same way and passes the tapped view's id to the listener method that matches modeType. Only
 * the three-argument constructor fills and wires the bar.
 */
package com.galsarix.play.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gxb.huixiaoke.R;

/**
 * 视频播放的模式显示栏
 */
public class VideoModeView extends LinearLayout implements View.OnClickListener{

	private OnItemSelectListener mListener;
	
	private Context context;
	
	private TextView tv_mode3, tv_mode2, tv_mode1;
	
	/**
	 * 3, 2 or 1 highlights mode3, mode2 or mode1 at start; any other value leaves all three labels
	 * in the colors set by the layout.
	 */
	private int option;
	
	/**
	 * 1 selects the display labels and onItemDisplaySelect, 2 selects the speed labels and
	 * onItemSpeedSelect; other values keep the layout's text and taps report nothing.
	 */
	private int modeType;//显示模式类型
	
	public VideoModeView(Context context, int option, int modeType) 
	{
		super(context);
		this.context = context;
		this.option = option;
		this.modeType = modeType;
		// init reads modeType and option, so both must be assigned before this call.
		init(context);
	}

	public VideoModeView(Context context, AttributeSet attrs)
	{
		// This constructor skips init, so no layout is inflated, the label fields stay null and no
		// clicks are wired.
		super(context, attrs);
	}
	
	private void init(Context context)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.video_mode_layout, null);
		tv_mode3 = (TextView) view.findViewById(R.id.mode3);
		tv_mode2 = (TextView) view.findViewById(R.id.mode2);
		tv_mode1 = (TextView) view.findViewById(R.id.mode1);
		
		if (modeType == 1)
		{
			tv_mode3.setText(getResources().getString(R.string.play_display_pressed));
			tv_mode2.setText(getResources().getString(R.string.play_display_normal));
			tv_mode1.setText(getResources().getString(R.string.play_display_smooth));
		} else if (modeType == 2)
		{
			tv_mode3.setText(getResources().getString(R.string.play_speed_2_0f));
			tv_mode2.setText(getResources().getString(R.string.play_speed_1_5f));
			tv_mode1.setText(getResources().getString(R.string.play_speed_1_0f));
		}
		
		// 高亮当前选中的选项
		if (option == 3)
		{
			tv_mode3.setTextColor(getResources().getColor(R.color.color_1fb4ff));
			tv_mode2.setTextColor(getResources().getColor(R.color.color_ffffff));
			tv_mode1.setTextColor(getResources().getColor(R.color.color_ffffff));
		} else if (option == 2)
		{
			tv_mode3.setTextColor(getResources().getColor(R.color.color_ffffff));
			tv_mode2.setTextColor(getResources().getColor(R.color.color_1fb4ff));
			tv_mode1.setTextColor(getResources().getColor(R.color.color_ffffff));
		} else if (option == 1)
		{
			tv_mode3.setTextColor(getResources().getColor(R.color.color_ffffff));
			tv_mode2.setTextColor(getResources().getColor(R.color.color_ffffff));
			tv_mode1.setTextColor(getResources().getColor(R.color.color_1fb4ff));
		}
		
		tv_mode3.setOnClickListener(this);
		tv_mode2.setOnClickListener(this);
		tv_mode1.setOnClickListener(this);
		
		// Adds the inflated view only after text, colors and click handlers are set; because it
		// was inflated with a null parent, the layout_ attributes on its root view are not used.
		addView(view);
	}
	
	public interface OnItemSelectListener
	{
		/**
		 * 显示模式
		 * @param id
		 */
		void onItemDisplaySelect(int id);
		
		/**
		 * 播放速度
		 * @param id
		 */
		void onItemSpeedSelect(int id);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.mode3:
			// Recoloring sits inside the listener check, so without a listener a tap changes
			// nothing on screen.
			if (mListener != null)
			{
				Resources resource = context.getResources();
				tv_mode3.setTextColor(resource.getColor(R.color.color_1fb4ff));
				tv_mode2.setTextColor(resource.getColor(R.color.color_ffffff));
				tv_mode1.setTextColor(resource.getColor(R.color.color_ffffff));
				if (modeType == 1){
					// Passes the view id R.id.mode3 itself rather than a 1 to 3 index, so
					// listeners must compare it against R.id values.
					mListener.onItemDisplaySelect(R.id.mode3);
				} else if (modeType == 2)
				{
					mListener.onItemSpeedSelect(R.id.mode3);
				}
			}
			break;
		case R.id.mode2:
			if (mListener != null)
			{
				Resources resource = context.getResources();
				tv_mode3.setTextColor(resource.getColor(R.color.color_ffffff));
				tv_mode2.setTextColor(resource.getColor(R.color.color_1fb4ff));
				tv_mode1.setTextColor(resource.getColor(R.color.color_ffffff));
				if (modeType == 1){
					mListener.onItemDisplaySelect(R.id.mode2);
				} else if (modeType == 2)
				{
					mListener.onItemSpeedSelect(R.id.mode2);
				}
			}
			break;
		case R.id.mode1:
			if (mListener != null)
			{
				Resources resource = context.getResources();
				tv_mode3.setTextColor(resource.getColor(R.color.color_ffffff));
				tv_mode2.setTextColor(resource.getColor(R.color.color_ffffff));
				tv_mode1.setTextColor(resource.getColor(R.color.color_1fb4ff));
				if (modeType == 1)
				{
					mListener.onItemDisplaySelect(R.id.mode1);
				} else if (modeType == 2)
				{
					mListener.onItemSpeedSelect(R.id.mode1);
				}
			}
			break;
		}
		
	}
	
	/**
	 * Can be set at any time, and setting null makes later taps do nothing.
	 */
	public void setOnItemSelectListener(OnItemSelectListener listener)
	{
		mListener = listener;
	}

}
