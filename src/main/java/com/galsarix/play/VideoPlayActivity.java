/*
 * Plays a course section's video in a Vitamio VideoView and drives its own controls, choosing the
 * source from the launching intent's section. That source is a file: path, a course chapter whose
 * details come from a finished download or a server request, or a plain URI. A main-thread handler
 * ticks about once per playback second to move the seek bar, record progress and open quiz screens
 * at their video times. Two repeating runnables send learning logs every minute and store the
 * furthest watched second every five seconds. Watched positions live in SharedPreferences under
 * keys made by joining uid, school, class and chapter ids, and drags past the stored maximum are
 * pulled back to it. A socket opened in onResume reports start and stop events and pauses playback
 * with a dialog when the server reports the same uid playing with a different instance value.
 */
package com.galsarix.play;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galsarix.download.GXBManager;
import com.galsarix.download.model.DownloadCourseNode;
import com.galsarix.network.NetworkDefine.NetworkStatus;
import com.galsarix.network.NetworkUtils;
import com.galsarix.play.model.AnswerOptionModel;
import com.galsarix.play.model.ChapterModel;
import com.galsarix.play.model.ExaminationModel;
import com.galsarix.play.model.MCTime;
import com.galsarix.play.model.OperationStateLogModel;
import com.galsarix.play.model.PlaySectionModel;
import com.galsarix.play.model.QuestionModel;
import com.galsarix.play.model.SectionModel;
import com.galsarix.play.model.VideoModel;
import com.galsarix.play.view.AlertDialogBuilder;
import com.galsarix.play.view.ThreeLevelExpandableAdapter;
import com.galsarix.play.view.VideoModeView;
import com.galsarix.qrcode.MToast;
import com.galsarix.xutils.HttpXUtils3Manager;
import com.galsarix.xutils.XUtils3Callback;
import com.google.gson.Gson;
import com.gxb.huixiaoke.R;
import com.valrito.u.student.Constants;

import io.socket.emitter.Emitter;
import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.OutlineTextView;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity is its own listener for player callbacks, clicks, touches and popup selections, so
 * the view id in onClick and the what code in onInfo decide which branch runs.
 */
public class VideoPlayActivity extends FragmentActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, View.OnClickListener, View.OnTouchListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, VideoModeView.OnItemSelectListener, MediaPlayer.OnTimedTextListener{
	private VideoView mVideoView;
	private OutlineTextView mInfoView;
	private View mLoadingView;
	private RelativeLayout startLoadingLayout;

	/**
	 * Section loaded into the player. setCourseMedia sets it, while releasePlayer, offline streams
	 * and quality switches without network set it back to null, so most readers check it for null
	 * first.
	 */
	private PlaySectionModel mCurrentSection;
	/**
	 * Section received from the intent. It is changed in place (chapter id, title, URL, progress,
	 * learn status) when moving to another chapter, and log, progress and socket code all read it,
	 * so it must be set before onResume runs.
	 */
	private PlaySectionModel sectionModel;
	/**
	 * Every video of the course tree in document order, filled by getListData. Next, previous,
	 * first and last checks search it by chapter id.
	 */
	private List<VideoModel> videoDataList;
	private List<ChapterModel> chapterModels;
	
    private WindowManager wm;
    private int width;
    private int height;
    
    private ImageView ask;
    private ImageView sectionList;
	private TextView sectionName;
	private RelativeLayout videoLayout;
	private RelativeLayout playerTitleLayout;
	
	private RelativeLayout playOverTipLayout;
	private RelativeLayout lastItem_layout;
	private RelativeLayout replayItem_layout;
	private RelativeLayout nextItem_layout;
	private TextView playnext_count_down;
	/**
	 * Holds the last played whole second per key. It is written on back and chapter switches and
	 * read when a section opens, so playback starts from there.
	 */
	private SharedPreferences progresssp;
	private SharedPreferences.Editor progresseditor;
	/**
	 * Holds the furthest watched whole second per key. Seek-bar drags can't go past it, and
	 * listening log entries report it.
	 */
	private SharedPreferences maxprogresssp;
	private SharedPreferences.Editor maxprogresseditor;
	private SharedPreferences exampopupsp;
	private SharedPreferences.Editor exampopupeditor;
	private static final String PROGRESS_FILE = "progress_file";
	private static final String MAXPROGRESS_FILE = "maxprogress_file";
	private static final String EXAMPOPUP_FILE = "exampopup_file";

	private RelativeLayout bottomLayout;
	public static CordovaWebView webView;

	private ImageView mBack;
	private ImageView mPauseButton;
	private ImageView fullscreenBtn;
	private ImageView lock,ivClose;
    private RelativeLayout listLayout;
    
    private PopupWindow mSpeedPop,mVideoPop;
    private TextView mDisplayType,mSpeedType;
    
    /**
     * Pending operation log entries. getLogstate appends to it; submitLog removes the sent entries
     * after a successful upload, or saves them with the section and clears the list after a
     * failure.
     */
    private List<OperationStateLogModel> stateLogs = new ArrayList<OperationStateLogModel>();
    /**
     * Position in ms where the latest seek-bar drag began, reported as ph in the seek log entry.
     */
    private long starttime = 0;
    /**
     * Length of the last stall in whole seconds, set when buffering ends and reported in the
     * stalled entry.
     */
    private long bufferDuration = 0;
    /**
     * Remaining time of the end-of-video countdown in ms. The runnable lowers it by 1000 each
     * second and resets it to 5000 when it fires, so every countdown starts at five.
     */
    private long PLAYOVERTIP_DELAYTIME=5000;
    private MToast toast;
    private String highDisplayMediaUrl;
    /**
     * Set when playback was paused by a tap, a quiz popup or a conflict report; cleared by
     * setCourseMedia and by tapping play.
     */
    private boolean isClickPaused = false;
    /**
     * Tells the buffering-end branch of onInfo to restart playback that was paused at buffering
     * start.
     */
    private boolean needResume = false;
    /**
     * False from onPause until onResume or the next setCourseMedia. Buffering events and
     * connectivity broadcasts leave playback stopped while it is false.
     */
    private boolean appisVisible=true;
    private boolean isFullScreenStatue = false;
    private boolean isLockFullScreen = false;
    /**
     * True from completion until a seek or back press. It makes resume restart from the current
     * second and keeps the buffering spinner hidden.
     */
    private boolean isFinishPlay = false;
    /**
     * Orientation helper from ScreenSwitchUtils. It is started and stopped with the activity and
     * by the lock button, and it answers isPortrait for the back and fullscreen logic.
     */
    private ScreenSwitchUtils instance;

    ExpandableListView expandableListView;
    /**
     * Set when buffering ends or a connectivity change restarts playback, and cleared by
     * completion, stalls and exits. Resuming on visibility and touches on the spinner depend on
     * it.
     */
    private boolean isPlayed;
    private int versionCode;
    /**
     * Player handed over in onPrepared. setPlaybackSpeed does nothing until it is set.
     */
    private MediaPlayer mPlayer;
     
    private List<QuestionModel> questions;
    private List<ExaminationModel> examinations;
    /**
     * Group index of the last tapped video row in the course list.
     */
    private int firstposition;
    
	/**
	 * FADE_OUT and SHOW_PROGRESS are mHandler message codes. sDefaultTimeout is how long the
	 * controls stay up in ms, and MAXPROGRESS_TIME is the period of the max-progress save.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int sDefaultTimeout = 5000;
	private static final int MAXPROGRESS_TIME = 5000;
    
	/**
	 * Period of the repeating log upload: 60 * 1000 = 60000 ms.
	 */
	private static final int TIME = 60 * 1000;
	/**
	 * Media length in ms, read in onPrepared. It is zero before that, which the division in
	 * setProgress has to survive.
	 */
	private long mDuration;
	private long currentDuration;
	private boolean mDragging;
	private boolean mShowing;
	/**
	 * Seek bar range. Progress p stands for mDuration * p / 1000 ms, so one step is a thousandth
	 * of the video.
	 */
	private static final int SEEKBAR_MAX = 1000;
	
    private boolean isBufferingEnd = false;
    private AudioManager audioManager;
    private AudioManager mAudioManager = null;
    
    /**
     * Wall-clock ms of the latest startPlay. uploadLearnTime sends it together with the stop time.
     */
    private long learnStartTime;
    private long learnStopTime = 0;
    /**
     * Per-instance value sent with the socket start event and compared against the one in
     * checkConflict. Reports carrying this screen's own value don't raise the conflict dialog.
     */
    final double random = Math.random();

