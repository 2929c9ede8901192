/*
 * Plays the live stream of one channel of a multi-channel camera full screen, with top and bottom
 * toolbars that toggle, mirror flips, snapshots, recording, audio playback and push-to-talk.
 * onCreate reads the camera index and channel from the launching intent, takes the per-channel
 * camera object from the shared camera list, attaches it to the GL video view and registers the
 * activity as its listener before starting video and, for device type 3, audio. Camera callbacks
 * arrive in updateMsg and updateFrameInfo, which pass the work to three handlers or to
 * runOnUiThread, so views are only changed on the main thread. The home key, screen off, the
 * confirmed back dialog and onDestroy each stop video, audio, talk and recording on the same
 * channel.
 */
package com.example.samplesep2p_appsdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p2p.CAM_PAIR_INFO;
import com.p2p.MSG_BATTERY_CAM_GET_PARAM_RESP;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;
import com.p2p.MSG_CONNECT_STATUS;

import obvarex.p2pipcam.utils.DataBaseHelper;
import obvarex.p2pipcam.utils.HomeWatcher;
import obvarex.p2pipcam.utils.ScreenObserver;
import obvarex.p2pwificam.client.BaseActivity;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.MoreWindowActivity;
import obvarex.p2pwificam.client.R;
import obvarex.p2pwificam.client.TimerRefresh;

import java.io.File;
import java.io.FileOutputStream;

import kr.co.namee.permissiongen.PermissionGen;

/**
 * Receives frames, frame sizes and protocol messages from the camera through IAVListener,
 * animation ticks from TimerRefresh while the talk button is held, and taps on the video surface
 * through the two TouchedViewGL callbacks.
 */
public class BatteryTouchedViewActivity extends BaseActivity implements IAVListener, TimerRefresh.IUpdate, TouchedViewGL.ITouchViewGL, TouchedViewGL.ITouchViewGLDoubleClick{

    private ImageButton  btn_rotating1;//切换横竖屏幕

    /**
     * CONNECTED, DISCONNECT, RECONNECT_VIDEO and TIMEOUT are what-codes for mHandlerConnect,
     * TALK_SUCCESS and TALK_USED are for mHandlerTalk, and UPDATE_FRAME_INFO is for mHandlerVideo.
     * The values repeat across groups (DISCONNECT and TALK_SUCCESS are both 0, TIMEOUT and
     * TALK_USED both 1). This works only because each group is sent to its own handler.
     */
    public static final int CONNECTED = 2;
    public static final int DISCONNECT = 0;
    public static final int RECONNECT_VIDEO = 3;
    public static final int UPDATE_FRAME_INFO = 4;//更新视频大小
    public static final int TALK_SUCCESS = 0;         // 对讲成功
    public static final int TALK_USED = 1;            // 对讲被占用
    public static final int TIMEOUT = 1;


    /**
     * Copied from the primary camera's device type in getDataFromOther. Only the value 3 selects
     * the per-channel camera, starts audio in onCreate and lets taps and the menu key toggle the
     * toolbars.
     */
    private int turn_dev_type = 0;
    private Animation dismissAnim, showAnim = null;
    private ImageButton reconnectBtn = null;
    /**
     * Set when the talk button is toggled on. It is cleared by the toggle itself or when the
     * connection handler sees the channel go offline or disconnect.
     */
    public boolean isTalk;
    /**
     * Reset to false by clickTalkBegin and set to true only by a 277 message whose first byte is
     * 0. A long press starts sending talk data only while it is true.
     */
    public boolean m_bTalkRespOk = false;
    private String m_strWindowType = "";
    private String strDID;
    private PopupWindow mPopupWindowProgress = null;
    public static PopupWindow resolutionPopWindow = null;
    public boolean isAudio;
    /**
     * Grows by one on each timer tick. Its value modulo 5 picks which of five water images the
     * talk button shows.
     */
    private int m_nCountChgImg = 0;
    /**
     * Channel index from the intent, defaulting to 0. It indexes m_batteryCameraObj and the
     * pair-info array, and it is passed to every per-channel camera call.
     */
    private int m_nchannel = -1;
    private LinearLayout talkLinearLayout = null;

    private DataBaseHelper helper = null;

    private CamObj m_curCamObj = null;
    private HomeWatcher mHomeWatcher = null;
    private ScreenObserver mScreenObserver = null;
    private TouchedViewGL objVideoView_GL = null;
    private ProgressBar oneprogress = null;
    private PopupWindow popupWindow = null;    //长按屏幕弹出的布局
    private CustomImageButton longClickTalkBtn = null;
    /**
     * Set by the back key or the back button. If a connect status arrives afterwards, the
     * CONNECTED case stops video instead of restarting it.
     */
    public  boolean bManualExit;
    /**
     * Latest decoded frame from updateBmpFrame. Only the reference is kept, and returnLastBmp2Home
     * reads it on another thread.
     */
    private Bitmap mLastFrame = null;
    private int n_videoCodeID = 0;
    private int n_audioCodeID = 0;

    /**
     * Position in IpcamClientActivity.ms_arrCamObjs. It is -1 when the intent carries no index,
     * and then no camera is looked up.
     */
    private int m_curIndex = -1;
    public CamObj objPrimaryCam = null;
    /**
     * Static resolution code. onCreate sets it to 4, and it is passed to startVideo both on first
     * start and on every CONNECTED status.
     */
    public static int m_eVideoReso = 0;

    public static LinearLayout layout_videoing = null;
    public static ImageButton ptzTakeVideo;
    public static TextView textViewVideoing;
    private ImageButton ptzVertMirror;
    private ImageButton ptzHoriMirror,ptz_ctrlaudio, ptz_ctrltalk;
    /**
     * These flags mirror the flip state last requested in onClick or reported by a 483 message.
     * onClick combines them to pick the flip code it sends.
     */
    public boolean m_bLeftRightMirror;
    public boolean m_bUpDownMirror;
    /**
     * These static storage figures are filled by initRecordParam when external storage is mounted.
     */
    public static TextView textView_sdsize;
    public static String sdSize,sdAvail;

