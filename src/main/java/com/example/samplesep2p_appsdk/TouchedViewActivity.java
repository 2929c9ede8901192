/*
 * Shows a full-screen landscape live view of one camera, chosen by an index in the launching
 * intent. It picks an MJPEG or GL view by codec, starts video and audio, and toggles top and
 * bottom control bars on each tap. onClick turns buttons into camera requests: mirror, tour,
 * presets, resolution, brightness, contrast, LED, snapshot, recording, listening and talk.
 * updateMsg parses camera replies by message number and passes UI work to three Handlers:
 * connection, talk permission and the resolution icon. Fields such as nResolution, the mirror
 * flags, isTalk and isAudio are written by both replies and clicks. Every exit path stops talk,
 * recording, audio and (mostly) video before finish, with small differences between back, the
 * in-screen back button, Home and screen-off.
 */
package com.example.samplesep2p_appsdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.MSG_CONNECT_STATUS;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;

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
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Live-view screen for one camera object; it registers itself as the camera's AV listener and as
 * the touch and double-tap callback of whichever video view is visible.
 */
public class TouchedViewActivity extends BaseActivity implements IAVListener, TimerRefresh.IUpdate, TouchedView.ITouchView, TouchedView.ITouchViewDoubleClick, TouchedViewGL.ITouchViewGL, TouchedViewGL.ITouchViewGLDoubleClick{
	public View view_bar_bottom = null;
	private LinearLayout linearlayout_view_bar_bottom = null;
	
	public RelativeLayout osdView = null;
	private LinearLayout bar_bottom_content = null;
	private RelativeLayout relalayout_view_bar_top = null;
	
	/**
	 * The four animations below are loaded once in findView and reused on every show or hide of
	 * the top and bottom bars.
	 */
	private Animation dismissAnim = null;
	private Animation showTopAnim = null;
	private Animation dismissTopAnim = null;
	private Animation showAnim = null;
	
	private ImageButton ptzHoriMirror = null;
	private ImageButton ptzVertMirror = null;
	private ImageButton ptzHoriTour = null;
	private ImageButton ptzVertTour = null;
	public ImageButton ptzPlayMode = null;
	private ImageButton ptzResolutoin = null;
	public ImageButton ptzTakepic = null;
	public ImageButton ptzBrightness = null;
	public ImageButton ptzContrast = null;
	public ImageButton ptzDefaultSet = null;
	
	public ImageButton btn_rotating1 = null;
	public ImageButton ptz_ctrlaudio = null;
	public ImageButton ptz_ctrltalk = null;
	
	public ImageButton login_top_back = null;
	private String strName = null;
	private String strDID = null;
	private String strUser = null;
	private String strPwd = null;
	
	/**
	 * True while local playback of camera audio is on; the talk methods read it to pause playback
	 * while talk data is sent and resume it afterwards.
	 */
	private boolean isAudio = false;
	private boolean isTalk = false;
	/**
	 * Gates the back key, the menu key and the auto-hide task; it starts true and every exit path
	 * checks it before finishing.
	 */
	private boolean bProgress = true;
	/**
	 * Despite its name, this tracks whether the bottom bar is shown; showBottom and showNVRBottom
	 * flip it on each call.
	 */
	private boolean isUpDownPressed = false;
	/**
	 * Must stay in step with isUpDownPressed: the auto-hide task and the menu key only act when
	 * both bars are in the same state.
	 */
	private boolean isShowtoping = false; // 顶部栏是否显示
	/**
	 * Toggle state of the horizontal and vertical tour buttons; each click flips the flag and
	 * sends the matching PTZ command, or command 0 when switching off.
	 */
	private boolean isLeftRight = false;
	private boolean isUpDown = false;
	public boolean isTakeVideo = false;
	public boolean bManualExit = false;
	
	public boolean bgetCameraParamsThreadRuning = false;
	/**
	 * Only the menu-key path stores its auto-hide task here so it can cancel it; the task started
	 * in onCreate is not kept.
	 */
	public MyAsynTask m_asynTask = null;

	private PopupWindow mPopupWindowProgress = null;
	private PopupWindow popupWindow_preset = null;
	/**
	 * Most recent bitmap passed to updateBmpFrame; on exit it is written to storage as the
	 * camera's thumbnail image.
	 */
	private Bitmap mLastFrame = null;
	
	private static final String TAG = "info";
	private TouchedViewGL objVideoView_GL = null;
	private TouchedView objVideoView_mjpg = null;
	
	/**
	 * Selects which slider value setBrightOrContrast seeds from and which field it sends to the
	 * camera on release.
	 */
	private final int BRIGHT = 1;
	private final int CONTRAST = 2;
	
	private DataBaseHelper helper = null;

    private View popv = null;//预置点
    private ViewPager mPager;//页卡内容
    private List<View> listViews; //Tab页面列表
    private ImageView cursor;//动画图片
    private int bmpW;//动画图片宽度
    private int offset=0;//动画图片偏移量
    private int currIndex = 0;//当前页卡编号
    /**
     * Local copies of the camera's flip state, combined into one of NORMAL, UP_DOWN_MIRROR,
     * LEFT_RIGHT_MIRROR or ALL_MIRROR when a mirror button is clicked, and reset from each
     * parameter reply.
     */
    private boolean m_bLeftRightMirror;
    private boolean m_bUpDownMirror;
    private TextView cameraName = null;
    public Button buttonpre1,buttonpre2,buttonpre3,buttonpre4,
			    buttonpre5,buttonpre6,buttonpre7,buttonpre8,
			    buttonpre9,buttonpre10,buttonpre11,buttonpre12,
			    buttonpre13,buttonpre14,buttonpre15,buttonpre16;//预置点按钮
    public Button buttonprec1,buttonprec2,buttonprec3,buttonprec4,
			    buttonprec5,buttonprec6,buttonprec7,buttonprec8,
			    buttonprec9,buttonprec10,buttonprec11,buttonprec12,
			    buttonprec13,buttonprec14,buttonprec15,buttonprec16;//巡航扫描模式
    /**
     * Last known values, refreshed by camera parameter replies in updateMsg; nResolution is also
     * saved to the database and the camera object on exit.
     */
    private int nResolution = 0;
    private int nBrightness = 0;
    private int nContrast = 0;
    private TextView t1;//预置点图标
    public File path = null;
    public boolean isH264 = false;
    
	private TextView textTimeStamp = null;
	private TextView t2;//巡航扫描图标
	public String m_strWindowType = "";
	
	public ProgressBar oneprogress = null;
	public ImageButton ledOpen;

	public ImageButton liebiao = null;
	private PopupWindow popupWindow;

	public ListView lv_group = null;
	
	private View view = null;
	public View top_title = null;
	public TextView tvtitle = null;
	public List<String> groups = null;
	private int m_curIndex = -1;// 当前对象在CamObj数组中的索引
	/**
	 * For an NVR this is the channel object at m_nchannel inside the device; otherwise it is the
	 * device object itself. It stays null if the intent index could not be resolved.
	 */
	private CamObj m_curCamObj = null;
	private HomeWatcher mHomeWatcher = null;
	private boolean isrecord = false;
	private ScreenObserver mScreenObserver = null;
	private ImageButton reconnectBtn = null;
	public int n_videoCodeID = 0;
	public int m_nchannel = -1; // 通道号
	public int m_p2papp_third_app = 0;// 区分本身还是第三方的功能调用
	public int n_audioCodeID = 0;
	/**
	 * Replaced by the camera's getAVcharmeter array in getDataFromOther; showResolutionPopWindow
	 * reads bytes 0, 1 and 2 of it to choose a resolution menu.
	 */
	public byte[] videoReso = new byte[7];
	public String play_admin_name = null;
	// 产品系列
	public int m_nProductSeries = 0;
	public String m_strProductSeries = null;
	public int turn_dev_type = 0;// 设备类型，1 为 NVR
	
	public CustomImageButton longClickTalkBtn=null;
	public LinearLayout talkLinearLayout = null;
	
	/**
	 * Drives onTimerUpdate for the talk button animation; clickTalkBegin starts it at 500 ms once
	 * talking is granted and clickTalkStopSendData stops it.
	 */
	TimerRefresh timerRefresh = new TimerRefresh(this);
	/**
	 * Set true only by a talk reply whose first byte is 0, and cleared each time talk begins, so a
	 * long press before the reply arrives sends no talk data.
	 */
	private boolean m_bTalkRespOk = false;

	/**
	 * Flip codes shared with the camera protocol: ALL_MIRROR equals UP_DOWN_MIRROR plus
	 * LEFT_RIGHT_MIRROR, 1 + 2 = 3, and updateMsg switches on these same values.
	 */
	public static final int NORMAL = 0;
	public static final int UP_DOWN_MIRROR = 1;
	public static final int LEFT_RIGHT_MIRROR = 2;
	public static final int ALL_MIRROR = 3;
	private BitmapDrawable m_drawable_top_bg = null;
	
	/**
	 * Static, so these views and storage figures are shared by every instance of this screen;
	 * setBtnUsable and findView reach the record button through this static field.
	 */
	public static LinearLayout layout_videoing = null;
	public static ImageButton ptzTakeVideo = null;
	public static TextView textViewVideoing = null;
	
	/**
	 * Filled by initRecordParam from the external storage statistics; the values are formatted
	 * strings for display.
	 */
	public static TextView textView_sdsize = null;
	public static PopupWindow resolutionPopWindow = null;
	public static StatFs stat = null;
	public static long blockSize = 0;
	public static long totalBlocks = 0;
	public static long availableBlocks = 0;
	public static String status = null;
	public static String sdSize = null;
	public static String sdAvail = null;
	public static LinkedList<byte[]> h264JpegVideoDataToRec = null;
	public static LinkedList<Integer> IorP = null;


	public SharedPreferences VideoResoShare = null;
	public int videoResoFromShared = 0;
	
	public static final String VideoResoValue = "video_reso_value";
	
	/**
	 * Resolution codes sent in setCameraParam and compared with nResolution; values 3 and 5 have
	 * no constant here, so the icon handler leaves the icon unchanged for them.
	 */
	public static final int PTZ_RESOLUTION_QVGA = 1;
	public static final int PTZ_RESOLUTION_VGA = 2;
	public static final int PTZ_RESOLUTION_720P = 4;
	public static final int PTZ_RESOLUTION_1080P = 6;
	public static final int PTZ_RESOLUTION_1296P = 7;

	/**
	 * Resolution passed to startVideo in onCreate; the reconnect path uses nResolution instead.
	 */
	public static int n_eVideoReso;
	
	public static final String TOUCHEDVIEWACTIVITYSHARE = "touchedviewactivity_share";
	
	public static final int TALK_SUCCESS = 0;
	public static final int TALK_USED = 1;

	/**
	 * Shares the value 4 with WHAT_CONNECT_STATUS, which is harmless only because they go to
	 * different handlers.
	 */
	public static final int UPDATE_FRAME_INFO = 4;

	/**
	 * Message codes handled by mHandlerConnect; updateMsg and the reconnect button post them so
	 * the UI work runs on the handler's thread.
	 */
	public static final int WHAT_DISCONNECT = 0;
	public static final int WHAT_TIMEOUT = 1;
	public static final int WHAT_CONNECTED = 2;
	public static final int WHAT_RECONNECT_VIDEO = 3;
	public static final int WHAT_CONNECT_STATUS = 4;
	
