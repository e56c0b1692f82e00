/*
 * Grades a finished quiz and shows the results. onCreate reads an optional section and a
 * serialized question list from the launching intent. It marks each question right only when every
 * option's correct flag equals the user's flag, records the letters of the correct options, and
 * counts right and wrong answers. It then fills a header with the counts and a message, and fills
 * a ListView whose ExaminationAdapter draws each question with a nested ListView driven by
 * AnswerAdapter. Orientation chooses between a footer button and a full-screen button, and the
 * time between onStart and onStop is uploaded with the section.
 */
package com.galsarix.play;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsarix.play.model.AnswerOptionModel;
import com.galsarix.play.model.PlaySectionModel;
import com.galsarix.play.model.QuestionModel;
import com.gxb.huixiaoke.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试结果界面
 */
public class ExaminationResultActivity extends Activity implements View.OnClickListener {

    /**
     * Letters shown for options by position; index j of a question's options picks its letter, so
     * a question can have at most eleven options before the lookup throws.
     */
    private String[] choice_numbers = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K"};//选项号

    /**
     * Tallies filled once during grading in onCreate and read for the header labels and the choice
     * of message.
     */
    private int rightCount;
    private int wrongCount;

    /**
     * Replaced by the deserialized list when the intent carries one; grading writes its results
     * back into these same question objects, which the adapters then read.
     */
    private List<QuestionModel> questionList = new ArrayList<QuestionModel>();
    private Context context;
    private LayoutInflater inflater;

    private ListView examination_listview;

    private ExaminationAdapter examinationAdapter;

    private ImageView close;
    private ScreenSwitchUtils instance;
    private TextView full_go_video;
    private View bottomview;
    private View titleview;

    private TextView encouraging;
    private TextView wrong_number;
    private TextView right_number;

    private PlaySectionModel section;
    /**
     * Set in onStart and paired with learnStopTime in onStop to give one viewing span per
     * start/stop cycle.
     */
    private long learnStartTime;
    private long learnStopTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the inner adapters can build inflaters from this activity.
        context = this;
        setContentView(R.layout.examination_result_layout);

        //接收章节和答题结果
        Bundle bundle = getIntent().getExtras();
        // Both extras are optional. Without "section", onStop uploads learn time with a null
        // section; without "result", the list stays empty.
        if (null != bundle && bundle.containsKey("section")) {//判断bundle中是否包含section值
            section = (PlaySectionModel) bundle.getSerializable("section");
        }
        if (null != bundle && bundle.containsKey("result")) {//判断bundle中是否包含result值
            questionList = (List<QuestionModel>) bundle.getSerializable("result");
            // Example: options with (correct, user) = (true, true), (false, true), (true, false)
            // give number_answer "AC" and question_answer [true, false, false], so the question
            // counts as wrong and its right answer is stored as "AC".
            for (int i = 0; i < questionList.size(); i++) {//循环所有题目，判断题目对错

                StringBuffer number_answer = new StringBuffer();
                List<Boolean> question_answer = new ArrayList<Boolean>();

                for (int j = 0; j < questionList.get(i).getOptions().size(); j++) {//根据每个选项判断用户选项对错

                    boolean standard_answer = questionList.get(i).getOptions().get(j).getCorrect();//正确答案
                    boolean user_answer = questionList.get(i).getOptions().get(j).getUserAswer();//用户答案

                    if (standard_answer == true) {
                        number_answer.append(choice_numbers[j]);
                    }

                    // An option counts as matched when both flags are true or both are false, so
                    // leaving a wrong option unticked is as much part of a right answer as ticking
                    // a right one.
                    if (standard_answer == user_answer) {
                        question_answer.add(true);
                    } else {
                        question_answer.add(false);
                    }
                }

                // A question with no options leaves question_answer empty, so it is counted right
                // with an empty right-answer string.
                if (question_answer.contains(false)) {//若存在错误，该题答错
                    questionList.get(i).setUserAnswer(false);
                    wrongCount++;
                } else {
                    questionList.get(i).setUserAnswer(true);
                    rightCount++;
                }

                // Stored as letters so the adapter can show them for wrongly answered questions.
                questionList.get(i).setRightAnswer(number_answer.toString());
            }
        }
        //初始化屏幕旋转帮助类
        instance = ScreenSwitchUtils.init(getApplicationContext());
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        examination_listview = (ListView) findViewById(R.id.examination_listview);

        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(this);

        full_go_video = (TextView) findViewById(R.id.full_go_video);
        full_go_video.setOnClickListener(this);

        // The header holds the result labels filled below and the footer holds the go_video
        // button; both are added before setAdapter is called.
        bottomview = inflater.inflate(R.layout.examination_bottom_layout, null, false);
        titleview = inflater.inflate(R.layout.examination_title_layout, null, false);

        examination_listview.addHeaderView(titleview);
        examination_listview.addFooterView(bottomview);

