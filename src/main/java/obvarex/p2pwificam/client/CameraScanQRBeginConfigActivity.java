/*
 * Waits for a camera that is being set up over Wi-Fi to appear on the local network, then adds it
 * to the camera list, the database and the main screen. onCreate reads the Wi-Fi and camera extras
 * from the launching intent, starts the audio module and posts the countdown runnable. The
 * runnable ticks every DELAY_TIME ms and, from its 15th run, starts a repeating LAN search. LAN
 * search results and toastMsg callbacks both go through toast_handler, which compares each
 * reported DID with strDID; the first match stops the countdown and the search and calls done().
 * If the countdown reaches zero first, a failure dialog offers a retry or a return to the main
 * screen. onDestroy undoes the search, the callback registration and the audio setup.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.gifview.GifView;
import com.p2p.SEARCH_RESP;
import com.smarteye.SEAT_API;

import obvarex.p2pipcam.utils.DataBaseHelper;

import obvarex.p2pipcam.utils.ScreenObserverNew;

public class CameraScanQRBeginConfigActivity extends BaseActivity implements
		SEAT_API.IConfigSuccess, IAVListener,CallbackService.ILANSearch,ScreenObserverNew.ScreenStateListener
{
	public ImageButton begin_config_back = null ;
	public Handler handler = null ;
	//音频解码函数句柄定义
	protected SEAT_API m_objAudio = null;
	/**
	 * One-element array used as an out parameter. SEAT_Create fills slot 0 with the handle that
	 * SEAT_SetCallback later uses and SEAT_Destroy releases.
	 */
	protected int []pAudioHandle = new int[1];

	//用户选择的配置模式是AP还是Smart Link
	protected int mode = 0;
	
	public String strSSID = "" ; //传到配置页面的wifi ssid
	public String strPWD = "" ; //传到配置页面的wifi 密码
	public GifView  gifView = null ;
	public static final int TOAST_MSG = 1;
	/**
	 * 0xffff marks that no option was chosen. done() replaces it with 1 before sending, and
	 * nothing shown assigns it any other value, so MainActivity always receives 1.
	 */
	private int option = 0xffff;
	private int CameraType = 1;
	public DataBaseHelper add_helper = null ;
	public String strType = "";
	public String strName ;
	public String strDID ;
	public String strUser ;
	public String strPwd ;
	public int deviceType ;
	public String audioHZ ;
	public CamObj newCamObj = null;
	public TextView progressTxt = null ;
	public TextView begin_config_msg = null;
	public AnimationDrawable animationDrawable = null ;
	public int SEARCHRESULT_UPDATE_MSG = 6 ;
	/**
	 * Length of one LAN search round in ms. updateThread ends each round after this delay and
	 * starts the next.
	 */
	public static int SEARCH_USE_TIME = 5 * 1000;
	/**
	 * Drops by one on each runnable run and is set back to TOTAL_TIME when it reaches zero.
	 */
	public int countdown = TOTAL_TIME ;
	public static final int TOTAL_TIME = 90 ;
    /**
     * Delay in ms between countdown runs. The first run is posted at once, so the 90 runs take
     * about 89 × 0.8 = 71 s, even though the label shows the count followed by "S".
     */
    public final static int DELAY_TIME = 800;
    public boolean isStartMenu = false;
	/**
	 * Counts DID matches in toast_handler. Only the first match finishes configuration, so a
	 * camera reported twice, by the search and by toastMsg, is not added twice.
	 */
	private int confignRet = 0 ;
	/**
	 * Created on the first timeout and then reused; onUserPresent also reads it.
	 */
	private ConfigFailDailog configFailDailog = null ;
	public String wifiConfig ;
	public String devType ;
	public String deviceTypeVersion = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getDataFromOther();
		// Android requires requestWindowFeature to run before setContentView and throws if it
		// comes later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_scan_code_begin_cofig);
		findView();
		
		// Screen state changes are reported back to this activity; onUserPresent depends on this
		// registration.
		screenObserverNew = new ScreenObserverNew(this);
		screenObserverNew.requestScreenStateUpdate(this);
		
		//初始化音频模块
		m_objAudio = new SEAT_API();
		// The audio module is set up in a fixed order: global init, instance init, creating the
		// handle in pAudioHandle, then setting the callback on that handle. onDestroy releases it
		// in reverse with SEAT_Destroy followed by SEAT_DeInit.
		SEAT_API.SEAT_Init2(this.getPackageName() , android.os.Build.VERSION.SDK_INT);
		m_objAudio.SEAT_Init(2, 2);
		m_objAudio.SEAT_Create(pAudioHandle,2, 1);
		m_objAudio.SEAT_GetSdkVer(null, 0);
		m_objAudio.SEAT_SetCallback(pAudioHandle[0], 100);
		m_objAudio.setiConfigSuccess(this);
		if (m_objAudio != null)
		{
			m_objAudio.SEAT_SetCallbackConfigOK(1);
		}
	}
	
	/**
	 * Copies the extras set by the starting screen. A missing string extra leaves its field null,
	 * and a missing wifi_mode gives 0. CheckCameraInfo matches every search result against strDID,
	 * and done() passes these values on.
	 */
	public void getDataFromOther(){
		Intent intent = getIntent() ;
		strSSID = intent.getStringExtra("wifi_ssid") ;
		strPWD = intent.getStringExtra("wifi_pwd") ;
		strName = intent.getStringExtra("camera_name") ;
		strUser = intent.getStringExtra("camera_user") ;
		strPwd = intent.getStringExtra("camera_pwd") ;
		strType = intent.getStringExtra("camera_type") ;
		mode = intent.getIntExtra("wifi_mode", 0) ;				
		audioHZ = intent.getStringExtra("obtain_audiohz");	
		wifiConfig = intent.getStringExtra("obtain_wificonfig");
		devType = intent.getStringExtra("obtain_devtype");
		deviceTypeVersion = intent.getStringExtra("device_version_type") ;
		
		strDID = intent.getStringExtra("cameraid") ;
	}
	
	/**
	 * Besides binding views, this registers the activity for LAN search results and starts the
	 * countdown by posting runnable at once.
	 */
	public void findView(){
		add_helper = DataBaseHelper.getInstance(this) ;
		CallbackService.setLANSearchInterface(this);
		
		begin_config_back = (ImageButton)findViewById(R.id.begin_config_back) ;
		// The back button stays disabled until the countdown runs out; runnable enables it when it
		// shows the failure dialog.
		begin_config_back.setEnabled(false) ;
		begin_config_back.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				CameraScanQRBeginConfigActivity.this.finish() ;
			}
		}) ;

		//显示配置页面头部信息
		gifView = (GifView)findViewById(R.id.gifview);
		gifView.setMovieResource(R.raw.wifi_config);
		
		progressTxt = (TextView)findViewById(R.id.left_second) ;
		begin_config_msg = (TextView)findViewById(R.id.begin_config_msg);
		// Created on the UI thread, so runnable and its view updates run there.
		handler = new Handler() ;
		handler.post(runnable);
	}
	
		
	@Override
	public void updateBmpFrame(Object Id, byte[] bmpBuffer, Bitmap bmpFrame)
	{
	}

	@Override
	public void updateFrameInfo(Object Id, int frameCount, int pts)
	{
              
	}

	@Override
	public void updateFrameTimestamp(Object Id, long timestamp, long duration,int first) 
	{
		
	}

	/**
	 * Forwards the reported DID to toast_handler, so the check and the UI changes run on the main
	 * thread. There it is treated the same as a LAN search result.
	 */
	@Override
	public void toastMsg(String strDID, int msgType)
	{		
        Message msg = new Message();
        msg.what = TOAST_MSG;
        msg.obj = strDID;
		toast_handler.sendMessage(msg);
	}

	/**
	 * Stops the native search and cancels the pending end of the current round. Because the next
	 * round is only started from that path, this also ends the repeating cycle.
	 */
	public void stopSearch()
	{
		CamObj.stopSearchInLAN();
		updateListHandler.removeCallbacks(updateThread);		
	}

	/**
	 * Runs startSearchInLAN on a new thread and schedules updateThread SEARCH_USE_TIME later.
	 * updateThread stops the search and, through updateListHandler, calls this method again, so
	 * searching repeats in 5 s rounds until stopSearch.
	 */
	private void startSearch()
	{
		Thread searchThread = new Thread(new SearchThread());
		searchThread.start();

		//5秒后更新硬件列表
		updateListHandler.postDelayed(updateThread, SEARCH_USE_TIME);	
	}
	
	public void stopConfig(){
		if (gifView != null)
		{
			gifView.setPaused(true);
		}
	}

	private class SearchThread implements Runnable
	{
		public void run()
		{			
			CamObj.startSearchInLAN();
		}
	}

	Runnable updateThread = new Runnable()
	{
		public void run()
		{
			CamObj.stopSearchInLAN();
			
			Message msg = updateListHandler.obtainMessage();
			msg.what = SEARCHRESULT_UPDATE_MSG;
			updateListHandler.sendMessage(msg);
		}
	};

	Handler updateListHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == SEARCHRESULT_UPDATE_MSG)
			{
				startSearch();
			}
		}
	};
	
	/**
	 * Sends list-adapter refreshes through the main thread's message queue.
	 */
	private Handler MsgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == SNAPSHOT){
				IpcamClientActivity.listAdapter.notifyDataSetChanged();
			}
		}
	};	
	
	
	public static final int SNAPSHOT = 5;

	/**
	 * Receives messages from the camera registered in done(). Type 297 carries image bytes; if
	 * they decode and the list adapter accepts them for that DID, a refresh is posted. Type 256
	 * only posts a refresh, and every other type is ignored.
	 */
	@Override
	public void updateMsg(Object Id, int nType, byte[] msg, int msgSize,int showType) {
		CamObj obj = (CamObj)Id;
		 switch (nType) {
	    case 297: //快照数据
	        {
	        	Bitmap bitmap = BitmapFactory.decodeByteArray(msg, 0, msgSize);
	            
	        	// Bytes that do not decode to an image are dropped without a refresh.
	        	if(bitmap==null)
                    return;
	      
	            boolean ret = IpcamClientActivity.listAdapter.UpdateCameraImage(obj.getDid(),bitmap);
	           
	            if(ret)
	            {
	            	MsgHandler.sendEmptyMessage(SNAPSHOT);
	            }
	        }
	        break;
	        
	    case 256: //刷新列表
	    	MsgHandler.sendEmptyMessage(SNAPSHOT);
	    	break;
		}
	}
	
	Handler toast_handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what){
			case TOAST_MSG:
				String did = (String)msg.obj;
				deviceType = msg.arg1 ;
				// A result without a DID is ignored and does not count toward confignRet.
				if(did==null)
					break;
				
				if(CheckCameraInfo(did))
				{
					confignRet++;
					// The second and later matches stop here, after the counter has grown past 1.
					if(confignRet>1)
						break ;
					
					// The success path cancels both timers before changing the UI, so runnable
					// cannot reach zero and show the failure dialog after a match.
					stopSearch() ;
					
					handler.removeCallbacks(runnable) ;
					updateListHandler.removeCallbacks(updateThread);
					progressTxt.setVisibility(View.GONE);
					if (gifView != null)
					{
						gifView.setPaused(true);
					}
					if(animationDrawable != null){
						animationDrawable.stop();
					}
					showToast(did + " " + getResources().getString(R.string.config_success));
					begin_config_msg.setText(getResources().getString(R.string.config_success_tip));
					done() ;
				}
				break;
			}
		}
	};
	
	/**
	 * Parses the raw search response and sends its DID down the same path as toastMsg, so matching
	 * happens on the main thread.
	 */
	@Override
	public void onLANSearch(byte[] result, int len)
	{
		SEARCH_RESP resp = new SEARCH_RESP(result);
		
		Message msg = new Message();
		msg.what = TOAST_MSG;
		msg.obj = resp.getDID();
		toast_handler.sendMessage(msg);
	}
	
	/**
	 * Exact, case-sensitive comparison. If strDID is null, no result ever matches.
	 */
	public boolean CheckCameraInfo(String did){
		if(did.equals(strDID)){
			return true ;
		}
		return false ;
	}
	
	Runnable runnable = new Runnable() {
		@Override
		public void run()
		{
			// The countdown hits 0 on the 90th run. The LAN search begins on the 15th run, when
			// countdown reaches 75.
			countdown-- ;
			// Timeout branch. countdown goes back to TOTAL_TIME, but no new run is posted here, so
			// the count does not restart by itself.
			if(countdown == 0){
				stopConfig() ;
				stopSearch() ;
				progressTxt.setVisibility(View.GONE);
				if(animationDrawable != null){
					animationDrawable.stop();
				}
				if (gifView != null)
				{
					gifView.setPaused(true);
				}
				countdown = TOTAL_TIME ;
				if(configFailDailog == null){
					configFailDailog = new ConfigFailDailog(CameraScanQRBeginConfigActivity.this);
				}
				
				// The dialog and the re-enabled back button are skipped while the activity is
				// finishing.
				if(!CameraScanQRBeginConfigActivity.this.isFinishing()){
					configFailDailog.setCanceledOnTouchOutside(false);
					configFailDailog.show();
					begin_config_back.setEnabled(true) ;
				}
				begin_config_msg.setVisibility(View.VISIBLE);
				begin_config_msg.setText(getResources().getString(R.string.config_fail_tip));
				handler.removeCallbacks(runnable) ;
				updateListHandler.removeCallbacks(updateThread);
			}else{
				gifView.setVisibility(View.VISIBLE);
				// The movie resource is set again on every tick, not only once in findView.
				gifView.setMovieResource(R.raw.wifi_config);

				progressTxt.setVisibility(View.VISIBLE);
				// Fires only once, on the run that leaves countdown at 75, because countdown only
				// decreases until it is reset.
				if(countdown == TOTAL_TIME - 15){
					startSearch();
				}
				progressTxt.setText(countdown + " S");
				// Reposts itself, which keeps the tick going until it is removed or countdown hits
				// zero.
				handler.postDelayed(this, DELAY_TIME) ;
			}
		}
	} ;
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
	}	
	
	/**
	 * 程序销毁时的处理处理
	 */
	@Override
	protected void onDestroy()
	{
		// The countdown is stopped first so it cannot start another search, then the search is
		// stopped, the LAN callback is cleared and the audio handle is destroyed before deinit.
		handler.removeCallbacks(runnable) ;
		stopConfig() ;
		stopSearch() ;
		CallbackService.setLANSearchInterface(null);
		//资源释放
		if(m_objAudio != null)
		{
			m_objAudio.SEAT_Destroy(pAudioHandle);
			m_objAudio.SEAT_DeInit();
		}
		if (screenObserverNew != null) {
			screenObserverNew.stopScreenStateUpdate();
		}
		super.onDestroy();
	}
	
	
	/**
	 * 按下back返回键的处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key goes through the back button's click listener, and is consumed.
			begin_config_back.performClick() ;
			return true ;
		}
		if(isStartMenu && keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/***
	 * 添加摄像机并返回主页面
	 * ***/
	private void done()
	{
		Intent intent = new Intent(this, MainActivity.class);
		intent.setAction("object.ipcam.client.camerainforeceiver");
        
		// For example, option starts at 0xffff (65535), so camera_option is sent as 1.
		if (option == 0xffff)
		{
			option = 1 ;
		}
		intent.putExtra("camera_option", option);
		intent.putExtra("camera_name", strName);
		intent.putExtra("cameraid", strDID);
		intent.putExtra("camera_user", strUser);
		intent.putExtra("camera_pwd", strPwd);
		intent.putExtra("camera_type", CameraType);
		newCamObj = IpcamClientActivity.listAdapter.AddCamera(-1, strName,strDID, strUser, strPwd, deviceType,CameraType,"0",0);


		if (newCamObj != null)
		{
			showToast(R.string.add_success);				
			
			newCamObj.regAVListener(this);
			
            newCamObj.setDBId(addCamera2db(strName, strDID, strUser, strPwd,deviceType, CameraType, "0",1));
          
            newCamObj.connectDev();
            
            IpcamClientActivity.listAdapter.notifyDataSetChanged();
            if (AlarmActivity.listAdapter != null)
        	{
        	    AlarmActivity.listAdapter.notifyDataSetChanged();
        	}
		}
		else
		{
			showToast(R.string.double_did_show);			
		}
		startActivity(intent) ;
	}
	
	/**
	 * Returns the row id from createCamera; done() stores it on the camera object with setDBId.
	 */
	public long addCamera2db(String name, String did, String user, String pwd,int deviceType,int camera_type,String group_id,int flag)
	{
		return add_helper.createCamera(name, did, user, pwd,deviceType,camera_type,group_id,flag);	
	}
	
	/**
	 * Failure dialog shown by runnable when the countdown reaches zero.
	 */
	class ConfigFailDailog extends Dialog {

		public ConfigFailDailog(Context context) {
			super(context);
		}

		public ConfigFailDailog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.camera_scan_code_config_fail_dialog);
			Button wireless_config_again_btn = (Button)findViewById(R.id.wireless_config_again_btn);
			Button btn_back = (Button)findViewById(R.id.exit_btn) ;
			wireless_config_again_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Retrying needs the fine location permission. Without it, the app's details
					// page in system settings opens and the dialog stays up.
					if (ContextCompat.checkSelfPermission(CameraScanQRBeginConfigActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						Toast.makeText(CameraScanQRBeginConfigActivity.this.getApplicationContext(), getResources().getString(R.string.must_open_permission), Toast.LENGTH_LONG).show();
						Uri uri = Uri.parse("package:" + getPackageName()); 
			            Intent intent=new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,uri);
			            startActivity(intent);
					}else{
						Intent intent = new Intent(
								getContext(),
								GuideWiFiInformationActivity.class);
						// The form needs the camera's DID and guide extras again for the next wait.
						intent.putExtras(CameraScanQRBeginConfigActivity.this.getIntent());
						startActivity(intent);
						dismiss();
					}
				}
			});
			
			// Dismisses the dialog and opens MainActivity; this activity itself is not finished
			// here.
			btn_back.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					dismiss() ;

					Intent intent = new Intent(
							getContext(),
							MainActivity.class);
					startActivity(intent);
				}
			}) ;
		}
	}
	
	@Override
	public void onScreenOn()
	{
	}

	@Override
	public void onScreenOff()
	{

	}
	
	/**
	 * When the screen is unlocked and the failure dialog is showing, the dialog is dismissed and
	 * shown again. The onScreenOn and onScreenOff calls have empty bodies.
	 */
	@Override
	public void onUserPresent() {
		
		if(ScreenObserverNew.isScreenLocked(this)){
			onScreenOn();
		}else {
		if (configFailDailog != null && configFailDailog.isShowing()) {
			configFailDailog.dismiss() ;
			configFailDailog.show() ;
		}
		onScreenOff() ;
		onScreenOn() ;
		}
	}

	public ScreenObserverNew screenObserverNew = null;
}