	/**
	 * Frame counter for the talk animation; onTimerUpdate uses it modulo 5 to pick one of five
	 * images.
	 */
	public int m_nCountChgImg = 0;
	
	public ImageButton ledClose = null;
	
	/**
	 * Returns true only for landscape; portrait and any other orientation value return false.
	 */
	public static boolean isScreenChange(Context context) {
        int orientation = context.getResources().getConfiguration().orientation; //获取屏幕方向
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
	}
	
	/**
	 * The order matters: getDataFromOther fills strName and m_curCamObj before findView reads
	 * them, and requestWindowFeature must come before setContentView or the framework throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		
		// Keeps the screen awake and hides the status bar for as long as this window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Views are looked up only after the layout is set, so findView cannot move above this
		// line.
		setContentView(R.layout.play);
		findView();
		isScreenChange(this);
		
		// MJPEG cameras draw into the plain view; any other codec, or a null camera, uses the GL
		// view, and only the visible view is attached.
		if (m_curCamObj != null && m_curCamObj.isMJpegVideo())
		{
			objVideoView_mjpg.setVisibility(View.VISIBLE);
			objVideoView_GL.setVisibility(View.GONE);
			objVideoView_mjpg.attachCamera(m_curCamObj);
		}
		else
		{
			objVideoView_mjpg.setVisibility(View.GONE);
			objVideoView_GL.setVisibility(View.VISIBLE);
			objVideoView_GL.attachCamera(m_curCamObj);
		}
		// Registers this screen for the camera's callbacks; releaseCamera undoes it on every exit
		// path.
		m_curCamObj.regAVListener(this);

		// A stored resolution of 255 is replaced with VGA (2) before any request is built from it.
		nResolution = m_curCamObj.getnVideoReso();
		if (nResolution == 255) {
			nResolution = PTZ_RESOLUTION_VGA;
		}
		
		// Third-party launches force video codec 0x02, use the stored resolution as is, and show a
		// toast for the current connection status straight away.
		if(m_p2papp_third_app==1)
		{
			n_videoCodeID = 0x02;
			n_eVideoReso = nResolution;
			int nStatus = m_curCamObj.getStatus();
			showToastByP2PStatus(nStatus);
		}
		else
		{
			// A stored 0 becomes VGA; any other value, for example 4 for 720P, is requested
			// unchanged.
			if(nResolution==0)
			{
				n_eVideoReso = PTZ_RESOLUTION_VGA;
			}
			else
			{
				n_eVideoReso = nResolution;
			}
		}
		
		// Video is started before the parameter query so the reply, handled in updateMsg, can
		// repaint the resolution icon and mirror buttons.
		m_curCamObj.startVideo(n_videoCodeID, n_eVideoReso,m_nchannel);
		initPresetPopupWindow();
		m_curCamObj.getCameraParam();
		
		// 访客模式下禁用控制按钮
		if(!m_curCamObj.isOperatePTZ() && m_p2papp_third_app == 0)
		{
			// Only when the account has no PTZ rights and the app itself launched the screen: bars
			// are greyed and most controls disabled; clickView repeats this on every tap.
			relalayout_view_bar_top.setBackgroundColor(Color.GRAY);
			linearlayout_view_bar_bottom.setBackgroundColor(Color.GRAY);
			login_top_back.setBackground(TouchedViewActivity.this.getResources().getDrawable(R.drawable.visitor_click_selector));
			btn_rotating1.setBackground(TouchedViewActivity.this.getResources().getDrawable(R.drawable.visitor_click_selector));
			
			setBtnUsable(false);
			showToast(TouchedViewActivity.this.getResources().getString(R.string.visitor_video));
		}
		
		// Both branches start the audio stream and its thread at launch; listening only starts
		// playback later. The NVR variant also hides controls that do not apply to a channel.
		if(turn_dev_type ==1)
		{
			showNVRTop();
			showNVRBottom();
			
			// to get audio data at start
			m_curCamObj.reqStartAudio(n_audioCodeID,m_nchannel);
			m_curCamObj.beginAudioThread();
		}
		else
		{
			showTop();
			showBottom();
			
			// to get audio data at start
			m_curCamObj.reqStartAudio(n_audioCodeID,m_nchannel);
			m_curCamObj.beginAudioThread();
		}
		
		// Hides both bars after five seconds; this task is not stored in m_asynTask, so the menu
		// key cannot cancel it.
		new MyAsynTask().execute();
		
		// Touch and double-tap callbacks go to the same view chosen above, so taps on the visible
		// video toggle the bars.
		if (m_curCamObj != null && m_curCamObj.isMJpegVideo())
			objVideoView_mjpg.setiTouchView(TouchedViewActivity.this);
		else 
			objVideoView_GL.setiTouchView(TouchedViewActivity.this);
		
		if (m_curCamObj != null && m_curCamObj.isMJpegVideo())
			objVideoView_mjpg.setiTouchViewDoubleClick(this);
		else 
			objVideoView_GL.setiTouchViewGLDoubleClick(this);
		

		// Runs after findView so that the database helper and storage statistics are ready before
		// any snapshot or recording.
		initRecordParam();

		// Pressing Home ends the screen: it stops audio, talk and recording, saves the current
		// resolution to the database and the camera object, and finishes.
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() { 
            @Override  
            public void onHomePressed() 
            { 
				// When this screen was opened from the more-window and not marked as a switch,
				// video is left running; otherwise stopVideo is added.
				if(m_strWindowType.equals("camera_more_window") && !MoreWindowActivity.isTurnTouchedView)
				{
					if(m_curCamObj!=null)
					{
						m_curCamObj.audioPlayStop();
						m_curCamObj.reqStopAudio(m_nchannel);
						m_curCamObj.endAudioThread();
						
						m_curCamObj.reqStopTalk();
						m_curCamObj.endTalkData();
						m_curCamObj.stopRecord();
						// Saving nResolution here keeps the next launch on the resolution the user
						// last chose.
						helper.updateVideoReso(strDID, nResolution);
						m_curCamObj.setnVideoReso(nResolution);
					}
				}
				else
				{
					if(m_curCamObj!=null)
					{
						m_curCamObj.stopVideo(m_nchannel);
						m_curCamObj.audioPlayStop();
						m_curCamObj.reqStopAudio(m_nchannel);
						m_curCamObj.endAudioThread();
						
						m_curCamObj.reqStopTalk();
						m_curCamObj.endTalkData();
						m_curCamObj.stopRecord();
						helper.updateVideoReso(strDID, nResolution);
						m_curCamObj.setnVideoReso(nResolution);
					}
				}

				// Cleared before finishing so the next launch starts without the switch flag.
				MoreWindowActivity.isTurnTouchedView = false;
				TouchedViewActivity.this.finish();
            } 
            @Override  
            public void onHomeLongPressed() {  
            }   
        }); 
		mHomeWatcher.startWatch();
		
		// Screen-off ends the screen the same way as Home, but it does not save the resolution and
		// it stops talk data before the talk request.
		mScreenObserver = new ScreenObserver(this); 
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() { 
            @Override  
            public void onScreenOn() {}   
            @Override  
            public void onScreenOff() 
            {
				if(m_strWindowType.equals("camera_more_window") && !MoreWindowActivity.isTurnTouchedView)
				{
					if(m_curCamObj!=null)
					{
						m_curCamObj.audioPlayStop();
						m_curCamObj.reqStopAudio(m_nchannel);
						m_curCamObj.endAudioThread();
						
						m_curCamObj.endTalkData();
						m_curCamObj.reqStopTalk();
						m_curCamObj.stopRecord();
					}
				}
				else
				{
					if(m_curCamObj!=null)
					{
						m_curCamObj.stopVideo(m_nchannel);
						m_curCamObj.audioPlayStop();
						m_curCamObj.reqStopAudio(m_nchannel);
						m_curCamObj.endAudioThread();
						
						m_curCamObj.endTalkData();
						m_curCamObj.reqStopTalk();
						m_curCamObj.stopRecord();
					}
				}

				MoreWindowActivity.isTurnTouchedView = false;
				TouchedViewActivity.this.finish();
            }  
        }); 
		
        // The landscape request is repeated at the end of onCreate after all views and listeners
        // are set up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	} 
	
	/**
	 * Callback from the MJPEG view on touch; it and the GL callback below share clickView.
	 */
	public void touchviewDown()
	{
		clickView();
	}
	
	@Override
	public void touchviewglDown()
	{
		clickView();
	}
	
