/*
 * Collects a Wi-Fi SSID and password and hands them to the SEAT_API library, which sends them
 * through its smartlink calls and through an audio handle while a timer cycles a Wi-Fi icon.
 * onCreate initialises SEAT_API, creates the handle in pAudioHandle and registers this activity
 * for config-success callbacks; findViewAndSetListener fills the SSID field from the current
 * connection. Pressing the config button validates the input, looks up the cipher mode in scan
 * results, disables the button, then starts the 500 ms icon timer and a ThreadAnim worker.
 * startAnim raises the music volume to its maximum and stopAnim restores the saved level. Success
 * callbacks come through toastMsg and are posted to the handler, which shows a toast.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.smarteye.SEAT_API;

import java.util.List;

/**
 * Implements TimerRefresh.IUpdate through onTimerUpdate and SEAT_API.IConfigSuccess through
 * toastMsg.
 */
public class ConfigureWifiActivity extends Activity implements TimerRefresh.IUpdate, SEAT_API.IConfigSuccess {

	public  EditText config_wifi_ssid = null;
	public  EditText config_wifi_pwd = null;
	public  Button   config_wifi_btn = null;
	public  ImageView  img_wifi = null;
	public  ImageButton wifi_back = null;
	public  SEAT_API m_objAudio = null;
	/**
	 * Single-element out-parameter filled by SEAT_Create; element 0 is the handle passed to every
	 * later per-handle SEAT_API call.
	 */
	public  int[] pAudioHandle = new int[1];
	public  byte[] tranfer_data = null;
	public  String configureSSID = "";
	public  WifiManager wifiManager = null;
	/**
	 * Capability string of the last scan entry matched by getCipherType.
	 */
	public  String capabilities = "";
	public  String pwd="";
	private  ThreadAnim m_threadAnim = null;
	/**
	 * Calls onTimerUpdate at the interval given to startTimer, which is 500 ms from the config
	 * button.
	 */
	public  TimerRefresh timer=new TimerRefresh(this);
	/**
	 * Tick counter whose value mod 3 picks the icon; reset to 0 on each config press.
	 */
	public  int m_nCountChgImg = 0;
	/**
	 * Security code from getSecurityType, or 15 when no scan entry matches; passed to
	 * SEAT_WriteSSIDWiFi.
	 */
	public  int mode;
	/**
	 * Frequency in MHz of the scan entry matching the connected SSID; stays 0 when nothing
	 * matches.
	 */
	public  int ConnectWiFiValue;
	public  AudioManager audioManager = null;
	public  ImageView  img_info = null;
	public  String wifissid = "";
	public  TextView textview_add_camera = null;
	public  String strDid = "";
	public  TextView wifi_connect_status_show = null;
	public  WifiInfo wifiInfo = null;
	public  String strWifiSSID = "";
	/**
	 * Music volume read in onCreate and restored by stopAnim; maxVolum is what startAnim applies.
	 */
	private int curVolum;
	private int maxVolum;
	/**
	 * Set on each config press and read by getCipherType and the ThreadAnim worker.
	 */
	public  String ssid;
	public static final int TOAST_MSG = 1;
	public String phoneModel = Build.MODEL;
	/**
	 * True while the password is shown as plain text.
	 */
	public boolean isShowOrHidePwd = false;
	
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		
			switch(v.getId()){
			case R.id.config_wifi_btn:
				if (m_objAudio != null) {					
					// Runs on every press, even when the checks below reject the input.
					m_objAudio.SEAT_SetCallbackConfigOK(1);
				}
										 
	        	ssid = config_wifi_ssid.getText().toString();
	        	pwd  = config_wifi_pwd.getText().toString();
	        	// Character count, compared with the byte count below; for example "café" has 4
	        	// characters but 5 UTF-8 bytes, so it is rejected.
	        	int ssidLength = ssid.length();
	        	
				
	        	// The forbidden-character checks run before the empty check, so a blank SSID gets
	        	// the empty-SSID toast only after these pass.
	        	if (ConfigureWifiActivity.containsString(ssid, "&") || ConfigureWifiActivity.containsString(ssid, "'")) {
	        		Toast toast = Toast.makeText(getApplicationContext(), "ssid "+ getResources().getString(R.string.input_limit) + ": '   & " , Toast.LENGTH_LONG);
					toast.show();
					
					return;
				}
	        	
				if (ConfigureWifiActivity.containsString(pwd, "&") || ConfigureWifiActivity.containsString(pwd, "'")) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.camera_pwd) +" "+ getResources().getString(R.string.input_limit) + ": '   & " , Toast.LENGTH_LONG);
					toast.show();
					
					return;
				}
				
				if (ssid.equals("")) {
	
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.ssid_is_null), Toast.LENGTH_LONG);
					toast.show();
					 
					return;
				}
				// SSID must be plain ASCII (one byte per character)
				if (ssidLength < ssid.getBytes().length) {
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_ascii), Toast.LENGTH_LONG);
					toast.show();
					
					return;
				}
					
	        	
				tranfer_data = new StringBuffer().append(ssid).append(pwd).toString().getBytes();
				// The scan lookup matches ssid, the text in the SSID field.
				mode = getCipherType(ConfigureWifiActivity.this);
				// Disabled so a second press cannot start another worker; the worker's final
				// UI-thread runnable enables it again.
				config_wifi_btn.setEnabled(false);
				m_nCountChgImg = 0;

				// Stopping first lets a running timer restart cleanly from count 0.
				timer.stopTimer();
				timer.startTimer(500);

				// stopAnim joins any earlier worker and clears m_threadAnim, so startAnim always
				// creates a fresh thread here.
				stopAnim();
				startAnim();
				break;
			case R.id.wifi_cancel:
				// The worker is joined before finish, so closing waits for the current send loop
				// to end.
				stopAnim();
				timer.stopTimer();
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
				break;

			default:
				break;
			}
			
		}
	};

	/**
	 * Returns 15 when there is no scan list or no entry matches ssid. Entries with an
	 * empty SSID are skipped, and the first match wins.
	 */
	public int getCipherType(Context context) {
		List<ScanResult> list = wifiManager.getScanResults();//获得扫描结果
		if( list==null ) { return 15; }
		for( ScanResult scanResult : list ) {
			if (TextUtils.isEmpty(scanResult.SSID)) {
				continue;
			}
			// Exact, case-sensitive match against the field text, so an edited SSID that differs
			// from the broadcast name yields 15.
			if(scanResult.SSID.equals(ssid)) {
				capabilities = scanResult.capabilities;
				return getSecurityType( capabilities );
			}
		}	
		return 15;
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; only RESULT_OK opens EditCameraActivity with camera_option
		// 65535.
		if (resultCode == RESULT_OK) {
			Intent intent = new Intent(this, EditCameraActivity.class);
			intent.putExtra("camera_option", 65535);
			startActivity(intent);
		}
	}
	

	@Override
	protected void onDestroy() {
		stopAnim();
		timer.stopTimer();
		// Teardown runs in reverse of onCreate: smartlink stop, destroy the handle, then deinit.
		if (m_objAudio != null) {
			m_objAudio.SEAT_SmartlinkStop();
			m_objAudio.SEAT_Destroy(pAudioHandle);
			m_objAudio.SEAT_DeInit();
		}
		super.onDestroy();
	}



	
	/**
	 * Tests run from most to least specific because "WPA2" also contains "WPA";
	 * "[WPA2-PSK-CCMP][ESS]" gives 9, "[WPA-PSK-TKIP]" gives 6, "[WPA-PSK-TKIP][WPA2-PSK-CCMP]"
	 * gives 8, and "[ESS]" gives 0.
	 */
	public int getSecurityType(String name) {
		if (name.contains("WPA2") 
				&& name.contains("PSK")
				&& name.contains("TKIP") ) {
			return 8;
		}else if (name.contains("WPA2") 
				&& name.contains("PSK") ) {
			return 9;
		}else if (name.contains("WPA") 
				&& name.contains("PSK")
				&& name.contains("TKIP") ) {
			return 6;
		}else if (name.contains("WPA") 
				&& name.contains("PSK")) {
			return 7;
		}else if (name.contains("WEP")) {
			return 5;
		}
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back stops the worker and timer, then returns super's result so the default back
		// handling still applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopAnim();
			timer.stopTimer();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {        
	        super.onCreate(savedInstanceState);
	        // Android requires window features to be requested before setContentView.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.configurewifi);
	        
	        // Must run before getConnectWiFiValue, because it sets wifiManager and wifiInfo.
	        findViewAndSetListener();
	        
	        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
	        // Both levels are captured before any send, so stopAnim can restore the user's volume.
	        maxVolum = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            curVolum = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
			// The static init runs before the instance is created and initialised.
			SEAT_API.SEAT_Init2(getPackageName(), Build.VERSION.SDK_INT);

			m_objAudio = new SEAT_API();
			m_objAudio.SEAT_Init(1, 2);
			// Fills pAudioHandle[0], which the next line relies on.
			m_objAudio.SEAT_Create(pAudioHandle, 2, 1);
			m_objAudio.SEAT_SetCallback(pAudioHandle[0], 100);

			m_objAudio.setiConfigSuccess(this);
    		
    		textview_add_camera = (TextView)findViewById(R.id.textview_add_camera);
    		textview_add_camera.setText(getResources().getString(R.string.about_config_wifi));
    		    		    		
    		   			
    		wifi_connect_status_show = (TextView)findViewById(R.id.wifi_connect_status_show);
    		
    		int connect_value = getConnectWiFiValue();
    		boolean  isopenLocService = isOpenLocService(this);
    		// The location prompt appears only on these two models and only when neither GPS nor
    		// network location is enabled; Cancel does nothing.
    		if(phoneModel.equals("MI 4LTE-CU") || phoneModel.equals("HM NOTE 1LTE")){
    			
    			if(isopenLocService==false){
    				 
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    
                    builder.setTitle(getResources().getString(R.string.open_location_service));
                    builder.setMessage(getResources().getString(R.string.confirm_location_service));
                    builder.setPositiveButton(getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                                
                                public void onClick(DialogInterface dialog, int which) {
                                		        gotoLocServiceSettings(ConfigureWifiActivity.this);
                                }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                                
                            public void onClick(DialogInterface dialog, int which) {
                            }
                    });
                    builder.show();
                
    			}
    		}
    		
    		// frequency in MHz: 5 GHz band, 2.4 GHz band, otherwise not connected
    		if(connect_value>5000){
    			wifi_connect_status_show.setText(getResources().getString(R.string.connect_wifi5));
    		}else	if(connect_value>2000){
    			wifi_connect_status_show.setText(getResources().getString(R.string.connect_wifi2));
    		}else{
    			wifi_connect_status_show.setText(getResources().getString(R.string.connect_no_wifi));
    		}
    		    		
    		config_wifi_btn.setOnClickListener(btnOnClickListener);
	}
	
	/**
	 * True when either the GPS or the network provider is enabled; false for a null context or no
	 * LocationManager.
	 */
	public static boolean isOpenLocService(Context context) {
		boolean isOpenLocService = false;
		if (context != null) {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			boolean gps = false;
			boolean network = false;
			if (locationManager != null) {
				gps = locationManager
						.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
				network = locationManager
						.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
			}
			if (gps || network) {
				isOpenLocService = true;
			}
		}
		return isOpenLocService;
	}
	
	public static void gotoLocServiceSettings(Context context) {
		Intent intent =new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK lets the settings screen start even from a non-activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	

	public int  getConnectWiFiValue(){

		    // Reads the snapshot taken in findViewAndSetListener, not the live connection.
		    String ssid = wifiInfo.getSSID();
		    if(ssid!=null && ssid.length() > 2){
		    	    // Strips the first and last characters, the quotes Android puts around a UTF-8
		    	    // SSID: "\"Home\"" becomes Home.
		    	    strWifiSSID = ssid.substring(1, ssid.length() - 1);
			    List<ScanResult> wifiList = wifiManager.getScanResults();
			    for (ScanResult sr : wifiList) {
			        if(sr.SSID.equals(strWifiSSID)) {//connected to scan via ssid
			        	// The first matching scan entry wins.
			        	ConnectWiFiValue = sr.frequency;
			            break;
			        }
			    }
		    }
		
		return ConnectWiFiValue;
	}
	
	 /**
	  * True only when an active network exists and it is of Wi-Fi type.
	  */
	 public static boolean isWifi(Context context) {   
		    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);   
		    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();   
		    if (activeNetInfo != null   
		            && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {   
		        return true;   
		    }   
		    return false;   
	 }
	   	        			
	@Override
	protected void onStop() {
		super.onStop();
	}
	
		
	/**
	 * Without Wi-Fi, the field is cleared for a null SSID or "<unknown ssid>" and otherwise keeps
	 * its text; on Wi-Fi, it is cleared for null or "0x", otherwise filled with the SSID minus all
	 * double quotes.
	 */
	public void setValue(){		
			   	
		if(isWifi(this)==false){			
			if(wifissid==null){
				configureSSID ="";
				config_wifi_ssid.setText(configureSSID);
			}else if(!wifissid.equals("<unknown ssid>")){
				configureSSID =	config_wifi_ssid.getText().toString();
				config_wifi_ssid.setText(configureSSID);
			}else{
				configureSSID ="";
				config_wifi_ssid.setText(configureSSID);
			}
		}else{
			
			if(wifissid == null || wifissid.equals("0x")){
				configureSSID ="";
				config_wifi_ssid.setText(configureSSID);
			}else{
				configureSSID = wifissid.replace("\"", "");
				config_wifi_ssid.setText(configureSSID);
			}
		}

	}
	
	protected void findViewAndSetListener() {

		config_wifi_ssid = ((EditText)findViewById(R.id.config_wifi_ssid));
		config_wifi_pwd = ((EditText)findViewById(R.id.config_wifi_pwd));
		config_wifi_btn = ((Button)findViewById(R.id.config_wifi_btn));
				
		// The WifiManager is taken from the application context.
		wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		wifiInfo = wifiManager.getConnectionInfo();
    	wifissid = wifiInfo.getSSID();
    	
    	
    	// Needs config_wifi_ssid and wifissid, both set just above.
    	setValue();
    	

		wifi_back = (ImageButton) findViewById(R.id.wifi_cancel);
		wifi_back.setOnClickListener(btnOnClickListener);

		
		img_wifi = (ImageView) findViewById(R.id.img_wifi);
		
		config_wifi_btn.setOnClickListener(btnOnClickListener);
		
		config_wifi_pwd.setTypeface(Typeface.DEFAULT);
		
		config_wifi_pwd.setTransformationMethod(new PasswordTransformationMethod());
		
		config_wifi_pwd.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
								
				config_wifi_pwd.getCompoundDrawables();
				// Index 2 of getCompoundDrawables is the right-hand drawable; without one, the
				// touch is ignored.
				Drawable dbEnd = config_wifi_pwd.getCompoundDrawables()[2];
				if (dbEnd == null)
					return false;

				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;
				
				// Hit test on the icon area: with width 600, right padding 20 and a 48-wide icon,
				// only x above 532 toggles.
				if (event.getX() > config_wifi_pwd.getWidth()
						- config_wifi_pwd.getPaddingRight()
						- dbEnd.getIntrinsicWidth()) {// 按钮区域

					// The placeholder fills the left drawable slot so the layout stays balanced
					// when the eye icon changes.
					Drawable db_null = getResources().getDrawable(R.drawable.null_placeholder);
					db_null.setBounds(0, 0, db_null.getMinimumWidth(), db_null.getMinimumHeight());					
					

					if(isShowOrHidePwd == true){
						Drawable db=getResources().getDrawable(R.drawable.passwd_off);
						db.setBounds(0, 0, db.getMinimumWidth()+20, db.getMinimumHeight());
						config_wifi_pwd.setCompoundDrawables(db_null, null, db, null);
						
						config_wifi_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					
						isShowOrHidePwd = false;						
					}else{
											
						Drawable db=getResources().getDrawable(R.drawable.passwd_on);
						db.setBounds(0, 0, db.getMinimumWidth()+20, db.getMinimumHeight());
						config_wifi_pwd.setCompoundDrawables(db_null, null, db, null);
					
						config_wifi_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						isShowOrHidePwd = true;
					}					
																			
				}
				// Always false, so the EditText still handles the touch for focus and cursor
				// placement.
				return false;
			}

		});

		
		img_info = (ImageView) findViewById(R.id.img_info);
		// The info icon shows a help dialog built from six string resources.
		img_info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

		    	AlertDialog.Builder builder = new AlertDialog.Builder(ConfigureWifiActivity.this);
		    	builder.setTitle(getResources().getString(R.string.help_intro));
		    	builder.setMessage(getResources().getString(R.string.wifi_one_show)+"\n\n"
		    			+getResources().getString(R.string.wifi_two_show)+"\n\n"
		    			+getResources().getString(R.string.wifi_three_show)+"\n\n"
		    			+getResources().getString(R.string.wifi_four_show)+"\n\n"
		    			+getResources().getString(R.string.wifi_five_show)+"\n\n"
		    			+getResources().getString(R.string.wifi_six_show)+"\n");
		    	builder.setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		    	builder.show();
		    	
			}
		});		
	}
	
	/**
	 * A null value counts as not containing spec.
	 */
	public static boolean containsString(String value, String spec) {
		if (value != null) {
			return value.contains(spec);
		}
		return false;
	}
	
	/**
	 * Only did is kept and code is ignored; the toast is built later in handleMessage.
	 */
	@Override
	public void toastMsg(String did, int code) {
		strDid = did;
		
		handler.sendEmptyMessage(TOAST_MSG);
	}
	
	/**
	 * Created on the main thread with the activity, so messages are handled there; a second
	 * callback before handling overwrites strDid.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg)  
		{
			super.handleMessage(msg);

			switch (msg.what) {
			case TOAST_MSG:
				Toast toast = Toast.makeText(ConfigureWifiActivity.this, 
						strDid 
						+ " "
						+ getResources().getString(R.string.config_success),
						Toast.LENGTH_LONG);

				toast.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A worker is started only when none exists; the volume is raised even if one does.
	 */
	void startAnim() {
    	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolum, 0);
		if (m_threadAnim == null) {
			m_threadAnim = new ThreadAnim();
			m_threadAnim.start();
		}
	}

	/**
	 * The join runs on the calling thread, so the UI waits until the worker's two-round loop ends.
	 */
	void stopAnim() {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolum, 0);
		if (m_threadAnim == null)
			return;
		if (m_threadAnim.isAlive()) {
			try {
				m_threadAnim.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Clearing the reference lets the next startAnim create a new thread.
		m_threadAnim = null;

	}

	@Override
	public void onTimerUpdate() {
		// Exactly one branch runs per tick: counts 0, 1, 2, 3 show icons 1, 2, 3, then 1 again.
		if ((m_nCountChgImg % 3) == 0) {
			
			Drawable db=getResources().getDrawable(R.drawable.icon_wifi_1);
			img_wifi.setImageDrawable(db);
		}

		if ((m_nCountChgImg % 3) == 1) {

			Drawable db=getResources().getDrawable(R.drawable.icon_wifi_2);
			img_wifi.setImageDrawable(db);		

			
		}
		if ((m_nCountChgImg % 3) == 2) {

			Drawable db=getResources().getDrawable(R.drawable.icon_wifi_3);
			img_wifi.setImageDrawable(db);			

			
		}

		m_nCountChgImg++;

	}
	
	/**
	 * Runs the send off the UI thread and, when done, hands cleanup back to it.
	 */
	class ThreadAnim extends Thread
	{		
		public void run() {
			m_objAudio.SEAT_SmartlinkStart(0);
			// The SSID length in characters matches its byte count because the click handler
			// rejects non-ASCII input.
			m_objAudio.SEAT_SmartlinkSend(ssid.getBytes(), ssid.length(), 
					     				 pwd.getBytes(), pwd.getBytes().length, null, 0);

				// Two rounds, each start, write and stop on the handle followed by a 2 s sleep, so
				// about 4 s plus write time.
				for (int j = 0; j < 2; j++)
				{
					m_objAudio.SEAT_Start(pAudioHandle[0]);
					m_objAudio.SEAT_WriteSSIDWiFi(pAudioHandle[0], 0, ssid.getBytes(), ssid.length(), 
								                    pwd.getBytes(), pwd.getBytes().length, mode, null);

					m_objAudio.SEAT_Stop(pAudioHandle[0]);
					try {
						sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}			
			super.run();

			// UI work has to happen on the main thread: stop the timer, re-enable the button and
			// show the idle icon.
			runOnUiThread(new Runnable() {                  
                public void run() {              
                                                               
                	timer.stopTimer();
                	config_wifi_btn.setEnabled(true);
                	
        			Drawable db=getResources().getDrawable(R.drawable.icon_wifi_0);
        			img_wifi.setImageDrawable(db);
                                         
                }              
			});
		}
	}



}