        // Initial visibility follows the current orientation; onConfigurationChanged repeats the
        // same split later, so only one of the two closing controls is visible.
        if (instance.isPortrait()) {
            full_go_video.setVisibility(View.GONE);
            bottomview.setVisibility(View.VISIBLE);
        } else {
            full_go_video.setVisibility(View.VISIBLE);
            bottomview.setVisibility(View.GONE);
        }

        encouraging = (TextView) titleview.findViewById(R.id.result_title_lable);
        right_number = (TextView) titleview.findViewById(R.id.result_right_lable);
        wrong_number = (TextView) titleview.findViewById(R.id.result_wrong_lable);

        // The counts come from the grading loop above, so these labels must be set after it.
        right_number.setText(getString(R.string.examination_right_number_lable, rightCount));
        wrong_number.setText(getString(R.string.examination_wrong_number_lable, wrongCount));

        // Checked before the all-wrong case, so an empty question list (0 right out of 0) shows
        // the all-right message.
        if (rightCount == questionList.size()) {
            encouraging.setText(getString(R.string.encouraging_all_right_lable));
        } else if (wrongCount == questionList.size()) {
            encouraging.setText(getString(R.string.encouraging_all_wrong_lable));
        } else {
            encouraging.setText(getString(R.string.encouraging_middle_lable));
        }
        bottomview.findViewById(R.id.go_video).setOnClickListener(this);


