/*
 * Plays a live class stream in a single activity, showing the video, an online-user count, a chat
 * list and share, praise and comment controls. onCreate reads the serialized live description from
 * the intent, builds the views and registers the user listener and a headset receiver. It then
 * logs into the room, and only the login callback adds the media listener that starts stream
 * playback. A successful play puts the returned SurfaceView into the video frame and only then
 * attaches the chat listener. Rotation is handled in place by onConfigurationChanged, which
 * resizes the frame from a fixed 848x480 aspect; destroyAll stops streams and detaches listeners.
 */
package com.galsarix.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avengine.AVEngine;
import com.galsarix.play.ScreenSwitchUtils;
import com.galsarix.play.Utils;
import com.galsarix.share.share.ShareActivity;
import com.gxb.huixiaoke.R;
import com.valrito.u.student.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.entity.Stream;
import tv.buka.sdk.entity.User;
import tv.buka.sdk.listener.ChatListener;
import tv.buka.sdk.listener.MediaListener;
import tv.buka.sdk.listener.StreamListener;
import tv.buka.sdk.listener.UserListener;
import tv.buka.sdk.manager.ChatManager;
import tv.buka.sdk.manager.MediaManager;
import tv.buka.sdk.manager.UserManager;

/**
 * Implements both the click and the layout-change callbacks itself, so every control and the
 * operate frame report back to this one instance and its shared fields.
 */
@SuppressLint("NewApi")
public class LiveActivity extends Activity implements View.OnClickListener, View.OnLayoutChangeListener {

