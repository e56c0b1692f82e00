/*
 * Lets a user write a question with a title and body about a course section and posts it to the
 * server. The commit button is enabled only while at least one field holds non-blank text; both
 * text watchers apply this rule, and the title watcher also caps the title at 120 characters.
 * Tapping commit checks both fields, guards against rapid repeat taps, shows a loading overlay and
 * sends the request built from the section model's class id, chapter id and token. A
 * ScreenSwitchUtils instance is started and stopped with the activity, and configuration changes
 * toggle fullscreen by orientation.
 */
package com.galsarix.play;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsarix.play.model.PlaySectionModel;
import com.galsarix.xutils.HttpXUtils3Manager;
import com.galsarix.xutils.XUtils3Callback;
import com.gxb.huixiaoke.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AskActivity extends Activity implements View.OnClickListener{

    private EditText title,content;
    private TextView cancel,commit;
    private LinearLayout loadlayout;
    private ScreenSwitchUtils instance;
    private boolean isfull = true;
    private PlaySectionModel sectionModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_layout);
        // xUtils must be initialized before HttpXUtils3Manager sends the request in commitAsk.
        x.Ext.init(getApplication());

        instance = ScreenSwitchUtils.init(getApplicationContext());

        title = (EditText) findViewById(R.id.title_edit);
        content = (EditText) findViewById(R.id.content_edit);
        loadlayout = (LinearLayout) findViewById(R.id.commit_loading);
        cancel = (TextView) findViewById(R.id.ask_cancel);
        commit = (TextView) findViewById(R.id.ask_commit);

        // The button starts disabled and grey until either field gets text.
        commit.setEnabled(false);
        commit.setTextColor(getResources().getColor(R.color.color_8d8d8d));

        cancel.setOnClickListener(this);
        commit.setOnClickListener(this);

        // The title watcher repeats the button-state check, so typing in either field updates the
        // button.
        title.addTextChangedListener(new MaxLengthWatcher(120,title));//标题最多120个字符

        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editText) {
                // The button is enabled when the trimmed lengths sum above zero; for example, a
                // title of three spaces and an empty body gives 0 + 0, so it stays disabled.
                if(title.getText().toString().trim().length() +
                        content.getText().toString().trim().length() > 0){
                    commit.setEnabled(true);
                    commit.setTextColor(getResources().getColor(R.color.color_1fb4ff));
                }else {
                    commit.setEnabled(false);
                    commit.setTextColor(getResources().getColor(R.color.color_8d8d8d));
                }
            }
        });

        Bundle bundle = getIntent().getExtras();
        // Without a "section" extra, sectionModel stays null and onClick skips commitAsk.
        if(bundle != null && bundle.containsKey("section")){
            sectionModel = (PlaySectionModel)bundle.getSerializable("section");
        }
        if(false && bundle.containsKey("isfull")){
            isfull = bundle.getBoolean("isfull");
            if(isfull){

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
            }else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ask_cancel:
                AskActivity.this.finish();
                break;
            case R.id.ask_commit:
                // These checks compare untrimmed text to "", so a field holding only spaces passes
                // here.
                if(title.getText().toString().equals("")){
                    Toast.makeText(this,getResources().getString(R.string.title_null_tip),Toast.LENGTH_SHORT).show();
                    break;
                }else {
                    if (content.getText().toString().equals("")) {
                        Toast.makeText(this, getResources().getString(R.string.content_null_tip), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // The request goes out only when Utils.isFastDoubleClick(800) returns false, which
                // keeps repeated taps from posting the same question more than once.
                if(!Utils.isFastDoubleClick(800)) {
                    loadlayout.setVisibility(View.VISIBLE);
                    if(sectionModel != null) {
                        commitAsk(sectionModel.getClassId(), sectionModel.getChapterId(), sectionModel.getToken(),
                                title.getText().toString(), content.getText().toString());
                    }
                }
                break;
        }
    }

    /**
     * Class id, chapter id and token travel as query parameters, the title and message go into a
     * JSON body, and the connect timeout is 5000 ms.
     */
    private void commitAsk(final String classid, final String chapterid, final String token, final String title,
                           final String content){
        String url = "https://app.example/hxk-app/topic/saveTopicByChapter/api";
        RequestParams params = new RequestParams(url);
        //设置超时时间,5s
        params.setConnectTimeout(5000);
        params.addQueryStringParameter("classId", classid);
        params.addQueryStringParameter("chapterId", chapterid);
        params.addQueryStringParameter("access_token",token);
        params.setAsJsonContent(true);
        try {
            JSONObject json = new JSONObject();
            json.put("title",title);
            json.put("message",content);
            params.setBodyContent(json.toString());//添加json数据到Body
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.addBodyParameter("title",title);
        params.addBodyParameter("message",content);
        HttpXUtils3Manager.postHttpRequest(this, params, new XUtils3Callback() {
            @Override
            public void onSuccess(String response) {
                // On success the overlay is hidden, the screen closes and a confirmation toast is
                // shown.
                loadlayout.setVisibility(View.GONE);
                AskActivity.this.finish();
                Toast.makeText(AskActivity.this,getResources().getString(R.string.ask_commit_success),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Throwable ex, String mMessage) {
                // On error the activity stays open with the typed text intact, so the user can tap
                // commit again.
                loadlayout.setVisibility(View.GONE);
                Toast.makeText(AskActivity.this,getResources().getString(R.string.ask_commit_error),Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Caps the title's length and also refreshes the commit button whenever the watched field
     * changes.
     */
    public class MaxLengthWatcher implements TextWatcher {

        private int maxLen=0;

        private EditText editText = null;

        public MaxLengthWatcher(int maxLen, EditText editText) {
            this.maxLen = maxLen;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        private int selectionStart ;
        private int selectionEnd ;
        @Override
        public void afterTextChanged(Editable arg0) {

            Editable editable = editText.getText();
            int len = editable.toString().trim().length();
            int maxLength = maxLen - len;

            String titleText = title.getText().toString();
            int titleLength = titleText.trim().length();
            String contentText = content.getText().toString();
            int contentLength = contentText.trim().length();

            if(titleLength + contentLength > 0){
                commit.setEnabled(true);
                commit.setTextColor(getResources().getColor(R.color.color_1fb4ff));
            }else {
                commit.setEnabled(false);
                commit.setTextColor(getResources().getColor(R.color.color_8d8d8d));
            }

            // The cap is checked against the untrimmed title length, unlike the trimmed lengths
            // used for the button.
            String tempStr = title.getText().toString();
            selectionStart = title.getSelectionStart();
            selectionEnd = title.getSelectionEnd();
            // Example: with 120 characters and the cursor at the end, typing one more gives length
            // 121 and selectionStart 121, so replace(120, 121, "") removes the newly typed
            // character.
            if (tempStr.length() > maxLen) {
                arg0.replace(selectionStart -1, selectionEnd, "");
                int selEndIndex = selectionStart;
                // Setting the text fires this watcher again, but by then the title is back within
                // the cap, so it does not trim a second time.
                title.setText(arg0);
                title.setSelection(selEndIndex);
            }
        }
    }

    @Override
    protected void onStart() {
        // The screen-switch helper runs only while the activity is visible: it starts here and
        // stops in onStop.
        instance.start(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        instance.stop();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait clears the fullscreen flag; otherwise the else branch fires only for landscape,
        // because isPortrait already returned false in the first test.
        if(instance.isPortrait() || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){//先判断是否为竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//显示为竖屏模式
        } else if (instance.isPortrait() || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//在判断是否为横屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//显示为横屏模式
        }
        super.onConfigurationChanged(newConfig);
    }
}