        // The adapter receives the same list object as questionList, and getView reads it under
        // both names.
        examinationAdapter = new ExaminationAdapter(questionList);
        examination_listview.setAdapter(examinationAdapter);
    }

    /**
     * 题目结果界面适配器
     */
    class ExaminationAdapter extends BaseAdapter {

        private List<QuestionModel> questions;
        private LayoutInflater inflater;

        /**
         * eHolder and the view fields below are rebound on every getView call and hold only the
         * most recent row.
         */
        private EHolder eHolder;

        private ListView elist;
        private TextView content;
        private TextView type;
        private TextView answer;
        private TextView analysis;
        private TextView result;

        private AnswerAdapter answerAdapter;

        public ExaminationAdapter(List<QuestionModel> questions) {
            this.questions = questions;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int i) {
            return questions.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Every call inflates a new row instead of using the view passed in, so item.getTag()
            // is null here and a new holder is built each time.
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View item = inflater.inflate(R.layout.examination_item_layout, null, false);
            eHolder = (EHolder) item.getTag();
            if (null == eHolder) {
                eHolder = new EHolder();
                eHolder.examination_list = item.findViewById(R.id.answer_list);
                eHolder.question_content_tv = item.findViewById(R.id.question_tv);
                eHolder.question_type_tv = item.findViewById(R.id.question_type);
                eHolder.right_answer_tv = item.findViewById(R.id.right_answer_lable);
                eHolder.answer_analysis_tv = item.findViewById(R.id.answer_analysis);
                eHolder.question_result_tv = item.findViewById(R.id.question_result);
                item.setTag(eHolder);
            }

            elist = eHolder.examination_list;
            content = eHolder.question_content_tv;
            type = eHolder.question_type_tv;
            answer = eHolder.right_answer_tv;
            analysis = eHolder.answer_analysis_tv;
            result = eHolder.question_result_tv;

            // The type label is styled for the three known type strings; any other type keeps
            // whatever the row layout defines.
            if (questionList.get(i).getQuestionType().equals("multiple_answers")) {//多选题
                type.setBackgroundResource(R.drawable.examination_multiple_type_bg);
                type.setTextColor(getResources().getColor(R.color.color_EB9E05));
                type.setText(getString(R.string.examination_multiple));
            } else if (questionList.get(i).getQuestionType().equals("multiple_choice")) {//单选题
                type.setBackgroundResource(R.drawable.examination_single_type_bg);
                type.setTextColor(getResources().getColor(R.color.color_FF7E3D));
                type.setText(getString(R.string.examination_single));
            } else if (questionList.get(i).getQuestionType().equals("true_false")) {//对错题
                type.setBackgroundResource(R.drawable.examination_truefalse_type_bg);
                type.setTextColor(getResources().getColor(R.color.color_18A8F0));
                type.setText(getString(R.string.examination_truefalse));
            }

            // getUserAnswer holds the grade set in onCreate, not the user's choice of option.
            if (questionList.get(i).getUserAnswer()) {//回答正确,不显示正确答案

                result.setBackgroundResource(R.drawable.question_result_right_bg);
                result.setText(getString(R.string.question_result_right_lable));
                result.setTextColor(getResources().getColor(R.color.color_36B357));
                answer.setVisibility(View.GONE);
            } else {//回答错误,显示正确答案

                result.setBackgroundResource(R.drawable.question_result_wrong_bg);
                result.setText(getString(R.string.question_result_wrong_lable));
                result.setTextColor(getResources().getColor(R.color.color_ff6666));
                answer.setVisibility(View.VISIBLE);
            }

            // The question name is formatted into a template string, passed through
            // Utils.delHTMLTag and then rendered with Html.fromHtml.
            content.setText(Html.fromHtml(Utils.delHTMLTag(getString(R.string.examination_ques, questionList.get(i).getQuestionName()))));
            answer.setText(getString(R.string.question_right_answer_lable, questionList.get(i).getRightAnswer()));
            // The analysis text is the question's comment, passed through the same two steps as
            // the question name.
            analysis.setText(getString(R.string.question_answer_analysis_lable, Html.fromHtml(Utils.delHTMLTag(questions.get(i).getComment()))));
            elist.setSelector(new ColorDrawable(0)); //去掉点击时ITEM出现背影
            // A new AnswerAdapter per row gives each question's nested list its own options and
            // type.
            answerAdapter = new AnswerAdapter(questions.get(i).getOptions(), questions.get(i).getQuestionType());
            elist.setAdapter(answerAdapter);
            return item;
        }
    }

    /**
     * 题目结果控件
     */
    class EHolder {
        ListView examination_list;
        TextView question_content_tv;
        TextView question_type_tv;
        TextView right_answer_tv;
        TextView answer_analysis_tv;
        TextView question_result_tv;
    }

    /**
     * 题目结果答案适配器
     */
    class AnswerAdapter extends BaseAdapter {

        private List<AnswerOptionModel> answers;
        private LayoutInflater inflater;

        private ImageView bg;
        private TextView number;
        private TextView text;

        /**
         * Chooses between the multi-select and single-select drawables in getView.
         */
        private String questionType;
        private Holder holder;

        public AnswerAdapter(List<AnswerOptionModel> answers, String questionType) {
            this.answers = answers;
            this.questionType = questionType;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return answers.size();
        }

        @Override
        public Object getItem(int i) {
            return answers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Like ExaminationAdapter.getView, each call builds a new row and a new holder.
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View item = inflater.inflate(R.layout.answer_item_layout, null, false);
            holder = (Holder) item.getTag();
            if (null == holder) {
                holder = new Holder();
                holder.option_bg = item.findViewById(R.id.answer_option_bg);
                holder.option_tag = item.findViewById(R.id.answer_option_tag);
                holder.option_text = item.findViewById(R.id.answer_option_text);
                item.setTag(holder);
            }
            bg = holder.option_bg;
            number = holder.option_tag;
            text = holder.option_text;

            text.setText(Html.fromHtml(Utils.delHTMLTag(answers.get(position).getAnswerText())));
            // The letter comes from the option's position, matching the letters recorded during
            // grading in onCreate.
            number.setText(choice_numbers[position]);
            // Only multiple_answers uses the multiple drawables; single choice, true_false and any
            // other type use the single ones. In both branches the drawable reflects the user's
            // own selection, not the correct answer.
            if (questionType.equals("multiple_answers")) {//多选
                if (answers.get(position).getUserAswer()) {
                    answers.get(position).setUserAswer(true);
                    bg.setBackgroundResource(R.drawable.answer_multiple_check_bg);
                    number.setTextColor(getResources().getColor(R.color.color_ffffff));

                } else {
                    answers.get(position).setUserAswer(false);
                    bg.setBackgroundResource(R.drawable.answer_multiple_uncheck_bg);
                    number.setTextColor(getResources().getColor(R.color.color_000000));

                }
            } else {//单选,对错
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
            return item;
        }
    }


    /**
     * 题目结果答案选项控件
     */
    class Holder {
        ImageView option_bg;
        TextView option_tag;
        TextView option_text;
    }


    @Override
    public void onClick(View view) {

        // All three controls, the footer's go_video, the close icon and the landscape
        // full_go_video, end the activity with the same exit animation.
        switch (view.getId()) {
            case R.id.go_video:
                finish();
                overridePendingTransition(R.anim.no_change_default, R.anim.push_bottom_out);
                break;
            case R.id.close:
                finish();
                overridePendingTransition(R.anim.no_change_default, R.anim.push_bottom_out);
                break;
            case R.id.full_go_video:
                finish();
                overridePendingTransition(R.anim.no_change_default, R.anim.push_bottom_out);
                break;
        }
    }

    @Override
    protected void onStart() {
        // Starts orientation tracking and the timer each time the screen becomes visible; onStop
        // stops both.
        instance.start(this);
        learnStartTime = System.currentTimeMillis();
        super.onStart();
    }

    @Override
    protected void onStop() {
        instance.stop();
        learnStopTime = System.currentTimeMillis();
        // Each stop reports the span since the last start, so leaving the screen and coming back
        // produces separate uploads.
        Utils.uploadLearnTime(this, section, learnStartTime, learnStopTime, 0);
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Orientations other than portrait and landscape leave visibility unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            bottomview.setVisibility(View.VISIBLE);
            full_go_video.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            bottomview.setVisibility(View.GONE);
            full_go_video.setVisibility(View.VISIBLE);
        }

        super.onConfigurationChanged(newConfig);
    }
}
