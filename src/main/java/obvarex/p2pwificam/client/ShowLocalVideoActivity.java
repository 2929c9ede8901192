/*
 * Plays a list of local recordings one at a time. The activity reads the file list and start index
 * from its intent. A background PlayThread opens the current file through the SE_MP4 reader handle
 * made in onCreate, turns JPEG frames into bitmaps and decodes audio frames into PCM for an
 * AudioTrack. Bitmaps, the duration and end of file reach the UI thread through Handlers, while a
 * self-reposting Runnable reads nCurSecond every 300 ms to move the progress bar. Pausing makes
 * the worker wait on the activity's monitor until restoreVideo or stopPlay calls notifyAll, and
 * startVideo stops and joins any previous worker before starting a new one.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.STREAM_HEAD;
import com.utility.FILE_INFO;
import com.utility.SE_AudioCodec;
import com.utility.SE_MP4;

import obvarex.p2pipcam.bean.MovieInfo;

import java.util.ArrayList;

public class ShowLocalVideoActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
	/**
	 * Size of the one reusable frame buffer per worker; it also caps header plus payload for each
	 * frame read.
	 */
	private static final int 	MAX_MJPEG_ONE_FRAME	= 1228800;
	
	/**
	 * Message codes for mPlayHandler: a decoded bitmap to show, and the end of the file.
	 */
	private static final int	WHAT_updateLVFrame 	= 3;
	private static final int	WHAT_play_end 		= 4;

	// 标题栏控件
	private RelativeLayout   top_bar     = null; // 顶部标题栏
	private RelativeLayout   bottom_bar     = null; // 底部播放状态
	private ImageView        img_playvideo      = null; // 视频图片显示
	private ImageButton      btn_back       = null; // 标题栏返回按钮
	private TextView		 tv_title		=null;  //视频名字
	private TextView		 tv_duration_in_second		=null;  //视频总时长
	private TextView		 tv_current_time		=null;  //当前播放时间
	// 主内容控件
	private Button btn_left=null;			//上一条
	private Button btn_play=null;			//播放
	private Button btn_right=null;			//下一条
	private ProgressBar progressBar1=null;	//进度条
	/**
	 * Index into arrayList of the recording now playing; the previous/next buttons move it and
	 * undo the move when it leaves the list.
	 */
	private int local_file_cur_pos =0;
	private String str_cur_filePath="";		//当前文件的路径
	private String str_cur_filename="";		//当前播放的文件名字
	/**
	 * Written by the worker as whole seconds since the first JPEG timestamp and read on the UI
	 * thread by myProRunnable and the restart check in onClick.
	 */
	private int nCurSecond = 0;			//当前文件的秒数	
	/**
	 * Set by the worker from FILE_INFO; a negative value makes the duration label show a fixed
	 * string instead of a time.
	 */
	private int nDuration_in_second =0;     //视频总时长
	private int progress = 0;
	/**
	 * isPlaying mirrors the button icon, while m_bPause is what the worker checks after each frame
	 * read.
	 */
	private boolean isPlaying=false;		
	private boolean m_bPause=false;
	/**
	 * True while the top and bottom bars are visible; taps on the video toggle it and mHandler
	 * message 1 clears it.
	 */
	private boolean isShowing= false;   
	
	private boolean m_bInitAudio=false; // 音频设备是否被初始化
	private AudioTrack m_AudioTrack=null; //音频设备
	/**
	 * One-element array so the native create call can return the reader handle; -1 means no
	 * reader, and onDestroy skips destroying it.
	 */
	int[] ppHandle = new int[1];
	
	private ArrayList<MovieInfo> arrayList = null;
	private PlayThread playThread=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();//获取上层传递的数据
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏

	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏顶部电池等图标
		this.setContentView(R.layout.showlocalvideo_activity);
		
		findView();
		setListener();
		ppHandle[0] = -1;
		// The reader must exist before startVideo, because every PlayThread opens its file on
		// ppHandle[0].
		int nRet = SE_MP4.SEMP4Read_Create(ppHandle);
		if(nRet < 0)
		{
			ppHandle[0] = -1;
		}
		// Message 1 hides both bars three seconds after the screen opens.
		mHandler.sendEmptyMessageDelayed(1,3*1000);//开始3秒计时
		startVideo();//播放视频
		// With isPlaying still false this click sets the play icon, isPlaying true and m_bPause
		// false; nCurSecond is 0, so it does not restart the file.
		btn_play.performClick();
	}
	
	@Override
	protected void onDestroy() {
		// Polling stops first; stopPlay then wakes a paused worker and joins it, so the reader
		// handle is destroyed only after the thread has finished using it.
		mProgressHandler.removeCallbacks(myProRunnable);	
		synchronized (ShowLocalVideoActivity.this) {
			notifyAll();//restore the play
		}
		if(playThread != null)
		{
			playThread.stopPlay();
		}
		if(ppHandle[0] >= 0)
		{
			SE_MP4.SEMP4Read_Destroy(ppHandle);
			ppHandle[0] = -1;
		}
		super.onDestroy();
	}
	
	private void getDataFromOther() {
		Intent intent=this.getIntent();
		/*********************初始化参数*****************/
		arrayList = (ArrayList<MovieInfo>) intent.getSerializableExtra("local_movieInfos");
		local_file_cur_pos = intent.getIntExtra("local_file_cur_pos", 0);
		if(local_file_cur_pos<arrayList.size()){
			MovieInfo movieInfo = arrayList.get(local_file_cur_pos);
			str_cur_filePath = movieInfo.getPath();
			str_cur_filename=movieInfo.getDisplayName();
			// The shown name keeps only the text after the first '!', e.g. "A!B.mp4" becomes
			// "B.mp4".
			int i = str_cur_filename.indexOf('!');
			if(i != -1){
				str_cur_filename = str_cur_filename.substring(i + 1);
			}
		}	
	}

	// 初始化控件
	private void findView() {
		img_playvideo     		= (ImageView) findViewById(R.id.img_playvideo);   //要显示图片的区域
		top_bar     			=(RelativeLayout)findViewById(R.id.top_bar);   //顶部标题栏
		bottom_bar     			=(RelativeLayout)findViewById(R.id.bottom_bar);   //底部播放状态
		btn_back        		= (ImageButton) findViewById(R.id.btn_back);   //返回图片按钮
		tv_title                = (TextView) findViewById(R.id.tv_title);  //视频名字
		tv_title.setText(str_cur_filename);
		tv_duration_in_second   = (TextView) findViewById(R.id.duration_in_second);
		tv_current_time   		= (TextView) findViewById(R.id.current_time);
		btn_left     			= (Button) findViewById(R.id.btn_left);
		btn_play     			= (Button) findViewById(R.id.btn_play);
		btn_right     			= (Button) findViewById(R.id.btn_right);
		progressBar1     		= (ProgressBar) findViewById(R.id.progressBar1);
		// The first sizing matches the landscape branch of onConfigurationChanged: width from
		// m_nScreenHeigh, height from m_nScreenWidth.
		FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(
				CamObj.m_nScreenHeigh, CamObj.m_nScreenWidth);
		p1.gravity = Gravity.CENTER;
		img_playvideo.setLayoutParams(p1);
	}
		
	private void setListener() {
		btn_back.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		img_playvideo.setOnTouchListener(this);
		top_bar.setOnTouchListener(this);
		bottom_bar.setOnTouchListener(this);
	}
	
	/* 屏幕旋转方式显示 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait uses the full width and a 4:3 height, e.g. a width of 1080 gives a height of
		// 810.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(
					CamObj.m_nScreenWidth, (CamObj.m_nScreenWidth*3/4));
			p1.gravity = Gravity.CENTER;
			img_playvideo.setLayoutParams(p1);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(
					CamObj.m_nScreenHeigh, CamObj.m_nScreenWidth);
			p1.gravity = Gravity.CENTER;
			img_playvideo.setLayoutParams(p1);
		}
	}
	
	/**
	 * Formats seconds as zero-padded HH:MM:SS, e.g. 3725 gives 01:02:05; hours above 99 print with
	 * more digits.
	 */
	private String getTime(int second) {
		int hh = second / 3600;
		int mm = second % 3600 / 60;
		int ss = second % 60;
		String strTime = null;
		String strHour=null;
		String strMinute = null;
		String strSecond = null;

		if (ss < 10) {
			strSecond = "0" + ss;
		} else {
			strSecond = "" + ss;
		}
		if (mm < 10) {
			strMinute = "0" + mm;
		} else {
			strMinute = "" + mm;
		}
		if (hh < 10) {
			strHour = "0" + hh;
		} else {
			strHour = "" + hh;
		}
		strTime = strHour + ":" + strMinute + ":" + strSecond;
		return strTime;
	}
	
	//开始播放视频
	private void startVideo() {
		// Joining the old worker before the new one starts keeps two threads from reading the
		// shared handle at once; stopPlay also clears playThread.
		if(playThread!=null){
			playThread.stopPlay();
		} 
		progress = 0;
		progressBar1.setProgress(progress);
		tv_current_time.setText(getTime(progress));
		nDuration_in_second =0;
		playThread = new PlayThread();
		playThread.start();
	}
	 
	//恢复暂停
	private void restoreVideo() {
		synchronized (ShowLocalVideoActivity.this) {
			ShowLocalVideoActivity.this.notifyAll();
		}		
	}

	/**
	 * Opens the AudioTrack once per file; it returns false when already open, when the minimum
	 * buffer size is rejected or when the constructor throws.
	 */
	public synchronized boolean initAudioDev(int samplesPerSec, int nChannel, int formatTag) 
	{	
		if (!m_bInitAudio) {
			int format=0, chanel=0, minSize=0;
			
			if(nChannel==1){//设置通道数
				chanel= AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			}else{
				chanel= AudioFormat.CHANNEL_CONFIGURATION_MONO;
			}
			if(formatTag==1){//设置采样精度
				format=AudioFormat.ENCODING_PCM_16BIT;
			}
			else{
				format=AudioFormat.ENCODING_PCM_8BIT;
			}
			// The track's buffer is the platform minimum for this rate, channel layout and
			// encoding.
			minSize = AudioTrack.getMinBufferSize(samplesPerSec, chanel, format); 
			if (minSize == AudioTrack.ERROR || minSize == AudioTrack.ERROR_BAD_VALUE) {
				return false;
			} 
			try { 
				m_AudioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, samplesPerSec, chanel, format, minSize, AudioTrack.MODE_STREAM); 
			} catch(IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			}
			// Starting playback before any write lets streamed PCM be heard as soon as it is
			// written.
			m_AudioTrack.play();
			m_bInitAudio = true;
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Resetting the flag lets the next file's first audio frame open a fresh track.
	 */
	public synchronized void deinitAudioDev()
	{
		if (m_bInitAudio) 
		{
			if(m_AudioTrack!=null){
				m_AudioTrack.stop();
				m_AudioTrack.release();
				m_AudioTrack=null;
			}
			m_bInitAudio = false;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back://返回
			finish();
			this.overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left); 
			break;
		case R.id.btn_play:
			// Pausing only sets the flag, and the worker blocks after its next frame read.
			// Resuming wakes it and starts the file again if playback had reached the end, i.e.
			// nCurSecond equals a nonzero duration.
			if (isPlaying) {
				btn_play.setBackgroundResource(R.drawable.video_play_pause_selector);
				isPlaying=false;
				
				m_bPause = true;
			} else {
				btn_play.setBackgroundResource(R.drawable.video_play_play_selector);
				isPlaying=true;
				
				m_bPause = false;
				restoreVideo();
				if ((nCurSecond != 0) && (nCurSecond == nDuration_in_second)) {//重新开始
					startVideo();
				} 
			}
			break;
		case R.id.btn_left://上一条
			// Moving past either end undoes the change and shows a toast, so the index always
			// stays inside the list.
			local_file_cur_pos--;
			if(local_file_cur_pos>=0){
				MovieInfo movieInfo = arrayList.get(local_file_cur_pos);
				str_cur_filePath = movieInfo.getPath();
				str_cur_filename=movieInfo.getDisplayName();
				int i = str_cur_filename.indexOf('!');
				if(i != -1){
					str_cur_filename = str_cur_filename.substring(i + 1);
				}
				tv_title.setText(str_cur_filename);
				startVideo();//播放视频
			}else{
				local_file_cur_pos++;
				showToast(getResources().getString(R.string.already_first_one_record));
			}
			break;
		case R.id.btn_right://下一条
			local_file_cur_pos++;
			if(local_file_cur_pos<arrayList.size()){
				MovieInfo movieInfo = arrayList.get(local_file_cur_pos);
				str_cur_filePath = movieInfo.getPath();
				str_cur_filename=movieInfo.getDisplayName();
				int i = str_cur_filename.indexOf('!');
				if(i != -1){
					str_cur_filename = str_cur_filename.substring(i + 1);
				}
				tv_title.setText(str_cur_filename);
				startVideo();//播放视频
			}else{
				local_file_cur_pos--;
				showToast(getResources().getString(R.string.already_end_one_record));
			}			
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)//返回主界面
		{
			finish();
			this.overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left); 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the two bars are consumed with no action; only a touch-down on the video
		// toggles the bars, and other views return false.
		switch(v.getId()){
		case R.id.top_bar:
			break;
		case R.id.bottom_bar:
			break;

		case R.id.img_playvideo:
			if(event.getAction()==MotionEvent.ACTION_DOWN){	
				if(isShowing){
					isShowing=false;
					top_bar.setVisibility(View.GONE);
					bottom_bar.setVisibility(View.GONE);
				}else{
					isShowing=true;
					top_bar.setVisibility(View.VISIBLE);
					bottom_bar.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			return false;
		}
		return true;
	}
	
	//等待3秒后执行
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				isShowing=false;
				top_bar.setVisibility(View.GONE);
				bottom_bar.setVisibility(View.GONE);
				break;
			case 2://设置总时间
				// Message 2 is sent by the worker right after it opens a file and reads its
				// duration.
				if(nDuration_in_second<0){
					tv_duration_in_second.setText(getResources().getString(R.string.ptz_takevideo_time_show));
					return;
				}
				// The bar's maximum is in seconds, matching the nCurSecond values that
				// myProRunnable writes.
				progressBar1.setMax(nDuration_in_second);
				tv_duration_in_second.setText(getTime(nDuration_in_second));				
				break;
			}
		}		
	};
	
	private Handler mProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressBar1.setProgress(progress);
				tv_current_time.setText(getTime(progress));
				break;
			// Reached after WHAT_play_end: the file finished on its own, so the screen closes with
			// the slide-back animation.
			case 2:
				///连续播放完 重置
				btn_play.setBackgroundResource(R.drawable.video_play_pause_selector);
				showToast(R.string.local_video_play_over);
				finish();
				ShowLocalVideoActivity.this
						.overridePendingTransition(R.anim.out_to_right,
								R.anim.in_from_left);
				break;
			}
		}
	};
	
	private Handler mPlayHandler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case WHAT_updateLVFrame: {				
				//获取图像帧
				Bitmap bmp = (Bitmap) msg.obj;
				if(bmp != null) {
					img_playvideo.setImageBitmap(bmp);
				}
				break;
			}
			case WHAT_play_end:
			{
				// The file has ended: the button shows paused and the screen finishes.
				btn_play.performClick();
				mProgressHandler.sendEmptyMessage(2);
				break;
			}
			}
		}		
	};
	
	private Runnable myProRunnable = new Runnable() {
		@Override
		public void run() {
			// Reposts itself every 300 ms until the bar reaches its maximum; e.g. a duration of 0
			// sets the maximum to 0, so polling stops on the first run.
			if (progressBar1.getProgress() != progressBar1.getMax()) {
				progressBar1.setProgress(nCurSecond);
				tv_current_time.setText(getTime(nCurSecond));
				mProgressHandler.postDelayed(myProRunnable, 300);
			}
		}
	};
	
	  //播放视频线程
	  private class PlayThread extends Thread
		{
			/**
			 * volatile because stopPlay clears it from the UI thread while the worker loop reads
			 * it.
			 */
			volatile boolean bPlaying = true;
			public void run() {
				if(null == str_cur_filePath)
				{
					return;
				}
				STREAM_HEAD streamHead = new STREAM_HEAD();
				byte[] streamFrameBuf = new byte[MAX_MJPEG_ONE_FRAME];
				FILE_INFO fileInfo = new FILE_INFO();
				// If opening fails the thread returns at once, so no duration is shown and no end
				// message is sent.
				int nRet = SE_MP4.SEMP4Read_OpenMp4File(ppHandle[0], str_cur_filePath, fileInfo);
				if(nRet < 0)
				{
					return;
				}
				nDuration_in_second = fileInfo.getDurationInSecond();
	            nCurSecond = 0;
				mHandler.sendEmptyMessage(2);//设置总时间
				
				byte[] output = new byte[1024*2];
				int outSize[] = new int[1];
				int pDecoder[] = new int[1];
				pDecoder[0] = -1;
				// If decoder creation fails, pDecoder[0] stays -1 and every audio frame is
				// skipped.
				SE_AudioCodec.SEAudio_Create((short)3 ,pDecoder);				
							
				mProgressHandler.postDelayed(myProRunnable, 0);
				long  cur_timestamp=0, first_timestamp=0;
		        loop:
				while(bPlaying)
				{
					// A negative read result ends the loop, which is how the end of the file is
					// reached.
					nRet = SE_MP4.SEMP4Read_ReadOneFrame(ppHandle[0], streamFrameBuf, MAX_MJPEG_ONE_FRAME);
					if(nRet < 0)
					{
						break loop;
					}
					//暂停
					 if(m_bPause){
						 synchronized (ShowLocalVideoActivity.this) {
							 try {
								while (m_bPause && bPlaying)
									ShowLocalVideoActivity.this.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					 }
					// The payload follows a 24-byte header at the front of the buffer, which is
					// why the copies start at offset 24.
					streamHead.setData(streamFrameBuf);
	            	int iCodecID = streamHead.getCodecID();
	            	int streamDataLen = streamHead.getStreamDataLen();
	            	cur_timestamp = streamHead.getTimestamp();
	            	// A stated length larger than the buffer after the 24-byte header ends playback
	            	// instead of copying.
	            	if(streamDataLen > MAX_MJPEG_ONE_FRAME - 24) {
	            		break loop;
	            	}
	            	if(iCodecID == 1)//JPEG
	            	{	            		
	            		Bitmap bmp = null;
						// Moving the payload to offset 0 lets the decoder read it in place.
						System.arraycopy(streamFrameBuf, 24, streamFrameBuf, 0, streamDataLen);
	            		try {
	    					bmp = BitmapFactory.decodeByteArray(streamFrameBuf, 0, streamDataLen);
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    				}
	    				// The first JPEG timestamp is the base; e.g. a frame 5500 later gives
	    				// nCurSecond 5, since the difference is divided by 1000.
	    				if(first_timestamp == 0) {
	    					first_timestamp = cur_timestamp;
	    				}
	    				if(bmp != null) {
	    					Message msg = mPlayHandler.obtainMessage();
	    					msg.what = WHAT_updateLVFrame;
	    					msg.obj =  bmp;
	    					mPlayHandler.sendMessage(msg);
	            		}
	    				nCurSecond = (int)((cur_timestamp - first_timestamp)/1000);
	            	}
	            	else if(iCodecID == 258 && pDecoder[0] >= 0)//播放音频
	            	{	            			
		    			// Rate 8000, channel argument 0 (the mono branch) and format tag 1
		    			// (16-bit); only the first call per file opens the track.
		    			initAudioDev(8000,0,1);//初始音频 采样率 通道 精度
	            		System.arraycopy(streamFrameBuf, 24, streamFrameBuf, 0, streamDataLen);
	            		// outSize is in/out: it holds the output capacity going in and the decoded
	            		// byte count coming back.
	            		outSize[0] = output.length;
	            		SE_AudioCodec.SEAudio_Decode(pDecoder[0],streamFrameBuf,streamDataLen,output,outSize);
	            		if (m_AudioTrack != null)
	            			m_AudioTrack.write(output,0,outSize[0]);
	            	}
				}
				// Resources are released on every exit from the loop, whether end of file, an
				// oversized frame or stopPlay.
				SE_MP4.SEMP4Read_CloseMp4File(ppHandle[0]);
				SE_AudioCodec.SEAudio_Destroy(pDecoder);
				deinitAudioDev();
				System.out.println("SEMP4Read_CloseMp4File");
	            if (bPlaying) // not stopped for another file or the exit
	            	mPlayHandler.sendEmptyMessage(WHAT_play_end);
			}
			
			/**
			 * Runs on the UI thread and blocks until the worker has closed its file, then waits
			 * 200 ms more before clearing playThread.
			 */
			public void stopPlay() {//stop the get frame thread
				bPlaying = false;
				restoreVideo();//restore the play
				if(isAlive()) {
					try {
						join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} 
				playThread = null;
			}
		}
}