    public static boolean ismorebtn = false;
    private File path = null;
    public static StatFs stat = null;
    public static long blockSize,totalBlocks,availableBlocks;
    public static String status;


	/**
	 * Flip codes behave like a two-bit mask: 1 is up-down, 2 is left-right and 3 is both. The 483
	 * handler decodes the same numbers back into the two mirror flags.
	 */
	public static final int NORMAL = 0;
	public static final int UP_DOWN_MIRROR = 1;
	public static final int LEFT_RIGHT_MIRROR = 2;
	public static final int ALL_MIRROR = 3;

	/**
	 * Request codes passed to PermissionGen and matched again in onRequestPermissionsResult to
	 * decide which permission to re-check.
	 */
	public static final int REQUEST_CAMERA_PLAY_WRITE_PERMISSION_CODE = 102;
	public static final int REQUEST_CAMERA_PLAY_AUDIO_PERMISSION_CODE = 103;

    /**
     * Returns true only for landscape. Portrait and any other orientation value, such as
     * undefined, return false.
     */
    public static boolean isScreenChange(Context cxt) {
        //获取屏幕方向
        int ori = cxt.getResources().getConfiguration().orientation;
        //如果为横向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    private Animation showTopAnim, dismissTopAnim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findView, which reads m_curCamObj's alias for the title, and before the
        // camera calls further down.
        getDataFromOther();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕不锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Android requires window features to be requested before setContentView adds content;
        // called later it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置成横屏
        setContentView(R.layout.basestationplay);
        findView();
        isScreenChange(this);
        // A single tiled bitmap drawable, repeated in both directions, serves as the background of
        // both toolbars.
        Bitmap bt = BitmapFactory.decodeResource(getResources(), R.drawable.top_bg);
        m_drawable_top_bg = new BitmapDrawable(bt);
        m_drawable_top_bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        m_drawable_top_bg.setDither(true);

        batterycamera_relalayout_view_bar_top.setBackground(m_drawable_top_bg);
        batterycamera_linearlayout_view_bar_bottom.setBackground(m_drawable_top_bg);

        // The view is attached and the activity registered before startVideo, so frame and status
        // callbacks from the start of the stream reach both.
        objVideoView_GL.attachCamera(m_curCamObj);
        m_curCamObj.regAVListener(BatteryTouchedViewActivity.this);

        m_eVideoReso = 4;

        // The result of startVideo is only logged. Connection progress is tracked later through
        // the 256 messages.
        int nret = m_curCamObj.startVideo(n_videoCodeID, m_eVideoReso, m_nchannel);
        System.out.println("devuser nret=" + nret);
        // For device type 3 this asks for the channel's parameters. The 483 reply sets the mirror
        // flags and the button colours.
        if(m_curCamObj.getM_nDeviceType() == 3){
            m_curCamObj.getBatteryParam((byte) m_nchannel);
        }
        // Both toolbar flags start false, so these toggles make the bars visible. The MyAsynTask
        // started next hides them again about five seconds later. Audio is requested and its
        // thread started only for this device type.
        if(turn_dev_type == 3){
            showBatteryTop();
            showBatteryBottom();
            m_curCamObj.reqStartAudio(n_audioCodeID, m_nchannel);
            m_curCamObj.beginAudioThread();
        }

        // Started for every device type. When the bars were never shown, its onPostExecute finds
        // both flags false and does nothing.
        new MyAsynTask().execute();

        objVideoView_GL.setiTouchView(BatteryTouchedViewActivity.this);
        objVideoView_GL.setiTouchViewGLDoubleClick(this);

        initRecordParam();

        // A home press stops video, audio, talk and recording on the channel, stores resolution 4
        // for this DID in the database, clears MoreWindowActivity.isTurnTouchedView and finishes.
        // A long press is only logged.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            public void onHomePressed() {
                System.out.println("stopVideo onHomePressed");
                if (m_curCamObj != null) {
                    m_curCamObj.stopVideo(m_nchannel);
                    m_curCamObj.audioPlayStop();
                    m_curCamObj.reqStopAudio(m_nchannel);
                    m_curCamObj.endAudioThread();

                    m_curCamObj.reqStopTalk(m_nchannel);
                    m_curCamObj.endTalkData();
                    m_curCamObj.stopRecord();
                    helper.updateVideoReso(strDID, 4);// 记数据库,置成初始模式
                }
                MoreWindowActivity.isTurnTouchedView = false;
                finish();
            }