	/**
	 * Each tap toggles both bars, using the NVR variants when turn_dev_type is 1; without PTZ
	 * rights the greyed look is reapplied and, outside third-party mode, controls are disabled
	 * again.
	 */
	public void clickView()
	{
		if(m_curCamObj.isOperatePTZ())
		{
			if(turn_dev_type==1)
			{
				showNVRTop();
				showNVRBottom();
			}
			else
			{
				showTop();
				showBottom();
			}
		}
		else
		{
			if(turn_dev_type==1)
			{
				showNVRTop();
				showNVRBottom();
			}
			else
			{
				showTop();
				showBottom();
			}
			
			// These colours and selectors are set on every tap, so the greyed look survives the
			// bars being hidden and shown.
			relalayout_view_bar_top.setBackgroundColor(Color.GRAY);
			linearlayout_view_bar_bottom.setBackgroundColor(Color.GRAY);
			login_top_back.setBackground(TouchedViewActivity.this.getResources().getDrawable(R.drawable.visitor_click_selector));
			btn_rotating1.setBackground(TouchedViewActivity.this.getResources().getDrawable(R.drawable.visitor_click_selector));

			if(m_p2papp_third_app == 0)
				setBtnUsable(false);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	/**
	 * Positions the tab cursor of the preset popup; it must run before InitViewPager builds the
	 * page listener that reads offset and bmpW.
	 */
	private void InitImageView()
	{
		cursor = (ImageView) popv.findViewById(R.id.cursor);
		// The drawable is decoded only to read its width.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a).getWidth();// 获取图片宽度
		// Centres the cursor within one tab, half the screen: with a 1280 px screen and a 40 px
		// image, offset is (640 - 40) / 2 = 300.
		offset = (CamObj.m_nScreenWidth / 2 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(this.offset, 0);
		cursor.setImageMatrix(matrix);// 设置动画初始位置 
	}
	
	/**
	 * The two tab labels switch the pager to page 0 or 1 when clicked.
	 */
	private void InitTextView()
	{
        t1 = (TextView) popv.findViewById(R.id.text1);
        t2 = (TextView) popv.findViewById(R.id.text2);
        
        // Page 0 holds the preset buttons and page 1 the tour/scan buttons; onClick tells them
        // apart through currIndex.
        t1.setOnClickListener(new MyOnClickListener(0));
        t2.setOnClickListener(new MyOnClickListener(1));
	}
	
	/**
	 * Builds two pages from the same popup layout, so both pages reuse the ids pre1 to pre16 and
	 * onClick cannot use the id alone to know the page.
	 */
	private void InitViewPager()
	{
        mPager = (ViewPager) popv.findViewById(R.id.vPager);
        listViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        View popup1=mInflater.inflate(R.layout.popup,null);
        View popup2=mInflater.inflate(R.layout.popup, null);
        
		TableRow row1 = (TableRow) popup1.findViewById(R.id.tableRow3);
		TableRow row2 = (TableRow) popup1.findViewById(R.id.tableRow4);
        
		TableRow row3 = (TableRow) popup2.findViewById(R.id.tableRow3);
		TableRow row4 = (TableRow) popup2.findViewById(R.id.tableRow4);

		// Rows 3 and 4 of both pages are shown only for the "L" product series; every other series
		// gets eight buttons per page.
		if(m_strProductSeries.equals("L"))
        {
			row1.setVisibility(View.VISIBLE);
			row2.setVisibility(View.VISIBLE);
			row3.setVisibility(View.VISIBLE);
			row4.setVisibility(View.VISIBLE);
        }
		else
		{
			row1.setVisibility(View.GONE);
			row2.setVisibility(View.GONE);
			row3.setVisibility(View.GONE);
			row4.setVisibility(View.GONE);
		}
		
        // Each buttonpreN comes from page 0 and each buttonprecN from page 1, looked up by the
        // same id in the two inflated copies.
        buttonpre1=(Button) popup1.findViewById(R.id.pre1);
		buttonprec1=(Button) popup2.findViewById(R.id.pre1);
		buttonpre2=(Button) popup1.findViewById(R.id.pre2);
		buttonprec2=(Button) popup2.findViewById(R.id.pre2);
		buttonpre3=(Button) popup1.findViewById(R.id.pre3);
		buttonprec3=(Button) popup2.findViewById(R.id.pre3);
		buttonpre4=(Button) popup1.findViewById(R.id.pre4);
		buttonprec4=(Button) popup2.findViewById(R.id.pre4);
		buttonpre5=(Button) popup1.findViewById(R.id.pre5);
		buttonprec5=(Button) popup2.findViewById(R.id.pre5);
		buttonpre6=(Button) popup1.findViewById(R.id.pre6);
		buttonprec6=(Button) popup2.findViewById(R.id.pre6);
		buttonpre7=(Button) popup1.findViewById(R.id.pre7);
		buttonprec7=(Button) popup2.findViewById(R.id.pre7);
		buttonpre8=(Button) popup1.findViewById(R.id.pre8);
		buttonprec8=(Button) popup2.findViewById(R.id.pre8);
	
		buttonpre9=(Button) popup1.findViewById(R.id.pre9);
		buttonprec9=(Button) popup2.findViewById(R.id.pre9);
		buttonpre10=(Button) popup1.findViewById(R.id.pre10);
		buttonprec10=(Button) popup2.findViewById(R.id.pre10);
		buttonpre11=(Button) popup1.findViewById(R.id.pre11);
		buttonprec11=(Button) popup2.findViewById(R.id.pre11);
		buttonpre12=(Button) popup1.findViewById(R.id.pre12);
		buttonprec12=(Button) popup2.findViewById(R.id.pre12);
		buttonpre13=(Button) popup1.findViewById(R.id.pre13);
		buttonprec13=(Button) popup2.findViewById(R.id.pre13);
		buttonpre14=(Button) popup1.findViewById(R.id.pre14);
		buttonprec14=(Button) popup2.findViewById(R.id.pre14);
		buttonpre15=(Button) popup1.findViewById(R.id.pre15);
		buttonprec15=(Button) popup2.findViewById(R.id.pre15);
		buttonpre16=(Button) popup1.findViewById(R.id.pre16);
		buttonprec16=(Button) popup2.findViewById(R.id.pre16);
		
		listViews.add(popup1);
		listViews.add(popup2);
		// The page listener is created here, so its one and two offsets are fixed from the offset
		// and bmpW already set.
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * Builds the preset popup once: cursor, tab labels and pager are set up in that order because
	 * the pager's listener depends on the cursor geometry.
	 */
	public void initPresetPopupWindow() {
		LayoutInflater inflater = LayoutInflater.from(this);
		popv = inflater.inflate(R.layout.ip_video_activity, null);
		
        InitImageView();
        
        InitTextView();
        
        InitViewPager();
		
      	 // The popup wraps its content and is shown later, centred on the screen, from the preset
      	 // button in onClick.
      	 popupWindow_preset = new PopupWindow(popv,LayoutParams.WRAP_CONTENT ,LayoutParams.WRAP_CONTENT);
       	 popupWindow_preset.setAnimationStyle(R.style.AnimationPreview);
       	 popupWindow_preset.setFocusable(true);
         popupWindow_preset.setOutsideTouchable(true);
         // A transparent background is set so the window draws no frame of its own.
         popupWindow_preset.setBackgroundDrawable(new ColorDrawable(0));
         popupWindow_preset.setOnDismissListener(new PopupWindow.OnDismissListener() {
      	   
      	   @Override
      	   public void onDismiss() {
      		   popupWindow_preset.dismiss();
      	   }
         });
         /*set the listener of popupwindow*/
         popupWindow_preset.setTouchInterceptor(new View.OnTouchListener() {
      	   // Outside touches close the popup; returning false lets the event continue to the
      	   // popup's normal handling.
      	   public boolean onTouch(View v, MotionEvent event) {
  	      	   if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
  	      		   popupWindow_preset.dismiss();
  	      	   }
  	      	   return false;
  	      	}
         });
         
   }
	
    /**
     * Applies a disabled state for accounts without PTZ rights; the list and both mirror buttons
     * are disabled whatever the argument, and the rest follow enabled.
     */
    public void setBtnUsable(boolean enabled)	
    {
		liebiao.setEnabled(false);
		ptzHoriMirror.setEnabled(false);
		ptzVertMirror.setEnabled(false);
		ptzHoriTour.setEnabled(enabled);
		ptzVertTour.setEnabled(enabled);
		ptz_ctrlaudio.setEnabled(enabled);
		ptz_ctrltalk.setEnabled(enabled);
		ptzTakepic.setEnabled(enabled);
		ptzTakeVideo.setEnabled(enabled);
		ptzBrightness.setEnabled(enabled);
		ptzContrast.setEnabled(enabled);
		ptzResolutoin.setEnabled(enabled);
		ptzPlayMode.setEnabled(enabled);
		ptzDefaultSet.setEnabled(enabled);
    }
	
	/**
	 * Must run after setContentView; it also sets the camera title from strName and gets the
	 * shared database helper.
	 */
	public void findView() {
		linearlayout_view_bar_bottom = (LinearLayout) findViewById(R.id.linearlayout_view_bar_bottom);
		relalayout_view_bar_top = (RelativeLayout) findViewById(R.id.relalayout_view_bar_top);
		liebiao = (ImageButton) findViewById(R.id.liebiao);
		
		objVideoView_mjpg = (TouchedView) findViewById(R.id.VideoView_mjpg);
		objVideoView_GL = (TouchedViewGL) findViewById(R.id.VideoView_GL);
		
		textView_sdsize = (TextView) findViewById(R.id.sdcard_size);
		textTimeStamp = (TextView) findViewById(R.id.textTimeStamp);
		bar_bottom_content = (LinearLayout) findViewById(R.id.bar_bottom_content);
		osdView = (RelativeLayout) findViewById(R.id.osdlayout);
		textViewVideoing = (TextView) findViewById(R.id.textTimevideoing);
        ptzHoriMirror = (ImageButton) findViewById(R.id.ptz_hori_mirror);
        ptzVertMirror = (ImageButton) findViewById(R.id.ptz_vert_mirror);
        ptzHoriTour = (ImageButton) findViewById(R.id.ptz_hori_tour);
        ptzVertTour = (ImageButton) findViewById(R.id.ptz_vert_tour);
        layout_videoing = (LinearLayout)findViewById(R.id.video_lu_linear);
        ptz_ctrlaudio = (ImageButton) findViewById(R.id.ptz_ctrlaudio);
        ptz_ctrltalk = (ImageButton) findViewById(R.id.ptz_ctrltalk);
        
        ptzTakepic = (ImageButton) findViewById(R.id.ptz_takepic);
        ptzTakeVideo = (ImageButton)findViewById(R.id.ptz_takevideo);
        ptzBrightness = (ImageButton) findViewById(R.id.ptz_brightness);
        ptzContrast = (ImageButton) findViewById(R.id.ptz_contrast);
        ptzResolutoin = (ImageButton) findViewById(R.id.ptz_resolution);
        ptzPlayMode = (ImageButton) findViewById(R.id.ptz_playmode);
        ptzDefaultSet = (ImageButton) findViewById(R.id.ptz_default_set);
        
        btn_rotating1 = (ImageButton) findViewById(R.id.btn_rotating1);
        
        login_top_back = (ImageButton) findViewById(R.id.login_top_back);
        
        // strName is null if the intent index was not resolved, in which case the title is set to
        // null.
        cameraName = (TextView)findViewById(R.id.cameraName);
        cameraName.setText(strName);
        
		dismissTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_dismiss);//动画
		showTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_show);
		showAnim = AnimationUtils.loadAnimation(this,R.anim.ptz_otherset_anim_show);
		dismissAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_otherset_anim_dismiss);
		
		// Single shared helper instance; initRecordParam fetches it again.
		helper = DataBaseHelper.getInstance(TouchedViewActivity.this);
		
		oneprogress  = (ProgressBar) findViewById(R.id.oneprogress);
	
		reconnectBtn = (ImageButton) findViewById(R.id.reconnect_video);
		reconnectBtn.setBackgroundColor(Color.TRANSPARENT);
		
		longClickTalkBtn = (CustomImageButton) findViewById(R.id.firstTalk);
		longClickTalkBtn.setText(getResources().getText(R.string.press_talk).toString());
		longClickTalkBtn.setColor(Color.WHITE);
		longClickTalkBtn.setTextSize(35);
		longClickTalkBtn.setBackgroundColor(Color.TRANSPARENT);
		talkLinearLayout = (LinearLayout) findViewById(R.id.firstTalkLine);
	}
	