    /**
     * After the device is unlocked, re-applies the lock state. When locked it hides the controls
     * and stops the orientation helper; when unlocked it shows the controls and restarts the
     * helper.
     */
    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == Intent.ACTION_USER_PRESENT) {
                if(isLockFullScreen){
                    lock.setBackgroundResource(R.drawable.lock_open);
                    hide();
                    instance.stop();
                }else{
                    lock.setBackgroundResource(R.drawable.lock_close);
                    show(sDefaultTimeout);
                    instance.start(VideoPlayActivity.this);
                }
            }
        }

    };
    
    /**
     * Single conflict dialog, reused so that repeated reports never show it twice at once.
     */
    private final AlertDialogBuilder dialog = new AlertDialogBuilder(this);


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Dropping the saved fragment state under the support library's key keeps super.onCreate
	    // from restoring fragments into the rebuilt screen.
	    if (savedInstanceState != null) {
	        savedInstanceState.remove(FRAGMENTS_TAG);
	    }
	        
	   	// Forces portrait before the layout is set. Landscape comes later from the fullscreen
	   	// button, the orientation helper or a configuration change.
	   	if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mAudioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
		super.onCreate(savedInstanceState);
		// xUtils and the download manager are initialised here because the requests and getNode
		// calls below need them.
		x.Ext.init(getApplication());
		GXBManager.initialize(VideoPlayActivity.this);
		setContentView(R.layout.video_layout);
		
		versionCode = android.os.Build.VERSION.SDK_INT;
		// If the Vitamio libraries check returns false, onCreate returns before any view,
		// preference or receiver is set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		instance = ScreenSwitchUtils.init(getApplicationContext());
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        // Three preference files hold the last position, the furthest position and the quiz popup
        // flags. Their editors are kept so that later writes can commit at once.
        progresssp = getSharedPreferences(PROGRESS_FILE, Context.MODE_APPEND);
        progresseditor = progresssp.edit();
        maxprogresssp = getSharedPreferences(MAXPROGRESS_FILE, Context.MODE_APPEND);
        maxprogresseditor = maxprogresssp.edit();
        exampopupsp = getSharedPreferences(EXAMPOPUP_FILE, Context.MODE_APPEND);
        exampopupeditor = exampopupsp.edit();
        
        videoLayout = (RelativeLayout) findViewById(R.id.video_layout);
        mVideoView = (VideoView) findViewById(R.id.videoview);
        sectionName = (TextView) findViewById(R.id.section_name);
        totalTime = (TextView) findViewById(io.vov.vitamio.R.id.mediacontroller_time_total);
        sectionList = (ImageView) findViewById(R.id.section_list);
        sectionList.setOnClickListener(this);
        ask = (ImageView)findViewById(R.id.ask);
        ask.setOnClickListener(this);
        mVideoView.setOnCompletionListener(this);
		mVideoView.setOnInfoListener(this);
		mVideoView.setOnBufferingUpdateListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
        mVideoView.setOnTouchListener(this);
        videoLayout.setOnClickListener(this);
        
        // Sizes the video view for portrait: full width and a 16:9 height.
        setRelativeLayoutPlay(true);
        
        startLoadingLayout = (RelativeLayout) findViewById(R.id.video_start_loading);
        startLoadingLayout.setVisibility(View.VISIBLE);
        mLoadingView = findViewById(R.id.video_loading);
        // Touches on the buffering spinner bring the controls up once something has played.
        // Returning false lets the event continue to other views.
        mLoadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(isPlayed){
                    show(sDefaultTimeout);
                }
                return false;
            }
        });
        playerTitleLayout = (RelativeLayout) findViewById(R.id.player_title_layout);
        
        playOverTipLayout = (RelativeLayout) findViewById(R.id.play_over_tip_page);
        lastItem_layout = (RelativeLayout) findViewById(R.id.lastItem_layout);
        replayItem_layout = (RelativeLayout) findViewById(R.id.replayItem_layout);
        nextItem_layout = (RelativeLayout) findViewById(R.id.nextItem_layout);
        playnext_count_down = (TextView) findViewById(R.id.playnext_count_down);
		// Shows the first countdown value, 5000 / 1000 = 5 seconds.
		playnext_count_down.setText(getString(R.string.play_over_skip_tip,PLAYOVERTIP_DELAYTIME/1000+""));
        lastItem_layout.setOnClickListener(this);
        replayItem_layout.setOnClickListener(this);
        nextItem_layout.setOnClickListener(this);
        
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        lock = (ImageView) findViewById(R.id.lock);
        lock.setOnClickListener(this);
        srt = (TextView) findViewById(R.id.srt);
        srt.setId(2);
        
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        
        mPauseButton = (ImageView) findViewById(io.vov.vitamio.R.id.mediacontroller_play_pause);
        // The play/pause button comes from the Vitamio controller layout and may be absent, which
        // is why it is null-checked here and elsewhere.
        if(mPauseButton != null)
        {
            mPauseButton.setOnClickListener(this);
        }
        
        fullscreenBtn = (ImageView) findViewById(R.id.full_screen);
        fullscreenBtn.setOnClickListener(this);
        
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(mSeekListener);
            // Returning false leaves the touch handling to the seek bar itself.
            mSeekBar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
            mSeekBar.setThumbOffset(1);
          }
        mCurrentTime = (TextView) findViewById(io.vov.vitamio.R.id.mediacontroller_time_current);
        mDisplayType = (TextView)findViewById(R.id.play_display);
            // Labels the quality button from the global setting. Values 3, 2 and 1 pick the
            // pressed, normal and smooth labels, matching the 720p, 480p and 360p renditions that
            // setCourseMedia loads.
            if(Constants.isHighDisplay == 3){
            	mDisplayType.setText(getResources().getString(R.string.play_display_pressed));
            }else if(Constants.isHighDisplay == 2){
            	mDisplayType.setText(getResources().getString(R.string.play_display_normal));
            }else if(Constants.isHighDisplay == 1){
            	mDisplayType.setText(getResources().getString(R.string.play_display_smooth));
            }
        mDisplayType.setOnClickListener(this);
        mSpeedType = (TextView)findViewById(R.id.play_speed);
        mSpeedType.setOnClickListener(this);
        
        listLayout = (RelativeLayout) findViewById(R.id.list_layout);
        expandableListView = (ExpandableListView)findViewById(R.id.id_tree);
        expandableListView.setGroupIndicator(null);
        ivClose = (ImageView)findViewById(R.id.list_close);
        ivClose.setOnClickListener(this);
        // Shows the controls and arms the five-second fade.
        show(sDefaultTimeout);
                
 		
        Bundle bundle = getIntent().getExtras();
        // Without a section extra nothing loads, but both receivers below are still registered.
        if (bundle != null && bundle.containsKey("section")) {
            sectionModel = (PlaySectionModel) bundle.getSerializable("section");
                 
           
            // Type "1" uses the data string as a file: path and reads its questions from the local
            // cache. The stored furthest and last positions are applied to the section before
            // play.
            if (sectionModel.getType().equals("1")) {
                sectionList.setVisibility(View.INVISIBLE);
                ask.setVisibility(View.VISIBLE);
                sectionModel.setMediaUrl("file:/"+sectionModel.getData());
                // For file playback the furthest view time comes only from the local store, and is
                // 0 when the key is absent.
                sectionModel.setMaxViewTime(MCTime.timeWithSeconds(readMaxProgress(
                        VideoPlayActivity.this, sectionModel.getUid()
                                + sectionModel.getSchoolId()
                                + sectionModel.getClassId()
                                + sectionModel.getChapterId())));
                int progress = readVideoProgress(VideoPlayActivity.this,
                        sectionModel.getUid()
                        + sectionModel.getSchoolId()
                        + sectionModel.getClassId()
                        + sectionModel.getChapterId());
                sectionModel.setProgress(MCTime.timeWithSeconds(progress));
                sectionModel.setOpenVideoTag(1);
                saveMaxProgress(sectionModel);
                
                String questionJson = com.galsarix.download.SPUtils.getQuestionData(
                        sectionModel.getChapterId(), VideoPlayActivity.this);
				if (!TextUtils.isEmpty(questionJson)) {
					getQuestionObject(questionJson);
				}
                play(sectionModel);
    		} else if(sectionModel.getType().equals("0")){
				setLoadingBeforePlay();
				sectionList.setVisibility(View.VISIBLE);
				ask.setVisibility(View.VISIBLE);
				getListData(sectionModel.getData());
				getVideoDetail(sectionModel);
				
			} else {
				sectionList.setVisibility(View.INVISIBLE);
				ask.setVisibility(View.GONE);
				setLoadingBeforePlay();
				play(sectionModel);												
			}

        }		
		// Connectivity changes may start or stop playback through networkChangeToast. Both
		// receivers are unregistered in onDestroy.
		IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, mFilter);
      
        IntentFilter lockFilter = new IntentFilter();
        lockFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(lockReceiver, lockFilter);
	}
	
	/**
	 * Resolves a chapter to playable media and then calls play. A download record with state 4
	 * gives a local file under DOWNLOAD_PATH plus the cached questions; otherwise the chapter JSON
	 * is requested with the section's token and its data.video fields fill in the section. Both
	 * paths restore the last stored second, seed the max-progress store and show the title.
	 */
	private void getVideoDetail(final PlaySectionModel sectionm) {
		DownloadCourseNode node = null;
		if(GXBManager.getInstance() != null){
			node = GXBManager.getInstance().getNode(this, sectionm.getChapterId());
		}
		
        if(node != null && node.getState() == 4){
        	String title = node.getVideoName();
			// The title is the file name up to its last dot; for example lesson.mp4 gives lesson.
			sectionModel.setTitle(title.substring(0, title.lastIndexOf(".")));
        	sectionModel.setMediaUrl("file:/"+Constants.DOWNLOAD_PATH+node.getVideoName());
        	sectionModel.setOpenVideoTag(1);
            int progress = readVideoProgress(VideoPlayActivity.this,
                    sectionModel.getUid()
                    + sectionModel.getSchoolId()
                    + sectionModel.getClassId()
                    + sectionModel.getChapterId());
            sectionModel.setProgress(MCTime.timeWithSeconds(progress));
            saveMaxProgress(sectionModel);
            String questionJson = com.galsarix.download.SPUtils.getQuestionData(
                    sectionModel.getChapterId(), VideoPlayActivity.this);
			if (!TextUtils.isEmpty(questionJson)) {
				getQuestionObject(questionJson);
			}			
			sectionName.setText(sectionModel.getTitle());
        	play(sectionModel);        	
        }else{
    		// The chapter request is built from the class id, the chapter id and the section's
    		// access token.
    		String url = "https://app.service.example/hxk-app/class/"
    				+ sectionm.getClassId() + "/chapter/"
    				+ sectionm.getChapterId() + "?access_token="
    				+ sectionm.getToken();		
    		RequestParams params = new RequestParams(url);
    		HttpXUtils3Manager.getHttpRequest(this, params, new XUtils3Callback() {
    			@Override
    			public void onSuccess(String result) {
    				try {
                        Log.e("zhangsan", "videoDetail:" + result.toString());
    			        JSONObject jsonObj = new JSONObject(result.toString());
    			        // Questions are parsed before the video is set, so examinations already
    			        // exist when the progress ticks start.
    			        if(jsonObj.has("questionList")){
    			        	getQuestionObject(jsonObj.getString("questionList"));
    			        }

    			        if(jsonObj.has("data")){
    			        	JSONObject jsondata = new JSONObject(jsonObj.getString("data"));
    			        	sectionModel.setTitle(jsondata.getString("title"));
    			        	
    			        	 JSONObject videoObj = new JSONObject(jsondata.getString("video"));
    			        	 sectionModel.setVideoId(videoObj.getString("videoId"));
    			        	 sectionModel.setVideoCover(videoObj.getString("cover"));
    			             sectionModel.setVideoSrt(videoObj.getString("srt"));
    			             sectionModel.setMediaUrl(videoObj.getString("file"));
    			             sectionModel.setOpenVideoTag(0);
		            		 sectionModel.setLearnStatus(videoObj.getString("learnStatus"));
    			             int progress = readVideoProgress(VideoPlayActivity.this,
    			                     sectionModel.getUid()
    			                     + sectionModel.getSchoolId()
    			                     + sectionModel.getClassId()
    			                     + sectionModel.getChapterId());
	    		             sectionModel.setProgress(MCTime.timeWithSeconds(progress));
	    		             // The server's maxViewTime is written only when no local key exists
	    		             // yet. Otherwise saveMaxProgress keeps the local value unless the
	    		             // current second is at least as high.
	    		             sectionModel.setMaxViewTime(MCTime.timeWithSeconds(videoObj.getInt("maxViewTime")));
    			             saveMaxProgress(sectionModel);
		                     sectionName.setText(sectionModel.getTitle());
         	        	     play(sectionModel);
    			        }else{
    			        	// Without a data object, the start-loading layer is hidden and an
    			        	// error toast is shown; nothing plays.
    			        	startPlayLoadingVisible();
    						Toast.makeText(VideoPlayActivity.this, getResources().getString(R.string.getvideo_error), Toast.LENGTH_SHORT).show();
    			        }

    			        // The subtitle file is downloaded once per title into VIDEO_SRT_PATH.
    			        // onPrepared attaches it only if it is already on disk, so the first play
    			        // of a title can start without subtitles.
    			        if(!sectionModel.getVideoSrt().equals("")){
    			            File file = new File(Constants.VIDEO_SRT_PATH + sectionModel.getTitle()+".srt");
    			            if(!file.exists()){
    			                RequestParams requestParams = new RequestParams(sectionModel.getVideoSrt());
                                requestParams.setSaveFilePath(Constants.VIDEO_SRT_PATH + sectionModel.getTitle()+".srt");
    			                x.http().get(requestParams, new Callback.ProgressCallback<File>() {
    			                           
    			                           @Override
    			                           public void onSuccess(File result) {
    			                                                
    			                           }
    			                           
    			                           @Override
    			                           public void onStarted() {
    			                           }
    			                           
    			                           @Override
    			                           public void onLoading(long total, long current,
    			                                   boolean isDownloading) {
    			                           }
    			                           
    			                           @Override
    			                           public void onWaiting() {
    			                           }
    			                           
    			                           @Override
    			                           public void onFinished() {
    			                           }
    			                           
    			                           @Override
    			                           public void onError(Throwable ex, boolean isOnCallback) {
    			                               ex.printStackTrace();
    			                           }
    			                           
    			                           @Override
    			                           public void onCancelled(Callback.CancelledException cex) {
    			                           }
    			                       });
    			            }
    			        }

    				} catch (Exception e) {
    					// Any parse failure is logged here, and every step after the failing key
    					// is skipped.
    					e.printStackTrace();
    				}
    			}

    			@Override
    			public void onFinished() {

    			}

    			@Override
    			public void onError(Throwable ex, String message) {
    				// A failed request hides the start-loading layer and shows the same toast as a
    				// response without data.
    				startPlayLoadingVisible();
    				Toast.makeText(VideoPlayActivity.this, getResources().getString(R.string.getvideo_error), Toast.LENGTH_SHORT).show();
    			}
    		});
        }
	}
	
	/**
	 * Parses a question array into questions, then groups them by videoTimeNode into one
	 * examination per distinct second. For example, nodes 30, 30 and 90 give two examinations: 30
	 * with two questions and 90 with one. The examinations come out in HashSet order, which is
	 * unordered, but setProgress checks all of them on each tick.
	 */
	private void getQuestionObject(String jsonStr) {
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			questions = new ArrayList<QuestionModel>();
			for(int i = 0;i<jsonArray.length();i++){
				QuestionModel question = new QuestionModel();
				JSONObject jsonquestion = jsonArray.getJSONObject(i);
				question.setQuestionId(jsonquestion.getString("questionId"));
				question.setQuestionType(jsonquestion.getString("questionType"));
				question.setName(jsonquestion.getString("name"));
				question.setQuestionName(jsonquestion.getString("questionName"));
				question.setComment(jsonquestion.getString("comment"));
				question.setVideoTimeNode(jsonquestion.getInt("videoTimeNode"));

				if(jsonquestion.has("answerList")){
					JSONArray optionArray = new JSONArray(jsonquestion.getString("answerList"));
					List<AnswerOptionModel> options = new ArrayList<AnswerOptionModel>();
					for(int j = 0;j<optionArray.length();j++){
						AnswerOptionModel option = new AnswerOptionModel();
						JSONObject jsonoption = optionArray.getJSONObject(j);
						option.setAnswerId(jsonoption.getString("answerId"));
						option.setQuestionId(jsonoption.getString("quizQuestionId"));
						option.setAnswerText(jsonoption.getString("text"));
						// Only the string "1" marks an option as correct; any other value is
						// stored as incorrect.
						if(jsonoption.getString("correct").equals("1")){
							option.setCorrect(true);
						}else{
							option.setCorrect(false);
						}
						options.add(option);
					}
					question.setOptions(options);
				}	
				questions.add(question);
			}
			Set<Integer> questionSet = new HashSet<Integer>();
			for(int i =0;i<questions.size();i++){
				questionSet.add(questions.get(i).getVideoTimeNode());
			}
			
			examinations = new ArrayList<ExaminationModel>();
			for (int questiontime : questionSet) {
				List<QuestionModel> questionModels = new ArrayList<QuestionModel>();
				ExaminationModel examination = new ExaminationModel();
				for(int j = 0;j<questions.size();j++){
					if(questiontime == questions.get(j).getVideoTimeNode()){
						questionModels.add(questions.get(j));
					}
				}
				examination.setExaminationTime(questiontime);
				examination.setQuestions(questionModels);
				examinations.add(examination);
			}

		} catch (Exception e) {
			// A malformed array leaves questions partly filled, and examinations keep whatever an
			// earlier parse produced.
			e.printStackTrace();
		}
	}

	/**
	 * Central pause and resume on visibility, called from onResume and onPause. Becoming visible
	 * after completion seeks to the current second and resumes. Otherwise playback resumes only if
	 * something had played, first stepping back one second when a quiz returned OK. Becoming
	 * hidden pauses the player and stops the progress ticks, and any exception is swallowed.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		try {
			appisVisible = isVisibleToUser;
			if (isVisibleToUser) {
                if(isFinishPlay){
                    mVideoView.seekTo(getCurrentDuratoin() * 1000);
                    startPlayer();
                    mHandler.sendEmptyMessage(SHOW_PROGRESS);
                    return;
                }
				if (isPlayed){
					if(videoSeekTime){
						 // For example, returning at second 91 seeks to 91 * 1000 - 1000 = 90000
						 // ms.
						 mVideoView.seekTo(getCurrentDuratoin() * 1000 - 1 * 1000);
					}			
					startPlayer();
					videoSeekTime = false;
				}
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
			} else {
				mVideoView.pause();
				mHandler.removeMessages(SHOW_PROGRESS);
			}
			needResume = isVisibleToUser;

		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		 // Opens the socket with this instance's random value and the uid, so sectionModel must
		 // already be set from the intent.
		 SocketUtils.getInstance().init("https://anticheat.service.example/?a="+random+"&b="+sectionModel.getUid());
	        SocketUtils.getInstance().mSocket
	                .on("connect", new Emitter.Listener() {

	                    @Override
	                    public void call(Object... args) {
	                        Log.e("zhangsan", "socket.io——connect");
	                    }

	                })
	                .on("connect_error", new Emitter.Listener() {
	                    @Override
	                    public void call(Object... args) {
	                        Log.e("zhangsan", "socket.io——connect_error");
	                    }
	                    
	                }).on("connect_timeout", new Emitter.Listener() {
	                    @Override
	                    public void call(Object... args) {
	                        Log.e("zhangsan", "socket.io——connect_timeout");
	                    }
	                    
	                }).on("checkConflict", new Emitter.Listener() {

	                    @Override
	                    public void call(Object... args) {
                            Log.e("zhangsan", "socket.io_checkConflict0:"+args[0]);
	                        // These defaults make a null payload fail the check below, so no
	                        // dialog appears.
	                        boolean status = false;
	                        String uid = "";
	                        double rd = 0;
	                        if(args[0] != null){	                        
		                        // payload: status|...|uid|random
		                        String[] params = args[0].toString().split("\\|");
                                status = Boolean.valueOf(params[0].toString());
                                uid = params[2];
		                        // A literal undefined random field is treated as 0.
		                        if(params[3].equals("undefined")){
		                            rd = 0;
		                        }else{
		                            rd = Double.valueOf(params[3].toString());   
		                        }
	                        }
	                        // Acts only on a true status for this uid whose random value differs
	                        // from this instance's, which is how another player of the same
	                        // account shows up.
	                        if(status && uid.equals(sectionModel.getUid()) && rd != random){
	                            // Socket callbacks run off the main thread, so the pause and the
	                            // dialog are posted with runOnUiThread.
	                            runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        if(mVideoView != null && mVideoView.isPlaying()){
                                            isClickPaused = true;
                                            if (sectionModel.getType().equals("0") || sectionModel.getType().equals("1")) {
                                                getLogstate(sectionModel, "pause");
                                                commitLogMessage(sectionModel);
                                            }
                                            doPauseResume();
                                        }
                                        // The dialog is shown only if it isn't already showing, so
                                        // repeated reports don't stack it.
                                        if(!dialog.isShowing()){
	                                        dialog.setContentView("检测到账号在多个设备播放视频，请在其它设备退出播放。").setPositiveBtnText("确定")
	                                               .setPositiveListener(new View.OnClickListener() {

	                                                   @Override
	                                                   public void onClick(View v) {
	                                                       dialog.dismiss();
	                                                   }
	                                               }
	                                        ).show();
                                        }
                                    }
                                });
	                        }
	                    }
	                    
	                }).on("disconnect", new Emitter.Listener() {
	                    @Override
	                    public void call(Object... args) {
	                        Log.e("zhangsan", "socket.io_disconnect");
	                    }
	                    
	                });
	        SocketUtils.getInstance().mSocket.connect();
		
		setUserVisibleHint(true);
	}

	@Override
	protected void onPause() {

		// Disconnects and removes the conflict handler before pausing, so no conflict dialog
		// appears while the screen is in the background.
		if (SocketUtils.getInstance().mSocket != null) {
            SocketUtils.getInstance().mSocket.disconnect();
            SocketUtils.getInstance().mSocket.off("checkConflict");
        }

		setUserVisibleHint(false);
		if (toast != null){
	        toast.cancel();
	    }
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Learn time is uploaded before releasePlayer because release clears mCurrentSection, and
		// uploadLearnTime sends nothing without it.
		uploadLearnTime();
		releasePlayer();
		isPlayed = false;
        isFinishPlay = false;
        mHandler.removeMessages(SHOW_PROGRESS);
        playOverTipHandler.removeCallbacks(playOverTipRunnable);
        // unregisterReceiver throws for a receiver that was never registered, as after an early
        // return from onCreate; the exception is ignored.
        try {
            unregisterReceiver(mNetworkReceiver);
            unregisterReceiver(lockReceiver);
        } catch (Exception e) {
            e.getStackTrace();
        }
	    super.onDestroy();
	}

    /**
     * Handles only key-down media keys. Play/pause and headset hook toggle playback, previous
     * raises and next lowers the music volume by 2, kept between 0 and the maximum. For example,
     * volume 14 of 15 plus 2 gives 16, which is clamped to 15.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mAudioManager == null || event.getAction() != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event);
       
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (isPlaying()) {
                	stopPlayer();
                } else {
                	startPlay();
                }
                return true;           
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                int vp = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                vp += 2;
                if (vp >= mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
                    vp = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vp, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                int vn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                vn -= 2;
                if (vn <= 0)
                    vn = 0;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vn, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                return true;
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

	
	/**
	 * Back in portrait sends the logs, saves both positions, stops both timers, uploads learn
	 * time, releases the player and finishes with RESULT_OK. In landscape it only rotates back to
	 * portrait.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(instance.isPortrait()){
	                if (sectionModel != null && sectionModel.getType().equals("0") || sectionModel.getType().equals("1")) {
	                    commitLogMessage(sectionModel);
		                loghandler.removeCallbacks(runnable);
		                maxprogresshandler.removeCallbacks(maxrunnable);
	                    saveVideoProgress(sectionModel);
	                    saveMaxProgress(sectionModel);
	                }
	                // The timers are removed again outside the type check, so every section type
	                // stops them before the screen finishes.
	                loghandler.removeCallbacks(runnable);
	                maxprogresshandler.removeCallbacks(maxrunnable);
	                uploadLearnTime();
	                releasePlayer();
	                setResult(RESULT_OK);
	                finish();
	            }else{
	                instance.toggleScreen();
	            }
     		    return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}
    
	private NetworkInfo netInfo;
	private ConnectivityManager mConnectivityManager;
	private TextView totalTime;
	private TextView mCurrentTime;
	private SeekBar mSeekBar;
	private TextView srt;
	/**
	 * Reacts to connectivity broadcasts only while the screen is visible.
	 */
	private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if(appisVisible){
					networkChangeToast(context);
				}
				
			}
		}
		
	};
	
    /**
     * Decides from the active network whether playback may run and returns whether it was allowed.
     * Wi-Fi starts playback and Ethernet changes nothing. Mobile data starts only when the stored
     * H5 flag is "true", otherwise it stops with a toast; type "1" sections are left as they are.
     * Any other network type starts only file media (openVideoTag 1). With no network the spinner
     * is hidden and non-file media that is playing is stopped, while everything else is started.
     */
    private boolean networkChangeToast(Context context){
    	mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		netInfo =  mConnectivityManager.getActiveNetworkInfo();
		
		if (netInfo != null && netInfo.isAvailable()){
		    if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
		        startPlay();
		        isPlayed = true;
		        return true;
		    } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
		        return true;		       
		    } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
		        if (sectionModel != null && !sectionModel.getType().equals("1")) {
                    String mobile_net_allow = com.galsarix.download.SPUtils.getIsAllowByH5(context);
                    Log.e("zhangsan", "***isallow:"+mobile_net_allow);
                    if (mobile_net_allow.equals("true")) {
                        startPlay();
                        isPlayed = true;
                        Toast.makeText(VideoPlayActivity.this, getString(R.string.network_allow_tip),Toast.LENGTH_SHORT).show();              
                        return true;
                    } else {
                        stopPlayer();
                        // needResume lets the next buffering end restart playback.
                        needResume = true;
                        isPlayed = false;
                        Toast.makeText(VideoPlayActivity.this, getString(R.string.download_noAllow_mobileNet),Toast.LENGTH_LONG).show();
                        return false;
                    }
                }else{
                    return false;
                }

		    }else {
		            Log.e("zhangsan", "***network_none");		            	            
		    		  if(sectionModel != null && sectionModel.getOpenVideoTag() == 1){
                          startPlay();
                          isPlayed = true;
                          return true;
                      }
		    		  return false;
		    }
		}else{
	            Log.e("zhangsan", "***network_no");
	            autoPlayLoadingBeforePlay();
	            if(mVideoView == null && mPauseButton == null){
	                return false;
                }
                if(sectionModel.getOpenVideoTag() != 1 && mVideoView.isPlaying()){
                  stopPlayer();
                  mPauseButton.setImageResource(R.drawable.video_pause);
                  return false;
                }else{
                    startPlay();
	                isPlayed = true;
	                return true;
                }
		}
    }
    
    /**
     * Applies the fullscreen flag from the main loop. The flag is read when the message is
     * handled, so the latest setVideoFullOrWindow value wins.
     */
    private Handler videoHandler = new Handler(){
		public void handleMessage(Message msg) {
			doVideoFullOrWindow(getIsFullScreen());
			super.handleMessage(msg);
		};
	};

    
	/**
	 * Finds the current chapter in the flat video list and loads the entry after it through
	 * getVideoDetail, reusing sectionModel. If the chapter isn't found the index becomes 0 and the
	 * first video loads; on the last entry nothing happens. The do-while steps past null entries.
	 */
	public void playNext(PlaySectionModel mCurrentSection){
		List<VideoModel> sectionList = videoDataList;

		int currentPosition = -1;
		try {
			for (int i = 0; i < sectionList.size(); i++) {
				if (sectionList.get(i).getChapterId()
						.equals(mCurrentSection.getChapterId())) {
					currentPosition = i;
					break;
				}
			}
			currentPosition++;
			if (currentPosition < sectionList.size()) {
				VideoModel nextSection = null;
				do {
					nextSection = sectionList.get(currentPosition++);
				} while (nextSection == null);
				sectionModel.setChapterId(nextSection.getChapterId());
				sectionModel.setLearnStatus(nextSection.getLearnStatus()+"");
				getVideoDetail(sectionModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Mirrors playNext with the index decremented before the do-while reads it, so a chapter at
	 * position 3 loads position 2. When the chapter isn't found the index becomes -2, get throws,
	 * and the catch logs it. Callers check theSectionIsFirst before calling.
	 */
	public void playLast(PlaySectionModel mCurrentSection){
		List<VideoModel> sectionList = videoDataList;

		int currentPosition = -1;
		try {
			for (int i = 0; i < sectionList.size(); i++) {
				if (sectionList.get(i).getChapterId()
						.equals(mCurrentSection.getChapterId())) {
					currentPosition = i;
					break;
				}
			}
			currentPosition--;
			if (currentPosition < sectionList.size()) {
				VideoModel nextSection = null;
				do {
					nextSection = sectionList.get(currentPosition++);
				} while (nextSection == null);
				sectionModel.setChapterId(nextSection.getChapterId());
				sectionModel.setLearnStatus(nextSection.getLearnStatus()+"");
				getVideoDetail(sectionModel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * True when the section's chapter id equals that of the last flattened video. An empty or
	 * unset list throws inside the try, and the method then returns false.
	 */
	public boolean theSectionIsLastest(PlaySectionModel section){
		List<VideoModel> sectionList = videoDataList;
		try {
			VideoModel lastestSection = sectionList.get(sectionList.size()-1);
			if(section.getChapterId().equals(lastestSection.getChapterId()))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * True when the section's chapter id equals that of the first flattened video. An empty or
	 * unset list leaves the result false.
	 */
	public boolean theSectionIsFirst(PlaySectionModel section){
		boolean ret  = false;
		List<VideoModel> videoDataList = this.videoDataList;
		try {
			VideoModel firstSection = videoDataList.get(0);
			if(section.getChapterId().equals(firstSection.getChapterId()))
				 ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return  ret;
	}
		

	/**
	 * Resumes according to the current network. With none it starts the loaded section and warns
	 * unless the section is file media. On mobile data or Wi-Fi it starts when sectionModel is set
	 * and otherwise loads the current section again; any other status does nothing.
	 */
	public void startPlayer(){
		NetworkStatus network = NetworkUtils.currentNetwork(this);
		Log.e("zhangsan", "network:"+network.value());
		if(network == NetworkStatus.MC_NETWORK_STATUS_NONE){
			if(mCurrentSection != null)
				startPlay();			
			else
				setCourseMedia(mCurrentSection);
			autoPlayLoadingBeforePlay();
			if(mCurrentSection.getOpenVideoTag() != 1){
		        Toast.makeText(this, getResources().getString(R.string.no_network_check_label), Toast.LENGTH_LONG).show();			
			}
	        
		}else if(network == NetworkStatus.MC_NETWORK_STATUS_WWAN){
			if(sectionModel != null){
				startPlay();
			}else{
				releasePlayer();
				setCourseMedia(getmCurrentSection());
			}
			
		}else if(network == NetworkStatus.MC_NETWORK_STATUS_WIFI){
			if(sectionModel != null){
				startPlay();
			}else{
				setCourseMedia(mCurrentSection);
			}
		} 
	}
	
	/**
	 * Loads a section through setCourseMedia on any network; with no network it also warns unless
	 * the section is file media. A null section is ignored.
	 */
	public void  play(PlaySectionModel section){
		if(section != null){ 	
	        NetworkStatus network = NetworkUtils.currentNetwork(this);
	        if(network.value()==NetworkStatus.MC_NETWORK_STATUS_NONE.value()){	            
	        	setCourseMedia(section);
	        	
	        	if(section.getOpenVideoTag() != 1){
			        Toast.makeText(this, getResources().getString(R.string.no_network_check_label), Toast.LENGTH_LONG).show();	        	
	        	}

	        } else {
	        	setCourseMedia(section);
	        	

			}
		}
	}
	
	/**
	 * Quality switching is offered only for type "0" sections streamed from the server
	 * (openVideoTag 0). With no section at all the button stays visible.
	 */
	private void displayPopIsVisible() {
		if(mDisplayType != null){
			if(sectionModel != null){
	            if(sectionModel.getType().equals("0") && sectionModel.getOpenVideoTag() == 0){
	            	mDisplayType.setVisibility(View.VISIBLE);
			    }else{
			    	mDisplayType.setVisibility(View.GONE);
			    }
			}else{
				mDisplayType.setVisibility(View.VISIBLE);
			}
		    
		}
	}
	
	/**
	 * Makes a section current and gives its media to the VideoView; onPrepared and onInfo take
	 * over once the player reports back. The speed label is synced from the global speed, which is
	 * applied if a player exists. Type "1" and type "0" sections start the one-minute log timer
	 * and the five-second max-progress timer, log a play entry and seek to the saved second; other
	 * types just set the URI.
	 */
	@SuppressLint("NewApi")
	public void setCourseMedia(PlaySectionModel section) {

		this.mCurrentSection = section;
		appisVisible = true;
		isClickPaused = false;
		sectionName.setText(mCurrentSection.getTitle());
		
		displayPopIsVisible();
		
		if(mSpeedType != null){
			// Speeds 1.7f, 1.5f and 1.0f map to options 3, 2 and 1; any other stored speed shows
			// option 1.
			if(Constants.CURRENT_PLAYSPEED == 1.7f){
				Constants.speedOption = 3;
				mSpeedType.setText(getResources().getString(R.string.play_speed_2_0f));
			}else if(Constants.CURRENT_PLAYSPEED == 1.5f){
				Constants.speedOption = 2;
				mSpeedType.setText(getResources().getString(R.string.play_speed_1_5f));
			}else if(Constants.CURRENT_PLAYSPEED == 1.0f){
				Constants.speedOption = 1;
				mSpeedType.setText(getResources().getString(R.string.play_speed_1_0f));
			}else{
				Constants.speedOption = 1;
				mSpeedType.setText(getResources().getString(R.string.play_speed_1_0f));
			}
		}
		// This only takes effect once onPrepared has stored a player; before that it does nothing,
		// and onPrepared applies the speed itself.
		setPlaybackSpeed(Constants.CURRENT_PLAYSPEED);
		
		if (!mCurrentSection.getMediaUrl().isEmpty()) {
            if(mCurrentSection.getType().equals("1")){
              loghandler.postDelayed(runnable, TIME);
              maxprogresshandler.postDelayed(maxrunnable, MAXPROGRESS_TIME);
              getLogstate(mCurrentSection, "play");
              mVideoView.setVideoPath(mCurrentSection.getMediaUrl());
              mVideoView.seekTo(mCurrentSection.getProgress().milliseconds());
            }else if(mCurrentSection.getType().equals("0")){
              getLogstate(mCurrentSection,"play");
              String url = mCurrentSection.getMediaUrl();
              // Renditions sit next to the source with the extension replaced. For example,
              // v/a.mp4 becomes v/a_trans360p.mp4, v/a_trans480p.mp4 and v/a_trans720p.mp4.
              String surl = url.substring(0, url.lastIndexOf("."))+ "_trans360p.mp4";
              Log.e("zhangsan", "surl:"+surl);
              String lurl = url.substring(0, url.lastIndexOf("."))+ "_trans480p.mp4";
              Log.e("zhangsan", "lurl:"+lurl);
              String hurl = url.substring(0, url.lastIndexOf("."))+ "_trans720p.mp4";
              Log.e("zhangsan", "hurl:"+hurl);
              NetworkStatus network = NetworkUtils.currentNetwork(this);
              if(network != NetworkStatus.MC_NETWORK_STATUS_NONE){
                    loghandler.postDelayed(runnable, TIME);
                    maxprogresshandler.postDelayed(maxrunnable, MAXPROGRESS_TIME);
                    // File media plays its own path. Streams use the rendition picked by quality
                    // setting 1, 2 or 3.
                    if(mCurrentSection.getOpenVideoTag() == 1){
                        mVideoView.setVideoPath(url);
                    }else{
                    	if(Constants.isHighDisplay == 3){
                    		mVideoView.setVideoURI(Uri.parse(hurl));
                    	}else if(Constants.isHighDisplay == 2){
                    		mVideoView.setVideoURI(Uri.parse(lurl));
                    	}else if(Constants.isHighDisplay == 1){
                    		mVideoView.setVideoURI(Uri.parse(surl));
                    	}
                    }
                    mVideoView.seekTo(mCurrentSection.getProgress().milliseconds());
              }else{
                  if(mCurrentSection.getOpenVideoTag() == 1){
                        loghandler.postDelayed(runnable, TIME);
                        maxprogresshandler.postDelayed(maxrunnable, MAXPROGRESS_TIME);
                        mVideoView.setVideoPath(url);
                        mVideoView.seekTo(mCurrentSection.getProgress().milliseconds());
                  }else{
                    // An offline stream can't load, so the section is dropped and nothing plays.
                    mCurrentSection = null;
                  }
              }              
            }else{                  
                mVideoView.setVideoURI(Uri.parse(mCurrentSection.getMediaUrl()));
            }
        }else{
        	// An empty URL only hides the buffering spinner.
        	mLoadingView.setVisibility(View.GONE);
        }
			
	}
	

	
    Handler loghandler = new Handler();  
    /**
     * Reposts itself before committing, so an exception in the commit doesn't end the one-minute
     * chain. It keeps running until removeCallbacks is called on loghandler.
     */
    Runnable runnable = new Runnable() {  
        public void run() {  
            try {
            	loghandler.postDelayed(this, TIME);
            	
            	if(sectionModel != null){
            		commitLogMessage(sectionModel);
            	}
              
            } 
            catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }       
        }  
    }; 
    private long startBufferTime = 0;
    private long endBufferTime = 0;
	/**
	 * Appends one entry to stateLogs for the named state. Every entry except stalled carries ct,
	 * the wall-clock ms, and ch, the current second. Listening adds mh, the stored furthest
	 * second, and seek adds ph, the ms position where the drag began. Stalled carries the
	 * position, the stall length in seconds and the media URL. An unknown name adds nothing.
	 */
	private void getLogstate(PlaySectionModel section,String statetype){
		if(statetype == "play"){
			OperationStateLogModel playLogModel = new OperationStateLogModel();
			playLogModel.setState("play");
			playLogModel.setCt(System.currentTimeMillis());
			playLogModel.setCh(getCurrentDuratoin());
			stateLogs.add(playLogModel);
		}
		
		if(statetype == "listening"){
            OperationStateLogModel listeningLogModel = new OperationStateLogModel();
            listeningLogModel.setState("listening");
            listeningLogModel.setMh(readMaxProgress(VideoPlayActivity.this, section.getUid()
                    + section.getSchoolId()
                    + section.getClassId()
                    + section.getChapterId()));
            listeningLogModel.setCt(System.currentTimeMillis());
            listeningLogModel.setCh(getCurrentDuratoin());
            stateLogs.add(listeningLogModel);
        }
		
		if(statetype == "pause"){
			OperationStateLogModel pauseLogModel = new OperationStateLogModel();
			pauseLogModel.setState("pause");
			pauseLogModel.setCt(System.currentTimeMillis());
			pauseLogModel.setCh(getCurrentDuratoin());
			stateLogs.add(pauseLogModel);
		}
		
		if(statetype == "seek"){
			OperationStateLogModel seekLogModel = new OperationStateLogModel();
			seekLogModel.setState("seek");
			seekLogModel.setCt(System.currentTimeMillis());
			seekLogModel.setCh(getCurrentDuratoin());
			seekLogModel.setPh(starttime);
			stateLogs.add(seekLogModel);
		}
		
		if(statetype == "stalled"){
            OperationStateLogModel stalledModel = new OperationStateLogModel();
            stalledModel.setState("stalled");
            stalledModel.setSlow_load_position(getCurrentDuratoin());
            stalledModel.setSlow_load_duration(bufferDuration);
            if(section != null){
            	stalledModel.setVideo_url(section.getMediaUrl());
            }else{
            	stalledModel.setVideo_url("");
            }
            stateLogs.add(stalledModel);
        }
	}

    /**
     * Adds a listening entry, then retries the saved logs and uploads the pending ones. Uploading
     * is skipped for type "0" sections whose learnStatus is "2", and their entries stay in
     * stateLogs.
     */
    private void commitLogMessage(final PlaySectionModel section) {
        if(section != null){
            getLogstate(section, "listening");
        }
        if(section != null && (!section.getType().equals("0") || section.getLearnStatus() == null || !section.getLearnStatus().equals("2"))){
            CommitOffLineVideoLog(0);
            submitLog(section);
        }
    }
    
    /**
     * Re-posts every section that submitLog's failure path saved under SECTION_LOG_PATH. The body
     * is its saved state log as JSON and the query fields match submitLog. Failures only log. The
     * one call here passes 0, whose success branch calls Utils.noCommitVideoLog with 1; the saved
     * file is deleted only when the argument is 1.
     */
    private void CommitOffLineVideoLog(final int number){
        File file = new File(Constants.SECTION_LOG_PATH);
        // A missing or empty directory means nothing is sent.
        if(file.exists() && file.listFiles().length > 0){
            for (int i = 0; i < file.listFiles().length; i++) {
                String filename= file.listFiles()[i].getName();
                final PlaySectionModel p = (PlaySectionModel)Utils.getObject(this,filename, Constants.SECTION_LOG_PATH);
                if(p != null){
                    String url = "https://app.service.example/hxk-app/log/video/" + p.getChapterId() + "/api";
                    RequestParams params = new RequestParams(url);
                    params.addQueryStringParameter("userId", p.getUid());
                    params.addQueryStringParameter("access_token", p.getToken());
                    params.addQueryStringParameter("os_version", Utils.getVersion(this));
                    params.addQueryStringParameter("language", getResources().getConfiguration().locale.getLanguage());
                    params.addQueryStringParameter("display_size", Utils.getScreenDisplay(this));
                    params.addQueryStringParameter("os_name", "android");
                    params.addQueryStringParameter("client_time", System.currentTimeMillis()+"");
                    params.addQueryStringParameter("class_id", p.getClassId());
                    params.addQueryStringParameter("chapter_id", p.getChapterId());
                    params.addQueryStringParameter("tenant_id", p.getTenantId());
                    params.addQueryStringParameter("school_id", p.getSchoolId());
                    params.setAsJsonContent(true);
                    params.setBodyContent(new Gson().toJson(p.getStateLog()));
                    HttpXUtils3Manager.postHttpRequest(this, params, new XUtils3Callback() {
                        @Override
                        public void onSuccess(String result) {
                            Log.e("zhangsan", "未杀死程序未上传"+p.getTitle()+"log成功");
                            if(number == 0){
                                Utils.noCommitVideoLog(VideoPlayActivity.this,1);
                            }else if(number == 1){
                                VideoPlayActivity.this.setResult(RESULT_OK);
                                Utils.deleteObject(p.getTitle(), Constants.SECTION_LOG_PATH);
                            }
                        }
                        @Override
                        public void onError(Throwable ex, String message) {
                            Log.e("zhangsan", "未上传的log上传失败");
                        }
                        @Override public void onFinished() {}
                    });     
                }               
            } 
        }
    }

    /**
     * Posts the pending entries as a JSON array to the chapter's log endpoint, with user, token,
     * device and course fields as query parameters.
     */
    private void submitLog(final PlaySectionModel section) {
        String url = "https://app.service.example/hxk-app/log/video/" + section.getChapterId() + "/api";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("userId", section.getUid());
        params.addQueryStringParameter("access_token", section.getToken());
        params.addQueryStringParameter("os_version", Utils.getVersion(this));
        params.addQueryStringParameter("language", getResources().getConfiguration().locale.getLanguage());
        params.addQueryStringParameter("display_size", Utils.getScreenDisplay(this));
        params.addQueryStringParameter("os_name", "android");
        params.addQueryStringParameter("client_time", System.currentTimeMillis()+"");
        params.addQueryStringParameter("class_id", section.getClassId());
        params.addQueryStringParameter("chapter_id", section.getChapterId());
        params.addQueryStringParameter("tenant_id", section.getTenantId());
        params.addQueryStringParameter("school_id", section.getSchoolId());
        params.setAsJsonContent(true);
        // A copy is sent, so entries appended while the request runs stay in stateLogs after the
        // removeAll on success.
        final List<OperationStateLogModel> sentLogs = new ArrayList<OperationStateLogModel>(stateLogs);
        params.setBodyContent(new Gson().toJson(sentLogs));
        HttpXUtils3Manager.postHttpRequest(this, params, new XUtils3Callback() {
            @Override
            public void onSuccess(String result) {
                Log.e("zhangsan", "上传log成功");
                stateLogs.removeAll(sentLogs);
            }
            @Override
            public void onError(Throwable ex, String message) {
                Log.e("zhangsan", "上传log失败");
                // On failure the section and its entries are saved to disk under the section title
                // for CommitOffLineVideoLog, and the in-memory list is cleared.
                section.setStateLog(stateLogs);
                Utils.saveObject(section.getTitle(), section, Constants.SECTION_LOG_PATH);
                stateLogs.clear();
            }
            
            @Override public void onFinished() {}
        });
    }
    
	/**
	 * Pauses rather than releases, so a later startPlay continues from the same position. Every
	 * pause made through here also emits the socket stop event and uploads learn time.
	 */
	public void stopPlayer() {
		
	    SocketUtils.getInstance().mSocket.emit("stop", "");
		if (mVideoView != null) {
			mVideoView.pause();
		}
		uploadLearnTime();
	}
	
	/**
	 * Sends the span from the last startPlay to now for the current section. With no current
	 * section nothing is sent, which is why callers run it before releasePlayer.
	 */
	private void uploadLearnTime(){
		if (mCurrentSection != null) {
            learnStopTime = System.currentTimeMillis();
            mCurrentSection.setLearnStopTime(learnStopTime);
            Utils.uploadLearnTime(this, mCurrentSection, learnStartTime, learnStopTime, 0);
        }
	}
	
	/**
	 * Emits the start event as JSON with a set to this instance's random value and b to the uid,
	 * then records the learn start time. It hides the spinner, shows the play and fullscreen
	 * buttons, starts the view and begins progress ticks at once. sectionModel must be set.
	 */
	public void startPlay() {
	    Map<Object, Object> map = new HashMap<Object, Object>();
        map.put("a", random); map.put("b", sectionModel.getUid());
	    SocketUtils.getInstance().mSocket.emit("start", new Gson().toJson(map));
	    
        learnStartTime = System.currentTimeMillis();        
        if(mCurrentSection != null)
            mCurrentSection.setLearnStartTime(learnStartTime);
        
		if (mLoadingView.getVisibility() == View.VISIBLE)
			mLoadingView.setVisibility(View.GONE);
		
		if (mPauseButton != null)
			mPauseButton.setVisibility(View.VISIBLE);
		
		if (fullscreenBtn != null)
			fullscreenBtn.setVisibility(View.VISIBLE);
		
		if (mVideoView != null) {
			mVideoView.requestFocus();
			mVideoView.start();
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 0);
		}
	}

	public boolean isPlaying() {
		return (mVideoView != null) && (mVideoView.isPlaying());
	}
	
	/**
	 * Resets to a blank loading state before new media: releases and hides the player, shows the
	 * start-loading layer, and zeroes both time labels and the seek bar.
	 */
	public void setLoadingBeforePlay(){
		if (mVideoView != null) {
			releasePlayer();
			mVideoView.setVisibility(View.INVISIBLE);
		}
		
		if(startLoadingLayout != null){
			startLoadingLayout.setVisibility(View.VISIBLE);
		}
		if (mCurrentTime != null) {
			mCurrentTime.setText(StringUtils.generateTime(0));
		}
		if (totalTime != null) {
			totalTime.setText(StringUtils.generateTime(0));
		}
		if (mSeekBar != null) {
			mSeekBar.setProgress(0);
		}
		
	}
	
	public void loadingBeforePlayVisible(){
	    if(mLoadingView != null){
	    	mLoadingView.setVisibility(View.VISIBLE);
	    }
	}
	
	/**
	 * Hides the buffering spinner if it exists.
	 */
	public void autoPlayLoadingBeforePlay(){
	    if(mLoadingView != null){
	    	mLoadingView.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * Hides the start-loading layer shown before the first frame.
	 */
	public void startPlayLoadingVisible(){
		if(startLoadingLayout != null){
			startLoadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops playback and forgets the current section. Afterwards getmCurrentSection returns null,
	 * so progress and learn-time code sees no section.
	 */
	public void releasePlayer() {
		try {
			if(mVideoView != null)
			 	mVideoView.stopPlayback();
			isBufferingEnd = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCurrentSection = null;
		
	}
	
	
	/**
	 * Handles buffering start and end. At start the controls hide, and when the screen is hidden
	 * or playing, playback pauses with needResume set and isPlayed cleared. At end, a visible
	 * screen with needResume logs a stalled entry and restarts, while a hidden one stays paused.
	 * In every case the speed is reapplied and both spinners hidden, and true is returned for
	 * every info code.
	 */
	@Override
	public boolean onInfo(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
	    if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END ){
	        isBufferingEnd = true;	        
	    }else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START ){
	    	isBufferingEnd = false;
	    }
	    
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			hide();
			if(!appisVisible){
				stopPlayer();
				needResume = true;
				isPlayed = false;
			}else{
				if(isPlaying()){
					startBufferTime = System.currentTimeMillis();
					stopPlayer();
					needResume = true;
					isPlayed = false;
				}
			}

			// After completion the spinner stays hidden and the control bar stays visible.
			if(!isFinishPlay){
				mLoadingView.setVisibility(View.VISIBLE);
			}else{
				
				mLoadingView.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.VISIBLE);
			}
			
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			show(sDefaultTimeout);
			startPlayLoadingVisible();
			
			if(!appisVisible){
				stopPlayer();
			}else{
				if(needResume){
					endBufferTime = System.currentTimeMillis();
		            // For example, buffering from 10000 ms to 13500 ms gives 3500 / 1000 = 3
		            // seconds, since integer division drops the rest.
		            bufferDuration = (endBufferTime - startBufferTime)/1000;
		            getLogstate(mCurrentSection, "stalled");
					startPlay();
				}
			}
			
			isPlayed = true;
			setPlaybackSpeed(Constants.CURRENT_PLAYSPEED);
			mLoadingView.setVisibility(View.GONE);
			break;
	
		default:
		}
		return true;
	}
	
	/**
	 * Ends a run. It stops the ticks and both timers, uploads learn time, stores the furthest
	 * second and sends logs. For file media it saves offline learn state 2 under uid plus chapter
	 * id, then sets learnStatus to "2". For type "0" it shows the end panel, whose countdown
	 * starts one second later.
	 */
	@Override
	public void onCompletion(io.vov.vitamio.MediaPlayer player) {
		isPlayed = false;
		autoPlayLoadingBeforePlay();
		isFinishPlay = true;
		updatePausePlay();
		mHandler.removeMessages(FADE_OUT);
		mHandler.removeMessages(SHOW_PROGRESS);
	    
		loghandler.removeCallbacks(runnable);
		maxprogresshandler.removeCallbacks(maxrunnable);
        
        uploadLearnTime();
                
		if (sectionModel != null && sectionModel.getType().equals("1") || sectionModel.getType().equals("0")) {

            saveMaxProgress(sectionModel);
            commitLogMessage(sectionModel);
        }
		if(sectionModel != null && sectionModel.getOpenVideoTag()==1){
			String uid = SPUtils.getUid(this);	
			com.valrito.u.student.SPUtils.saveOffLineLearnState(uid+sectionModel.getChapterId(),2,this);
		}
		// With learnStatus "2", later commits for type "0" sections skip the upload, and drags
		// past the maximum no longer show the toast.
		sectionModel.setLearnStatus("2");
		if(sectionModel != null && sectionModel.getType().equals("0")){
		    // On the last video the countdown text is hidden, and the runnable won't move to
		    // another video.
		    if(theSectionIsLastest(sectionModel)){
		    	playnext_count_down.setVisibility(View.GONE);
		    }else{
		    	playnext_count_down.setVisibility(View.VISIBLE);
		    }
		    playOverTipLayout.setVisibility(View.VISIBLE);
		    playOverTipHandler.postDelayed(playOverTipRunnable,1000);
		}
	}
	
    private Handler playOverTipHandler = new Handler();  	    
    /**
     * Runs once a second: 5000 becomes 4000, 3000, 2000 and 1000, shown as 4 down to 1. At 1000 it
     * resets to 5000 and, unless this is the last video, hides the panel and plays the next one,
     * about five seconds after completion.
     */
    private Runnable playOverTipRunnable = new Runnable() {  
        public void run() {
        	
        	if(PLAYOVERTIP_DELAYTIME > 1000){
        		PLAYOVERTIP_DELAYTIME = PLAYOVERTIP_DELAYTIME - 1000;
        		playnext_count_down.setText(getString(R.string.play_over_skip_tip,PLAYOVERTIP_DELAYTIME/1000+""));
        		playOverTipHandler.postDelayed(playOverTipRunnable, 1000);
        	}else{
        		PLAYOVERTIP_DELAYTIME=5000;
        		if(!theSectionIsLastest(sectionModel)){
        			playOverTipLayout.setVisibility(View.GONE);
            		playNext(sectionModel);
        		}
        	}
        }
    };
    
	/**
	 * Picks a message for framework error 200 or a generic one, then reloads the current media.
	 * File media reloads its path and streams reload the rendition for the current quality; types
	 * "0" and "1" then seek to the saved second. Without network it returns at once. Returning
	 * true marks the error as handled.
	 */
	@Override
	public boolean onError(io.vov.vitamio.MediaPlayer mp, int framework_err, int impl_err) {
		int message ;
		if (framework_err  == 200) {
			message = io.vov.vitamio.R.string.VideoView_error_text_invalid_progressive_playback;
		} else {
			message = io.vov.vitamio.R.string.VideoView_error_text_unknown;
		}
        
		if(!NetworkUtils.checkedNetwork(this)) return true;

		// The toast is created and shown only on the first error of this screen.
		if(toast == null){
	        toast = new MToast(this);
	        toast.show(getResources().getString(message), 1000);
		}
		if(mCurrentSection != null){
		    if(mCurrentSection.getOpenVideoTag() == 1){
                mVideoView.setVideoPath(mCurrentSection.getMediaUrl());
            }else{
            	highDisplayMediaUrl = mCurrentSection.getMediaUrl().substring(0, mCurrentSection.getMediaUrl().lastIndexOf("."));
            	if(Constants.isHighDisplay == 3){
                    Log.e("zhangsan", "highMediaUrl:"+highDisplayMediaUrl+"_trans720p.mp4");
            		mVideoView.setVideoURI(Uri.parse(highDisplayMediaUrl+"_trans720p.mp4"));
            	}else if(Constants.isHighDisplay == 2){
            		Log.e("zhangsan", "lowMediaUrl:"+highDisplayMediaUrl+"_trans480p.mp4");
            		mVideoView.setVideoURI(Uri.parse(highDisplayMediaUrl+"_trans480p.mp4"));
            	}else if(Constants.isHighDisplay == 1){
            		Log.e("zhangsan", "smoothMediaUrl:"+highDisplayMediaUrl+"_trans360p.mp4");
            		mVideoView.setVideoURI(Uri.parse(highDisplayMediaUrl+"_trans360p.mp4"));
            	}
            }
		    if(mCurrentSection.getType().equals("0") || mCurrentSection.getType().equals("1")){
                mVideoView.seekTo(mCurrentSection.getProgress().milliseconds());
            }
		}	    

		return true;
	}

	@Override
	public void onBufferingUpdate(io.vov.vitamio.MediaPlayer mp, int percent) {
				
	}
	
	
	/**
	 * Records the flag and leaves the layout change to videoHandler.
	 */
	public void setVideoFullOrWindow(boolean isFull){
		try {
			isFullScreenStatue = isFull;
			videoHandler.sendEmptyMessageDelayed(0, 0);
		} catch (Exception e) {
		}
	}
	
    /**
     * Fullscreen hides the navigation bar, swaps the button icon and shows the title (unless
     * locked), the speed button and the lock. Windowed mode hides the speed button and the lock.
     * Both recompute whether the quality button shows.
     */
    @SuppressLint("NewApi")
	private void doVideoFullOrWindow(boolean isFull){	
		if (isFull) {
			hideNavigationBar();
			updatePausePlay();
			if (fullscreenBtn != null)
				fullscreenBtn.setImageResource(R.drawable.small_screen);
			
			if (playerTitleLayout != null && !isLockFullScreen)
				playerTitleLayout.setVisibility(View.VISIBLE);
			
			if (mSpeedType != null)
				mSpeedType.setVisibility(View.VISIBLE);
			
			if (lock != null)
				lock.setVisibility(View.VISIBLE);		
			
			show(sDefaultTimeout);
        } else {
        	updatePausePlay();
            if (fullscreenBtn != null)
                fullscreenBtn.setImageResource(R.drawable.full_screen);
            
            if (mSpeedType != null)
				mSpeedType.setVisibility(View.GONE);
				
            if (lock != null)
            	lock.setVisibility(View.GONE);
        }
	    displayPopIsVisible();
	}
    
    /**
     * API 19 and up use sticky immersive mode, so the bars return only briefly on a swipe. API 14
     * to 18 only hide the navigation bar, and older versions do nothing.
     */
    private void hideNavigationBar() {  
        try {
            if(versionCode >= 19){
                 mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |  
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  );
            }else if(versionCode >= 14){
                mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } catch (Exception e) {
        }
    }  
    
    public boolean getIsFullScreen(){
    	return isFullScreenStatue;
    }
    
    public boolean getIsLockFullScreen(){
    	return isLockFullScreen;
    }

    private boolean videoSeekTime = false;

    /**
     * A quiz returning RESULT_OK arms the one-second rewind in setUserVisibleHint and stores true
     * for that quiz time in the popup flags.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
        case RESULT_OK:
            videoSeekTime = true;
            int examtime = data.getExtras().getInt("examtime");
            SPUtils.saveIsExamPopup(examtime + "", true, VideoPlayActivity.this);
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * FADE_OUT hides the controls unless the quality popup is open, in which case the fade is
	 * re-armed. SHOW_PROGRESS refreshes the seek bar and reschedules itself, so one send keeps
	 * ticks running until removeMessages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case FADE_OUT:
				if (mVideoPop != null && mVideoPop.isShowing()) {
					 show(sDefaultTimeout);
				}else{
					hide();
				}
				break;
			case SHOW_PROGRESS:
				pos = setProgress();
				msg = obtainMessage(SHOW_PROGRESS);
				// The next tick comes at the next whole second of the position. For example, 300300
				// ms played gives 1000 - 300 = 700 ms until the next update.
				sendMessageDelayed(msg, 1000 - (pos % 1000));
				updatePausePlay();
				break;
			}
		}
	};
	
	/**
	 * Reads the position, opens quizzes whose second is reached, and updates the seek bar, the
	 * buffered bar, the current section's progress and the time labels. It returns the position in
	 * ms, or 0 while dragging, so the next tick comes a full second later.
	 */
	private long setProgress() {
		if (mVideoView == null || mDragging) {
			return 0;
		}
		long position = mVideoView.getCurrentPosition();

		if(examinations != null && examinations.size()>0){
			for(int i = 0;i<examinations.size();i++){
				int questionTime = examinations.get(i).getExaminationTime();
				// A quiz opens when the current whole second equals its time and its popup flag is
				// set. The flag is cleared right away, so later ticks in the same second don't
				// open it again.
				if(getCurrentDuratoin() == questionTime && SPUtils.isExamPopup(examinations.get(i).getExaminationTime()+"", VideoPlayActivity.this)){
					Intent intent = new Intent(VideoPlayActivity.this,
							ExaminationActivity.class);
					intent.putExtra("questionList",
							(Serializable) examinations.get(i).getQuestions());
					intent.putExtra("section", sectionModel);
					intent.putExtra("uid", sectionModel.getUid());
					startActivityForResult(intent, 1);
					overridePendingTransition(
							R.anim.push_bottom_in,
							R.anim.no_change_default);
					isClickPaused = true;
					SPUtils.saveIsExamPopup(examinations.get(i)
							.getExaminationTime()
							+ "", false, this);
				}
			}
		}
		
		if (mSeekBar != null) {
			if (position > 0) {
				long pos = 0;
				try {
					// Maps ms to the 0 to 1000 bar; for example, 150000 of 600000 ms gives 250.
					// Before onPrepared, mDuration is 0 and the division throws, leaving pos at 0.
					pos = 1000L * position / mDuration;
				} catch (Exception e) {
				}
				if(getmCurrentSection()!= null){
					getmCurrentSection().setProgress(MCTime.timeWithSeconds(
							(int) (position / 1000)));
				}

				mSeekBar.setProgress((int) pos);
			}
			int percent = mVideoView.getBufferPercentage();
			// Turns the buffer percent into bar units; for example, 37% becomes 370.
			mSeekBar.setSecondaryProgress(percent * SEEKBAR_MAX / 100);
		}

		if (mCurrentTime != null && totalTime != null) {
			String currentDuration = StringUtils.generateTime(position);
			mCurrentTime.setText(currentDuration);
			totalTime.setText(StringUtils.generateTime(mDuration));
		}
		return position;
	}

	/**
	 * Drag handling: ticks and the fade stop while the finger is down, the time labels preview the
	 * target, and the release seeks, clamped to the furthest watched point for types "0" and "1".
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// Records where the drag began for the seek log; for example, bar 250 on a 600000 ms
			// video gives 150000 ms.
			starttime = mDuration * bar.getProgress() / 1000L;
			mDragging = true;

			mHandler.removeMessages(SHOW_PROGRESS);
			mHandler.removeMessages(FADE_OUT);
			
			
			// An hour's timeout keeps the controls up through the drag; onStopTrackingTouch
			// restores the default.
			show(3600000);
			
			if(mInfoView != null){
				mInfoView.setText("");
				mInfoView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			// Updates made in code, such as those from setProgress, are ignored; only user drags
			// preview the time.
			if (!fromuser) {
				return;
			}

			long newposition = mDuration * progress / 1000L;
			String time = StringUtils.generateTime(newposition);
			if (mInfoView != null)
				mInfoView.setText(time);
			if (mCurrentTime != null)
				mCurrentTime.setText(time);
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			isFinishPlay = false;
		    
			getLogstate(getmCurrentSection(),"seek");
			
			// For example, a release at 250 of 1000 on a 600000 ms video targets 150000 ms.
			long progress = mDuration * bar.getProgress() / 1000L;
			if(sectionModel.getType().equals("0") || sectionModel.getType().equals("1")){

				// The stored furthest second is turned into ms. If the target passes it, playback
				// seeks to the furthest point instead; for example, a maximum of 120 s clamps a
				// 150000 ms target to 120000 ms. Finished sections skip the toast, but the clamp
				// still applies.
				long maxprogress = readMaxProgress(VideoPlayActivity.this, sectionModel.getUid()
                        + sectionModel.getSchoolId()
                        + sectionModel.getClassId()
                        + sectionModel.getChapterId()) * 1000;
				if( maxprogress < progress){
					if(!sectionModel.getLearnStatus().equals("2")){
						Toast.makeText(VideoPlayActivity.this, getString(R.string.video_firstLook_tip).toString(), Toast.LENGTH_SHORT).show();
					}
					mVideoView.seekTo(maxprogress);
				}else{
					mVideoView.seekTo(progress);
				}
			}else{
				mVideoView.seekTo(progress);
			}
			if(mInfoView != null){
				mInfoView.setText("");
				mInfoView.setVisibility(View.GONE);
			}
			
			
			show(sDefaultTimeout);

			// Removing and then sending SHOW_PROGRESS restarts the ticks at once from the new
			// position.
			mHandler.removeMessages(SHOW_PROGRESS);
			mDragging = false;
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 0);
		}
	};
	
    /**
     * Toggles with stopPlayer or the network-aware startPlayer, then syncs the button icon.
     */
    private void doPauseResume() {        
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                stopPlayer();
            } else {
                startPlayer();
            }
            updatePausePlay();
        }
    } 
    private void updatePausePlay() {
        if (mPauseButton == null || mVideoView == null) return;
        if (mVideoView.isPlaying()) {
            mPauseButton.setImageResource(R.drawable.video_pause);
        } else {
            mPauseButton.setImageResource(R.drawable.video_play);
        }        
    }
    
    /**
     * Shows the controls and re-arms the fade after timeout ms; a timeout of 0 leaves them up. In
     * locked fullscreen only the lock icon appears. mShowing stops repeated calls from redoing the
     * layout, but the fade timer is reset on every call.
     */
    public void show(int timeout) {		
		if(isFullScreenStatue){

			if(isLockFullScreen){
				if (bottomLayout != null)
					bottomLayout.setVisibility(View.INVISIBLE);
				
				lock.setVisibility(View.VISIBLE);
			}else{
				if (!mShowing) {
					mShowing = true;
					updatePausePlay();
					if (bottomLayout != null)
						bottomLayout.setVisibility(View.VISIBLE);
					playerTitleLayout.setVisibility(View.VISIBLE);
					
					if (lock != null) {
						lock.setVisibility(View.VISIBLE);
					}
				}			
			}
		}else{
			if (!mShowing) {
				mShowing = true;
				updatePausePlay();
				if (bottomLayout != null)
					bottomLayout.setVisibility(View.VISIBLE);
				playerTitleLayout.setVisibility(View.VISIBLE);
				
				if (lock != null) {
					lock.setVisibility(View.INVISIBLE);
				}
			}
		}

		if (timeout != 0) {			
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
		}
	}
    
    /**
     * Hides both bars and the lock, closes any open popup and clears mShowing, so the next show
     * redraws everything.
     */
    public void hide() {    	
		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.INVISIBLE);
		}
		if(playerTitleLayout != null){
			playerTitleLayout.setVisibility(View.INVISIBLE);
		}
		if(lock != null){
			lock.setVisibility(View.GONE);
		}
		dismissVideoPop();
		mShowing = false;
    }
    
    /**
     * Routes clicks by view id. Every click listener set in onCreate, plus the popup anchors,
     * leads here.
     */
    @Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.back: {
		    // Back in portrait stops and saves like the back key, and also stores the current
		    // second as progress. In landscape it rotates back. The fullscreen flag is cleared
		    // either way.
		    if(instance.isPortrait()){
                isPlayed = false;
                isFinishPlay = false;
                mHandler.removeMessages(SHOW_PROGRESS);
            	if (sectionModel != null && sectionModel.getType().equals("0") || sectionModel.getType().equals("1")) {
                    commitLogMessage(sectionModel);
	                loghandler.removeCallbacks(runnable);
	                maxprogresshandler.removeCallbacks(maxrunnable);
                    sectionModel.setProgress(MCTime.timeWithSeconds(getCurrentDuratoin()));
                    saveVideoProgress(sectionModel);
                }
	            loghandler.removeCallbacks(runnable);
	            maxprogresshandler.removeCallbacks(maxrunnable);
	            uploadLearnTime();
				releasePlayer();
				setResult(RESULT_OK);
				finish();
            }else{
                instance.toggleScreen();
            }
			setVideoFullOrWindow(false);
			break;
		}
		case io.vov.vitamio.R.id.mediacontroller_play_pause:{
		    if (mVideoView != null) {
			    // A tap while playing logs a pause entry and commits the logs, then stops through
			    // doPauseResume.
			    if(mVideoView.isPlaying()){
			    	isClickPaused = true;
			        if (sectionModel.getType().equals("0") || sectionModel.getType().equals("1")) {
			            getLogstate(sectionModel, "pause");
                        commitLogMessage(sectionModel);
                    }
	                 doPauseResume();
			    }else{ 
                    // Resuming goes through the network check, which decides whether playback
                    // starts.
                    networkChangeToast(VideoPlayActivity.this);
                    // After completion, the labels, the bar and the position go back to zero and
                    // pending ticks and fades are removed.
                    if(isFinishPlay){
                        if(mCurrentTime != null){
                            mCurrentTime.setText(StringUtils.generateTime(0));
                            if (totalTime != null)
                                totalTime.setText(StringUtils.generateTime(0));
                            if (mSeekBar != null)
                                mSeekBar.setProgress(0);
                            mVideoView.seekTo(0);
                            mHandler.removeMessages(FADE_OUT);
                            mHandler.removeMessages(SHOW_PROGRESS);
                        }
                    }
                    
                    isClickPaused = false;
			    }
            }
			break;
		}
		case R.id.ask: {
			Intent intent = new Intent(VideoPlayActivity.this,AskActivity.class);
			if(getmCurrentSection() != null){
				intent.putExtra("section", getmCurrentSection());
				// isfull carries whether the screen is in portrait.
				intent.putExtra("isfull", instance.isPortrait());
			}
			startActivity(intent);
			break;
		}
		case R.id.video_layout: {
            // In locked fullscreen a tap only reveals the lock icon.
            if(isLockFullScreen && isFullScreenStatue){
                lock.setVisibility(View.VISIBLE);
            }else{
                if (mShowing) {
                    hide();
                } else {
                    show(sDefaultTimeout);
                }
            }
            break;
		}
		case R.id.section_list:{
		    hide();
		    listLayout.setVisibility(View.VISIBLE);
		    break;
		}
		case R.id.full_screen:{
			if(instance.isPortrait()){
				setVideoFullOrWindow(true);
			}else{
				setVideoFullOrWindow(false);
			}
			instance.toggleScreen();
			break;
		}
        case R.id.play_speed:{ 
            // The popup is built once, and the view tag marks it as open. Its dismiss listener
            // clears the tag 100 ms later, so a tap on the button that closed the popup by outside
            // touch still finds the tag set and doesn't open it again.
            if (mSpeedPop == null) {
                mSpeedPop = showSpeedPop(Constants.speedOption);
                mSpeedPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override public void onDismiss() {
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setTag(null);
                            }
                        }, 100);
                    }
                });
            }
            if (v.getTag() != null) {
                mSpeedPop.dismiss();
            } else {
                setPopLocation(v, mSpeedPop);
                v.setTag(mSpeedPop);
            } 
            break;             
        }
        // Same toggle pattern as the speed popup, used for quality.
        case R.id.play_display:{  
            if (mVideoPop == null) {
                mVideoPop = showDisplayPop(Constants.isHighDisplay);
                mVideoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override public void onDismiss() {
                        v.postDelayed(new Runnable() {
                            @Override public void run() {
                                v.setTag(null);
                            }
                        }, 100);
                    }
                });
            }
            if (v.getTag() != null) {
                mVideoPop.dismiss();
            } else {
                setPopLocation(v, mVideoPop);
                v.setTag(mVideoPop);
            } 
            break;            
        }
        case R.id.lock:{
            // Locking hides the controls and stops the orientation helper; unlocking shows the
            // controls and restarts it. The lock icon stays visible either way.
            if(isLockFullScreen){
                lock.setBackgroundResource(R.drawable.lock_close);
                show(sDefaultTimeout);
                isLockFullScreen = false;
                instance.start(this);
            }else{
                lock.setBackgroundResource(R.drawable.lock_open);
                hide();
                isLockFullScreen = true;
                instance.stop();
            }
            if(lock != null){
            	lock.setVisibility(View.VISIBLE);
            }
            break;
        }
        case R.id.list_close:{
            if(listLayout != null && listLayout.getVisibility() == View.VISIBLE){
                listLayout.setVisibility(View.GONE);
            }else{
                listLayout.setVisibility(View.VISIBLE);
            }
            break;
        }
        case R.id.lastItem_layout: {
            // The end panel buttons cancel the countdown before moving, so the runnable can't also
            // change video.
            if(theSectionIsFirst(sectionModel)){
                Toast.makeText(this, getString(R.string.play_over_firstItem_tip), Toast.LENGTH_SHORT).show();
                break;
            }
            playOverTipHandler.removeCallbacks(playOverTipRunnable);
            playOverTipLayout.setVisibility(View.GONE);
            playLast(sectionModel);
            break;
        }
        case R.id.replayItem_layout: {
            playOverTipHandler.removeCallbacks(playOverTipRunnable);
            playOverTipLayout.setVisibility(View.GONE);
            // Replay reloads the same section and seeks to zero instead of the saved second.
            play(sectionModel);
            mVideoView.seekTo(0);
            break;
        }
        case R.id.nextItem_layout: {
            if(theSectionIsLastest(sectionModel)){
                Toast.makeText(this, getString(R.string.play_over_lastItem_tip), Toast.LENGTH_SHORT).show();
                break;
            }
            playOverTipHandler.removeCallbacks(playOverTipRunnable);
            playOverTipLayout.setVisibility(View.GONE);
            playNext(sectionModel);
            break;
        }           
		default:
			break;
		}
	}
    
	/**
	 * Places a popup centred above its anchor. For example, a popup 200 wide over an anchor 80
	 * wide gives xOffset 60. A bar 100 high and an anchor 40 high give yDistance 30, and with a
	 * popup 150 high yOffset is 40 + 150 + 30 = 220. The popup's bottom then sits 30 px above the
	 * anchor's top.
	 */
	public void setPopLocation(View anchor, PopupWindow mPopupWindow) {
		int bottomLayoutHeight = bottomLayout.getHeight();
		int playDisplayTextHeight = anchor.getHeight();
		int playDisplayTextWidth = anchor.getWidth();
		// Measuring with 0, 0 means unconstrained, so the popup's natural size is known before it
		// is shown.
		mPopupWindow.getContentView().measure(0,0);
		int msasureWidth = mPopupWindow.getContentView().getMeasuredWidth();
		int xOffset = (int) ((msasureWidth - playDisplayTextWidth) / 2.0f);
		int yDistance = (int) ((bottomLayoutHeight - playDisplayTextHeight) / 2.0f);
		int yOffset = playDisplayTextHeight
				+ mPopupWindow.getContentView().getMeasuredHeight()
				+ yDistance;
		mPopupWindow.showAsDropDown(anchor, -xOffset, -yOffset);
	}

	/**
	 * Runs once the media is ready. It stores the player, applies the speed, and on API 20 and up
	 * attaches the title's subtitle file if it exists. It then shows the view, resets the bar to 0
	 * to 1000, reads the duration, starts the ticks, shows the controls and sets the buffer. On
	 * API 18 and up a destroyed screen only stops playback; the else branch repeats the same steps
	 * without that check.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public void onPrepared(io.vov.vitamio.MediaPlayer mediaPlayer) {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1){
			if (isDestroyed() && mVideoView != null)
				mVideoView.stopPlayback();
			else {
			    mPlayer = mediaPlayer;
			    setPlaybackSpeed(Constants.CURRENT_PLAYSPEED);
			    File file = new File(Constants.VIDEO_SRT_PATH + sectionModel.getTitle()+".srt");
			    Log.e("zhangsan", "file.exists:"+file.exists());
			    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && mVideoView != null){
			    	if(file.exists()){
			    		mVideoView.setTimedTextShown(true);
			            mVideoView.addTimedTextSource(Constants.VIDEO_SRT_PATH + sectionModel.getTitle()+".srt");
			            mVideoView.setOnTimedTextListener(this); 
			    	}      
			    }
			    
				if (mVideoView != null){
					mVideoView.setVisibility(View.VISIBLE);
				}				
				
				if (mSeekBar != null) {
					mSeekBar.setMax(SEEKBAR_MAX);
					mSeekBar.setProgress(0);
				}
				mDuration = mediaPlayer.getDuration();

				currentDuration = mediaPlayer.getCurrentPosition();
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
				show(sDefaultTimeout);

				if (mVideoView != null) {
					// The buffer is 512 * 1024 = 524288 bytes.
					mVideoView.setBufferSize(512 * 1024);
				}
			}
		}else{
			mPlayer = mediaPlayer;
		    setPlaybackSpeed(Constants.CURRENT_PLAYSPEED);
		    File file = new File(Constants.VIDEO_SRT_PATH + sectionModel.getTitle()+".srt");
            Log.e("zhangsan", "file.exists:"+file.exists());
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && mVideoView != null){
            	if(file.exists()){
            		mVideoView.setTimedTextShown(true);
                    mVideoView.addTimedTextSource(Constants.VIDEO_SRT_PATH + sectionModel.getTitle()+".srt");
                    mVideoView.setOnTimedTextListener(this); 
            	}      
            }
		    
			if (mVideoView != null){
				mVideoView.setVisibility(View.VISIBLE);
			}				
			
			if (mSeekBar != null) {
				mSeekBar.setMax(SEEKBAR_MAX);
				mSeekBar.setProgress(0);
			}
			mDuration = mediaPlayer.getDuration();

			currentDuration = mediaPlayer.getCurrentPosition();
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			show(sDefaultTimeout);

			if (mVideoView != null) {
				mVideoView.setBufferSize(512 * 1024);
			}
		}
	}

	/**
	 * Whole seconds played, truncated: 90999 ms gives 90, and 0 without a view. Progress keys,
	 * quiz checks and log entries all use this value.
	 */
	public int getCurrentDuratoin() {
		return mVideoView == null ? 0 : (int) (mVideoView.getCurrentPosition() / 1000);
	}

	public boolean getIsClickPaused() {
		return isClickPaused;
	}
		
	public PlaySectionModel getmCurrentSection() {
		return mCurrentSection;
	}

	/**
	 * Handles touches on the video view. In locked fullscreen any touch shows the locked controls
	 * and is consumed. Otherwise a finger lift toggles the controls. It always returns true, so
	 * the view consumes every touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {	    
		if(isFullScreenStatue){
			if(isLockFullScreen){
				show(sDefaultTimeout);
				return true;
			}else if(isPlayed){
			}
		}		
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (mShowing) {
				 	hide();
	          } else {
	            show(sDefaultTimeout);
	          }
			break;
		default:
			break;
		}
	
		return true;
	}
	
	private static final String FRAGMENTS_TAG = "android:support:fragments"; 
    /**
     * Builds the quality popup with the current quality preselected; a selection comes back
     * through onItemDisplaySelect.
     */
    private PopupWindow showDisplayPop(int isHighDisplay) {
    	VideoModeView view = new VideoModeView(this, isHighDisplay,1);
    	mVideoPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
    	        ViewGroup.LayoutParams.WRAP_CONTENT);
    	mVideoPop.setOutsideTouchable(true);
    	mVideoPop.setBackgroundDrawable(getResources().getDrawable(io.vov.vitamio.R.color.transparent));
    	view.setOnItemSelectListener(this);
        return mVideoPop;
    }
    
    private PopupWindow showSpeedPop(int speedOption) {
        VideoModeView view = new VideoModeView(this, speedOption,2);
        mSpeedPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mSpeedPop.setOutsideTouchable(true);
        mSpeedPop.setBackgroundDrawable(getResources().getDrawable(io.vov.vitamio.R.color.transparent));
        view.setOnItemSelectListener(this);
        return mSpeedPop;
    }
    
    private void dismissVideoPop() {
    	if (mVideoPop != null && mVideoPop.isShowing()) {
    		mVideoPop.dismiss();
		}
    	if (mSpeedPop != null && mSpeedPop.isShowing()) {
    	    mSpeedPop.dismiss();
        }
	}

    /**
     * Switches quality while streaming. It shows the spinner, sets the chosen rendition URI,
     * updates the global quality and label, restores the earlier position and closes the popup.
     * With no network the current section is dropped.
     */
    @Override
    public void onItemDisplaySelect(int viewId) {
        if(mCurrentSection != null && !mCurrentSection.getMediaUrl().isEmpty()){
        	NetworkStatus network = NetworkUtils.currentNetwork(this);
            if(network == NetworkStatus.MC_NETWORK_STATUS_NONE){
            	mCurrentSection = null;
            }else{
            	long currentDuration = mVideoView.getCurrentPosition();
                highDisplayMediaUrl = mCurrentSection.getMediaUrl().substring(0, mCurrentSection.getMediaUrl().lastIndexOf("."));
                if (viewId == R.id.mode1){
                    loadingBeforePlayVisible();
                	Constants.isHighDisplay = 1;
                	mDisplayType.setText(getResources().getString(R.string.play_display_smooth));
                    mVideoView.setVideoURI(Uri.parse(highDisplayMediaUrl+"_trans360p.mp4"));
                }else if(viewId == R.id.mode2){
                    loadingBeforePlayVisible();
                	Constants.isHighDisplay = 2;
                	mDisplayType.setText(getResources().getString(R.string.play_display_normal));
                	mVideoView.setVideoURI(Uri.parse(highDisplayMediaUrl+"_trans480p.mp4"));
            	}else if(viewId == R.id.mode3){
                    loadingBeforePlayVisible();
                	Constants.isHighDisplay = 3;
                	mDisplayType.setText(getResources().getString(R.string.play_display_pressed));
                	mVideoView.setVideoURI(Uri.parse(highDisplayMediaUrl+"_trans720p.mp4"));
            	}
                                    
                mVideoView.seekTo(currentDuration);
                dismissVideoPop();
                return;
            }
        }
               
        if(mCurrentSection != null){
            highDisplayMediaUrl = mCurrentSection.getMediaUrl().substring(0, mCurrentSection.getMediaUrl().lastIndexOf("."));
            if (viewId == R.id.mode1){
            	if(Constants.isHighDisplay != 1){
            		long currentDuration = mVideoView.getCurrentPosition();
					try {
						mVideoView.setVideoURI(Uri.parse(highDisplayMediaUrl+"_trans360p.mp4"));
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}					
	                mVideoView.seekTo(currentDuration);
	                Constants.isHighDisplay = 1;
	            	mDisplayType.setText(getResources().getString(R.string.play_display_smooth));
            	}
            }else if(viewId == R.id.mode2){
            	if(Constants.isHighDisplay != 2){
            		long currentDuration = mVideoView.getCurrentPosition();
					try {
						mVideoView.setVideoURI(Uri.parse(highDisplayMediaUrl+"_trans480p.mp4"));
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
	                mVideoView.seekTo(currentDuration);
	                Constants.isHighDisplay = 2;
	            	mDisplayType.setText(getResources().getString(R.string.play_display_normal));
            	}
        	}else if(viewId == R.id.mode3){
        		if(Constants.isHighDisplay != 3){
        			long currentDuration = mVideoView.getCurrentPosition();
        			try {
        				mVideoView.setVideoURI(Uri.parse(highDisplayMediaUrl+"_trans720p.mp4"));
        			} catch (Exception e) {
        				e.printStackTrace();
						return;
        			}
        			
                	mVideoView.seekTo(currentDuration);
                	Constants.isHighDisplay = 3;
                	mDisplayType.setText(getResources().getString(R.string.play_display_pressed));
            	}
        	}    		
        }          
        dismissVideoPop();
	}

    /**
     * Maps popup ids to speeds: mode3 gives 1.7f, mode2 1.5f and mode1 1.0f. The speed takes
     * effect only if a player exists.
     */
    @Override
    public void onItemSpeedSelect(int viewId) {
        if (mVideoView != null) {
            switch (viewId) {
                case R.id.mode3:
                    Constants.speedOption = 3;
                    mSpeedType.setText(getResources().getString(R.string.play_speed_2_0f));
                    setPlaybackSpeed(1.7f);
                    break;
                case R.id.mode2:
                    Constants.speedOption = 2;
                    mSpeedType.setText(getResources().getString(R.string.play_speed_1_5f));
                    setPlaybackSpeed(1.5f);
                    break;
                case R.id.mode1:
                    Constants.speedOption = 1;
                    mSpeedType.setText(getResources().getString(R.string.play_speed_1_0f));
                    setPlaybackSpeed(1.0f);
                    break;
                default:
                    break;
            }
            dismissVideoPop();
        }
    }
    
    /**
     * The global speed changes only when a player accepts it, so the label that setCourseMedia
     * shows matches the last speed actually applied.
     */
    private void setPlaybackSpeed(float speed) {
        if (mPlayer != null) {
            mPlayer.setPlaybackSpeed(speed);
            Constants.CURRENT_PLAYSPEED = speed;
        }
    }
    
    /**
     * Portrait clears the fullscreen window flag and uses the 16:9 box; landscape sets the flag
     * and fills the display. Both then sync the fullscreen controls.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	if (mVideoView != null) {
    		mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);
    	}        
        if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRelativeLayoutPlay(true);
            setVideoFullOrWindow(false);
        }else if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRelativeLayoutPlay(false);
            setVideoFullOrWindow(true);
        }
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Portrait uses the full width and a 16:9 height; for example, 1080 wide gives 1080 * 9 / 16.0
     * = 607.5, truncated to 607. Landscape uses the whole display. Either way the view is centred
     * vertically.
     */
    private void setRelativeLayoutPlay(boolean isPortraitOrien){
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        RelativeLayout.LayoutParams layoutParams;
        if(isPortraitOrien)
            layoutParams = new RelativeLayout.LayoutParams(width,(int)(width*9/16.0f));
        else
            layoutParams = new RelativeLayout.LayoutParams(width,height);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mVideoView.setLayoutParams(layoutParams);
    }
    
    /**
     * A locked screen that comes back in portrait turns to landscape; otherwise the orientation
     * helper resumes.
     */
    @Override
    protected void onStart() {
        if(isLockFullScreen){
            if(instance.isPortrait()){
                instance.toggleScreen();
            }
        }else{
            instance.start(this);
        }
        super.onStart();
    }
    

    @Override
    protected void onStop() {
        instance.stop();
        super.onStop();
    }

    /**
     * The key joins the uid, school, class and chapter ids with no separator, and the value is the
     * current whole second, committed at once.
     */
    private void saveVideoProgress(PlaySectionModel obj) {
        progresseditor.putInt(obj.getUid()
                + obj.getSchoolId() + obj.getClassId()
                + obj.getChapterId(), getCurrentDuratoin());
        progresseditor.commit();
    }
    
    /**
     * Returns 0 when the key is absent.
     */
    public int readVideoProgress(Context context, String key) {
        int startProgress = 0;
        if (progresssp.contains(key)) {
            startProgress = progresssp.getInt(key, 0);
        }
        return startProgress;
    }
    
    /**
     * Lets the furthest second only rise. An existing value is replaced only when the current
     * second is at least as large: a stored 120 stays at current 100 but becomes 130 at 130. A
     * missing key is seeded from maxViewTime, or 0 when there is none.
     */
    private void saveMaxProgress(PlaySectionModel obj) {
        if (maxprogresssp != null
                && maxprogresssp.contains(obj.getUid()
                        + obj.getSchoolId() + obj.getClassId() + obj
                        .getChapterId())) {
            if (readMaxProgress(VideoPlayActivity.this,
                    obj.getUid() + obj.getSchoolId()
                            + obj.getClassId() + obj.getChapterId()) <= getCurrentDuratoin()) {
                
                maxprogresseditor.putInt(obj.getUid()
                        + obj.getSchoolId() + obj.getClassId()
                        + obj.getChapterId(), getCurrentDuratoin());
                maxprogresseditor.commit();
            }
        } else {
            if (obj.getMaxViewTime() == null) {
                maxprogresseditor.putInt(obj.getUid()
                        + obj.getSchoolId() + obj.getClassId() + obj
                        .getChapterId(), 0);
            } else {
                maxprogresseditor.putInt(obj.getUid()
                        + obj.getSchoolId() + obj.getClassId() + obj
                        .getChapterId(), obj.getMaxViewTime()
                        .seconds());
            }
            maxprogresseditor.commit();
        }
    }
    
    public int readMaxProgress(Context context, String key) {
        int maxProgress = 0;
        if (maxprogresssp.contains(key)) {
            maxProgress = maxprogresssp.getInt(key, 0);
        }
        return maxProgress;
    }
    
    Handler maxprogresshandler = new Handler();  
    /**
     * Every five seconds stores the furthest second. Reposting before the save keeps the chain
     * alive through exceptions.
     */
    Runnable maxrunnable = new Runnable() {
        @Override
        public void run() {
            try {
                maxprogresshandler.postDelayed(this, MAXPROGRESS_TIME);
                if(sectionModel != null)
                    saveMaxProgress(sectionModel);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }       
        }  
    };
    
    /**
     * Row views cached in each list row's tag; section rows leave icon unset.
     */
    private final class ViewHolder {
        ImageView icon;
        TextView label;
    }
    
    /**
     * Parses the course JSON into chapters, each with an itemList of sections, each with a
     * chapterList of videos, skipping keys that are absent. Every video is also appended to
     * videoDataList in document order, which next and previous navigation rely on. After parsing,
     * even a partial one, the adapter is installed and every group expanded.
     */
    private void getListData(String data) {
    	try {
			final JSONArray jsonArray = new JSONArray(data);
			videoDataList = new ArrayList<VideoModel>();
			chapterModels = new ArrayList<ChapterModel>();
			for(int i = 0 ; i < jsonArray.length();i++){
				JSONObject chapterobj = jsonArray.getJSONObject(i);
				ChapterModel chapterModel = new ChapterModel();
				if(chapterobj.has("title"))
					chapterModel.setTitle(chapterobj.getString("title"));
				if(chapterobj.has("unitId"))
					chapterModel.setUnitId(chapterobj.getString("unitId"));
				if(chapterobj.has("unlockedTime"))
					chapterModel.setUnlockedTime(chapterobj.getString("unlockedTime"));
				if(chapterobj.has("canOpen"))
					chapterModel.setCanOpen(chapterobj.getBoolean("canOpen"));
				if(chapterobj.has("openStatus"))
					chapterModel.setOpenStatus(chapterobj.getInt("openStatus"));
				
				if(chapterobj.has("itemList")){
					JSONArray sectionArray = new JSONArray(chapterobj.getString("itemList"));
					List<SectionModel> sectionModels = new ArrayList<SectionModel>();
					for(int j = 0 ; j< sectionArray.length();j++){
						JSONObject sectionobj = sectionArray.getJSONObject(j);
						SectionModel sectionModel = new SectionModel();
						if(sectionobj.has("title"))
							sectionModel.setTitle(sectionobj.getString("title"));
						if(sectionobj.has("itemId"))
							sectionModel.setItemId(sectionobj.getString("itemId"));
						if(sectionobj.has("chapterList")){
							JSONArray videoArray = new JSONArray(sectionobj.getString("chapterList"));
							List<VideoModel> videoModels = new ArrayList<VideoModel>();
							for(int k = 0 ; k < videoArray.length(); k++){
								JSONObject videoobj = videoArray.getJSONObject(k);
								VideoModel videoModel = new VideoModel();	
								if(videoobj.has("title"))
									videoModel.setTitle(videoobj.getString("title"));
								if(videoobj.has("chapterId"))
									videoModel.setChapterId(videoobj.getString("chapterId"));
								if(videoobj.has("contentId"))
									videoModel.setContentId(videoobj.getString("contentId"));
								if(videoobj.has("contentType"))
									videoModel.setContentType(videoobj.getString("contentType"));
								if(videoobj.has("learnStatus")){
									// learnStatus strings 0, 1 and 2 map to unplayed, playing and
									// played; anything else counts as unplayed.
									if (videoobj.getString("learnStatus").equals("0")) {
										videoModel
												.setLearnStatus(VideoModel.VideoPlayStatus.VIEDO_UNPLAY);
									} else if (videoobj.getString("learnStatus")
											.equals("1")) {
										videoModel
												.setLearnStatus(VideoModel.VideoPlayStatus.VIEDO_PLAYING);
									} else if (videoobj.getString("learnStatus")
											.equals("2")) {
										videoModel
												.setLearnStatus(VideoModel.VideoPlayStatus.VIEDO_PLAYED);
									} else {
										videoModel
												.setLearnStatus(VideoModel.VideoPlayStatus.VIEDO_UNPLAY);
									}
								}
								if(videoobj.has("process"))
									videoModel.setProcess(videoobj.getLong("process"));
								if(videoobj.has("processEnd"))
									videoModel.setProcessEnd(videoobj.getLong("processEnd"));
								if(videoobj.has("processStart"))
									videoModel.setProcessStart(videoobj.getLong("processStart"));
								if(videoobj.has("state"))
									videoModel.setState(videoobj.getString("state"));
								videoModels.add(videoModel);
								videoDataList.add(videoModel);
							}
							sectionModel.setVideolist(videoModels);
							
						}
						sectionModels.add(sectionModel);						
					}
					chapterModel.setItemList(sectionModels);
				}
				chapterModels.add(chapterModel);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	MainAdapter mMainAdapter = new MainAdapter(this,
				mOnItemClickListener);
    	expandableListView.setAdapter(mMainAdapter);
		// With a fresh adapter no group is expanded yet, so the count equals the number of groups.
		int groupCount = expandableListView.getCount();
		for (int i = 0; i < groupCount; i++) {
			expandableListView.expandGroup(i);
		}      
    }
    
    private ExpandableListView.OnChildClickListener mOnItemClickListener = null;
    /**
     * Three-level adapter over chapterModels: groups are chapters, children are their sections,
     * and grandchildren are each section's videos.
     */
    class MainAdapter extends ThreeLevelExpandableAdapter{

        public MainAdapter(Context context,
                ExpandableListView.OnChildClickListener litener) {
            super(context, litener);
        }

        @Override
        public int getGroupCount() {
            return chapterModels != null ? chapterModels.size():0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return chapterModels != null ? chapterModels.get(groupPosition).getItemList().size() : 0;
        }

        @Override
        public ChapterModel getGroup(int groupPosition) {
            return chapterModels != null ? chapterModels.get(groupPosition) : null;
        }

        @Override
        public SectionModel getChild(int groupPosition, int childPosition) {
            return chapterModels != null ? chapterModels.get(groupPosition).getItemList().get(childPosition) : null;
        }

        /**
         * Every id is 0 and ids are not stable, so rows are matched by position only.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(VideoPlayActivity.this);
            final ViewHolder chapterViewHolder ;
            if (convertView == null){
                chapterViewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.chapter_item_layout, parent,
                        false);
                chapterViewHolder.icon = (ImageView) convertView
                        .findViewById(R.id.id_treenode_icon);
                chapterViewHolder.label = (TextView) convertView
                        .findViewById(R.id.id_treenode_label);
                convertView.setTag(chapterViewHolder);
            }else
                chapterViewHolder = (ViewHolder) convertView.getTag();
            
            // Shows the up arrow when the group is expanded and the down arrow when it is
            // collapsed.
            chapterViewHolder.icon.setImageResource(R.drawable.video_arrow_up);
            if (!isExpanded){
                chapterViewHolder.icon.setImageResource(R.drawable.video_arrow_down);
            }
            
            chapterViewHolder.label.setText(getGroup(groupPosition).toString());
            final ChapterModel level1 = getGroup(groupPosition);
            chapterViewHolder.label.setText(level1.getTitle());
            return convertView;
        }

        @Override
        public int getThreeLevelCount(int firstLevelPosition,
                int secondLevelPosition) {
    		// Returns the section's video count, or 0 when the chapter has no sections or the
    		// section has no video list.
    		if (getGroup(firstLevelPosition).getItemList().size() > 0 && getGroup(firstLevelPosition).getItemList().get(secondLevelPosition).getVideolist() != null) {
            if(getGroup(firstLevelPosition).getItemList().get(secondLevelPosition).getVideolist().size() > 0)
    		    return getGroup(firstLevelPosition).getItemList().get(secondLevelPosition).getVideolist().size();
            else
                return 0;
    		} else
    			return 0;
        }

        @Override
        public View getSecondLevleView(int firstLevelPosition,
                int secondLevelPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(VideoPlayActivity.this);
            final ViewHolder sectionViewHolder ;
            if (convertView == null){
                sectionViewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.section_item_layout, parent,
                        false);
                sectionViewHolder.label = (TextView) convertView
                        .findViewById(R.id.id_treenode_label);
                convertView.setTag(sectionViewHolder);
            }else
                sectionViewHolder = (ViewHolder) convertView.getTag();
            
            SectionModel level2 = getChild(firstLevelPosition, secondLevelPosition);
            sectionViewHolder.label.setText(level2.getTitle());
            
            return convertView;
        }

        @Override
        public View getThreeLevleView(final int firstLevelPosition,
                final int secondLevelPosition, final int threeLevelPosition,
                View convertView, ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(VideoPlayActivity.this);
            final ViewHolder videoViewHolder ;
            if (convertView == null){
                videoViewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.video_item_layout, parent,
                        false);
                videoViewHolder.icon = (ImageView) convertView.findViewById(R.id.video_treenode_icon);
                videoViewHolder.label = (TextView) convertView
                        .findViewById(R.id.id_treenode_label);
                convertView.setTag(videoViewHolder);
            }else
                videoViewHolder = (ViewHolder) convertView.getTag();
            
            VideoModel level3 = getGrandChild(firstLevelPosition, secondLevelPosition,threeLevelPosition);
            // The icon follows the learn status, and the row of the current chapter gets the
            // highlight color.
            if(level3.getLearnStatus() == VideoModel.VideoPlayStatus.VIEDO_UNPLAY)
            	videoViewHolder.icon.setImageResource(R.drawable.video_unplay);
            else if(level3.getLearnStatus() == VideoModel.VideoPlayStatus.VIEDO_PLAYING)
            	videoViewHolder.icon.setImageResource(R.drawable.video_playing);
            else if(level3.getLearnStatus() == VideoModel.VideoPlayStatus.VIEDO_PLAYED)
            	videoViewHolder.icon.setImageResource(R.drawable.video_played);
            
            if(getmCurrentSection()!=null && getmCurrentSection().getChapterId().equals(level3.getChapterId())){
                videoViewHolder.label.setTextColor(getResources().getColor(R.color.color_1fb4ff));
            }else{
                videoViewHolder.label.setTextColor(getResources().getColor(R.color.color_ffffff));
            }
            
            final ChapterModel level1 = getGroup(firstLevelPosition);
            videoViewHolder.label.setText(level3.getTitle());
            convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				    // Only chapters marked canOpen switch video. Learn time and logs for the old
				    // video are sent, the timers stop and both positions are saved. sectionModel
				    // then takes the tapped chapter id and its details load. A locked chapter only
				    // shows a toast.
				    if(level1.isCanOpen()){
				        uploadLearnTime();
	                    firstposition = firstLevelPosition;
	                    notifyDataSetChanged();

						commitLogMessage(sectionModel);
						
						loghandler.removeCallbacks(runnable);
						maxprogresshandler.removeCallbacks(maxrunnable);

						sectionModel.setProgress(MCTime.timeWithSeconds(getCurrentDuratoin()));
	                    saveVideoProgress(sectionModel);
	                    saveMaxProgress(sectionModel);
	                    
	                    // firstposition was just set to this row's group, so this reads the tapped
	                    // video's chapter id.
	                    String chapterid = chapterModels.get(firstposition).getItemList().get(secondLevelPosition).getVideolist().get(threeLevelPosition).getChapterId();
	                    sectionModel.setChapterId(chapterid);
	                    
	                    listLayout.setVisibility(View.GONE);
						getVideoDetail(sectionModel);
				    }else{
                        Toast.makeText(mContext, getString(R.string.video_no_lock), Toast.LENGTH_SHORT).show();
				    }
				}
			});
            return convertView;
        }

        @Override
        public VideoModel getGrandChild(int firstLevelPosition,
                int secondLevelPosition, int thiredlevelPosition) {
        	return getChild(firstLevelPosition, secondLevelPosition).getVideolist().get(thiredlevelPosition);
        }
    }

	/**
	 * Shows each text subtitle cue in the srt view.
	 */
	@Override
	public void onTimedText(String text) {
	    srt.setText(text);
	}

	/**
	 * Image subtitle frames are ignored; only text cues are shown.
	 */
	@Override
	public void onTimedTextUpdate(byte[] pixels, int width, int height) {
	    
	}
}
