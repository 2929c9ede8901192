/*
 * Screen in a camera setup flow that collects a Wi-Fi name and password and passes them, with the
 * camera details received in the launching Intent, to BatteryGuideBeginConfigActivity. On creation
 * it reads the current connection from WifiManager, fills the SSID field and labels the band by
 * finding the connected network in the scan results and reading its frequency. When no usable SSID
 * is found, a Runnable on checkWiFiHandler re-checks every two seconds until a network appears.
 * The back button, the back key and onDestroy each remove that Runnable. On Next the SSID is
 * validated, and its security type is looked up from scan results before the next screen starts.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gifview.GifView;

import java.util.List;

public class BatteryGuideWiFiInformationActivity extends BaseActivity {

	public ImageButton guide_wifi_back = null;
	public EditText ssid_edit;
	public EditText wifi_pwd_edit = null;
	/**
	 * SSID last written into the SSID field, with the surrounding quotes that WifiInfo adds
	 * removed.
	 */
	public String configureSSID = "";
	
	public String devType;
	public String wifiConfig;
	public String audioHZ;
	
	/** 配置新添加设备的用户名，密码，类型，id */
	public String strName, strDID, strUser, strPwd, strType;

	public String	str_pwd	= null;
	public String	str_ssid;
	public int				mode;
	/**
	 * True while the password is shown as plain text; the eye icon in the password field flips it.
	 */
	public boolean			isShowOrHidePwd	= false;
	public ImageView cbx_audioconfig = null;
	public boolean	isAudioConfig = true;
	public String capabilities;
	public WifiManager wifiManager = null;

	public Button config_btn = null;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reads the Intent extras before the views and listeners exist, so the camera fields are
		// already set when Next forwards them.
		getDataFromOther();
		setContentView(R.layout.battery_guide_wifi_information);
		findView();

	}

	OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cancels any pending re-check so the Runnable does not touch this screen's views
			// after it finishes.
			if(checkWiFiHandler != null){
				checkWiFiHandler.removeCallbacks(runnable );
			}
			finish();
		}
	};

	/** 
	 * 获取数据传下来的值 相机用户名，密码，类型，ID
	 */
	public void getDataFromOther() {
		Intent it = this.getIntent();
		strDID = it.getStringExtra("cameraid");
		strName = it.getStringExtra("camera_name");
		strUser = it.getStringExtra("camera_user");
		strPwd = it.getStringExtra("camera_pwd");
		strType = it.getStringExtra("camera_type");
		audioHZ = it.getStringExtra("obtain_audiohz");
		wifiConfig = it.getStringExtra("obtain_wificonfig");
		devType = it.getStringExtra("obtain_devtype");
	}
	public WifiInfo wifiInfo = null;
	public TextView connect_wifi_signal = null;
	public Button next_btn = null;
	public GifView bs_near_router_gif = null;

	OnClickListener next_btn_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			str_ssid = ssid_edit.getText().toString();
			str_pwd = wifi_pwd_edit.getText().toString();
			// Comparing character count with byte count rejects non-ASCII names: with Android's
			// default UTF-8, "café" is 4 characters but 5 bytes and fails, while a pure ASCII name
			// has equal counts.
			int ssidLength = str_ssid.length();
			if (str_ssid.equals("")) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.ssid_is_null),
						Toast.LENGTH_LONG).show();
			} else if (ssidLength < str_ssid.getBytes().length) {

				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.input_ascii),
						Toast.LENGTH_LONG).show();

			} else {
				// The security mode is looked up for the SSID typed in the field, which may differ
				// from the network the phone is connected to.
				mode = getCipherType(BatteryGuideWiFiInformationActivity.this);

				Intent intentBegin = new Intent(
						BatteryGuideWiFiInformationActivity.this,
						BatteryGuideBeginConfigActivity.class);
				intentBegin.putExtra("wifi_ssid", str_ssid);
				intentBegin.putExtra("wifi_pwd", str_pwd);
				intentBegin.putExtra("wifi_mode", mode);
				intentBegin.putExtra("camera_name", strName);
				intentBegin.putExtra("cameraid", strDID);
				intentBegin.putExtra("camera_user", strUser);
				intentBegin.putExtra("camera_pwd", strPwd);
				intentBegin.putExtra("camera_type", strType);
				
				startActivity(intentBegin);

			}

		}
	};

	/**
	 * 输入框
	 */
	public void findView() {
		// 返回按钮
		guide_wifi_back = (ImageButton) findViewById(R.id.guide_wifi_back);

		ssid_edit = (EditText) findViewById(R.id.wifi_name);

		wifi_pwd_edit = (EditText) findViewById(R.id.wifi_pwd);
		connect_wifi_signal = (TextView) findViewById(R.id.connect_wifi_signal);
		guide_wifi_back.setOnClickListener(click);

		bs_near_router_gif = (GifView) findViewById(R.id.bs_near_router_gif);
		bs_near_router_gif.setMovieResource(R.raw.bs_near_router);
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(next_btn_click);
		
		cbx_audioconfig = (ImageView)findViewById(R.id.cbx_guide_config_wifi);
		cbx_audioconfig.setBackgroundResource(R.drawable.checkbox_pressed);
		 
		cbx_audioconfig.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				
				if(isAudioConfig){
					isAudioConfig = false;
					cbx_audioconfig.setBackgroundResource(R.drawable.checkbox_normal);
				}else{
					isAudioConfig = true;
					cbx_audioconfig.setBackgroundResource(R.drawable.checkbox_pressed);
				}			
			}
			
		});
		
		
		
		ssid_edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 of getCompoundDrawables is the right-hand drawable; without one, the
				// touch is left to the EditText.
				Drawable drawableRight = ssid_edit.getCompoundDrawables()[2];
				if (drawableRight == null)
					return false;
				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;
				// Hit test for the right icon: with width 600, right padding 20 and icon width 48,
				// only taps with x > 532 open the system Wi-Fi settings.
				if (event.getX() > ssid_edit.getWidth()
						- ssid_edit.getPaddingRight()
						- drawableRight.getIntrinsicWidth()) {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS));
				}
				// Returning false lets the EditText still handle the touch, so the cursor and
				// keyboard behave normally.
				return false;
			}
		});

		wifiManager = (WifiManager) this
				.getApplicationContext().getSystemService(
						Context.WIFI_SERVICE);
		// The connection is read once here; the Runnable and onRestart read it again later.
		wifiInfo = wifiManager.getConnectionInfo();
		wifissid = wifiInfo.getSSID();
		// setValue fills the SSID field and may start the two-second polling loop.
		setValue();
		int connectWiFiValue = getConnectWiFiValue();
		// ScanResult.frequency is in MHz, so above 5000 means the 5 GHz band and 2001–5000 the 2.4
		// GHz band. A result of 0 means the connected network was not found in the scan.
		if (connectWiFiValue > 5000) {
			connect_wifi_signal.setText(getResources().getString(
					R.string.connect_wifi5));
		} else if (connectWiFiValue > 2000) {
			connect_wifi_signal.setText(getResources().getString(
					R.string.connect_wifi2));
			next_btn.setEnabled(true);
			next_btn.setBackground(getResources().getDrawable(R.drawable.round_rect));
		} else {
			connect_wifi_signal.setText(getResources().getString(
					R.string.connect_no_wifi));
			next_btn.setEnabled(true);
			next_btn.setBackground(getResources().getDrawable(R.drawable.round_rect));
		}
		wifi_pwd_edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Drawable drawableRight = wifi_pwd_edit.getCompoundDrawables()[2];
				if (drawableRight == null)
					return false;
				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;
				if (event.getX() > wifi_pwd_edit.getWidth()
						- wifi_pwd_edit.getPaddingRight()
						- drawableRight.getIntrinsicWidth()) {
					// eye_pwd_null
					Drawable eyenull_drawable = getResources().getDrawable(
							R.drawable.null_placeholder);
					eyenull_drawable.setBounds(0, 0,
							eyenull_drawable.getMinimumWidth(),
							eyenull_drawable.getMinimumHeight());

					// Each tap switches between masked and plain text and swaps the right icon to
					// match the new state.
					if (isShowOrHidePwd) {
						Drawable eyecolse_drawable = getResources()
								.getDrawable(R.drawable.passwd_off);
						// setCompoundDrawables uses bounds exactly as set, so every drawable is
						// given explicit bounds; the right icon is 20 px wider than its minimum
						// width.
						eyecolse_drawable.setBounds(0,0,eyecolse_drawable.getMinimumWidth()+20,eyecolse_drawable.getMinimumHeight());
						// 设置输入框里面右侧图标
						wifi_pwd_edit.setCompoundDrawables(eyenull_drawable,
								null, eyecolse_drawable, null);
						wifi_pwd_edit
								.setTransformationMethod(PasswordTransformationMethod
										.getInstance());
						isShowOrHidePwd = false;

					} else {
						Drawable eyeopen_drawable = getResources()
								.getDrawable(R.drawable.passwd_on);
						eyeopen_drawable.setBounds(0, 0,
								eyeopen_drawable.getMinimumWidth()+20,
								eyeopen_drawable.getMinimumHeight());
						// 设置输入框里面右侧图标
						wifi_pwd_edit.setCompoundDrawables(eyenull_drawable,
								null, eyeopen_drawable, null);
						wifi_pwd_edit
								.setTransformationMethod(HideReturnsTransformationMethod
										.getInstance());
						isShowOrHidePwd = true;
					}

				}
				return false;
			}
		});

	}



	/**
	 * True only when an active network exists and its type is Wi-Fi; a phone on mobile data
	 * returns false.
	 */
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}



	public String wifissid;
	Handler  checkWiFiHandler = new Handler();
	/**
	 * Polling step: re-reads the connection, refreshes the SSID field and band label, and
	 * reschedules itself only while no band above 2000 MHz is found.
	 */
	Runnable runnable = new Runnable(){
		public void run() {
			wifiManager = (WifiManager) BatteryGuideWiFiInformationActivity.this
					.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
			wifiInfo = wifiManager.getConnectionInfo();
			wifissid = wifiInfo.getSSID();
			
			int connectWiFiValue =getConnectWiFiValue();
			// setValue1 may queue this Runnable again through showSetWifiBtn; the removeCallbacks
			// in each branch below cancels that post, so only the 2000 ms postDelayed in the last
			// branch keeps the loop running.
			setValue1();
			if (connectWiFiValue > 5000) {
				connect_wifi_signal.setText(getResources().getString(
						R.string.connect_wifi5));	
				checkWiFiHandler.removeCallbacks( runnable );
				
			} else if (connectWiFiValue > 2000){
				connect_wifi_signal.setText(getResources().getString(
						R.string.connect_wifi2));
				next_btn.setEnabled(true);
				next_btn.setBackground(getResources().getDrawable(R.drawable.round_rect));
				checkWiFiHandler.removeCallbacks( runnable );
			} else {
				next_btn.setEnabled(true);
				next_btn.setBackground(getResources().getDrawable(R.drawable.round_rect));
				connect_wifi_signal.setText(getResources().getString(
						R.string.connect_no_wifi));
				checkWiFiHandler.removeCallbacks( runnable );
				// Example: with no connection, the check repeats at 0, 2000 and 4000 ms and so on,
				// until a matching scan result is found.
				checkWiFiHandler.postDelayed(runnable, 2000);
			}
			
		}
		
	
	};
	

	/**
	 * Polling variant of setValue: without a usable SSID it keeps whatever the user typed instead
	 * of clearing the field, and it queues the Runnable in both cases.
	 */
	public void setValue1() {

		// A null SSID, "0x" and "<unknown ssid>" are all treated as no connected network, and the
		// field keeps what the user typed.
		if (wifissid == null || wifissid.equals("0x")
				|| wifissid.equals("<unknown ssid>")) {
			configureSSID = ssid_edit.getText().toString();
			ssid_edit.setText(configureSSID); // 手机没连接wifi
			
			showSetWifiBtn();
		
		} else {
			if (wifissid != null && !wifissid.equals("0x")
					&& !wifissid.equals("<unknown ssid>")) {
				// WifiInfo returns the SSID in quotes, so "\"Home\"" becomes Home.
				configureSSID = wifissid.replace("\"", "");
				ssid_edit.setText(configureSSID);
				checkWiFiHandler.removeCallbacks( runnable );
				
				// This post is cancelled by the calling Runnable's removeCallbacks once setValue1
				// returns.
				showSetWifiBtn();
			}
		}

	}
	/**
	 * Initial fill of the SSID field. On Wi-Fi, a real SSID fills the field and stops polling,
	 * while a missing one clears the field and starts polling. Off Wi-Fi, a null SSID clears the
	 * field with no polling; "<unknown ssid>" clears it and polls; any other value keeps the typed
	 * text and polls.
	 */
	public void setValue() {

		if (isWifi(this)) {

			if (wifissid == null || wifissid.equals("0x")
					|| wifissid.equals("<unknown ssid>")) {
				configureSSID = "";
				ssid_edit.setText(configureSSID); // 手机没连接wifi
				showSetWifiBtn();
			} else {
				configureSSID = wifissid.replace("\"", "");
				ssid_edit.setText(configureSSID);
				checkWiFiHandler.removeCallbacks( runnable );
			}
		} else {
			if (wifissid == null) {
				configureSSID = "";
				ssid_edit.setText(configureSSID);
			} else {
				if (!wifissid.equals("<unknown ssid>")) {
					configureSSID = ssid_edit.getText().toString();
					ssid_edit.setText(configureSSID);
					
				} else {
					configureSSID = "";
					ssid_edit.setText(configureSSID);
				}

				showSetWifiBtn();

			}
		}
	}

	/**
	 * post runs the Runnable on the main thread at its next message-loop turn, so the first check
	 * happens right away, with no delay.
	 */
	public void showSetWifiBtn() {
		checkWiFiHandler.post( runnable );
	}

	/**
	 * Security type of the network named in the SSID field (str_ssid)
	 * 
	 * @param context
	 * @return
	 */
	public int getCipherType(Context context) {
		// startScan only requests a scan, and getScanResults returns the latest available list, so
		// the match may come from an earlier scan. The result is 15 when the list is null or no
		// entry has this SSID.
		wifiManager.startScan();
		List<ScanResult> list = wifiManager.getScanResults();
		if (list == null) {
			return 15;
		} else {
			for (ScanResult scResult : list) {

				// Only exact matches count; entries with an empty SSID are skipped.
				if (!TextUtils.isEmpty(scResult.SSID)
						&& scResult.SSID.equals(str_ssid)) {
					capabilities = scResult.capabilities;

					return getSecurityType(capabilities);
				}
			}
			return 15;
		}
	}

	/**
	 * Every "WPA2" string also contains "WPA", so the WPA2 checks must come first.
	 * "[WPA2-PSK-CCMP]" gives 9, and a string that also lists TKIP gives 8; "[WPA-PSK-TKIP]" gives
	 * 6.
	 */
	public int getSecurityType(String capabilities2) {
		int mode = 0;
		if (capabilities2.contains("WPA2") && capabilities2.contains("PSK")
				&& capabilities2.contains("TKIP")) {
			mode = 8;
		} else if (capabilities2.contains("WPA2")
				&& capabilities2.contains("PSK")) {
			mode = 9;
		} else if (capabilities2.contains("WPA")
				&& capabilities2.contains("PSK")
				&& capabilities2.contains("TKIP")) {
			mode = 6;
		} else if (capabilities2.contains("WPA")
				&& capabilities2.contains("PSK")) {
			mode = 7;
		} else if (capabilities2.contains("WEP")) {
			mode = 5;
		} else {
			mode = 0;
		}

		return mode;
	}

	/**
	 * A null str gives false instead of throwing.
	 */
	public static boolean containsString(String str, String searchStr) {
		if (str != null)
			return str.contains(searchStr);
		return false;
	}



	@Override
	protected void onDestroy() {
		// Stops polling and pauses the GIF before the activity is torn down.
		if(checkWiFiHandler != null){
			checkWiFiHandler.removeCallbacks(runnable);
		}
		if(bs_near_router_gif != null){
			bs_near_router_gif.setPaused(true);
		}	
		super.onDestroy();
	}


	@Override
	protected void onRestart() {

		// Runs when the user comes back, for example from the Wi-Fi settings opened by the SSID
		// field's icon. Off Wi-Fi the field is cleared; on Wi-Fi the creation-time checks are
		// repeated. A band of 2000 MHz or less leaves the label unchanged.
		if (!isWifi(this)) {	
			connect_wifi_signal.setText(getResources().getString(R.string.connect_no_wifi));
			ssid_edit.setText("");
		
		} else {

			wifiManager = (WifiManager) this
					.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
			wifiInfo = wifiManager.getConnectionInfo();
			wifissid = wifiInfo.getSSID();
			
			setValue();
			int connectWiFiValue = getConnectWiFiValue();
			if (connectWiFiValue > 5000) {
				connect_wifi_signal.setText(getResources().getString(
						R.string.connect_wifi5));
			} else if (connectWiFiValue > 2000) {
				connect_wifi_signal.setText(getResources().getString(
						R.string.connect_wifi2));
				next_btn.setEnabled(true);
				next_btn.setBackground(getResources().getDrawable(R.drawable.round_rect));
			} 
		}
		super.onRestart();
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}
	public String strWifiSSID = "";
	public int ConnectWiFiValue = 0;
	/**
	 * Finds the connected network in the scan results by its unquoted SSID and returns its
	 * frequency in MHz. The result is kept in ConnectWiFiValue, so when nothing matches, the
	 * previous value is returned, which is 0 until a match has been found.
	 */
	public int getConnectWiFiValue() {
	    String ssid = wifiInfo.getSSID();
	    if (ssid != null) {
	    	// Requires more than the two quote characters: "\"A\"" gives A, while a two-character
	    	// value is skipped.
	    	if(ssid.length()>2){
	    		  strWifiSSID  = ssid.substring(1, ssid.length() - 1);
	    		  wifiManager.startScan();
	    		List<ScanResult> list = wifiManager.getScanResults();		
	    		for(ScanResult scanResult : list){
	    			if(scanResult.SSID.equals(strWifiSSID)){
	    				// The first scan entry with the same SSID wins.
	    				ConnectWiFiValue = scanResult.frequency;
	    				break;
	    			}
	    		}
	    		
	    	}
	    }
		return ConnectWiFiValue;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cancels the polling Runnable before finishing; the event is still passed to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(checkWiFiHandler != null){
				checkWiFiHandler.removeCallbacks(runnable);
			}
			finish();
			
		}
		return super.onKeyDown(keyCode, event);
	}
}