    private RelativeLayout bottom_layout;
    private ImageView full;
    private RecyclerView messageLayout;
    private RelativeLayout title_layout;
    private RelativeLayout operate;
    private RelativeLayout chatLayout;
    private RelativeLayout teacherLayout;
    private RelativeLayout liveframe;
    private RelativeLayout editLayout;
    private EditText editMsg;
    private ImageView sendMsg;
    private LiveChatAdapter chatAdapter;
    private ImageView back;
    private ImageView share;
    private ImageView comment;
    private ImageView praise;
    private TextView onlineNO;
    private TextView live_introduce;
    private CircleImageView teacher_head;
    private CircleImageView teacher_head_big;
    private TextView teacher_name;
    private LinearLayout teacher_close;
    private RelativeLayout loading_layout;
    private RelativeLayout teacher_introduce;
    private InputMethodManager imm;
    private WindowManager wm;
    private AudioManager audioManager;
    /**
     * Source of every orientation decision (isPortrait) and of rotation requests (toggleScreen);
     * it is started in onStart and stopped in onStop.
     */
    private ScreenSwitchUtils instance;
    /**
     * Stays null until the first successful stream play, which is why the config-change and
     * activity-result paths check it before touching the surface.
     */
    private SurfaceView liveView;
    private LiveModel liveModel;
    private int screenHeight = 0;//手机屏幕的高度
    private int screenWidth = 0;//手机屏幕的宽度
    private int keyHeight = 0; //软件盘弹起后所占的高度阀值
    /**
     * Used only as an aspect ratio together with streamHeight: on a 1080-pixel-wide portrait
     * screen the frame height is 480 * 1080 / 848 = 611 in integer arithmetic.
     */
    private int streamWidth = 848;
    private int streamHeight = 480;
    //记录全屏状态
    private boolean fullScreen = false;
    //记录当前音量
    private int volume = 30;
    private boolean isKeyBoard = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The starting intent must carry a LiveModel under the key "live"; initView reads it
        // immediately for the teacher name and introduction, so it has to be loaded before
        // initView runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_view);
        liveModel = (LiveModel) getIntent().getExtras().getSerializable("live");
        //设置屏幕常亮
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //屏幕旋转监听
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        // Built from the application context rather than the activity; the activity itself is
        // handed over later through instance.start(this).
        instance = ScreenSwitchUtils.init(getApplicationContext());
        // Views are created before any listener is registered, because the user, media and chat
        // callbacks all write to these views.
        initView();
        // The same listener object is handed to ContentUtil.distoryRegister in destroyAll, so it
        // must be this field rather than a new instance.
        UserManager.getInstance().addListener(userListener);
        registerRoom();
        // Registered for the whole activity lifetime; onDestroy unregisters the same receiver, so
        // the two calls must stay paired.
        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(headsetPlugReceiver, intentFilter);

    }

    /**
     * Looks up every view, wires all clickable controls to onClick, records the display size for
     * layout maths, and sets up the input field styling.
     */
    private void initView() {
        liveframe = (RelativeLayout) findViewById(R.id.live_frame);
        chatLayout = (RelativeLayout) findViewById(R.id.chat_layout);
        messageLayout = (RecyclerView) findViewById(R.id.message_layout);
        chatAdapter = new LiveChatAdapter();
        messageLayout.setHasFixedSize(true);
        messageLayout.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        messageLayout.setAdapter(chatAdapter);
        editLayout = (RelativeLayout) findViewById(R.id.edit_layout);
        // The edit bar starts hidden and is only revealed by onLayoutChange once the keyboard
        // pushes the operate frame up.
        editLayout.setVisibility(View.GONE);
        editMsg = (EditText) findViewById(R.id.message_edit);
        editMsg.setFocusable(true);
        sendMsg = (ImageView) findViewById(R.id.message_send);
        back = (ImageView) findViewById(R.id.back);
        share = (ImageView) findViewById(R.id.share);
        comment = (ImageView) findViewById(R.id.comment);
        praise = (ImageView) findViewById(R.id.praise);
        onlineNO = (TextView) findViewById(R.id.online_number);
        teacher_close = (LinearLayout) findViewById(R.id.teacher_close);
        teacher_head = (CircleImageView) findViewById(R.id.teacher_head);
        teacherLayout = (RelativeLayout) findViewById(R.id.teacher_introduce_layout);
        full = (ImageView) findViewById(R.id.iv_full);
        full.setVisibility(View.VISIBLE);
        // Raised above its siblings so the full-screen button stays visible over the video surface
        // added later to the frame.
        full.bringToFront();
        teacher_name = (TextView) findViewById(R.id.teacher_username);
        teacher_name.setText(liveModel.getTeacherName());
        live_introduce = (TextView) findViewById(R.id.teacher_course);
        // The introduction is passed through Utils.delHTMLTag and then Html.fromHtml before
        // display.
        live_introduce.setText(Html.fromHtml(Utils.delHTMLTag(liveModel.getIntroduce())));
        loading_layout = (RelativeLayout) findViewById(R.id.live_loading_layout);
        teacher_introduce = (RelativeLayout) findViewById(R.id.live_introduce);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        title_layout = (RelativeLayout) findViewById(R.id.title_layout);
        teacher_head_big = (CircleImageView) findViewById(R.id.teacher_head_big);
        operate = (RelativeLayout) findViewById(R.id.operate_frame);
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        comment.setOnClickListener(this);
        praise.setOnClickListener(this);
        sendMsg.setOnClickListener(this);
        teacher_close.setOnClickListener(this);
        teacher_head.setOnClickListener(this);
        full.setOnClickListener(this);
        // These are the current display sizes and are read again in onConfigurationChanged,
        // because rotation swaps width and height.
        screenHeight = wm.getDefaultDisplay().getHeight();
        screenWidth = wm.getDefaultDisplay().getWidth();
        // Keyboard threshold: on a 1920-pixel-high screen keyHeight is 640, so only a bottom shift
        // larger than 640 pixels counts as the keyboard opening or closing.
        keyHeight = screenHeight / 3;
        editMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editMsg.getText().toString().trim().length() > 0) {
                    editMsg.setBackgroundResource(R.drawable.live_edit_bg);
                    sendMsg.setImageResource(R.drawable.live_check_send);
                } else {
                    editMsg.setBackgroundResource(R.drawable.live_null_edit_bg);
                    sendMsg.setImageResource(R.drawable.live_uncheck_send);
                }
            }
        });
    }

    /**
     * The media listener is added only after the room login reports success; on netError nothing
     * is registered, so no stream starts and the loading layout stays up.
     */
    private void registerRoom() {
        LoginRoomUtil.loginRoomRoleWith3(this, liveModel.getRoomId(), liveModel.getLoginId(), liveModel.getUserName(), liveModel.getToken(), liveModel.getRole(), new LoginRoomUtil.LoginRoomCallBack() {
            @Override
            public void loginCallBack(String content) {
                MediaManager.getInstance().addListener(mediaListener);
            }

            @Override
            public void netError() {

            }
        });
    }

    @Override
    protected void onStart() {
        // ContentUtil.playVideoOnStart runs before the screen switcher is started here, and
        // onResume calls it again before resuming play.
        ContentUtil.playVideoOnStart();
        instance.start(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        instance.stop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        ContentUtil.playVideoOnStart();
        ContentUtil.playVideoOnResume(streamListener);
        // The layout listener is attached only while the activity is resumed and removed in
        // onPause, so keyboard detection runs only in the foreground.
        operate.addOnLayoutChangeListener(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        operate.removeOnLayoutChangeListener(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // destroyAll may already have run from the back button or back key; it runs again here
        // before the headset receiver is released.
        destroyAll();
        unregisterReceiver(headsetPlugReceiver);
        super.onDestroy();
    }

    //释放资源
    private void destroyAll() {
        ContentUtil.stopPlayStream();
        ContentUtil.stopPublishStream();
        ContentUtil.distoryRegister(mediaListener, userListener, null);
        ChatManager.getInstance().removeListener(chatListener);
    }

    /**
     * Single dispatcher for every control registered in initView, keyed on the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // In portrait, back releases the stream and closes the activity; in landscape it
                // only rotates back to portrait and the activity stays open.
                if (instance.isPortrait()) {
                    destroyAll();
                    finish();
                } else instance.toggleScreen();
                break;
            case R.id.iv_full:
                // In portrait the tap requests rotation; hiding the button in landscape is also
                // done by onConfigurationChanged once the rotation lands.
                if (instance.isPortrait()) {
                    full.setVisibility(View.VISIBLE);
                    instance.toggleScreen();
                } else full.setVisibility(View.GONE);
                break;
            case R.id.teacher_head:
                teacherLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.share:
                Map<String, Object> share = new HashMap<>();
                share.put("type", "live");
                share.put("text", "一大波神秘高手，尽在慧学堂");
                share.put("url", Constants.GXB_LIVE_URL);
                share.put("title", "放学别走，来把直播！");
                Intent intent=new Intent(this, ShareActivity.class);
                // ShareActivity receives the share payload as a JSON string under "sharecontent";
                // request code 0 routes the return to onActivityResult, which restores the video
                // surface's z-order.
                intent.putExtra("sharecontent", "{\n" +
                        "    \"title\": \"放学别走，来把直播！\",\n" +
                        "    \"url\": \"https://files.example/jpg/app1202.jpg\",\n" +
                        "    \"text\": \"一大波神秘高手，尽在慧学堂\",\n" +
                        "    \"type\": \"live\",\n" +
                        "    \"linkUrl\": \"https://www.site.example/getmobile.html#/app\"\n" +
                        "}");
                startActivityForResult(intent,0);
                break;
            case R.id.praise:
                // Praise goes out as an ordinary chat message whose text is the live_praise
                // string; ChatAViewHolder recognises it by exact text match to give it its own
                // colours.
                ChatManager.getInstance().sendChatMsg(getString(R.string.live_praise));
                break;
            case R.id.comment:
                editMsg.requestFocus();
                // Opening the keyboard shrinks the operate frame, and that layout change is what
                // makes onLayoutChange show the edit bar.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.message_send:
                // The field is not cleared here; it is cleared when the server echoes the user's
                // own message back through onChatRecv.
                if (editMsg.getText() != null && editMsg.getText().toString().trim().length() > 0) {
                    ChatManager.getInstance().sendChatMsg(editMsg.getText().toString().trim());
                }
                break;
            case R.id.teacher_close:
                teacherLayout.setVisibility(View.GONE);
                break;
        }
    }
    //判断输入按钮弹出
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldtop, int oldRight, int oldBottom) {
        Log.e("liveDebug", "bottom:" + bottom);
        Log.e("liveDebug", "oldbottom:" + oldBottom);
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight) {
            isKeyBoard = true;
            editLayout.setVisibility(View.VISIBLE);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight) {
            isKeyBoard = false;
            editLayout.setVisibility(View.INVISIBLE);

        }
    }


    //按竖屏与横屏分别设置RelativeLayout的LayoutParams
    private void setRelativeLayoutLive(SurfaceView view, boolean isPortraitOrien) {
        if (view != null) {
            // Removing the surface first lets the same SurfaceView be added back after each
            // rotation without a second parent.
            liveframe.removeView(view);
            RelativeLayout.LayoutParams rp;
            if (isPortraitOrien) {
                rp = new RelativeLayout.LayoutParams(
                        screenWidth, streamHeight * screenWidth / streamWidth);
            } else {
                rp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
            }
            liveframe.setLayoutParams(rp);
            RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(rp1);
            // The surface background is set from a color resource before it is re-added to the
            // frame.
            view.setBackgroundColor(getResources().getColor(R.color.color_00000000));
            liveframe.addView(view);
            // A translucent format with the surface on top keeps the video drawn above the window
            // so it is not hidden behind the activity's own views.
            liveView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            liveView.setZOrderOnTop(true);
            liveView.setZOrderMediaOverlay(true);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            // 返回键
            case KeyEvent.KEYCODE_BACK:
                if (instance.isPortrait()) {
                    destroyAll();
                    finish();
                } else {
                    instance.toggleScreen();
                }
                handled = true;
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            //音量加
            case KeyEvent.KEYCODE_VOLUME_UP:
                volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxvolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if (volume < maxvolume) {
                    volume++;
                }
                if (volume > maxvolume) volume = maxvolume;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                // Example with a maximum of 15: volume 7 goes up to 8, giving 8 * 255.0 / 15 = 136
                // for the engine.
                int pup = (int) (volume * 255.0 / maxvolume);
                AVEngine.getInstance().AveSetSpeakerVolume(pup);
                break;
            //音量减
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                maxvolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                Log.e("liveDebug", "maxvolume:" + maxvolume);
                if (volume > 0) {
                    volume--;
                }
                if (volume < 0) volume = 0;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                // Example with a maximum of 15: volume 7 goes down to 6, giving 6 * 255.0 / 15 =
                // 102; at 0 the volume stays 0 and the engine gets 0.
                int pdowm = (int) (volume * 255.0 / maxvolume);
                AVEngine.getInstance().AveSetSpeakerVolume(pdowm);
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        // The keyboard threshold follows the new height, since the display height changes with
        // orientation.
        keyHeight = screenHeight / 3;
        // The landscape layout applies only when the switcher reports non-portrait and the new
        // configuration is not portrait; every other combination falls to the portrait layout.
        if (!instance.isPortrait() && newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {//切换横屏
            if (!instance.isPortrait() || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                fullScreen = true;
                full.setVisibility(View.GONE);
                share.setImageResource(R.drawable.live_share);
                comment.setImageResource(R.drawable.live_comment);
                praise.setImageResource(R.drawable.live_praise);
                LiveActivity.setMargins(teacher_introduce, 150, 250, 150, 0);
                teacher_head_big.setVisibility(View.GONE);
                live_introduce.setMaxLines(2);
                // In landscape the chat list keeps 200 pixels clear on the right and sits above
                // the bottom bar, using that bar's current measured height.
                LiveActivity.setMargins(messageLayout, 0, 100, 200, bottom_layout.getHeight());
                setRelativeLayoutLive(liveView, false);
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullScreen = false;
            full.setVisibility(View.VISIBLE);
            share.setImageResource(R.drawable.live_share_portrait);
            comment.setImageResource(R.drawable.live_comment_portrait);
            praise.setImageResource(R.drawable.live_praise_portrait);
            LiveActivity.setMargins(teacher_introduce, 150, 350, 150, 0);
            teacher_head_big.setVisibility(View.VISIBLE);
            live_introduce.setMaxLines(6);
            // In portrait the chat list starts below the video: on a 1080-pixel-wide screen the
            // top margin is 611 minus the title bar height.
            LiveActivity.setMargins(messageLayout, 0, streamHeight * screenWidth / streamWidth - title_layout.getHeight(), 0, bottom_layout.getHeight());
            setRelativeLayoutLive(liveView, true);
        }
        // Rebinding every row makes ChatAViewHolder re-pick its colours, which depend on the
        // orientation at bind time.
        chatAdapter.notifyDataSetChanged();
        if (liveView != null && liveView.getHolder() != null) {
            liveView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            liveView.setZOrderOnTop(true);
            liveView.setZOrderMediaOverlay(true);
        }
        super.onConfigurationChanged(newConfig);
    }

    //设置控件的外边距
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }



    //动态注册设备拔插监听广播
    private HeadsetPlugReceiver headsetPlugReceiver;
    /**
     * Switches the engine's loudspeaker from the platform headset broadcast: state 0 (unplugged)
     * turns the loudspeaker on, state 1 (plugged) turns it off, and a missing extra or any other
     * state is ignored.
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    AVEngine.getInstance().AveSetLoudspeakerStatus(true);

                } else if (intent.getIntExtra("state", 0) == 1) {
                    AVEngine.getInstance().AveSetLoudspeakerStatus(false);
                }
            }
        }

    }

    /**
     * 媒体流监听
     */
    private MediaListener mediaListener = new MediaListener() {
        @Override
        public void onStreamCreated(Stream stream) {
            ContentUtil.startPlayOther(LiveActivity.this, stream, streamListener);
        }

        @Override
        public void onPlayDisconnet(Stream stream) {

        }

        @Override
        public void onPublishDisconnet(Stream stream) {

        }

        @Override
        public void onStreamDestroyed(Stream stream) {
            Toast.makeText(LiveActivity.this, getString(R.string.teacher_leave_live), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStreamChanged() {
            for (Stream s : MediaManager.getInstance().getStreamList()) {
                ContentUtil.startPlayOther(LiveActivity.this, s, streamListener);
            }
        }
    };


    /**
     * 流回调
     */
    private StreamListener streamListener = new StreamListener() {
        private boolean isSource = false;

        @Override
        public void onStreamPublishSuccess(Stream stream, SurfaceView surfaceView) {

        }

        @Override
        public void onStreamPublishError(SurfaceView surfaceView) {

        }

        //播放流成功时更新显示
        @Override
        public void onStreamPlaySuccess(Stream stream, SurfaceView surfaceView) {
            // isSource is rewritten for each list entry, so after the loop it holds the result for
            // the last entry, or the previous call's value when the list is empty. When it ends
            // false, the block below places the surface and attaches the chat listener instead.
            List<Stream> list = MediaManager.getInstance().getStreamList();
            for (int i = 0; i < list.size(); i++) {
                if (stream != null && list.get(i).getContentType() == 3) {
                    isSource = true;
                    loading_layout.setVisibility(View.GONE);
                    liveView = surfaceView;
                    if (!fullScreen) {
                        setRelativeLayoutLive(liveView, true);
                    } else
                        setRelativeLayoutLive(liveView, false);
                    // Chat is attached only once a stream is playing, so chat rows arrive after
                    // the video frame has been laid out.
                    ChatManager.getInstance().addListener(chatListener);
                } else {
                    isSource = false;
                }
            }
            if (!isSource) {
                loading_layout.setVisibility(View.GONE);
                liveView = surfaceView;
                if (!fullScreen) {
                    setRelativeLayoutLive(liveView, true);
                } else
                    setRelativeLayoutLive(liveView, false);
                ChatManager.getInstance().addListener(chatListener);

            }
        }

        @Override
        public void onStreamPlayError(SurfaceView surfaceView) {

        }
    };


    /**
     * 用户改变监听
     */
    private UserListener userListener = new UserListener() {
        @Override
        public void onUserNumChanged(int num) {
            onlineNO.setText(getResources().getString(R.string.onlineNumbr, num + ""));
        }

        @Override
        public void onUserChanged() {

        }

        @Override
        public void onUserIn(User user) {

        }

        @Override
        public void onUserOut(User user) {

        }

        @Override
        public void onUserLoginSuccess() {

        }

        @Override
        public void onUserLoginError() {
            Toast.makeText(LiveActivity.this, "登录失败，请退出重新登录", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onUserOff() {
            Toast.makeText(LiveActivity.this, "您的账号被其他人使用", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Only onChatRecv has a body; it wraps each message as a view type 1001 row, the only type
     * onCreateViewHolder can build, then scrolls the list towards the end.
     */
    private ChatListener chatListener = new ChatListener() {
        @Override
        public void onChatChanged() {

        }

        @Override
        public void onChatRecv(Chat chat) {
            Log.e("liveDebug","chat.nickname():"+chat.getUserNickname());
            // Only the user's own message, sent back by the server, clears the input.
            if (chat.getUserId().equals(UserManager.getInstance().getUserId())) {
                editMsg.setText("");
            }
            List<ItemModel> models = new ArrayList<>();
            models.add(new ItemModel(1001, chat));
            chatAdapter.addAll(models);
            messageLayout.smoothScrollToPosition(chatAdapter.getItemCount());
            chatAdapter.notifyDataSetChanged();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                if (liveView != null) {
                    liveView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
                    liveView.setZOrderOnTop(true);
                    liveView.setZOrderMediaOverlay(true);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inner, non-static adapter so its holders can read the activity's screen switcher to pick
     * orientation-dependent colours.
     */
    public class LiveChatAdapter extends RecyclerView.Adapter<LiveChatAdapter.BaseAdapter> {
        private ArrayList<ItemModel> dataList = new ArrayList<>();

        /**
         * Clears the rows first, so a null or empty list leaves the chat empty, then refreshes the
         * whole list.
         */
        public void replaceAll(List<ItemModel> list) {
            dataList.clear();
            if (list != null && list.size() > 0) {
                dataList.addAll(list);
            }
            notifyDataSetChanged();

        }

        /**
         * Appends rows and ignores a null list; onChatRecv still calls notifyDataSetChanged
         * afterwards to refresh the whole list.
         */
        public void addAll(List<ItemModel> list) {
            if (dataList != null && list != null) {
                dataList.addAll(list);
                notifyItemRangeChanged(dataList.size(), list.size());
            }
        }

        @Override
        public BaseAdapter onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseAdapter baseAdapter = null;
            switch (viewType) {
                case 1001:
                    baseAdapter = new ChatAViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.live_chat_view, parent, false));
                    break;
            }
            return baseAdapter;
        }

        @SuppressLint("ResourceType")
        private class ChatAViewHolder extends BaseAdapter {
            /**
             * Field initialisers run after the superclass constructor, so itemView is already set
             * when these lookups happen.
             */
            private ImageView ic_user = (ImageView) itemView.findViewById(R.id.chat_head);
            private TextView tv_chat = (TextView) itemView.findViewById(R.id.tv_chat);

            public ChatAViewHolder(View view) {
                super(view);
            }

            @Override
            void setData(Object model) {
                super.setData(model);
                // The row object must be a Chat; onChatRecv is where rows of type 1001 are built
                // from a Chat.
                Chat item = (Chat) model;
                // The avatar is loaded through Picasso, with a placeholder drawable shown until
                // the load finishes.
                Picasso.with(itemView.getContext()).
                        load(item.getUserId()).
                        placeholder(R.drawable.live_uncheck_send).
                        into(ic_user);
                // Roles 1 and 3 get the teacher colours; for other roles a message equal to the
                // live_praise string gets the praise colours and anything else gets plain colours,
                // each with separate portrait and landscape styles.
                if (item.getRole() == 1 || item.getRole() == 3) {
                    if (instance.isPortrait()) {
                        tv_chat.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_F19600));
                        tv_chat.setBackgroundResource(R.drawable.live_teacher_chat_portrait_bg);
                    } else {
                        tv_chat.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_F8E71C));
                        tv_chat.setBackgroundResource(R.drawable.live_chat_landscape_bg);
                    }
                } else {
                    if (item.getMessage().equals(itemView.getContext().getString(R.string.live_praise))) {
                        if (instance.isPortrait()) {
                            tv_chat.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_1FB6FF));
                            tv_chat.setBackgroundResource(R.drawable.live_student_chat_portrait_bg);
                        } else {
                            tv_chat.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_00E1FF));
                            tv_chat.setBackgroundResource(R.drawable.live_chat_landscape_bg);
                        }
                    } else {
                        if (instance.isPortrait()) {
                            tv_chat.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_2a2f33));
                            tv_chat.setBackgroundResource(R.drawable.live_student_chat_portrait_bg);
                        } else {
                            tv_chat.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_ffffff));
                            tv_chat.setBackgroundResource(R.drawable.live_chat_landscape_bg);
                        }
                    }
                }
                // Every row shows the sender's nickname, a colon and the message.
                tv_chat.setText(item.getUserNickname() + ": " + item.getMessage());
            }
        }

        @Override
        public void onBindViewHolder(BaseAdapter baseAdapter, int position) {
            // Binding passes the row's stored object, not the ItemModel itself, to the holder.
            baseAdapter.setData(dataList.get(position).object);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the ItemModel's type field, which onCreateViewHolder then
            // matches against 1001.
            return dataList.get(position).type;
        }

        @Override
        public int getItemCount() {
            return dataList == null ? 0 : dataList.size();
        }

        /**
         * Base holder whose setData does nothing; subclasses override it to bind a row's object,
         * and onBindViewHolder calls it through this type.
         */
        public class BaseAdapter extends RecyclerView.ViewHolder {

            public BaseAdapter(View itemView) {
                super(itemView);
            }

            void setData(Object model) {

            }
        }
    }
}
