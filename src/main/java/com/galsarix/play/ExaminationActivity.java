/*
 * Shows a list of quiz questions from the launching intent one at a time, lets the learner tick
 * options, and moves between questions with horizontal flings. The list adapter writes each choice
 * straight into the shared question models, so answers survive navigation and go to the result
 * screen on submit. The index field is the cursor shared by fling handling, changeTopic, the
 * adapter and the close, back and pause paths. The intag field tells the adapter whether a redraw
 * follows a tap or a question change. Orientation switches between a portrait layout with a bottom
 * bar and a landscape layout with full-size tip and commit views.
 */
package com.galsarix.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsarix.play.model.AnswerOptionModel;
import com.galsarix.play.model.PlaySectionModel;
import com.galsarix.play.model.QuestionModel;
import com.gxb.huixiaoke.R;

import java.io.Serializable;
import java.util.List;

public class ExaminationActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener {
	
	private List<QuestionModel> questionList;
	private PlaySectionModel section;
	/**
	 * Row last tapped, or -1 when none; the adapter sets it, and getNext, getLast and a
	 * multiple-answer toggle in getView clear it.
	 */
	private int selectedPosition = -1;
	/**
	 * Zero-based position of the question on screen; onFling only steps it within 0 to size-1.
	 */
	private int index = 0;
	private ImageView close;
	private TextView title, tip, full_tip, ques_type, ques_lable, full_commit;
	private Button know, commit;
	/**
	 * getView labels row n with entry n, so letters exist for up to eleven option rows.
	 */
	private String[] choice_numbers = new String[] { "A", "B", "C", "D", "E","F","G","H","I","J","K" };
	private ListView answer_list;
	private AnswerAdapter adapter;
	private LinearLayout answer_item_layout;
	// 滑动屏幕指示器
	private RelativeLayout indicator_layout;
	/**
	 * IN_CLICK_TAG after an option tap and IN_LAST_TAG after changeTopic; getView reads it to
	 * choose between applying a tap and only mirroring saved answers.
	 */
	private int intag = 0;// 点击标志
	private static final int IN_CLICK_TAG = 1;
	private static final int IN_LAST_TAG = 2;
	// 手势动作类
	private GestureDetector detector;
	/**
	 * onFling needs the horizontal travel in pixels and the horizontal speed in pixels per second
	 * to both exceed 100.
	 */
	private static final int FLING_MIN_DISTANCE = 100;
	private static final int FLING_MIN_VELOCITY = 100;
	/**
	 * Scratch flag that onFling and onClick recompute each time before reading it.
	 */
	private boolean ischeck;
	// 学习者学习植入
	private long learnStartTime;
	/**
	 * Start and stop times in milliseconds, set in onStart and onStop and passed together to
	 * Utils.uploadLearnTime.
	 */
	private long learnStopTime = 0;
	private String uid;
	// 上下文环境实体类
	private Context context;
	// 全景UI
	private RelativeLayout quest_layout, bottom_layout;
	/**
	 * Orientation helper whose isPortrait() picks the layout in changeTopic; started in onStart
	 * and stopped in onStop.
	 */
	private ScreenSwitchUtils instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The screen opens in portrait, and changeTopic later requests whichever orientation the
		// helper reports.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		}
		setContentView(R.layout.examination_layout);
		// questionList must arrive non-empty, because initData and changeTopic read
		// questionList.get(index) with no null check.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle && bundle.containsKey("questionList")) {
			questionList = (List<QuestionModel>) bundle.getSerializable("questionList");
		}
		if (null != bundle && bundle.containsKey("section")) {
			section = (PlaySectionModel) bundle.getSerializable("section");
		}
		if (null != bundle && bundle.containsKey("uid")) {
			uid = bundle.getString("uid");
		}
		// Touches on the activity and on the option list both reach this detector, which calls
		// back onFling here.
		detector = new GestureDetector(context, this);// 将手势动作交给该类处理
		instance = ScreenSwitchUtils.init(getApplicationContext()); // 自动旋转
		// Must run after setContentView and after the extras are read, since it looks up views and
		// the first question.
		initData();
	}

	private void initData() {
		close = (ImageView) findViewById(R.id.close);
		title = (TextView) findViewById(R.id.examination_title);
		full_commit = (TextView) findViewById(R.id.full_commit);
		quest_layout = (RelativeLayout) findViewById(R.id.quest_layout);
		indicator_layout = (RelativeLayout) findViewById(R.id.indicator_layout);
		// The hint overlay shows while SPUtils reports the flag for this uid; the know button and
		// onPause both store false for it.
		if (SPUtils.isExaminationToast(uid, context))// 如果第一次进入考试则显示提示弹框
			indicator_layout.setVisibility(View.VISIBLE);
		else
			indicator_layout.setVisibility(View.GONE);
		know = (Button) findViewById(R.id.indicator_know);
		bottom_layout = (RelativeLayout) findViewById(R.id.examination_bottom);
		// 考试提示词变换
		full_tip = (TextView) findViewById(R.id.full_tip_lable);
		tip = (TextView) findViewById(R.id.tip_lable);

		commit = (Button) findViewById(R.id.examination_commit);
		answer_list = (ListView) findViewById(R.id.answer_list);
		close.setOnClickListener(this);
		know.setOnClickListener(this);
		commit.setOnClickListener(this);
		full_commit.setOnClickListener(this);
		// Feeding list touches to the detector lets a swipe over the options change question, not
		// only a swipe on empty space.
		answer_list.setOnTouchListener(new View.OnTouchListener() { // 监听滑动屏幕获取问题
					public boolean onTouch(View v, MotionEvent event) {
						return detector.onTouchEvent(event);
					}
				});
		// ListView除去默认选择器
		answer_list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// 初始化question
		ques_type = (TextView) findViewById(R.id.question_type);
		ques_lable = (TextView) findViewById(R.id.question_tv);
		// One adapter serves every question; changeTopic swaps its option list instead of creating
		// a new adapter.
		adapter = new AnswerAdapter(questionList.get(index).getOptions());
		answer_list.setAdapter(adapter);
		// 选项点击事件
		answer_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Switches the next redraw into tap mode so getView applies this tap to the saved
				// answers.
				intag = IN_CLICK_TAG;
				// 选择的是单选题
				if (!questionList.get(index).getQuestionType().equals("multiple_answers")) {
					adapter.setSelectionPostion(0);
				}
				answer_item_layout = (LinearLayout) view.findViewById(R.id.answer_item);
				// Only the tapped row is recorded here; the redraw that follows changes the model.
				// In a single-choice question, tapping row 2 of 4 sets row 2 true and rows 0, 1
				// and 3 false.
				adapter.setSelectionPostion(position);
				AnswerOptionModel option = (AnswerOptionModel) adapter.getItem(position);

				adapter.notifyDataSetInvalidated();
			}

		});
		// Draws the first question in mirror mode, so any answers already saved in the models show
		// unchanged.
		this.changeTopic(0);
	}
	/**
	 * @param index 现在的问题index
	 */
	private void changeTopic(int index) {
		// Mirror mode is needed after navigation: in tap mode with selectedPosition at -1, a
		// single-choice redraw would clear every option of the new question.
		intag = IN_LAST_TAG;
		// Requesting the orientation the helper reports keeps the layout and the screen rotation
		// in step.
		if(instance.isPortrait()) {
			bottom_layout.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			bottom_layout.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// 判断是否为最后一题
		if (index == questionList.size() - 1) {
			tip.setText(getString(R.string.quest_end_tip));
			full_tip.setText(getString(R.string.quest_end_tip));
			if (instance.isPortrait()) {
				commit.setVisibility(View.VISIBLE);
				full_commit.setVisibility(View.GONE);
				
				tip.setVisibility(View.VISIBLE);
				full_tip.setVisibility(View.GONE);
			} else {
				tip.setVisibility(View.GONE);
				full_tip.setVisibility(View.VISIBLE);
				
				commit.setVisibility(View.GONE);
				full_commit.setVisibility(View.VISIBLE);
			}
		} else {
			tip.setText(getString(R.string.quest_tip));
			full_tip.setText(getString(R.string.quest_tip));
			commit.setVisibility(View.GONE);
			full_commit.setVisibility(View.GONE);
			if (instance.isPortrait()) {
				tip.setVisibility(View.VISIBLE);
				full_tip.setVisibility(View.GONE);
			} else {
				tip.setVisibility(View.GONE);
				full_tip.setVisibility(View.VISIBLE);
			}
		}

		// 问题类型变换
		if (questionList.get(index).getQuestionType().equals("multiple_answers")) {
			ques_type.setBackgroundResource(R.drawable.examination_multiple_type_bg);
			ques_type.setTextColor(getResources().getColor(R.color.color_EB9E05));
			ques_type.setText(getString(R.string.examination_multiple));
		} else {
			if (questionList.get(index).getQuestionType().equals("multiple_choice")) {
				ques_type.setBackgroundResource(R.drawable.examination_single_type_bg);
				ques_type.setTextColor(getResources().getColor(R.color.color_FF7E3D));
				ques_type.setText(getString(R.string.examination_single));
			} else {
				if(questionList.get(index).getQuestionType().equals("true_false")) {
					ques_type.setBackgroundResource(R.drawable.examination_truefalse_type_bg);
					ques_type.setTextColor(getResources().getColor(R.color.color_18A8F0));
					ques_type.setText(getString(R.string.examination_truefalse));
				}
			}
		}
		// The title gets a 1-based number and the total, so index 2 of 5 questions shows 3 and 5.
		title.setText(getString(R.string.examination_title, index + 1, questionList.size()));
		// The question name is placed in a string resource, passed through Utils.delHTMLTag, then
		// rendered with Html.fromHtml.
		ques_lable.setText(Html.fromHtml(Utils.delHTMLTag(getString(R.string.examination_ques, questionList.get(index).getQuestionName()))));
		// 替换问题
		adapter.setAnswers(questionList.get(index).getOptions());
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {// 触屏事件交给手势处理类处理
		// Touches outside the option list also go to the detector, so a swipe anywhere on the
		// activity can change question.
		return this.detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Left swipe for the next question: a start x of 400 and end x of 250 gives 150, above
		// 100. It advances only if the current question has at least one chosen option; otherwise
		// the swipe does nothing and shows no message.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {// 监听向左滑动事件
			if (index >= 0 && index < questionList.size() - 1) {
				ischeck = false;
				for (int i = 0; i < questionList.get(index).getOptions().size(); i++) {
					if (questionList.get(index).getOptions().get(i).getUserAswer()) {
						ischeck = true;
					}
				}
				if (ischeck) {
					getNext();
				}
			}
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {// 监听向右滑动事件
			// Right swipe goes back one question, from any question after the first.
			if (index >= 1 && index < questionList.size()) {
				getLast();
			}
		}
		// Returns false for every fling, including the ones that change question.
		return false;
	}

	/**
	 * 得到下一题
	 */
	private void getNext() {
		// Clearing the tapped row keeps a stale selection from being applied to the next
		// question's rows.
		selectedPosition = -1;
		index++;
		changeTopic(index);
	}

	/**
	 * 得到上一题
	 */
	private void getLast() {
		// Same reset as getNext, then the cursor steps back by one.
		selectedPosition = -1;
		index--;
		changeTopic(index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closing returns the current question's video time node as "examtime" with RESULT_OK.
		case R.id.close:
			Intent quesintent = new Intent();
			quesintent.putExtra("examtime", questionList.get(index).getVideoTimeNode());
			setResult(RESULT_OK, quesintent);
			finish();
			overridePendingTransition(R.anim.no_change_default, R.anim.push_bottom_out);// 关闭Activity加入动画
			break;
		case R.id.full_commit:
		// Both commit views share this path, and only the current question is checked for a chosen
		// option before submitting.
		case R.id.examination_commit:
			// 提交作答
			ischeck = false;
			for (int i = 0; i < questionList.get(index).getOptions().size(); i++) {
				if (questionList.get(index).getOptions().get(i).getUserAswer()) {
					ischeck = true;
				}
			}
			if (ischeck) {// 选择完之后才能提交

				// The whole question list, with the answers written by the adapter, goes to the
				// result screen along with the section.
				finish();
				overridePendingTransition(R.anim.no_change_default, R.anim.push_left_out);
				Intent intent = new Intent(this, ExaminationResultActivity.class);
				intent.putExtra("result", (Serializable) questionList);
				intent.putExtra("section", section);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.no_change_default);// 启动新的Activity加入动画
			} else {
				Toast.makeText(this, getString(R.string.examination_noover_tip), Toast.LENGTH_SHORT).show();
			}
			break;
		// Hides the hint and stores false under this uid, the flag initData checks.
		case R.id.indicator_know: // 隐藏提示框
			indicator_layout.setVisibility(View.GONE);
			SPUtils.saveIsExaminationToast(uid, false, context);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 关闭答题界面
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Other keys take the default path; the back key returns the same "examtime" result as the
		// close button.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyUp(keyCode, event);
		}
		Intent quesintent = new Intent();
		quesintent.putExtra("examtime", questionList.get(index).getVideoTimeNode());
		setResult(RESULT_OK, quesintent);
		finish();
		overridePendingTransition(R.anim.no_change_default, R.anim.push_bottom_out);// 关闭Activity加入动画
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Lists one question's options at a time and also stores the learner's picks in those option
	 * models while drawing them.
	 */
	class AnswerAdapter extends BaseAdapter {

		private List<AnswerOptionModel> answers;

		private LayoutInflater inflater;

		public List<AnswerOptionModel> getAnswers() {
			return answers;
		}

		public void setAnswers(List<AnswerOptionModel> answers) {
			this.answers = answers;
		}

		public AnswerAdapter(List<AnswerOptionModel> answers) {
			this.answers = answers;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return this.answers.size();
		}

		@Override
		public Object getItem(int position) {
			return answers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The selection lives in the activity field, which lets getNext and getLast clear it.
		 */
		public void setSelectionPostion(int position) {
			selectedPosition = position;
		}

		private ImageView bg;
		private TextView number;
		private TextView text;
		private Holder holder;

		/**
		 * convertView is not used; each call inflates a new row, so the holder is built again and
		 * the row's look comes from the model every time.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.answer_item_layout, null, false);
			holder = (Holder) view.getTag();
			if (holder == null) {
				holder = new Holder();
				holder.option_bg = (ImageView) view.findViewById(R.id.answer_option_bg);
				holder.option_tag = (TextView) view.findViewById(R.id.answer_option_tag);
				holder.option_text = (TextView) view.findViewById(R.id.answer_option_text);
				view.setTag(holder);
			}

			bg = holder.option_bg;
			number = holder.option_tag;
			text = holder.option_text;

			text.setText(Html.fromHtml(Utils.delHTMLTag(answers.get(position).getAnswerText())));
			// Row position picks the letter, so row 0 shows A and row 3 shows D.
			number.setText(choice_numbers[position]);

			// In click mode the row at selectedPosition changes its saved answer: in a
			// multiple-answer question it flips once (selectedPosition is then cleared, so a redraw
			// keeps it), and in any other type it becomes the only true option. Every other row
			// keeps or clears its flag, so this method writes the model as well as drawing it.
			if (intag == IN_CLICK_TAG) { // 如果用户点击界面
				if (questionList.get(index).getQuestionType().equals("multiple_answers")) { // 如果是多选题
					if (selectedPosition == position) {// 如果选表是当前点击的position
						if (answers.get(position).getUserAswer()) { // 已选中则取消选择
							answers.get(position).setUserAswer(false);
							bg.setBackgroundResource(R.drawable.answer_multiple_uncheck_bg);
							number.setTextColor(getResources().getColor(R.color.color_000000));
						} else {
							answers.get(position).setUserAswer(true);
							bg.setBackgroundResource(R.drawable.answer_multiple_check_bg);
							number.setTextColor(getResources().getColor(R.color.color_ffffff));
						}
						selectedPosition = -1;// 点击只切换一次，重绘时保持
					} else {
						if (answers.get(position).getUserAswer()) { // 保持原有选择状态
							answers.get(position).setUserAswer(true);
							bg.setBackgroundResource(R.drawable.answer_multiple_check_bg);
							number.setTextColor(getResources().getColor(R.color.color_ffffff));
						} else {
							answers.get(position).setUserAswer(false);
							bg.setBackgroundResource(R.drawable.answer_multiple_uncheck_bg);
							number.setTextColor(getResources().getColor(R.color.color_000000));
						}
					}
				} else {// 如果是单选题
					if (selectedPosition == position) {
						answers.get(position).setUserAswer(true);
						bg.setBackgroundResource(R.drawable.answer_single_check_bg);
						number.setTextColor(getResources().getColor(R.color.color_ffffff));
					} else {
						answers.get(position).setUserAswer(false);
						bg.setBackgroundResource(R.drawable.answer_single_uncheck_bg);
						number.setTextColor(getResources().getColor(R.color.color_000000));
					}
				}
			} else if (intag == IN_LAST_TAG) {// 切换题目后按已保存的答案显示列表
				if (questionList.get(index).getQuestionType().equals("multiple_answers")) { // 如果是多选题
					if (answers.get(position).getUserAswer()) { // 已保存为用户答案
						answers.get(position).setUserAswer(true);
						bg.setBackgroundResource(R.drawable.answer_multiple_check_bg);
						number.setTextColor(getResources().getColor(R.color.color_ffffff));
					} else {
						answers.get(position).setUserAswer(false);
						bg.setBackgroundResource(R.drawable.answer_multiple_uncheck_bg);
						number.setTextColor(getResources().getColor(R.color.color_000000));
					}
				} else {// 如果是单选题
					if (answers.get(position).getUserAswer()) {
						answers.get(position).setUserAswer(true);
						bg.setBackgroundResource(R.drawable.answer_single_check_bg);
						number.setTextColor(getResources().getColor(R.color.color_ffffff));
					} else {
						answers.get(position).setUserAswer(false);
						bg.setBackgroundResource(R.drawable.answer_single_uncheck_bg);
						number.setTextColor(getResources().getColor(R.color.color_000000));
					}
				}
			}
			// Stores the option list back on the current question after every row is drawn.
			questionList.get(index).setOptions(answers);
			return view;
		}

	}

	class Holder {
		ImageView option_bg;
		TextView option_tag;
		TextView option_text;
	}
	/** camera or others switch orientation request */
	@Override
	protected void onStart() {
		// Study time counts from each start of the activity, including a return from the
		// background.
		instance.start(ExaminationActivity.this);
		learnStartTime = System.currentTimeMillis();
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		instance.stop();
		learnStopTime = System.currentTimeMillis();
		// Each stop sends the span since the last onStart with the section and a final argument of
		// 0.
		Utils.uploadLearnTime(this, section, learnStartTime, learnStopTime, 0);
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		// The current question's video time node, as a string, keys the popup flag stored as false
		// on every pause.
		SPUtils.saveIsExamPopup(questionList.get(index).getVideoTimeNode() + "", false, context);// 记录该时间点的题目已弹出
		SPUtils.saveIsExaminationToast(uid, false, context);
		super.onPause();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { // 屏幕发生转向变化时切换UI
		// Sets the portrait or landscape views for the new orientation, with commit shown only on
		// the last question; changeTopic then sets them again from the helper and redraws the
		// current question.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			bottom_layout.setVisibility(View.VISIBLE);
			if (index == questionList.size() - 1) {
				commit.setVisibility(View.VISIBLE);
			} else {
				commit.setVisibility(View.GONE);
			}
			tip.setVisibility(View.VISIBLE);
			full_commit.setVisibility(View.GONE);
			full_tip.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bottom_layout.setVisibility(View.GONE);
			if (index == questionList.size() - 1) {
				full_commit.setVisibility(View.VISIBLE);
			} else {
				full_commit.setVisibility(View.GONE);
			}
			commit.setVisibility(View.GONE);
			full_tip.setVisibility(View.VISIBLE);
			tip.setVisibility(View.GONE);
		}
		changeTopic(index);
		super.onConfigurationChanged(newConfig);
	}
}
