/*
 * Plays back a camera's recorded files one at a time. onCreate takes the camera from
 * IpcamClientActivity.ms_arrCamObjs using the "camobj_index" extra and the file using
 * "playrecposition", then starts playback. startPlayCallback and stopPlayCallback are the only
 * places that call startPlayback and stopPlayback, and every button, the seek bar and onStop go
 * through them. m_nCurFileIndex, m_nCurProgress and isPlaying are the state these paths share. The
 * seek bar is moved by a one-second timer, not by frame timestamps. Connection-status callbacks
 * from the SDK are passed to mHandlerVideo so the view work runs on the thread that created that
 * handler.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TouchedView;
import com.example.samplesep2p_appsdk.TouchedViewGL;
import com.p2p.MSG_CONNECT_STATUS;

import obvarex.p2pipcam.bean.RecFileInfo;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import java.util.ArrayList;

public class VideoPlayBackActivity extends BaseActivity implements IAVListener,TouchedView.ITouchView,TouchedView.ITouchViewDoubleClick,TouchedViewGL.ITouchViewGL,TouchedViewGL.ITouchViewGLDoubleClick{
	/**
	 * 视频播放回放部分activity
	 */
	private final static int WHAT_UPDATE_TIMESTAMP = 1;
	/**
	 * Message codes for mHandlerVideo: updateFrameTimestamp posts WHAT_UPDATE_TIMESTAMP and
	 * updateMsg posts WHAT_CAM_DISCONNECT.
	 */
	private final static int WHAT_CAM_DISCONNECT = 2;
	
	private ImageButton button_back = null;// 返回按钮
	private Button button_play = null;// 播放按钮
	private Button button_left = null;// 向左按钮
	private Button button_right = null;// 向右按钮
	private TouchedViewGL img_playvideo = null;
	/**
	 * Stays null when the intent carries no usable index; the buttons and onStop check it before
	 * touching playback.
	 */
	public CamObj m_curCamObj = null;
	/**
	 * Index into m_listFileArray; the left and right buttons undo their step at either end,
	 * keeping it within 0..size-1.
	 */
	private int m_nCurFileIndex = 0;
	/**
	 * Set to true only after startPlayback returns a value >= 0, and set to false by
	 * stopPlayCallback; the play button chooses pause or resume from it.
	 */
	private boolean isPlaying = false;
	private ArrayList<RecFileInfo> m_listFileArray = null;
	private SeekBar progressBar=null;
	private TextView takevideo_title=null;
	private TextView currentTime=null;
	private TextView sumTime=null;
	
	/**
	 * Runs runnable once a second; stopPlayCallback and the disconnect message remove it to halt
	 * the count.
	 */
	Handler mHandlerTimer = new Handler();
	/**
	 * Current position in seconds, written by the seek bar listener and by runnable; it is the
	 * resume point for the play button and the position handed to stopPlayCallback.
	 */
	private int m_nCurProgress = 0;
	
	private ProgressBar PlaybackProgress=null;
	
	/**
	 * Tracks whether rela_bottom is visible; it starts true, so the first tap on the video hides
	 * the bar.
	 */
	private boolean isShowtoping=true;
	public RelativeLayout rela_bottom=null;
	private Animation dismissTopAnim=null;
	public Animation showTopAnim=null;
	
	/**
	 * Flips isShowtoping and plays the dismiss or show animation on rela_bottom to match its new
	 * visibility.
	 */
	private void showTop(){
		if(isShowtoping){//顶部样式显示，执行隐藏！
			isShowtoping=false;//隐藏
			rela_bottom.setVisibility(View.GONE);
			rela_bottom.startAnimation(dismissTopAnim);
		}else{
			isShowtoping=true;//显示
			rela_bottom.setVisibility(View.VISIBLE);
			rela_bottom.startAnimation(showTopAnim);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {// 初始化界面
		super.onCreate(savedInstanceState);// 父类初始化界面
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playbackvideo_activity);// 布局
		img_playvideo = (TouchedViewGL) findViewById(R.id.img_playvideo);
		button_play = (Button) findViewById(R.id.btn_play);
		button_left=(Button) findViewById(R.id.btn_left);
		button_right=(Button) findViewById(R.id.btn_right);
		currentTime=(TextView) findViewById(R.id.currenttime);
		sumTime=(TextView) findViewById(R.id.sumtime);
		takevideo_title=(TextView) findViewById(R.id.takevideo_title);
		progressBar= (SeekBar) findViewById(R.id.progressBar1);
		PlaybackProgress=(ProgressBar) findViewById(R.id.playbackprogress);
		rela_bottom = (RelativeLayout) findViewById(R.id.bottom);
		
		dismissTopAnim = AnimationUtils.loadAnimation(this,R.anim.ptz_top_anim_dismiss);
		showTopAnim = AnimationUtils.loadAnimation(this, R.anim.ptz_top_anim_show);

		img_playvideo.setiTouchView(this);
		img_playvideo.setiTouchViewGLDoubleClick(this);
		// Taps on the video toggle the bottom bar; the touch callbacks registered just above do
		// nothing in this class.
		img_playvideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTop();
				System.out.println("yanyan showTop");
			}
		});
		// 获取上一个界面传递过来的camobj
		Intent intent = getIntent();
		int nCamIdx = intent.getIntExtra("camobj_index", -1);
		// The default of -1 means the extra was missing; in that case nothing is started and every
		// control returns early.
		if (nCamIdx > -1 && IpcamClientActivity.ms_arrCamObjs.size() > 0) { // 判断是否有监控摄像机
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(nCamIdx);
			m_nCurFileIndex = intent.getIntExtra("playrecposition", 0);
			m_listFileArray = m_curCamObj.getRecFileInfoList();
			// Starts at second 0, then sizes the bar to the file length: a 95-second file shows
			// 00:01:35 and the bar runs from 0 to 95.
			startPlayCallback(m_nCurFileIndex,0);
			int sumtime = m_listFileArray.get(m_nCurFileIndex).getnTimeLen_sec();
			sumTime.setText(sec_nToStr(sumtime));
			progressBar.setMax(sumtime);
		}
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {// 从拖动位置开始播放
				System.out.println("yanyan 停止触摸="+seekBar.getProgress());
				// Restarts the same file from the second where the thumb was released.
				startPlayCallback(m_nCurFileIndex, seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {// 拖动时停止播放
				// stopPlayCallback removes the timer, so the bar no longer advances under the
				// finger while it is dragged.
				stopPlayCallback(m_nCurFileIndex,seekBar.getProgress());
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Also fires for setProgress calls made by the timer and the start and stop
				// methods, so m_nCurProgress follows every bar change, not only drags.
				m_nCurProgress = seekBar.getProgress();
				
			}
		});
		button_back = (ImageButton) findViewById(R.id.back);
		button_back.setOnClickListener(new View.OnClickListener() {//返回
			public void onClick(View v) {
				if(m_curCamObj != null){
					stopPlayCallback(m_nCurFileIndex,m_nCurProgress);
				}
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);// 切换移出动画
			}
		});
		//播放或者暂停
		button_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(m_curCamObj == null){
					return;
				}
				if(isPlaying){//正在播放：暂停
					// Pausing stops the stream but keeps m_nCurProgress; resuming opens a new
					// playback at that second.
					stopPlayCallback(m_nCurFileIndex,m_nCurProgress);
				}else{//暂停：播放
					
					startPlayCallback(m_nCurFileIndex,m_nCurProgress);
				}
			}
		});
		//向左播放上一个
		button_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_curCamObj == null){
					return;
				}
				// The current file is stopped first; if there is no earlier file, the index goes
				// back to 0 and nothing is restarted, so playback stays stopped.
				stopPlayCallback(m_nCurFileIndex,m_nCurProgress);
				m_nCurFileIndex--;
				
				if (m_nCurFileIndex >= 0) {
					int sumtime = m_listFileArray.get(m_nCurFileIndex).getnTimeLen_sec();
					progressBar.setMax(sumtime);
					sumTime.setText(sec_nToStr(sumtime));
					startPlayCallback(m_nCurFileIndex,0);
				}else{
					m_nCurFileIndex = 0;
					showToast(R.string.already_first_one_record);
				}
				// Keeps the highlighted row in the list screen's adapter in step with the file now
				// selected.
				AllVideoCheckActivity.listadapter.setSelectItem(m_nCurFileIndex);
				AllVideoCheckActivity.listadapter.notifyDataSetInvalidated();
			}
		});
		//向右播放下一个
		button_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(m_curCamObj == null){
						return;
					}
					// Same as the left button in the other direction; past the last file the index
					// is stepped back and playback stays stopped.
					stopPlayCallback(m_nCurFileIndex,m_nCurProgress);
					m_nCurFileIndex++;
					if (m_nCurFileIndex < m_listFileArray.size()) {
						int sumtime = m_listFileArray.get(m_nCurFileIndex).getnTimeLen_sec();
						progressBar.setMax(sumtime);
						sumTime.setText(sec_nToStr(sumtime));
						startPlayCallback(m_nCurFileIndex,0);
					}else{
						m_nCurFileIndex--;
						showToast(R.string.already_end_one_record);
					}
					AllVideoCheckActivity.listadapter.setSelectItem(m_nCurFileIndex);
					AllVideoCheckActivity.listadapter.notifyDataSetInvalidated();
				}
			});
	}
	@Override
	protected void onStop() {
		if(m_curCamObj != null){
			// Stops the stream whenever the activity leaves the screen, including after the back
			// button has already stopped it.
			stopPlayCallback(m_nCurFileIndex,m_nCurProgress);
		}
		super.onStop();
	}

	/**
	 * Does nothing when the file list is empty. The view is attached and this listener registered
	 * before startPlayback; a negative result undoes both and shows the disconnect toast, leaving
	 * isPlaying unchanged.
	 */
	public void startPlayCallback(int nFileIdx,int nBeginPos_sec) {//nBeginPos_sec起始时间（秒）
																		
		String filename="";
		if (m_listFileArray.size() > 0) {
			RecFileInfo recFileInfo = m_listFileArray.get(nFileIdx);
			String strFileName = recFileInfo.getChFilePath();// 录像文件名，路径。
			img_playvideo.attachCamera(m_curCamObj);
			m_curCamObj.regAVListener(this);
			
			// Puts the bar at the start second, so runnable counts up from there.
			progressBar.setProgress(nBeginPos_sec);
			System.out.println("yanyan nBeginPos_sec="+nBeginPos_sec);
			int nRet = m_curCamObj.startPlayback(0,nBeginPos_sec,strFileName);// 开始播放
			System.out.println("yanyan nRet="+nRet);
			if (nRet < 0) {
				m_curCamObj.unregAVListener(this);
				img_playvideo.deattachCamera();
				showToast(getResources().getString(R.string.pppp_status_disconnect));
			} else {
				PlaybackProgress.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				button_play.setBackgroundResource(R.drawable.video_play_play_selector);
				isPlaying = true;
				// The first tick comes a second after the start, so starting at second 30 shows 31
				// one second later.
				mHandlerTimer.postDelayed(runnable, 1000);
				
				
				// The title is the text after the last '/', so "rec/a.mp4" gives "a.mp4"; with no
				// '/', the title stays empty.
				int separator = strFileName.lastIndexOf('/');
				
				if (separator >= 0) {
					filename = strFileName.substring(separator + 1);
				}
				takevideo_title.setText(filename);
				
				System.out.println("yanyan startPlayCallback("+nFileIdx+","+nBeginPos_sec);
				
				if(strFileName!=null){
					String str_isplaying = getResources().getString(R.string.is_playing);
					showToast(str_isplaying+filename);
				}
				return;
			}
		}
	}
	
	/**
	 * Reverses startPlayCallback: it stops playback on the camera, unregisters, detaches the view
	 * and cancels the timer, then shows nCurPos_sec on the bar and in the time label.
	 */
	public void stopPlayCallback(int nFileIdx,int nCurPos_sec) {
		
		String strFileName = m_listFileArray.get(nFileIdx).getChFilePath();// 录像文件名，路径。
		
		int nRet = m_curCamObj.stopPlayback(strFileName);
		
		m_curCamObj.unregAVListener(this);
		img_playvideo.deattachCamera();
		mHandlerTimer.removeCallbacks(runnable);
		
		progressBar.setProgress(nCurPos_sec);
		currentTime.setText(sec_nToStr(nCurPos_sec));
		
		button_play.setBackgroundResource(R.drawable.video_play_pause_selector);
		isPlaying = false;
		
		System.out.println("yanyan stopPlayCallback("+nFileIdx+","+nCurPos_sec);
		
		// The calling thread waits 500 ms only when stopPlayback returned >= 0, so a start that
		// follows immediately (seek, next or previous file) begins after that pause.
		if (nRet >= 0) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adds one second per tick and reschedules only while below the maximum: with a maximum of 95,
	 * the tick that reaches 95 sets it and posts no further tick.
	 */
	Runnable runnable = new Runnable() {//handler定时器做的进度条
		
		@Override
		public void run() {
			m_nCurProgress = progressBar.getProgress() + 1;
			progressBar.setProgress(m_nCurProgress);
			currentTime.setText(sec_nToStr(m_nCurProgress));
			if(m_nCurProgress < progressBar.getMax()){
				mHandlerTimer.postDelayed(runnable, 1000);
			}
		}
	};
	
	
	/**
	 * Splits seconds into hours, minutes and seconds: 3725 gives 1, 125/60 = 2 and 5, which is
	 * "01:02:05"; zero or negative gives "00:00:00".
	 */
	private String sec_nToStr(int _sec){
		String _strSec = "";	// 小时:分钟:秒
		if(_sec <= 0){
			_strSec = "00:00:00";
		}else{
			int nHour = _sec / 3600;
			int nMin = (_sec%3600) / 60;
			int nSec = _sec % 60;
			_strSec = String.format("%02d:%02d:%02d",nHour,nMin,nSec);
		}
		return _strSec;
	}
	
	/**
	 * Receives messages posted from the SDK callbacks. The timestamp case only reads arg2. The
	 * disconnect case stops the timer and shows the spinner but does not call stopPlayback.
	 */
	private Handler mHandlerVideo = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_UPDATE_TIMESTAMP:{
				int nFrmNo = msg.arg2;
				
				break;
			}
			case WHAT_CAM_DISCONNECT:{
				mHandlerTimer.removeCallbacks(runnable);
				PlaybackProgress.setVisibility(View.VISIBLE);
				showToast(getResources().getString(R.string.pppp_status_disconnect));
				break;
			}
			}
		};
	};
	@Override
	public void updateBmpFrame(Object user, byte[] psbuff, Bitmap btp) {
		
	}
	@Override
	public void updateFrameInfo(Object user, int what, int arg) {
		
	}
	@Override
	public void updateFrameTimestamp(Object user, long timestamp, long nLostIFrmCnt, int quality) {
		Message msgUpdateTS = new Message();		// 时间戳更新
		msgUpdateTS.what = WHAT_UPDATE_TIMESTAMP;	// 更新音视频帧的时间戳
		// The timestamp is cast to int for arg1, and arg2 carries quality, not a frame number.
		msgUpdateTS.arg1 = (int) timestamp;			// 毫秒
		msgUpdateTS.arg2 = quality;
		mHandlerVideo.sendMessage(msgUpdateTS);
	}
	@Override
	public void updateMsg(Object user, int what, byte[] pbuf, int size, int result) {
		// Only status 4 of message 256 reaches the handler; every other message and status is
		// ignored.
		if (what == 256) {// 连接状态消息
			System.out.println("videoplayback] SEP2P_MSG_CONNECT_STATUS" );
			MSG_CONNECT_STATUS msgConnStatus = new MSG_CONNECT_STATUS(pbuf);
			int connStatus = msgConnStatus.getConnectStatus();
			if (connStatus == 4) {//异常断线
				Message msg = new Message();
				msg.what = WHAT_CAM_DISCONNECT;
				mHandlerVideo.sendMessage(msg);
			}
		}
	}
	@Override
	public void touchviewDown() {
		
		
	}
	@Override
	public void touchviewdouble(TouchedView fv_playvideo1) {
	}

	@Override
	public void touchviewglDown() {
		
	}

	@Override
	public void touchviewgldouble(TouchedViewGL fv_playvideo) {
	}
}