	/**
	 * Records whether external storage is mounted and, if so, its total and free space in the
	 * static fields.
	 */
	public void initRecordParam() {
		helper = DataBaseHelper.getInstance(this);
		// A state other than mounted leaves the size fields as they were.
		status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断sd卡是准备好的
			try {
				path = Environment.getExternalStorageDirectory();
				stat = new StatFs(path.getPath());
				// The fields are long, so the products below do not overflow: 4096 bytes ×
				// 1,000,000 blocks = 4,096,000,000 bytes, past the int limit.
				blockSize = stat.getBlockSize(); // 获取块的大小
				totalBlocks = stat.getBlockCount();
				availableBlocks = stat.getAvailableBlocks();
				sdSize = formatSize(totalBlocks * blockSize); // sd卡总容量
				sdAvail = formatSize(availableBlocks * blockSize); // sd卡剩余空间

			} catch (IllegalArgumentException e) {
				// StatFs rejecting the path is treated as if the card had been removed.
				status = Environment.MEDIA_REMOVED;
			}
		}
	}
	
	/**
	 * 格式化显示文件大小
	 */
	public String formatSize(long filesize) {
		// Uses the platform formatter, which picks a unit such as KB, MB or GB for the byte count.
		return Formatter.formatFileSize(this, filesize);

	}

	/**
	 * Shows the LED popup under the list button, building it only on first use or after
	 * dismissBrightAndContrastProgress has cleared it.
	 */
	private void showWindow(View parent) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.show_popup_list, null);
			ledOpen = (ImageButton) view.findViewById(R.id.led_open);
			ledClose = (ImageButton) view.findViewById(R.id.led_close);
			
			// Sized from the stored screen size: on a 1920 × 1080 screen the popup is 640 × 270
			// px.
			popupWindow = new PopupWindow(view, (CamObj.m_nScreenWidth / 3),(CamObj.m_nScreenHeigh / 4));
		}

		// The horizontal offset is a fortieth of the screen width, 48 px on a 1920 px screen.
		popupWindow.showAsDropDown(parent, (CamObj.m_nScreenWidth / 40), 0); 
	}

	/**
	 * Reads the launch extras; without camobj_index the index is -1 and no camera fields are
	 * filled.
	 */
	private void getDataFromOther() {
		Intent intent = getIntent();
		m_strWindowType = intent.getStringExtra("turn_nfoucs_type");
		m_nchannel = intent.getIntExtra("nfocus", 0);
		m_p2papp_third_app = intent.getIntExtra("p2papp_third_app", 0);
		
		// The index points into the shared camera list kept by the client activity.
		m_curIndex = intent.getIntExtra("camobj_index", -1);

		// Only a non-negative index with a non-empty list is looked up.
		if (m_curIndex >= 0 && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
			CamObj obj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);

			n_videoCodeID = obj.getm_nCurVideoCodecID();
			n_audioCodeID = obj.getm_nCurAudioCodecID();
			videoReso = obj.getAVcharmeter();
			strDID = obj.getDid();
			strName = obj.getName();
			strUser = obj.getUser();
			strPwd = obj.getPwd();
			play_admin_name = obj.getDevAdminName();
			m_nProductSeries = obj.getProductSeriesInt();
			m_strProductSeries =obj.getProductSeriesStr();

			// For an NVR, the channel number from the intent (default 0) picks the channel object
			// inside the device.
			turn_dev_type = obj.m_nDeviceType;
			if(turn_dev_type ==1)
			{
				m_curCamObj = obj.m_nvrChannelObj[m_nchannel];
			}
			else
			{
				m_curCamObj = obj;
			}
		}
	}
	
	/**
	 * Flips the top bar between shown and hidden; hiding also closes the slider, resolution and
	 * LED popups.
	 */
	private void showTop() {
		if (isShowtoping) {
			isShowtoping = false;
			relalayout_view_bar_top.setVisibility(View.GONE);
			relalayout_view_bar_top.startAnimation(dismissTopAnim);
			dismissBrightAndContrastProgress();
		} else {
			isShowtoping = true;
			relalayout_view_bar_top.setVisibility(View.VISIBLE);
			relalayout_view_bar_top.startAnimation(showTopAnim);
			
		}
	}

	/**
	 * Same toggle for the bottom bar; here the animation starts before the visibility change, the
	 * reverse of showTop.
	 */
	private void showBottom() {
		if (isUpDownPressed) {
			isUpDownPressed = false;
			
			// Closing the popups here keeps a slider or menu from floating over a hidden bar.
			linearlayout_view_bar_bottom.startAnimation(dismissAnim);
			linearlayout_view_bar_bottom.setVisibility(View.GONE);
			dismissBrightAndContrastProgress();
		} else {
			isUpDownPressed = true;
			linearlayout_view_bar_bottom.startAnimation(showAnim);
			linearlayout_view_bar_bottom.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * NVR version of showTop: when showing, it also hides the mirror, tour and list buttons, and
	 * the hide branch does not bring them back.
	 */
	private void showNVRTop() {
		if (isShowtoping) {
			isShowtoping = false;
			relalayout_view_bar_top.setVisibility(View.GONE);
			relalayout_view_bar_top.startAnimation(dismissTopAnim);
			dismissBrightAndContrastProgress();
		} else {
			isShowtoping = true;
			relalayout_view_bar_top.setVisibility(View.VISIBLE);
			// These buttons stay gone for the rest of the screen's life once the bar has been
			// shown once.
			ptzHoriMirror.setVisibility(View.GONE);
			ptzVertMirror.setVisibility(View.GONE);
			ptzHoriTour.setVisibility(View.GONE);
			ptzVertTour.setVisibility(View.GONE);
			liebiao.setVisibility(View.GONE);
			relalayout_view_bar_top.startAnimation(showTopAnim);
			
		}
	}

	/**
	 * NVR version of showBottom: when showing, it also hides talk, contrast, brightness,
	 * default-set and resolution.
	 */
	private void showNVRBottom() {
		if (isUpDownPressed) {
			isUpDownPressed = false;
			linearlayout_view_bar_bottom.startAnimation(dismissAnim);
			linearlayout_view_bar_bottom.setVisibility(View.GONE);
			dismissBrightAndContrastProgress();
		} else {
			isUpDownPressed = true;
			linearlayout_view_bar_bottom.startAnimation(showAnim);
			linearlayout_view_bar_bottom.setVisibility(View.VISIBLE);
			// Like the top bar, these stay hidden after the first show.
			ptz_ctrltalk.setVisibility(View.GONE);
			ptzContrast.setVisibility(View.GONE);
			ptzBrightness.setVisibility(View.GONE);
			ptzDefaultSet.setVisibility(View.GONE);
			ptzResolutoin.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Asks before leaving; only OK tears down the camera session and finishes, while cancel leaves
	 * everything running.
	 */
	public void showSureDialogPlay(final Context context) 
	{
		AlertDialog.Builder mBuilder = null;
		// Themes are passed only from Honeycomb on; older versions use the plain builder.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mBuilder = new AlertDialog.Builder(this);
		}else {
			mBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
		}
		mBuilder.setMessage(R.string.exit_play_show);
		mBuilder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Teardown runs before finish so the camera is stopped while the activity
						// still exists.
						doDestroy();
						TouchedViewActivity.this.finish();
						overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
						
					}
				});

		mBuilder.setNegativeButton(R.string.str_cancel, null);
		mBuilder.show();
	}
	
	/**
	 * Shared teardown used by the back paths; bManualExit makes a later connected message stop
	 * video instead of restarting it.
	 */
	protected void doDestroy()
	{
		// Set first so any connection message handled after this point sees the exit.
		bManualExit = true;
		releaseCamera();
		
		bgetCameraParamsThreadRuning = false;
		isTalk = false;
		isAudio = false;
		
		if(m_curCamObj!=null)
		{
			helper.updateVideoReso(strDID, nResolution);
			m_curCamObj.setnVideoReso(nResolution);
			m_curCamObj.stopRecord();
			m_curCamObj.endTalkData();
			m_curCamObj.reqStopTalk();
			m_curCamObj.stopVideo(m_nchannel);
			m_curCamObj.audioPlayStop();
			m_curCamObj.reqStopAudio(m_nchannel);
			m_curCamObj.endAudioThread();
			
		}
		// Requests landscape when opened from the more-window and portrait otherwise, so the
		// screen shown next gets that orientation.
		if(m_strWindowType!=null && m_strWindowType.equals("camera_more_window"))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/** Stops this screen and its video view from receiving the camera's frames. */
	private void releaseCamera()
	{
		m_curCamObj.unregAVListener(TouchedViewActivity.this);
		if (m_curCamObj.isMJpegVideo())
			objVideoView_mjpg.deattachCamera();
		else
			objVideoView_GL.deattachCamera();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	/**
	 * Stops the Home and screen watchers first so neither can call finish again during
	 * destruction.
	 */
	@Override
	protected void onDestroy()
	{
		if (mHomeWatcher != null)
		{
			mHomeWatcher.stopWatch();
			mHomeWatcher = null;
		}
		if (mScreenObserver != null)
		{
			mScreenObserver.stopScreenStateUpdate();
			mScreenObserver = null;
		}
		// Home and screen-off finish without doDestroy, so the camera is let go of here as well.
		releaseCamera();
		
		// Only a hint to the runtime to collect the video views' memory.
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Back key: blocks exit while recording, saves the last frame, and either asks to confirm or,
	 * in third-party mode, broadcasts and exits at once; the menu key toggles the bars.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Cleared on every back press, even when exit is then refused.
			MoreWindowActivity.isTurnTouchedView = false;
			if (bProgress)
			{
				// While recording only a toast is shown; the third-party branch below sits outside
				// this check, so in that mode back still exits.
				if (m_curCamObj.m_isRecording)
				{
					showToast(R.string.ptz_takevideo_show);
				}
				else
				{
					// The thumbnail save starts before the dialog, so it happens even if the user
					// cancels.
					returnLastBmp2Home();
					if(m_p2papp_third_app==0)
					{
						showSureDialogPlay(TouchedViewActivity.this);
					}
				}
				
				// Third-party mode skips the dialog and tells the other app through a broadcast
				// carrying camera_option 0xff.
				if(m_p2papp_third_app==1)
				{
					Intent intent=new Intent();
					intent.setAction("object.ipcam.client.camerainforeceiver");
					intent.putExtra("camera_option", 0xff);
					sendBroadcast(intent);
					doDestroy();
					TouchedViewActivity.this.finish();
				}
				// Returning true keeps the framework from finishing the activity on its own.
				return true;
			}
			// Reached only when bProgress is false; the key then falls through to the default
			// handling.
			isTalk = false;
			isAudio = false;
			doDestroy();
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// Without PTZ rights the menu key does nothing.
			if(m_curCamObj.isOperatePTZ())
			{
				if (bProgress)
				{
					if(turn_dev_type ==1)
					{
						showNVRTop();
						showNVRBottom();
					}
					else
					{
						showTop();
						showBottom();
					}
				}

				// A fresh five-second auto-hide starts each time both bars become visible.
				if (isShowtoping && isUpDownPressed)
				{
					m_asynTask = new MyAsynTask();
					m_asynTask.execute();
				}

				// When both bars are now hidden the pending auto-hide is cancelled, so it cannot
				// toggle them back.
				if (!isShowtoping && !isUpDownPressed && m_asynTask != null)
				{
					m_asynTask.cancel(true);
				}
			}
		}
		// The menu key also reaches the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Opens talk mode: shows the hold-to-talk button, asks the camera for permission, and installs
	 * the press handlers that send talk data while held.
	 */
	public void clickTalkBegin()
	{
		talkLinearLayout.setVisibility(View.VISIBLE);
		longClickTalkBtn.setBackgroundResource(R.drawable.water1);
		
		ptz_ctrltalk.setImageResource(R.drawable.ptz_microphone_on);
		ptz_ctrltalk.setBackgroundResource(R.drawable.ptz_takepic_selector);
		
		// Cleared before the request so a grant from an earlier session cannot start sending.
		m_bTalkRespOk = false;
		m_curCamObj.reqStartTalk();
		// The touch listener returns false so the long-click listener still fires; lifting the
		// finger always stops sending.
		longClickTalkBtn.setOnTouchListener(new View.OnTouchListener() {  
            
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                // Masking the action keeps pointer-index bits from hiding ACTION_UP.
                int action = event.getAction() & MotionEvent.ACTION_MASK;  
                if(action == MotionEvent.ACTION_UP){
                	clickTalkStopSendData();
                }  
                return false;  
            }  
        }); 
		
		// Each long press restarts the timer; talk data and the animation start only if the camera
		// has granted talk, and playback is paused to keep the speaker out of the microphone.
		longClickTalkBtn.setOnLongClickListener(new View.OnLongClickListener() { 
            @Override 
            public boolean onLongClick(View v) { 
            	timerRefresh.stopTimer();

            	// If permission has not arrived yet, the press only pauses playback and sends
            	// nothing.
            	if(m_bTalkRespOk)
            	{
	            	timerRefresh.startTimer(500);
	            	m_curCamObj.beginTalkData();
            	}
            	
            	// Playback is paused only when the user has listening on; clickTalkStopSendData
            	// resumes it on release.
            	if(isAudio)
            	{
            		m_curCamObj.audioPlayStop();
            	} 
            	return true;
            }
		});	
	}
	
	/**
	 * Closes talk mode: hides the button, resets the microphone icon, and stops both the data and
	 * the talk request.
	 */
	public void clickTalkEnd()
	{
		talkLinearLayout.setVisibility(View.GONE);
		
		ptz_ctrltalk.setImageResource(R.drawable.ptz_microphone_off);
		ptz_ctrltalk.setBackgroundResource(R.drawable.ptz_takepic_selector);
		
		// Data is stopped before the talk request, the same order doAudio teardown uses in
		// doDestroy.
		m_curCamObj.endTalkData();
		m_curCamObj.reqStopTalk();
	}
	
	/**
	 * Called on finger up: resets the button to its first image, stops the animation and data, and
	 * resumes playback if listening is on.
	 */
	public void clickTalkStopSendData()
	{
		 // water1 is also the image clickTalkBegin sets, so the next press starts from the same
		 // frame.
		 longClickTalkBtn.setBackgroundResource(R.drawable.water1);
         timerRefresh.stopTimer();
         m_curCamObj.endTalkData();
		 
		if(isAudio)
		{
        	m_curCamObj.audioPlayStart();
		}
	}
	
	/**
	 * Dispatches every control by view id; each branch that changes the camera goes through
	 * m_curCamObj.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// Rotation flips between portrait and landscape and swaps the button image to match the
		// new state.
		case R.id.btn_rotating1:
			dismissBrightAndContrastProgress();
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				btn_rotating1.setImageResource(R.drawable.rotating2);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				btn_rotating1.setImageResource(R.drawable.rotating1);
			}
			break;
		// Opens the LED popup anchored to the list button, after closing any slider or menu.
		case R.id.liebiao:
			dismissBrightAndContrastProgress();
			showWindow(v);
			break;
		// In-screen back: unlike the back key it asks nothing and exits directly, still refusing
		// while recording.
		case R.id.login_top_back:
			MoreWindowActivity.isTurnTouchedView = false;
			dismissBrightAndContrastProgress();
			if (bProgress)
			{
				if (m_curCamObj.m_isRecording)
				{
					showToast(R.string.ptz_takevideo_show);
				}
				else
				{
					returnLastBmp2Home();
					// Here doDestroy runs before the third-party broadcast, the reverse of the
					// back-key order.
					doDestroy();
					
					if(m_p2papp_third_app==1)
					{
						Intent intent=new Intent();
						intent.setAction("object.ipcam.client.camerainforeceiver");
						intent.putExtra("camera_option", 0xff);
						sendBroadcast(intent);
					}
					
					TouchedViewActivity.this.finish();
					
					overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
				}
			}
			break;
		// An open slider is closed first, so switching between brightness and contrast never
		// leaves two popups.
		case R.id.ptz_brightness:
			// The same close also runs when the activity is finishing, then a new slider is built.
			if(!isFinishing())
			{
				if(mPopupWindowProgress != null&&mPopupWindowProgress.isShowing())
				{
					mPopupWindowProgress.dismiss();
					mPopupWindowProgress = null;
				}
			}
			
			setBrightOrContrast(BRIGHT);
			break;
			
		case R.id.ptz_contrast:
			if(!isFinishing())
			{
				if(mPopupWindowProgress != null&&mPopupWindowProgress.isShowing())
				{
					mPopupWindowProgress.dismiss();
					mPopupWindowProgress = null;
				}
			}
			setBrightOrContrast(CONTRAST);
			break;
		// Resolution cannot change while recording; otherwise the menu matching the product series
		// is shown.
		case R.id.ptz_resolution:
			if(m_curCamObj!=null && m_curCamObj.m_isRecording)
			{
				showToast(R.string.ptz_takevideoing_cut);
			}
			else
			{
				dismissBrightAndContrastProgress();
				showResolutionPopWindow();
			}
			break;
		// Each choice sends the new resolution, re-queries parameters so the reply can confirm it,
		// and sets the icon at once without waiting for that reply.
		case R.id.ptz_resolution_h264_qvga:
		case R.id.ptz_resolution_jpeg_qvga:
			dismissBrightAndContrastProgress();
			nResolution = PTZ_RESOLUTION_QVGA;
			setResolution(nResolution);
			ptzResolutoin.setImageResource(R.drawable.ptz_resolution_qvga);
			break;
		case R.id.ptz_resolution_h264_vga:
		case R.id.ptz_resolution_jpeg_vga:
			dismissBrightAndContrastProgress();
			nResolution = PTZ_RESOLUTION_VGA;
			setResolution(nResolution);
			ptzResolutoin.setImageResource(R.drawable.ptz_resolution_vga);
			break;
		case R.id.ptz_resolution_h264_720p:
			dismissBrightAndContrastProgress();
			nResolution = PTZ_RESOLUTION_720P;
			setResolution(nResolution);
			ptzResolutoin.setImageResource(R.drawable.ptz_resolution_720p);
			break;
		case R.id.ptz_resolution_h264_1080p:
			dismissBrightAndContrastProgress();
			nResolution = PTZ_RESOLUTION_1080P;
			setResolution(nResolution);
			ptzResolutoin.setImageResource(R.drawable.ptz_resolution_1080p);
			break;
		case R.id.ptz_resolution_h264_1296p:
			dismissBrightAndContrastProgress();
			nResolution = PTZ_RESOLUTION_1296P;
			setResolution(nResolution);
			ptzResolutoin.setImageResource(R.drawable.ptz_resolution_1296p);
			break;
		// The new flip code combines both axes from the current flags before the horizontal flag
		// is toggled.
		case R.id.ptz_hori_mirror:
			// Example: horizontal off and vertical on gives ALL_MIRROR (3); horizontal on and
			// vertical on gives UP_DOWN_MIRROR (1).
			int nMirror = NORMAL;
			if (m_bLeftRightMirror) {
				// 0xffffff has a zero alpha byte, so this colour is fully transparent and clears
				// the highlight.
				ptzHoriMirror.setBackgroundColor(0xffffff);
				if (m_bUpDownMirror)
					nMirror = UP_DOWN_MIRROR;
			}
			else {
				ptzHoriMirror.setBackgroundColor(TouchedViewActivity.this.getResources().getColor(R.color.color_ptz_blue));
				nMirror = LEFT_RIGHT_MIRROR;
				if (m_bUpDownMirror)
					nMirror = ALL_MIRROR;
			}
			
			if(m_curCamObj!=null)
			{
				// The flip value goes in the seventh argument; the other values and the last
				// argument follow the same pattern as the other setter calls in this class.
				m_curCamObj.setCameraParam(0, 0, 0, 0, 0, 0, nMirror, 0, 1, 1,128);
			}
			// The flag is toggled only after the request is built from its old value.
			m_bLeftRightMirror = !m_bLeftRightMirror;
			break;
		case R.id.ptz_vert_mirror:
			int n2Mirror = NORMAL;
			if (m_bUpDownMirror)
			{
				ptzVertMirror.setBackgroundColor(0xffffff);
				if (m_bLeftRightMirror)
					n2Mirror = LEFT_RIGHT_MIRROR;
			} else
			{
				ptzVertMirror.setBackgroundColor(TouchedViewActivity.this.getResources().getColor(R.color.color_ptz_blue));
				n2Mirror = UP_DOWN_MIRROR;
				if (m_bLeftRightMirror)
					n2Mirror = ALL_MIRROR;
			}
			
			if(m_curCamObj!=null)
			{
				m_curCamObj.setCameraParam(0, 0, 0, 0, 0, 0, n2Mirror, 0, 1, 1,128);
			}
			m_bUpDownMirror = !m_bUpDownMirror;
			break;
		// Horizontal tour: each click toggles between command 48 and command 0 for this channel.
		case R.id.ptz_hori_tour:
			dismissBrightAndContrastProgress();
			if (isLeftRight) {
				// 0x44aa also has a zero alpha byte, so this background is transparent as well.
				ptzHoriTour.setBackgroundColor(0x44aa);
				isLeftRight = false;
				
				if(m_curCamObj!=null)
				{
					m_curCamObj.PTZCtrol(0, 0, m_nchannel);
				}
			} else {
				
				ptzHoriTour.setBackgroundColor(TouchedViewActivity.this.getResources().getColor(R.color.color_ptz_blue));
				isLeftRight = true;
				
				if(m_curCamObj!=null)
				{
					// Vertical tour below works the same way with command 49.
					m_curCamObj.PTZCtrol(48, 0, m_nchannel);
				}
			}
			break;
		case R.id.ptz_vert_tour:
			dismissBrightAndContrastProgress();
			if (isUpDown) {
				ptzVertTour.setBackgroundColor(0x44aa);
				isUpDown = false;
				
				if(m_curCamObj!=null)
				{
					m_curCamObj.PTZCtrol(0, 0, m_nchannel);
				}
			} else {
				ptzVertTour.setBackgroundColor(TouchedViewActivity.this.getResources().getColor(R.color.color_ptz_blue));
				isUpDown = true;
				
				if(m_curCamObj!=null)
				{
					m_curCamObj.PTZCtrol(49, 0, m_nchannel);
				}
			}
			break;
		// Without storage permission the user is sent to this app's settings page instead of the
		// snapshot being taken.
		case R.id.ptz_takepic:
			// The same permission check guards the record button; audio and talk check the
			// microphone permission instead.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.must_open_permission), Toast.LENGTH_LONG).show();
				Uri packageURI = Uri.parse("package:" + getPackageName());
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				startActivity(intent);
			}else {
				dismissBrightAndContrastProgress();
				if (existSdcard())
				{
					// A negative return counts as failure; zero or more shows the success toast.
					int nRet = m_curCamObj.getSnapshot(0,false);
					if ( nRet >= 0)
						showToast( R.string.ptz_takepic_ok);
					else
						showToast( R.string.ptz_takepic_fail);
				} else
				{
					showToast(R.string.check_sd_card);
				}
			}
			break;
		// Recording toggles on the camera object; its m_isRecording field is what blocks exit and
		// resolution changes.
		case R.id.ptz_takevideo:
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.must_open_permission), Toast.LENGTH_LONG).show();
				Uri packageURI = Uri.parse("package:" + getPackageName());
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				startActivity(intent);
			}else {
				dismissBrightAndContrastProgress();
				if (existSdcard())
				{
					// Start and stop share one call, so the camera object keeps the recording
					// state.
					m_curCamObj.startStopRecord();
				}
				else
				{
					showToast(R.string.check_sd_card);
				}
			}
			break;
		// Resets the camera to defaults, clears both mirror highlights and flags locally, then
		// re-queries so the reply repaints the controls.
		case R.id.ptz_default_set:
			dismissBrightAndContrastProgress();
			
			if(m_curCamObj!=null)
				m_curCamObj.setDefaultValue();
			
			// Both backgrounds use the transparent 0xffffff, the same value the unmirrored state
			// uses elsewhere.
			ptzVertMirror.setBackgroundColor(0xffffff);
			ptzHoriMirror.setBackgroundColor(0xffffff);
			m_bLeftRightMirror = false;
			m_bUpDownMirror = false;
			
			// This call has no null check, unlike setDefaultValue above.
			m_curCamObj.getCameraParam();
			showToast(R.string.ptz_default_vedio_params );
			break;
		// The reconnect button goes through the connect handler, the same path connection
		// callbacks use.
		case R.id.reconnect_video:
			Message msg = mHandlerConnect.obtainMessage();
			msg.what = WHAT_RECONNECT_VIDEO;
			mHandlerConnect.sendMessage(msg);
			
			break;
		// Toggles local playback; the audio stream itself was started in onCreate except in
		// third-party mode, where it is started here with codec 0x0103.
		case R.id.ptz_ctrlaudio:
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.must_open_permission), Toast.LENGTH_LONG).show();
				Uri packageURI = Uri.parse("package:" + getPackageName());
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				startActivity(intent);
			}else {
				if (isAudio)
				{
					isAudio = false;
					
					if(m_curCamObj!=null)
						m_curCamObj.audioPlayStop();
					
					ptz_ctrlaudio.setImageResource(R.drawable.ptz_audio_off);
					ptz_ctrlaudio.setBackgroundResource(R.drawable.ptz_takepic_selector);
				} else
				{
					// Third-party mode starts the stream and its thread on each switch-on before
					// playback starts.
					if(m_p2papp_third_app==1)
					{
						m_curCamObj.reqStartAudio(0x0103, m_nchannel);
						m_curCamObj.beginAudioThread();
					}
					
					isAudio = true;
					
					if(m_curCamObj!=null)
						m_curCamObj.audioPlayStart();
					
					ptz_ctrlaudio.setImageResource(R.drawable.ptz_audio_on);
					ptz_ctrlaudio.setBackgroundResource(R.drawable.ptz_takepic_selector);
				}
			}
			break;
		// Toggles talk mode; isTalk is flipped before the begin or end call.
		case R.id.ptz_ctrltalk:
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.must_open_permission), Toast.LENGTH_LONG).show();
				Uri packageURI = Uri.parse("package:" + getPackageName());
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				startActivity(intent);
			}else {
				if (isTalk)
				{
					isTalk = false;
					clickTalkEnd();
				} else
				{
					isTalk = true;
					clickTalkBegin();
				}
			}
			break;
		// Shows the preset popup centred over the screen, anchored to the camera title view.
		case R.id.preset:
			popupWindow_preset.showAtLocation(cameraName,Gravity.CENTER, 0, 0);
			break;
		// All sixteen preset buttons share one branch; the button's position in preIds is the
		// preset number.
		case R.id.pre1:
		case R.id.pre2:
		case R.id.pre3:
		case R.id.pre4:
		case R.id.pre5:
		case R.id.pre6:
		case R.id.pre7:
		case R.id.pre8:
	    case R.id.pre9:
	    case R.id.pre10:
	    case R.id.pre11:
	    case R.id.pre12:
	    case R.id.pre13:
	    case R.id.pre14:
	    case R.id.pre15:
	    case R.id.pre16:
	    	//预置点操作，按钮序号即预置点序号
	    	int[] preIds = {R.id.pre1, R.id.pre2, R.id.pre3, R.id.pre4,
	    			R.id.pre5, R.id.pre6, R.id.pre7, R.id.pre8,
	    			R.id.pre9, R.id.pre10, R.id.pre11, R.id.pre12,
	    			R.id.pre13, R.id.pre14, R.id.pre15, R.id.pre16};
	    	// Example: pre5 sits at position 4, so preset 4 is sent; an id not in the array would
	    	// leave index 0.
	    	int preindex = 0;
	    	for (int k = 0; k < preIds.length; k++) {
	    		if (preIds[k] == v.getId())
	    			preindex = k;
	    	}
	    	// currIndex is the pager page: page 0 sends command 65, page 1 sends command 64, both
	    	// with the same index.
	    	if(currIndex==0){
	    		if(m_curCamObj!=null)
	    		{
	    			m_curCamObj.PTZCtrol(65, preindex, m_nchannel);
	    		}
	    	}else{
	    		if(m_curCamObj!=null)
	    		{
	    			m_curCamObj.PTZCtrol(64, preindex, m_nchannel);
	    		}
	    	}
	    	//点击之后预置点窗口消失
	    	if(!isFinishing())
    		{
	    		popupWindow_preset.dismiss();
    		}
	        break;
	    // LED on highlights its button, clears the other one, and sends 2 in the eighth argument;
	    // LED off below sends 0 there.
	    case R.id.led_open:
	    	ledOpen.setBackgroundColor(getResources().getColor(R.color.color_ptz_blue));
	    	ledClose.setBackgroundColor(getResources().getColor(R.color.transparent));
	    	
	    	if(m_curCamObj!=null)
	    	{
	    		// The last argument 256 differs from the resolution, brightness, contrast and flip
	    		// calls, which pass 1, 2, 4 and 128.
	    		m_curCamObj.setCameraParam(0, 0, 0, 0, 0, 0, 0, 2, 1, 1,256);
	    	}
	    	break;
	    case R.id.led_close:
	    	ledClose.setBackgroundColor(getResources().getColor(R.color.color_ptz_blue));
	    	ledOpen.setBackgroundColor(getResources().getColor(R.color.transparent));
	    	
	    	if(m_curCamObj!=null)
	    	{
	    		m_curCamObj.setCameraParam(0, 0, 0, 0, 0, 0, 0, 0, 1, 1,256);
	    	}
	    	break;
	    default:
		{
			break;
		}
		}
	}
	
	/**
	 * Sends the resolution in the first argument and then re-queries parameters so the reply
	 * updates nResolution and the icon.
	 */
	protected void setResolution(int resolution) {
		if (m_curCamObj != null)
			m_curCamObj.setCameraParam(resolution, 0, 0, 0, 0, 0, 0, 0, 1, 1,1);
		
		// The query runs even when the camera object is null, unlike the setter above it.
		m_curCamObj.getCameraParam();
	}

	/**
	 * True only when external storage reports mounted; every other state counts as no card.
	 */
	private boolean existSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))// 判断是否有SD卡
		{
			return true;
		}
		return false;
	}


	/**
	 * Saves the last frame on a new thread so the file write does not run on the UI thread during
	 * exit; with no frame yet it does nothing.
	 */
	private void returnLastBmp2Home() {
		
		// The thread is not joined, so the save may finish after the activity has gone.
		new Thread() {
			@Override
			public void run() {
				if (mLastFrame != null)
				{
					saveBmpToSDcard(strDID, mLastFrame);
				}
			};
		}.start();
		
		 
	}

	/**
	 * Writes the bitmap as <name>.jpg at JPEG quality 80 under IPcamer/picid on external storage
	 * and records its path in the database the first time only.
	 */
	private void saveBmpToSDcard(String sdcardName, Bitmap bitmap) {
		FileOutputStream out = null;
		// The folder is created on first use; mkdirs also creates missing parents.
		File file = new File(Environment.getExternalStorageDirectory(),
				"IPcamer/picid");
		if (!file.exists()) {
			file.mkdirs();// 创建文件夹
		}
		try {
			// The file name comes from the device id, so each save overwrites that camera's
			// previous thumbnail.
			File file2 = new File(file, sdcardName + ".jpg");
			out = new FileOutputStream(file2);
			// The database is touched only if compression succeeds; a failed compress leaves the
			// row as it was.
			if (bitmap
					.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
				out.flush();
				// An existing row is kept as is, because the file path never changes for the same
				// id.
				Cursor cursor = helper.queryFirstpic(sdcardName);
				if (cursor.getCount() > 0) {
					// 已有记录，不再添加
				} else {
					String pathInfo = file2.getAbsolutePath();
					helper.addFirstpic(sdcardName, pathInfo);
				}
				if (cursor != null) {
					cursor.close();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	
	/**
	 * Shows a resolution menu chosen by product series and, for X series, by bytes of videoReso;
	 * if a menu is already open nothing happens.
	 */
	private void showResolutionPopWindow() {

		// Only the static field is checked, so an open menu from any instance blocks a second one.
		if (resolutionPopWindow != null && resolutionPopWindow.isShowing()) {
			return;
		} else {
			
			// Series "L" gets the JPEG menu; "M1" and "M2" get the H.264 menu. All menus are 180
			// px wide and centred on the play layout.
			if(m_strProductSeries.equals("L"))
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.ptz_resolution_jpeg, null);

				resolutionPopWindow = new PopupWindow(linearLayout, 180, LayoutParams.WRAP_CONTENT);
				resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
				return;
			}
			else if (m_strProductSeries.contains("M1"))
			{
				// contains is used, so any series name with M1 in it matches here before the M2
				// test.
				LayoutInflater inflater = LayoutInflater.from(this);
				LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.ptz_resolution_h264, null);

				resolutionPopWindow = new PopupWindow(linearLayout, 180, LayoutParams.WRAP_CONTENT);
				resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
				return;
			} 
			else if (m_strProductSeries.contains("M2")) {
				LayoutInflater inflater = LayoutInflater.from(this);
				LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.ptz_resolution_h264, null);

				resolutionPopWindow = new PopupWindow(linearLayout, 180, LayoutParams.WRAP_CONTENT);
				resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
				return;
			} 
			else if (m_strProductSeries.equals("X1")) {
				// For X1 the tests run in this order and the first match wins: byte 2 = 4, byte 2
				// = 6, byte 1 = 6, byte 2 = 7, then byte 0 = 2 with byte 1 = 4. Example: bytes 2,
				// 4, 4 pick the first menu.
				if(videoReso != null){
					// An X1 camera matching none of these gets no menu.
					if (videoReso[2] == 0x04) { // 720P
						LayoutInflater inflater = LayoutInflater.from(this);
						LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.ptz_resolution_h264, null);
	
						resolutionPopWindow = new PopupWindow(linearLayout,180, LayoutParams.WRAP_CONTENT);
						resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
					}
					else if (videoReso[2] == 0x06) { // 1080P
						LayoutInflater inflater = LayoutInflater.from(this);
						LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.ptz_resolution_xh264, null);
	
						resolutionPopWindow = new PopupWindow(linearLayout,180, LayoutParams.WRAP_CONTENT);
						resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
					}
					else if (videoReso[1] == 0x06) { // 1080P
						LayoutInflater inflater = LayoutInflater.from(this);
						LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.ptz_resolution_1080p, null);
	
						resolutionPopWindow = new PopupWindow(linearLayout,180, LayoutParams.WRAP_CONTENT);
						resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
					}
					else if (videoReso[2] == 0x07) { // 1296P
						LayoutInflater inflater = LayoutInflater.from(this);
						LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.ptz_resolution_xxh264, null);
						resolutionPopWindow = new PopupWindow(linearLayout,180, LayoutParams.WRAP_CONTENT);
						resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
					}
					else if ((videoReso[0] == 0x02) && (videoReso[1] == 0x04)) {
						LayoutInflater inflater = LayoutInflater.from(this);
						LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.ptz_resolution_720p, null);

						resolutionPopWindow = new PopupWindow(linearLayout,180, LayoutParams.WRAP_CONTENT);
						resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
					}
				}
			} 
			else if (m_strProductSeries.equals("X2")) {
				// For X2 only byte 1 is checked: 6 shows the 1080P menu, 4 the 720P menu, and any
				// other value shows nothing.
				if(videoReso[1] == 0x06)
				{
					LayoutInflater inflater = LayoutInflater.from(this);
					LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.ptz_resolution_1080p, null);
					resolutionPopWindow = new PopupWindow(linearLayout, 180, LayoutParams.WRAP_CONTENT);
					resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
				}
				if(videoReso[1] == 0x04)
				{
					LayoutInflater inflater = LayoutInflater.from(this);
					LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.ptz_resolution_720p, null);

					resolutionPopWindow = new PopupWindow(linearLayout, 180, LayoutParams.WRAP_CONTENT);
					resolutionPopWindow.showAtLocation((View) findViewById(R.id.play), Gravity.CENTER, 0, 0);
				}
			
			}
		}

	}
	
	/**
	 * Shows a 0 to 255 slider for brightness or contrast, seeded from the last reply, and sends
	 * the value only when the finger is lifted.
	 */
	private void setBrightOrContrast(final int type) {
		WindowManager wm = this.getWindowManager();
		// Example: on a 1920 × 1080 display the popup is 960 × 108 px and sits 108 px below the
		// top.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();

		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.brightprogress, null);
		SeekBar seekBar = (SeekBar) linearLayout.findViewById(R.id.brightseekBar1);
		// The range 0 to 255 matches the values read from the parameter reply.
		seekBar.setMax(255);
		switch (type) {
		case BRIGHT:
			seekBar.setProgress(nBrightness);
			break;
		case CONTRAST:
			seekBar.setProgress(nContrast);
			break;
		default:
			break;
		}

		// Only onStopTrackingTouch sends, so dragging produces one request per release instead of
		// one per step.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				switch (type) {
				case BRIGHT:
					nBrightness = seekBar.getProgress();
					if(m_curCamObj!=null)
					{
						m_curCamObj.setCameraParam(0, nBrightness, 0, 0, 0, 0, 0, 0, 1, 1,2);
					}
					break;
				case CONTRAST:
					nContrast = seekBar.getProgress();
					if(m_curCamObj!=null)
					{
						m_curCamObj.setCameraParam(0, 0, nContrast, 0, 0, 0, 0, 0, 1, 1,4);
					}
					break;
				default:
					break;
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			}
		});
		// The new popup replaces any reference still held, which is why callers close the old one
		// first.
		mPopupWindowProgress = new PopupWindow(linearLayout, width / 2,height / 10);
		mPopupWindowProgress.showAtLocation((View) findViewById(R.id.play), Gravity.TOP, 0,height / 10);
	}

	/**
	 * Closes the slider, resolution and LED popups and clears their fields so the next open builds
	 * new ones; nothing is closed while finishing.
	 */
	private void dismissBrightAndContrastProgress() {
		if(!isFinishing())
		{
			if (mPopupWindowProgress != null
					&& mPopupWindowProgress.isShowing()){
				mPopupWindowProgress.dismiss();
				mPopupWindowProgress = null;
			}
		}
	

		// Clearing the static resolution field lets showResolutionPopWindow build a new menu next
		// time.
		if(!isFinishing())
		{
			if (resolutionPopWindow != null && resolutionPopWindow.isShowing()){
				resolutionPopWindow.dismiss();
				resolutionPopWindow = null;
			}
		}
		

		if(!isFinishing())
		{
			if (popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
				popupWindow = null;
			}
		}
	}

	/**
	 * Frame timestamps are ignored by this screen.
	 */
	@Override
	public void updateFrameTimestamp(Object cookie, long timestampMs,
			long reserved, int n) {
	}

	/**
	 * Frame size reports go to the video handler as UPDATE_FRAME_INFO so the progress bar and
	 * reconnect button are hidden on the UI thread.
	 */
	public void updateFrameInfo(Object cookie, int width, int height) {
		Message message = new Message();
		message.what = UPDATE_FRAME_INFO;
		message.arg1 = width;
		message.arg2 = height;
		mHandlerVideo.sendMessage(message);
	}

	/**
	 * Keeps only a reference to the newest frame for the thumbnail; the rgb bytes are not used.
	 */
	public void updateBmpFrame(Object cookie, byte[] rgb, Bitmap bmp) {
		mLastFrame = bmp;
	}

	/**
	 * Maps connection status codes 3 to 8 and 10 to toast strings; any other code sets -1 and
	 * shows nothing.
	 */
	private void showToastByP2PStatus(int nStatus) {
		int messageId;
		switch (nStatus) {
		case 3:
			messageId = R.string.pppp_status_connect_failed;
			break;
		case 4:
			messageId = R.string.pppp_status_disconnect;
			break;
		case 5:
			messageId = R.string.pppp_status_invalid_id;
			break;
		case 6:
			messageId = R.string.device_not_on_line;
			break;
		case 7:
			messageId = R.string.pppp_status_connect_timeout;
			break;
		case 8:
			messageId = R.string.pppp_status_connect_log_errer;
			break;
		case 10:
			messageId = R.string.pppp_status_exceedmaxuser;
			break;
		default:
			messageId = -1;
			break;
		}
		// Resource ids are positive, so the -1 default is filtered out here.
		if (messageId > 0)
			showToast(messageId);
	}
	
	/**
	 * Handles camera replies by number: 0x0121 parameters, 0x0100 connection status and 0x0115
	 * talk permission; other numbers are ignored.
	 */
	@Override
	public void updateMsg(Object cookie, int MsgNo, byte[] msg, int dataLen,
			int param) {
		if (MsgNo == 0x0121) {
			MSG_GET_CAMERA_PARAM_RESP resp = new MSG_GET_CAMERA_PARAM_RESP(msg);

			// The three values are written here and read by the slider, the icon handler and the
			// exit paths.
			nBrightness = resp.getnBright();
			nContrast = resp.getnContrast();
			nResolution = resp.getnResolution();
			Message message = new Message();
			// The handler repaints the resolution icon from nResolution for any message. The value
			// goes in arg1: as what, 720P (4) would read as UPDATE_FRAME_INFO.
			message.arg1 = nResolution;
			mHandlerVideo.sendMessage(message);

			// The flags are set here while the button colours are painted on the UI thread; a flip
			// value outside 0 to 3 leaves both unchanged.
			switch (resp.getnFlip()) {
			case NORMAL:
				m_bUpDownMirror = false;
				m_bLeftRightMirror = false;
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						ptzVertMirror.setBackgroundColor(0xffffff);
		        		ptzHoriMirror.setBackgroundColor(0xffffff);
					}
					  
				  }); 
				
				
				break;
			case UP_DOWN_MIRROR:
				m_bUpDownMirror = true;
				m_bLeftRightMirror = false;
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						ptzHoriMirror.setBackgroundColor(0xffffff);
		        		ptzVertMirror.setBackgroundColor(TouchedViewActivity.this.getResources().getColor(R.color.color_ptz_blue));
					}
					  
				  });
				break;
			case LEFT_RIGHT_MIRROR:
				m_bUpDownMirror = false;
				m_bLeftRightMirror = true;
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						ptzHoriMirror.setBackgroundColor(TouchedViewActivity.this.getResources().getColor(R.color.color_ptz_blue));
						ptzVertMirror.setBackgroundColor(0xffffff);
					}
					  
				  });

				break;
			case ALL_MIRROR:
				m_bUpDownMirror = true;
				m_bLeftRightMirror = true;
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						ptzHoriMirror.setBackgroundColor(TouchedViewActivity.this.getResources().getColor(R.color.color_ptz_blue));
						ptzVertMirror.setBackgroundColor(TouchedViewActivity.this.getResources().getColor(R.color.color_ptz_blue));
					}
					  
				  });

				
				break;
			}
		}
		else if (MsgNo == 0x0100) {
			// Status 11 posts WHAT_CONNECTED, 4 posts WHAT_DISCONNECT and 7 posts WHAT_TIMEOUT;
			// other codes post nothing to those cases.
			MSG_CONNECT_STATUS status = new MSG_CONNECT_STATUS(msg);
			// The connected message is posted only when a camera object exists, unlike the other
			// two.
			if (status.getConnectStatus() == 11) {
				if (m_curCamObj != null)
				{
					Message msg1 = mHandlerConnect.obtainMessage();  
					msg1.what = WHAT_CONNECTED;
					mHandlerConnect.sendMessage(msg1); 
				}
				
			}
			/**
			 *	断开连接 
			 */
			else if (status.getConnectStatus() == 4)
			{
				Message msg1 = mHandlerConnect.obtainMessage();  
				msg1.what = WHAT_DISCONNECT;
				mHandlerConnect.sendMessage(msg1); 
			}
			/**
			 *连接超时,这个是在重连过程中连接的信息 
			 */
			else if(status.getConnectStatus() ==7)
			{
				Message msg1 = mHandlerConnect.obtainMessage();  
				msg1.what = WHAT_TIMEOUT;
				mHandlerConnect.sendMessage(msg1); 
			}
			
			// Third-party launches also get every status forwarded as a toast, including the three
			// handled above.
			if(m_p2papp_third_app==1)
			{
				Message msg2 = mHandlerConnect.obtainMessage();  
				msg2.what = WHAT_CONNECT_STATUS;
				msg2.arg1 = status.getConnectStatus();
				mHandlerConnect.sendMessage(msg2);
			}
		}
		else if (MsgNo == 0x0115) {     //讲话权限返回信息
			// Byte 0 of the reply decides: 0 grants talk and sets m_bTalkRespOk, 1 reports the
			// talk channel busy, any other value is ignored.
			if(msg!=null)
			{
				// The flag is set before the toast message is posted, so a long press can start
				// talking even before the toast shows.
				if(msg[0] ==0)  //有权限
				{
					m_bTalkRespOk = true;
					Message talkmsg = mHandlerTalk.obtainMessage();
					talkmsg.what = TALK_SUCCESS;
					mHandlerTalk.sendMessage(talkmsg); 
				}
				else if(msg[0] ==1)//无权限
				{
					Message talkmsg = mHandlerTalk.obtainMessage();
					talkmsg.what = TALK_USED;
					mHandlerTalk.sendMessage(talkmsg); 
				}
				
			}
			else
			{
				System.out.println("TouchedViewActivity::onMsg] Talk failed");
			}
		}

	}
	
	/**
	 * Auto-hide timer: waits five seconds in the background, then hides both bars if both are
	 * still shown.
	 */
	class MyAsynTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... arg0)
		{
			try
			{
				// Cancelling with interruption wakes this sleep early; the framework then skips
				// onPostExecute for a cancelled task.
				Thread.sleep(5000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// Bars hidden or half-hidden by the user in the meantime are left as they are.
			if (bProgress)
			{
				if (isShowtoping && isUpDownPressed )
				{
					showTop();
					showBottom();
				}
				super.onPostExecute(result);
			}
		}
	}

	View.OnClickListener videoViewOnClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(m_curCamObj.isOperatePTZ())
			{
				if(turn_dev_type==1)
				{
					showNVRTop();
					showNVRBottom();
				}
				else
				{
					showTop();
					showBottom();
				}
			}
			else
			{
				if(turn_dev_type==1)
				{
					showNVRTop();
					showNVRBottom();
				}
				else
				{
					showTop();
					showBottom();
				}
				
				relalayout_view_bar_top.setBackgroundColor(Color.GRAY);
				linearlayout_view_bar_bottom.setBackgroundColor(Color.GRAY);
				login_top_back.setBackground(TouchedViewActivity.this.getResources().getDrawable(R.drawable.visitor_click_selector));
				btn_rotating1.setBackground(TouchedViewActivity.this.getResources().getDrawable(R.drawable.visitor_click_selector));

				if(m_p2papp_third_app == 0)
					setBtnUsable(false);
			}
		}
	};

	/**
	 * Repaints the resolution icon from nResolution for every message it receives; 0, 3, 5 and
	 * other values leave the icon unchanged.
	 */
	private Handler mHandlerVideo = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// These are separate ifs, but nResolution can equal only one of them, so at most one
			// image is set.
			if (nResolution == PTZ_RESOLUTION_QVGA)
			{
				ptzResolutoin.setImageResource(R.drawable.ptz_resolution_qvga);
			}

			if (nResolution == PTZ_RESOLUTION_VGA)
			{
				ptzResolutoin.setImageResource(R.drawable.ptz_resolution_vga);
			}
			
			if (nResolution == PTZ_RESOLUTION_1080P)
			{
				ptzResolutoin.setImageResource(R.drawable.ptz_resolution_1080p);
			}
			if (nResolution == PTZ_RESOLUTION_1296P)
			{
				ptzResolutoin.setImageResource(R.drawable.ptz_resolution_1296p);
			}
			
			if (nResolution == PTZ_RESOLUTION_720P)
			{
				ptzResolutoin.setImageResource(R.drawable.ptz_resolution_720p);
			}
			

			// Only frame-size messages hide the progress bar and reconnect button; parameter
			// replies just repaint the icon.
			if (msg.what == UPDATE_FRAME_INFO)
			{
				if (oneprogress != null)
					oneprogress.setVisibility(View.GONE);
				
				if (reconnectBtn != null)
					reconnectBtn.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Turns talk-permission results from updateMsg into toasts on the handler's thread.
	 */
	private Handler mHandlerTalk = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
			{
			case TALK_USED:
				showToast(R.string.talk_used);
				break;
			case TALK_SUCCESS:
				showToast(R.string.talk_success);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Applies connection changes: disconnect shows progress and ends talk and recording, connected
	 * restarts video and audio, timeout shows the reconnect button, and reconnect asks the camera
	 * to connect again.
	 */
	private Handler mHandlerConnect = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what)
			{
			// Talk is ended here so a dropped link does not leave talk mode open; the microphone
			// icon is reset twice, once inside clickTalkEnd.
			case WHAT_DISCONNECT:
				oneprogress.setVisibility(View.VISIBLE);
				reconnectBtn.setVisibility(View.GONE);
				//开启对讲情况下连接断开，结束对讲
				if (isTalk)
				{
					isTalk = false;
					clickTalkEnd();
					ptz_ctrltalk.setImageResource(R.drawable.ptz_microphone_off);
					ptz_ctrltalk.setBackgroundResource(R.drawable.ptz_takepic_selector);
				}
				
				// Recording stops on any disconnect, with or without talk.
				m_curCamObj.stopRecord();
				
				break;
			// Both indicators are hidden before the exit check, so they clear even when video is
			// not restarted.
			case WHAT_CONNECTED:
				oneprogress.setVisibility(View.GONE);
				reconnectBtn.setVisibility(View.GONE);
				
				// After a user exit the reconnect only stops video, so a late connection does not
				// bring the stream back.
				if (bManualExit)
				{
					m_curCamObj.stopVideo(m_nchannel);
					return;
				}
				// 重新连接之后开启视频
				m_curCamObj.startVideo(n_videoCodeID, nResolution,m_nchannel);
				
				// 重新开启音频
				m_curCamObj.reqStopAudio(m_nchannel);
				// Audio is stopped before it is restarted so only one audio thread is running
				// after a reconnect.
				m_curCamObj.endAudioThread();
				m_curCamObj.reqStartAudio(n_audioCodeID,m_nchannel);
				m_curCamObj.beginAudioThread();

				// 获取参数
				m_curCamObj.getCameraParam();
				break;
			// A timeout leaves the user to retry: the spinner hides and the reconnect button
			// appears.
			case WHAT_TIMEOUT:
				oneprogress.setVisibility(View.GONE);
				reconnectBtn.setVisibility(View.VISIBLE);
				reconnectBtn.setBackgroundColor(Color.TRANSPARENT);
				
				break;
			// Shows the spinner while the camera object reconnects; the result comes back through
			// updateMsg.
			case WHAT_RECONNECT_VIDEO:
				m_curCamObj.connectDev();
				
				oneprogress.setVisibility(View.VISIBLE);
				reconnectBtn.setVisibility(View.GONE);
				break;
			// Forwarded status codes get the same toast mapping used in onCreate.
			case WHAT_CONNECT_STATUS:
				showToastByP2PStatus(msg.arg1);
				break;
			default:
				break;
			}
		};
	};


	/**
	 * Timer tick for the talk animation: cycles water2 to water6, one image per tick; at 500 ms a
	 * full cycle takes 2.5 s.
	 */
	@Override
	public void onTimerUpdate()
	{
		// Example: counter 7 gives 7 % 5 = 2, so water4 is shown.
		if(m_nCountChgImg % 5 == 0)
		{
			longClickTalkBtn.setBackgroundResource(R.drawable.water2);
		}
		
		if(m_nCountChgImg % 5 == 1)
		{
			longClickTalkBtn.setBackgroundResource(R.drawable.water3);
		}
		
		if(m_nCountChgImg % 5 == 2)
		{
			longClickTalkBtn.setBackgroundResource(R.drawable.water4);
		}
		
		if(m_nCountChgImg % 5 == 3)
		{
			longClickTalkBtn.setBackgroundResource(R.drawable.water5);
		}
		
		if(m_nCountChgImg % 5 == 4)
		{
			longClickTalkBtn.setBackgroundResource(R.drawable.water6);
		}
		
		// The counter is never reset, so a new press continues the cycle from where the last one
		// stopped.
		m_nCountChgImg++;
	}
	
	/**
	 * Double taps on either video view are ignored.
	 */
	@Override
	public void touchviewdouble(TouchedView view)
	{
	}
	
	@Override
	public void touchviewgldouble(TouchedViewGL viewGL)
	{
	}
	
	/**
	 * Moves the tab cursor and highlights the active tab label when the preset pager changes page.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{
        /**
         * These offsets are computed when the listener is constructed, so InitImageView must
         * already have set offset and bmpW; initPresetPopupWindow keeps that order. With a 1920 px
         * screen and a 60 px cursor image, offset is (960 - 60) / 2 = 450, one is 450 * 2 + 60 =
         * 960 (half the screen, one tab width) and two is 1920.
         */
        int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
        int two = one * 2;// 页卡1 -> 页卡3 偏移量

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * The from position depends on the old currIndex, so the animation is built before
         * currIndex is updated.
         */
        @Override
        public void onPageSelected(int arg0)
        {
        	Animation animation = null;
        	// Page 0 slides back to x 0 while the other pages slide to one or two; the start
        	// positions are fixed offsets, not the cursor's current place.
        	switch (arg0) {
            case 0:
            	if (currIndex == 1) {
            		animation = new TranslateAnimation(one, 0, 0, 0);
            	} else if (currIndex == 2) {
            		animation = new TranslateAnimation(two, 0, 0, 0);
            }
            break;
            case 1:
            	if (currIndex == 0) {
            		animation = new TranslateAnimation(offset, one, 0, 0);
            	} else if (currIndex == 2) {
            		animation = new TranslateAnimation(two, one, 0, 0);
            }
            break;
            case 2:
            	if (currIndex == 0) {
            		animation = new TranslateAnimation(offset, two, 0, 0);
            	} else if (currIndex == 1) {
            		animation = new TranslateAnimation(one, two, 0, 0);
            }
            break;
        }
        // currIndex is also what onClick uses to choose between the preset and tour commands.
        currIndex = arg0;
        // Only two labels exist, so any page other than 0 highlights the second label.
        if (currIndex == 0) {
        	t1.setTextColor(TouchedViewActivity.this.getResources().getColor(R.color.color_ptz_blue));
        	t2.setTextColor(Color.WHITE);
		} else {
        	t2.setTextColor(TouchedViewActivity.this.getResources().getColor(R.color.color_ptz_blue));
        	t1.setTextColor(Color.WHITE);
		}
        
        // The 300 ms slide keeps the cursor at its end position after the animation stops.
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(300);
        cursor.startAnimation(animation);
      }
    }

	/**
	 * Click handler for a tab label; it moves the pager to its page, which then triggers
	 * onPageSelected.
	 */
	public class MyOnClickListener implements View.OnClickListener
	{
		private int index = 0;
		
		public MyOnClickListener(int i)
		{
			index = i;
		}
		
		@Override
		public void onClick(View v)
		{
			// Selecting the current page again does not call onPageSelected, so nothing moves.
			mPager.setCurrentItem(index);
		}
	};
	
	/**
	 * Serves a fixed list of prebuilt page views; each page view is its own key object.
	 */
	public class MyPagerAdapter extends PagerAdapter
	{
		public List<View> mListViews;
        public MyPagerAdapter(List<View> mListViews) {
           this.mListViews = mListViews;
        }

        /**
         * Removes the view for the given position from the pager when it leaves the cached range.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
       ((ViewPager) arg0).removeView(mListViews.get(arg1));
        }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    /**
     * Inserts the prebuilt view at child index 0 and returns the same view as the key that
     * isViewFromObject checks.
     */
    @Override
    public Object instantiateItem(View arg0, int arg1) {
       ((ViewPager) arg0).addView(mListViews.get(arg1), 0);
        return mListViews.get(arg1);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
     // Identity comparison works because instantiateItem returns the page view itself.
     return arg0 == (arg1);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    /**
     * Returns no saved state, so the pager restarts on page 0 after being recreated.
     */
    @Override
    public Parcelable saveState() {
     return null;
    }

    @Override
    public void startUpdate(View arg0) {
   
    }
}
}