            public void onHomeLongPressed() {
                System.out.println("stopVideo onHomeLongPressed");
            }
        });
        mHomeWatcher.startWatch();
        //锁屏的广播事件
        mScreenObserver = new ScreenObserver(this);
        // Screen off performs the same teardown as the home key, without the database write.
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
            public void onScreenOn() {
            }

            public void onScreenOff() {
                if (m_curCamObj != null) {
                    m_curCamObj.stopVideo(m_nchannel);
                    m_curCamObj.audioPlayStop();
                    m_curCamObj.reqStopAudio(m_nchannel);
                    m_curCamObj.endAudioThread();
                    m_curCamObj.endTalkData();
                    m_curCamObj.reqStopTalk(m_nchannel);
                    m_curCamObj.stopRecord();
                }
                MoreWindowActivity.isTurnTouchedView = false;
                finish();
            }
        });

        //触发一次横竖屏切换
        btn_rotating1.performClick();
    }

    /**
     * Binds the views, loads the four toolbar animations and sets up the press-to-talk button. The
     * title shows the camera alias when it is non-empty. Otherwise it shows the 1-based channel
     * number followed by the channel label, so channel 0 shows "1" plus that string.
     */
    public void findView() {
        batterycamera_relalayout_view_bar_top = (RelativeLayout) findViewById(R.id.batterycamera_relalayout_view_bar_top);
        batterycamera_linearlayout_view_bar_bottom = (LinearLayout) findViewById(R.id.batterycamera_linearlayout_view_bar_bottom);
        objVideoView_GL = (TouchedViewGL) findViewById(R.id.bs_VideoView_GL);
        textView_sdsize = (TextView) findViewById(R.id.sdcard_size);

        textViewVideoing = (TextView) findViewById(R.id.textTimevideoing);
        layout_videoing = (LinearLayout) findViewById(R.id.video_lu_linear);

        ptzHoriMirror = (ImageButton) findViewById(R.id.bs_ptz_hori_mirror);
        ptzVertMirror = (ImageButton) findViewById(R.id.bs_ptz_vert_mirror);
        ptz_ctrlaudio = (ImageButton) findViewById(R.id.bs_ptz_ctrlaudio);
        ptz_ctrltalk = (ImageButton) findViewById(R.id.bs_ptz_ctrltalk);
        ptzTakeVideo = (ImageButton) findViewById(R.id.bs_ptz_takevideo);

        btn_rotating1 = (ImageButton) findViewById(R.id.bs_btn_rotating1);

        dismissTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_dismiss);
        showTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_show);

        showAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_show);
        dismissAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);
        helper = DataBaseHelper.getInstance(this);
        oneprogress = (ProgressBar) findViewById(R.id.bs_oneprogress);
        reconnectBtn = (ImageButton) findViewById(R.id.bs_reconnect_video);
        reconnectBtn.setBackgroundColor(Color.TRANSPARENT);
        longClickTalkBtn = (CustomImageButton) findViewById(R.id.bs_firstTalk);
        longClickTalkBtn.setText(getResources().getText(R.string.press_talk).toString());
        longClickTalkBtn.setColor(Color.WHITE);
        longClickTalkBtn.setTextSize(28f);
        longClickTalkBtn.setBackgroundColor(Color.TRANSPARENT);
        talkLinearLayout = (LinearLayout) findViewById(R.id.bs_firstTalkLine);

        bs_camera_title = (TextView) findViewById(R.id.bs_camera_title);
        if(m_curCamObj.getBatteryAliasName() != null && !m_curCamObj.getBatteryAliasName().equals("")){
            bs_camera_title.setText(m_curCamObj.getBatteryAliasName());
        }
        else{
            bs_camera_title.setText((m_nchannel + 1) + getResources().getString(R.string.channel));
        }
    }

    /**
     * Reads the window type, channel (default 0) and camera index (default -1) from the intent. It
     * then copies codec IDs, DID and device type from the selected camera.
     */
    private void getDataFromOther() {
        Intent intent = getIntent();
        m_strWindowType = intent.getStringExtra("turn_nfoucs_type");
        m_nchannel = intent.getIntExtra("nfocus", 0);
        m_curIndex = intent.getIntExtra("camobj_index", -1);

        // The size check only rules out an empty list, so m_curIndex must already be below the
        // list size.
        if (m_curIndex >= 0 && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
            objPrimaryCam = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
        }
        if (objPrimaryCam != null) {
            n_videoCodeID = objPrimaryCam.getm_nCurVideoCodecID();
            n_audioCodeID = objPrimaryCam.getm_nCurAudioCodecID();
            strDID = objPrimaryCam.getDid();
            turn_dev_type = objPrimaryCam.m_nDeviceType;
            if(turn_dev_type == 3){
                // m_curCamObj is assigned only for device type 3, as the per-channel camera at
                // m_nchannel. Every later stream and talk call goes through it.
                m_curCamObj = objPrimaryCam.m_batteryCameraObj[m_nchannel];
            }

            System.out.println("devuser m_nchannel=" + m_nchannel + ",strDID=" + strDID + ",n_videoCodeID=" + n_videoCodeID);
        }
    }

    /**
     * Fills the static storage figures only when external storage is mounted. If StatFs throws
     * IllegalArgumentException, status is set to removed so readers of status treat storage as
     * absent.
     */
    public void initRecordParam(){        // for recording video
        helper = DataBaseHelper.getInstance(this);
        status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                path = Environment.getExternalStorageDirectory();
                stat = new StatFs(path.getPath());
                blockSize = stat.getBlockSize();
                totalBlocks = stat.getBlockCount();
                availableBlocks = stat.getAvailableBlocks();
                // Both factors are long, so the product cannot overflow int. For example,
                // 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000 bytes, which
                // Formatter turns into a readable size string.
                sdSize = formatSize(totalBlocks * blockSize);
                sdAvail = formatSize(availableBlocks * blockSize);
            } catch (IllegalArgumentException e) {
                status = Environment.MEDIA_REMOVED;
            }
        }
    }
    public String formatSize(long size) {
        // Uses Android's Formatter with this activity as the context, so units and number format
        // follow its locale.
        return Formatter.formatFileSize(this, size);
    }
	/**
	 * Toggles the top bar: the flag is flipped and visibility and animation follow the new state.
	 * Hiding also dismisses any open popups.
	 */
	private void showBatteryTop() {
        if (isShowtoping) {
            isShowtoping = false;
            batterycamera_relalayout_view_bar_top.setVisibility(View.GONE);
            batterycamera_relalayout_view_bar_top.startAnimation(dismissTopAnim);
            dismissBrightAndContrastProgress();
        } else {
            isShowtoping = true;
            batterycamera_relalayout_view_bar_top.setVisibility(View.VISIBLE);
            batterycamera_relalayout_view_bar_top.startAnimation(showTopAnim);
        }
	}

    public boolean isShowtoping;
    public boolean isUpDownPressed;
    /*
    *   电池摄像机底部工具栏的显示与隐藏
    * */
    private void showBatteryBottom() {
        if (isUpDownPressed) {
            isUpDownPressed = false;
            batterycamera_linearlayout_view_bar_bottom.startAnimation(dismissAnim);
            batterycamera_linearlayout_view_bar_bottom.setVisibility(View.GONE);
            dismissBrightAndContrastProgress();
        } else {
            isUpDownPressed = true;
            batterycamera_linearlayout_view_bar_bottom.startAnimation(showAnim);
            batterycamera_linearlayout_view_bar_bottom.setVisibility(View.VISIBLE);
        }
	}

    /**
     * Asks before leaving. OK tears down the streams through doDestroy, finishes and plays a slide
     * transition. Cancel only closes the dialog. Below Honeycomb the plain Builder constructor is
     * used, because the constructor that takes a theme was added in API 11.
     */
    public void showSureDialogPlay(Context mContext) {
        AlertDialog.Builder builder = null;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            builder = new AlertDialog.Builder(this);
        }else{
            builder = new AlertDialog.Builder(this,
                    AlertDialog.THEME_TRADITIONAL);
        }
        builder.setMessage(R.string.exit_play_show);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doDestroy();
                finish();
                overridePendingTransition(R.anim.out_to_right,
                        R.anim.in_from_left); // 左右滑动的动画效果
            }
        });
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
    }

    /**
     * Unregisters the listener and detaches the view first, so no more frames or messages reach
     * the closing activity. It then stops recording, talk, video and audio in that order. On the
     * dialog exit path it runs again from onDestroy, so each of these calls is made twice.
     */
    protected void doDestroy() {
        m_curCamObj.unregAVListener(this);
        objVideoView_GL.deattachCamera();
        isTalk = false;
        isAudio = false;
        if (m_curCamObj != null) {
            m_curCamObj.stopRecord();
            m_curCamObj.reqStopTalk(m_nchannel);
            m_curCamObj.endTalkData();
            m_curCamObj.stopVideo(m_nchannel);
            m_curCamObj.audioPlayStop();
            m_curCamObj.reqStopAudio(m_nchannel);
            m_curCamObj.endAudioThread();
        }
        // Requests portrait on the way out, after the landscape playback screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置成竖屏
    }
    @Override
    protected void onDestroy() {
        // Stops the home watcher and screen observer and nulls them, so no home or screen-off
        // callback reaches a destroyed activity. doDestroy then stops the streams.
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
            mHomeWatcher  = null;
        }
        if (mScreenObserver  != null) {
            mScreenObserver.stopScreenStateUpdate();
            mScreenObserver = null;
        }
        doDestroy();
        System.gc();
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. While recording it only shows a toast and the activity stays.
        // Otherwise it takes a snapshot with the true flag and asks for confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissBrightAndContrastProgress();
            bManualExit = true;
            if (m_curCamObj.m_isRecording) {
                showToast(R.string.ptz_takevideo_show);
            } else {
                m_curCamObj.getSnapshot(m_nchannel, true);
                showSureDialogPlay(this);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key toggles both bars, but only for device type 3.
            if(turn_dev_type == 3){
                showBatteryTop();
                showBatteryBottom();
            }
            // A fresh hide timer starts when both bars just became visible, and a pending
            // menu-started timer is cancelled when both are hidden. cancel(true) interrupts the
            // sleep, and AsyncTask then skips onPostExecute. When only one bar is visible, neither
            // branch runs.
            if(isShowtoping && isUpDownPressed){
                m_asynTask = new MyAsynTask();
                m_asynTask.execute();
            }
            if(!isShowtoping && !isUpDownPressed){
                if(m_asynTask != null){
                    m_asynTask.cancel(true);
                }
            }
        }
        // Menu and every other key also go to the default key handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the talk panel and asks the camera to open talk. m_bTalkRespOk is reset so a long
     * press before the 277 reply arrives sends no data.
     */
    public void clickTalkBegin() {
        talkLinearLayout.setVisibility(View.VISIBLE);
        longClickTalkBtn.setBackgroundResource(R.drawable.water1);
        ptz_ctrltalk.setImageResource(R.drawable.ptz_microphone_on);
        ptz_ctrltalk.setBackgroundResource(R.drawable.ptz_takepic_selector);
        m_bTalkRespOk = false;// 长按后,立即请求对讲,直到底层有返回
        m_curCamObj.reqStartTalk(m_nchannel);
        longClickTalkBtn.setOnTouchListener(new View.OnTouchListener() {

             public boolean onTouch(View v, MotionEvent event) {
                // The touch listener returns false so the button still detects long presses.
                // Releasing the finger, even after a long press, stops sending talk data.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    clickTalkStopSendData();
                }
                return false;
            }
        });
        longClickTalkBtn.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View v) {
                // The timer is stopped before it may restart, so repeated long presses do not
                // stack animations. Data and the 500 ms animation start only once talk was
                // accepted. Playback is paused while talking if audio is on.
                timerRefresh.stopTimer();
                System.out.println("ThreadSpeak m_bTalkRespOk=" + m_bTalkRespOk);
                if (m_bTalkRespOk == true) {
                    timerRefresh.startTimer(500);
                    m_curCamObj.beginTalkData();
                }
                if (isAudio) {
                    m_curCamObj.audioPlayStop();
                }
                return true;
            }
        });
    }

    /**
     * Hides the talk panel and resets the microphone icon. The camera is told to stop talk only
     * after sending has ended.
     */
    public void clickTalkEnd() {
        talkLinearLayout.setVisibility(View.GONE);
        ptz_ctrltalk.setImageResource(R.drawable.ptz_microphone_off);
        ptz_ctrltalk.setBackgroundResource(R.drawable.ptz_takepic_selector);
        // 停止发送语音数据
        m_curCamObj.endTalkData();
        m_curCamObj.reqStopTalk(m_nchannel);
    }

    /**
     * Restores the idle image and stops the animation and the data. If the audio toggle is on, it
     * sets ismorebtn and resumes the playback that the long press paused.
     */
    public void clickTalkStopSendData() {
        longClickTalkBtn.setBackgroundResource(R.drawable.water1);
        timerRefresh.stopTimer();
        m_curCamObj.endTalkData();
        if (isAudio) {
            ismorebtn = true;
            m_curCamObj.audioPlayStart();
        }
    }

    /**
     * Dispatches toolbar taps by view id. Permission-guarded actions only request the permission
     * when it is missing and do nothing else, so the user must tap again after granting.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bs_ptz_hori_mirror://左右翻转
				{
                    // The new code combines the other flag with the toggled one. From both flags
                    // off, tapping horizontal sends LEFT_RIGHT_MIRROR (2). A later vertical tap,
                    // with left-right now true, sends ALL_MIRROR (3).
                    int nFlip = NORMAL;

                    if (m_bLeftRightMirror == false){
						nFlip = m_bUpDownMirror ? ALL_MIRROR: LEFT_RIGHT_MIRROR;
                        ptzHoriMirror.setBackgroundColor(getResources().getColor(R.color.color_ptz_blue));
                    }
                    else{
                        nFlip = m_bUpDownMirror ? UP_DOWN_MIRROR: NORMAL;
                        ptzHoriMirror.setBackgroundColor(0xFFFFFF);
                    }

                    // The flip is sent only for device type 3, but the local flag is toggled
                    // either way.
                    if(null != m_curCamObj){
                        if(m_curCamObj.getM_nDeviceType() == 3){
                            m_curCamObj.setBatteryParam(m_nchannel, 0, nFlip, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 1);
                        }
                    }
                    m_bLeftRightMirror = !m_bLeftRightMirror;
				}
                break;
            case R.id.bs_ptz_vert_mirror://上下翻转
				{
                    int nFlip = NORMAL;
					if (m_bUpDownMirror == false){
						nFlip = m_bLeftRightMirror ? ALL_MIRROR: UP_DOWN_MIRROR;
						ptzVertMirror.setBackgroundColor(getResources().getColor(R.color.color_ptz_blue));
					}
					else{
						nFlip = m_bLeftRightMirror ? LEFT_RIGHT_MIRROR: NORMAL;
						ptzVertMirror.setBackgroundColor(0xFFFFFF);
                    }
                    if(null != m_curCamObj){
                        if(m_curCamObj.getM_nDeviceType() == 3){
                            m_curCamObj.setBatteryParam(m_nchannel, 0, nFlip, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 1);
                        }
                    }
					m_bUpDownMirror = !m_bUpDownMirror;
				}
                break;
            case R.id.bs_ptz_takepic://拍照
                if (ContextCompat.checkSelfPermission(BatteryTouchedViewActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    PermissionGen.needPermission(BatteryTouchedViewActivity.this, REQUEST_CAMERA_PLAY_WRITE_PERMISSION_CODE,
                            new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }
                    );
                }else {
                    dismissBrightAndContrastProgress();
                    if (existSdcard()) {
                        // A non-negative result from getSnapshot counts as success. The storage
                        // check comes first so no snapshot is attempted without mounted storage.
                        if (m_curCamObj.getSnapshot(m_nchannel, false) >= 0) {
                            showToast(R.string.ptz_takepic_ok);
                        } else {
                            showToast(R.string.ptz_takepic_fail);
                        }
                    } else {
                        showToast(R.string.check_sd_card);
                    }
                }
                break;
            case R.id.bs_ptz_takevideo://录像
                if (ContextCompat.checkSelfPermission(BatteryTouchedViewActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    PermissionGen.needPermission(BatteryTouchedViewActivity.this, REQUEST_CAMERA_PLAY_WRITE_PERMISSION_CODE,
                            new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }
                    );
                }else {
                    dismissBrightAndContrastProgress();
                    if (existSdcard()) {
                        // Starting or stopping recording is left to bs_startStopRecord for this
                        // channel. The static recording views bound in findView are shared with
                        // other code.
                        m_curCamObj.bs_startStopRecord(m_nchannel);
                    } else {
                        showToast(R.string.check_sd_card);
                    }
                }
                break;
            case R.id.bs_ptz_ctrlaudio://声音开关
                if (ContextCompat.checkSelfPermission(BatteryTouchedViewActivity.this,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                    PermissionGen.needPermission(BatteryTouchedViewActivity.this, REQUEST_CAMERA_PLAY_AUDIO_PERMISSION_CODE,
                            new String[] {
                                    Manifest.permission.RECORD_AUDIO
                            }
                    );
                }else {
                    // Toggles live audio playback and swaps the speaker icon. The isAudio flag
                    // also controls whether talk pauses and resumes playback.
                    if (isAudio) {
                        isAudio = false;
                        if(m_curCamObj!=null){
                            m_curCamObj.audioPlayStop();
                        }
                        ptz_ctrlaudio.setImageResource(R.drawable.ptz_audio_off);
                        ptz_ctrlaudio.setBackgroundResource(R.drawable.ptz_takepic_selector);
                    } else {
                        isAudio = true;
                        if(m_curCamObj!=null){
                            m_curCamObj.audioPlayStart();
                        }
                        ptz_ctrlaudio.setImageResource(R.drawable.ptz_audio_on);
                        ptz_ctrlaudio.setBackgroundResource(R.drawable.ptz_takepic_selector);
                    }
                }
                break;
            case R.id.bs_ptz_ctrltalk://对讲按钮
                if (ContextCompat.checkSelfPermission(BatteryTouchedViewActivity.this,
                        Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                    PermissionGen.needPermission(BatteryTouchedViewActivity.this, REQUEST_CAMERA_PLAY_AUDIO_PERMISSION_CODE,
                            new String[] {
                                    Manifest.permission.RECORD_AUDIO
                            }
                    );
                }else {
                    System.out.println("ThreadSpeak m_bTalkRespOk isTalk=" + isTalk);
                    // Each tap flips isTalk and opens or closes the talk session.
                    if (isTalk == true) {
                        isTalk = false;
                        clickTalkEnd();
                    } else {
                        isTalk = true;
                        clickTalkBegin();
                    }
                }
                break;
            case R.id.bs_reconnect_video:  //重新连接
                // Reconnect goes through mHandlerConnect so it shares the progress and button
                // handling of the other connection states.
                Message m1 = mHandlerConnect.obtainMessage();
                m1.what = RECONNECT_VIDEO;
                mHandlerConnect.sendMessage(m1);
                break;
            case R.id.bs_btn_rotating1://切换横竖屏幕

                dismissBrightAndContrastProgress();

                // Flips relative to the current configuration: portrait becomes landscape and
                // landscape becomes portrait. An undefined orientation leaves the screen
                // unchanged.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    btn_rotating1.setImageResource(R.drawable.rotating2);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    btn_rotating1.setImageResource(R.drawable.rotating1);
                }
                break;

            case R.id.bs_login_top_back:// 返回
                // Same exit handling as the back key.
                dismissBrightAndContrastProgress();
                bManualExit = true;// 手动点击返回
                if (m_curCamObj.m_isRecording) {
                    showToast(R.string.ptz_takevideo_show);
                } else {
                    m_curCamObj.getSnapshot(m_nchannel, true);
                    showSureDialogPlay(this);
                }
                break;
            default:
                break;
        }
    }

    private boolean existSdcard() {
        // Reads the storage state fresh on each call, not from the static status. Only the fully
        // mounted state counts; read-only storage returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private void returnLastBmp2Home() {
        // Saves on a new thread so the disk write and database work stay off the caller's thread.
        // mLastFrame is read when the thread runs, so it may be a later frame.
        new Thread() {
            public void run() {
                if(mLastFrame != null){
                    saveBmpToSDcard(strDID, mLastFrame);// 保存到sd卡
                }
            };
        }.start();
    }

    private void saveBmpToSDcard(String dID, Bitmap bitmap) {
        // Writes the frame as <DID>.jpg under IPcamer/picid on external storage, creating the
        // folder if needed, and replaces any earlier file of the same name.
        File filePath = new File(android.os.Environment.getExternalStorageDirectory(), "IPcamer/picid");
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        FileOutputStream fos = null;
        boolean isSuccess = false;
        try {
            final File file = new File(filePath, dID + ".jpg");
            fos = new FileOutputStream(file);
            if (null != fos) {
                // JPEG quality 80. Flush and the database step run only when compress reports
                // success.
                isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                if (isSuccess == true) {
                    fos.flush();
                    Cursor cursor = helper.queryFirstpic(dID);
                    // A path is recorded only when no row exists yet for this DID. Because the
                    // file name is fixed per DID, the stored path stays valid after later
                    // overwrites.
                    if (cursor.getCount() <= 0) {
                        String picpath = file.getAbsolutePath();
                        helper.addFirstpic(dID, picpath);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether compress or the database step failed.
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each popup is dismissed only if it exists and is showing, and only while the activity is not
     * finishing. It is then nulled so later calls skip it. resolutionPopWindow is static and
     * shared across instances.
     */
    private void dismissBrightAndContrastProgress() {
        if (!isFinishing() && mPopupWindowProgress != null && mPopupWindowProgress.isShowing()) {
            mPopupWindowProgress.dismiss();
            mPopupWindowProgress = null;
        }
        if (!isFinishing() && resolutionPopWindow != null && resolutionPopWindow.isShowing()) {
            resolutionPopWindow.dismiss();
            resolutionPopWindow = null;
        }
        if (!isFinishing() && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void updateBmpFrame(Object sender, byte[] bmpFrame, Bitmap bmpFrmObj) {
        // Keeps only a reference to the latest frame; the raw bytes are ignored.
        mLastFrame = bmpFrmObj;
    }

    @Override
    public void updateMsg(Object sender, int msgId, byte[] msgObj, int len, int seq) {
        switch (msgId) {
            case 481:
                MSG_BATTERY_CAM_PAIR_INFO_REPORT cam_pair_info = new MSG_BATTERY_CAM_PAIR_INFO_REPORT(msgObj);
                CAM_PAIR_INFO[] cam_pair_infos = cam_pair_info.getStCameraPairInfo();
                // Indexing by m_nchannel requires the report to hold at least m_nchannel + 1
                // camera entries. The whole array is passed to the handler, which checks the same
                // entry.
                System.out.println("batteryTouchedView cam_pair_infos m_nchannel="+m_nchannel+",status="+cam_pair_infos[m_nchannel].getCamOnline());
                Message m = new Message();
                m.what = msgId;
                m.obj = cam_pair_infos;
                mHandlerConnect.sendMessage(m);
                break;
            case 483://电池摄像机的翻转显示
                MSG_BATTERY_CAM_GET_PARAM_RESP param_resp = new MSG_BATTERY_CAM_GET_PARAM_RESP(msgObj);
                param_resp.getByt_Cam_Video_nFlip();
                param_resp.getByt_nChannelCam();

                // Decodes the reported flip into the two flags, using the same codes onClick
                // sends. For example, 2 sets left-right true and up-down false and colours only
                // the horizontal button. Other values leave everything unchanged.
                switch(param_resp.getByt_Cam_Video_nFlip()){
                    case 0:
                        m_bUpDownMirror = false;
                        m_bLeftRightMirror = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ptzVertMirror.setBackgroundColor(0xFFFFFF);
                                ptzHoriMirror.setBackgroundColor(0xFFFFFF);
                            }
                        });
                        break;
                    case 1:
                        m_bUpDownMirror = true;
                        m_bLeftRightMirror = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ptzHoriMirror.setBackgroundColor(0xFFFFFF);
                                ptzVertMirror.setBackgroundColor(getResources().getColor(R.color.color_ptz_blue));
                            }
                        });
                        break;
                    case 2:
                        m_bUpDownMirror = false;
                        m_bLeftRightMirror = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ptzHoriMirror.setBackgroundColor(getResources().getColor(R.color.color_ptz_blue));
                                ptzVertMirror.setBackgroundColor(0xFFFFFF);
                            }
                        });
                        break;
                    case 3:
                        m_bUpDownMirror = true;
                        m_bLeftRightMirror = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ptzHoriMirror.setBackgroundColor(getResources().getColor(R.color.color_ptz_blue));
                                ptzVertMirror.setBackgroundColor(getResources().getColor(R.color.color_ptz_blue));
                            }
                        });
                        break;
                }
                break;
            case 256:
                MSG_CONNECT_STATUS status = new MSG_CONNECT_STATUS(msgObj);
                // Connect status 11 maps to CONNECTED (only when a camera object exists), 4 to
                // DISCONNECT and 7 to TIMEOUT. Any other status is ignored.
                if (status.getConnectStatus() == 11) {
                    if (m_curCamObj != null) {
                        Message m1 = mHandlerConnect.obtainMessage();
                        m1.what = CONNECTED;
                        mHandlerConnect.sendMessage(m1);
                    }
                } else if (status.getConnectStatus() == 4) {
                    Message m1 = mHandlerConnect.obtainMessage();
                    m1.what = DISCONNECT;
                    mHandlerConnect.sendMessage(m1);
                } else if (status.getConnectStatus() == 7) {
                    Message m1 = mHandlerConnect.obtainMessage();
                    m1.what = TIMEOUT;
                    mHandlerConnect.sendMessage(m1);
                }
                break;
            case 277:
                // The first byte of the talk reply decides the outcome: 0 marks talk as accepted
                // and shows a success toast, and 1 shows that talk is in use. A null payload is
                // only logged.
                if (msgObj != null) {
                    if (msgObj[0] == 0) {
                        m_bTalkRespOk = true;//表示真正对讲建立成功
                        System.out.println("TouchedViewActivity::onMsg] ThreadSpeak talk success...");
                        // 对讲建立成功后提示
                        Message msg = mHandlerTalk.obtainMessage();
                        msg.what = TALK_SUCCESS;
                        mHandlerTalk.sendMessage(msg);
                    } else if (msgObj[0] == 1) {
                        System.out.println("TouchedViewActivity::onMsg] Other is talking...");
                        Message msg = mHandlerTalk.obtainMessage();
                        msg.what = TALK_USED;
                        mHandlerTalk.sendMessage(msg);
                    }
                } else {
                    System.out.println("TouchedViewActivity::onMsg] Talk failed");
                }
            default:
                break;
        }
    }

    @Override
    public void updateFrameInfo(Object sender, int frameW, int frameH) {
        // The width and height travel as arg1 and arg2, but the video handler only uses the
        // arrival of the message.
        System.out.println("updateMsg updateFrameInfo width="+frameW+",height="+frameH);
        Message msg = new Message();
        msg.what = UPDATE_FRAME_INFO;
        msg.arg1 = frameW;
        msg.arg2 = frameH;
        mHandlerVideo.sendMessage(msg);
    }

    @Override
    public void updateFrameTimestamp(Object sender, long timestampSec, long timestampUsec, int nReffect) {

    }

    // ///////////// 长按对讲时的动画////////////////////
    @Override
    public void onTimerUpdate() {
        // The counter modulo 5 cycles water2 through water6. For example, a count of 7 gives 7 % 5
        // = 2 and shows water4.
        if (m_nCountChgImg % 5 == 0) {
            longClickTalkBtn.setBackgroundResource(R.drawable.water2);
        }
        if (m_nCountChgImg % 5 == 1) {
            longClickTalkBtn.setBackgroundResource(R.drawable.water3);
        }
        if (m_nCountChgImg % 5 == 2) {
            longClickTalkBtn.setBackgroundResource(R.drawable.water4);
        }
        if (m_nCountChgImg % 5 == 3) {
            longClickTalkBtn.setBackgroundResource(R.drawable.water5);
        }
        if (m_nCountChgImg % 5 == 4) {
            longClickTalkBtn.setBackgroundResource(R.drawable.water6);
        }
        m_nCountChgImg++;
    }

    /**
     * Calls onTimerUpdate on each tick. The 500 ms interval is set when a long press starts talk.
     */
    TimerRefresh timerRefresh = new TimerRefresh(this);
    private BitmapDrawable m_drawable_top_bg = null;
    /**
     * Holds only tasks started from the menu key; the task started in onCreate is not stored here.
     */
    private MyAsynTask m_asynTask = null;
    // 5秒后自动隐藏工具栏
    class MyAsynTask extends AsyncTask<Object, Object, Object>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
	                Thread.sleep(5000);
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
            return null;
        }
        @Override
        protected void onPostExecute(Object o) {
            if(isShowtoping && isUpDownPressed){
                showBatteryTop();
                showBatteryBottom();
            }
            super.onPostExecute(o);
        }
    }


    // 请求连接消息处理
    private Handler mHandlerConnect = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 481:
                    // An offline channel (getCamOnline() == 0) shows the progress bar, closes an
                    // active talk session and stops recording.
                    if(((CAM_PAIR_INFO[])msg.obj)[m_nchannel].getCamOnline() == 0 ){
                        oneprogress.setVisibility(View.VISIBLE);
                        reconnectBtn.setVisibility(View.GONE);
                        if(isTalk){
                            isTalk = !isTalk;
                            clickTalkEnd();
                            ptz_ctrltalk.setImageResource(R.drawable.ptz_microphone_off);
                            ptz_ctrltalk.setBackgroundResource(R.drawable.ptz_takepic_selector);
                        }

                        m_curCamObj.bs_stopRecord();
                    }
                    break;
                case CONNECTED:
                    oneprogress.setVisibility(View.GONE);
                    reconnectBtn.setVisibility(View.GONE);

                    // After a manual exit, a reconnect stops video instead of restarting it.
                    // Otherwise video restarts at m_eVideoReso and parameters are requested again.
                    if (bManualExit) {
                        m_curCamObj.stopVideo(m_nchannel);
                    } else {
                        m_curCamObj.startVideo(n_videoCodeID, m_eVideoReso, m_nchannel);
                        // Audio is stopped and its thread ended before it starts again, so an
                        // earlier audio session is closed before the new one opens.
                        m_curCamObj.reqStopAudio(m_nchannel);
                        m_curCamObj.endAudioThread();
                        m_curCamObj.reqStartAudio(n_audioCodeID, m_nchannel);

                        m_curCamObj.beginAudioThread();
                        m_curCamObj.getCameraParam();
                    }
                    break;
                case DISCONNECT:
                    // On disconnect the progress bar shows while waiting, talk is closed if active
                    // and recording is stopped.
                    oneprogress.setVisibility(View.VISIBLE);
                    reconnectBtn.setVisibility(View.GONE);
                    if(isTalk)
                    {
                        isTalk=!isTalk;
                        clickTalkEnd();
                        ptz_ctrltalk.setImageResource(R.drawable.ptz_microphone_off);
                        ptz_ctrltalk.setBackgroundResource(R.drawable.ptz_takepic_selector);
                    }
                     m_curCamObj.bs_stopRecord(); //断开以后，停止录像
                    break;
                case TIMEOUT:
                    // A timeout hides the progress bar and offers the reconnect button instead.
                    oneprogress.setVisibility(View.GONE);
                    reconnectBtn.setVisibility(View.VISIBLE);
                    reconnectBtn.setBackgroundColor(Color.TRANSPARENT); // 设置背景为透明
                    break;
                case RECONNECT_VIDEO:
                    // Reconnects the device and shows the progress bar until a status or frame
                    // arrives.
                    m_curCamObj.connectDev(); // 有超时说明链接断开,必须重新建立链接
                    oneprogress.setVisibility(View.VISIBLE);
                    reconnectBtn.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };
    // 对讲消息处理
    private Handler mHandlerTalk = new Handler() {
        // Shows the toast matching the talk reply posted by updateMsg.
        @Override
        public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TALK_SUCCESS:
				showToast(R.string.talk_success);
				break;
			case TALK_USED:
				showToast(R.string.talk_used);

				break;
			}
		}
	};
	private Handler mHandlerVideo = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The first frame-size report means video is arriving, so the progress bar and
            // reconnect button are hidden.
            if (msg.what == UPDATE_FRAME_INFO) {

                if (oneprogress != null) {
                    oneprogress.setVisibility(View.GONE);
                }
                if (reconnectBtn != null) {
                    reconnectBtn.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Bound in findView. The show methods toggle the two bars, and the title shows the alias or
     * channel number.
     */
    public TextView bs_camera_title = null;
    public RelativeLayout batterycamera_relalayout_view_bar_top = null;
    public LinearLayout batterycamera_linearlayout_view_bar_bottom = null;
    @Override
    public void touchviewglDown() {
        clickView();
    }

    public void clickView() {
        // Toolbar toggling applies only to device type 3. For other types taps do nothing.
        if (turn_dev_type == 3) {
            showBatteryTop();
            showBatteryBottom();
        }
    }

    @Override
    public void touchviewgldouble(TouchedViewGL objViewGL) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PLAY_WRITE_PERMISSION_CODE){
            if (ContextCompat.checkSelfPermission(BatteryTouchedViewActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&//无权限
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){//点击不再询问的弹框
                AlertDialog.Builder builder = new AlertDialog.Builder(BatteryTouchedViewActivity.this);
                builder.setMessage(getResources().getString(R.string.must_open_permission));

                builder.setPositiveButton(getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // OK opens this package's details screen in system settings and
                        // immediately requests the permission again. Cancel only closes the
                        // dialog.
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                        PermissionGen.needPermission(BatteryTouchedViewActivity.this, REQUEST_CAMERA_PLAY_WRITE_PERMISSION_CODE,
                                new String[] {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                }
                        );
                    }
                });
                builder.setNegativeButton(getResources().getText(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else if (requestCode == REQUEST_CAMERA_PLAY_AUDIO_PERMISSION_CODE){
            // The same dialog flow for the record-audio permission used by the audio and talk
            // buttons.
            if (ContextCompat.checkSelfPermission(BatteryTouchedViewActivity.this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)){
                AlertDialog.Builder builder = new AlertDialog.Builder(BatteryTouchedViewActivity.this);
                builder.setMessage(getResources().getString(R.string.must_open_permission));

                builder.setPositiveButton(getResources().getText(R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivity(intent);
                        PermissionGen.needPermission(BatteryTouchedViewActivity.this, REQUEST_CAMERA_PLAY_AUDIO_PERMISSION_CODE,
                                new String[] {
                                        Manifest.permission.RECORD_AUDIO
                                }
                        );
                    }
                });
                builder.setNegativeButton(getResources().getText(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
