/*
 * Collects the Wi-Fi name and password a camera should join, then forwards them with the camera
 * details passed in to the next setup screen. onCreate reads the intent extras, and findView wires
 * the widgets, reads the phone's current connection, fills the SSID field and shows a band message
 * based on the frequency of the matching scan result. A Handler re-runs a check every 2 seconds
 * until a connection above 2000 MHz is seen; the back button, the back key and onDestroy cancel
 * it. On Next, the typed SSID is matched against the scan results to pick a security mode, and the
 * audio and config extras decide which activity receives the data.
 */
package obvarex.p2pwificam.client;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gifview.GifView;

import java.util.List;

public class GuideWiFiInformationActivity extends BaseActivity {

	public ImageButton guide_wifi_back = null;

	public EditText ssid_edit, wifi_pwd_edit = null;

	/**
	 * capabilities holds the flags string of the last scan result matched by getCipherType;
	 * configureSSID is the last value written into the SSID field.
	 */
	public String capabilities, configureSSID = "";

	public String str_ssid, str_pwd = null;

	public boolean isShowOrHidePwd = false;

	public ImageView cbx_audioconfig = null;

	public boolean isAudioConfig = true;

	public WifiManager wifiManager = null;

	public Button config_btn = null;

	public String strDID, strUser, strPwd, strType, strName = null;

	public String strWifiSSID = "";
	/**
	 * Kept between calls, so getConnectWiFiValue returns the previous frequency (0 at first) when
	 * no scan result matches the current SSID.
	 */
	public int ConnectWiFiValue = 0;

	public WifiInfo wifiInfo = null;

	public TextView connect_wifi_signal = null;

	public Button next_btn = null;

	public GifView phone_near_router_gif = null;

	public String devType = "";
	public String audioHZ = "";
	public String wifiConfig = "";
	public int mode;

	public String wifissid;
	/**
	 * Created with no looper argument while the activity is built, so the runnable runs on the UI
	 * thread and may update views directly.
	 */
	Handler checkWiFiHandler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wifiManager.getConnectionInfo();
			wifissid = wifiInfo.getSSID();
			int connect_wifi = getConnectWiFiValue();
			// setValue1 always posts the runnable again, and every branch below removes callbacks;
			// this cancels that post, so only the no-Wi-Fi branch keeps the 2-second loop going.
			setValue1();

			// ScanResult.frequency is in MHz, so 5180 lands here, 2437 in the next branch, and 0
			// (no match) in the retry branch.
			if (connect_wifi > 5000) {// 已连接 5G WIFI
				connect_wifi_signal.setText(getResources().getString(R.string.connect_wifi5));
				checkWiFiHandler.removeCallbacks(runnable);

			} else if (connect_wifi > 2000) {
				connect_wifi_signal.setText(getResources().getString(R.string.connect_wifi2));
				next_btn.setEnabled(true);
				checkWiFiHandler.removeCallbacks(runnable);
			} else {
				next_btn.setEnabled(true);
				connect_wifi_signal.setText(getResources().getString(
						R.string.connect_no_wifi));
				checkWiFiHandler.removeCallbacks(runnable);
				checkWiFiHandler.postDelayed(runnable, 2000);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDataFromOther();
		setContentView(R.layout.guide_wifi_information);
		findView();

	}

	/**
	 * Returns the frequency of the first scan result whose SSID equals the current connection
	 * name, or else the value kept from an earlier call.
	 */
	public int getConnectWiFiValue() {
		String ssid = wifiInfo.getSSID();
		if (null != ssid && ssid.length() > 2) {
			// getSSID wraps a readable name in double quotes, so the first and last characters are
			// dropped; "\"Home\"" becomes Home, and a two-character value is skipped.
			strWifiSSID = ssid.substring(1, ssid.length() - 1);
			for (ScanResult sr : wifiManager.getScanResults()) {
				if (sr.SSID.equals(strWifiSSID)) {// 得到当前连接的WIFI的频率
					ConnectWiFiValue = sr.frequency;
					break;
				}
			}
		}
		return ConnectWiFiValue;
	}

	public void getDataFromOther() {
		Intent intent = getIntent();
		strDID = intent.getStringExtra("cameraid");
		strName = intent.getStringExtra("camera_name");
		strUser = intent.getStringExtra("camera_user");
		strPwd = intent.getStringExtra("camera_pwd");
		strType = intent.getStringExtra("camera_type");

		audioHZ = intent.getStringExtra("obtain_audiohz");
		wifiConfig = intent.getStringExtra("obtain_wificonfig");
		devType = intent.getStringExtra("obtain_devtype");

		// Manual entry sends the camera id under "result" instead of "cameraid".
		if (null != strType && strType.equals("turn_manual_camera_activity")) {
			strDID = intent.getStringExtra("result");
		} else {
			strDID = intent.getStringExtra("cameraid");
		}

		// Both values are later passed to Integer.parseInt, so these defaults keep Next working
		// when the extras are absent; a non-numeric extra would throw there.
		if (wifiConfig == null) {
			wifiConfig = "5";
		}

		if (audioHZ == null) {
			audioHZ = "2";
		}

	}


	public void findView() {
		guide_wifi_back = (ImageButton) findViewById(R.id.guide_wifi_back);
		ssid_edit = (EditText) findViewById(R.id.wifi_name);
		wifi_pwd_edit = (EditText) findViewById(R.id.wifi_pwd);
		connect_wifi_signal = (TextView) findViewById(R.id.connect_wifi_signal);

		wifi_pwd_edit.setTypeface(Typeface.DEFAULT);
		wifi_pwd_edit.setTransformationMethod(new PasswordTransformationMethod());

		guide_wifi_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops polling so the runnable does not touch views after finish.
				if (null != checkWiFiHandler) {
					checkWiFiHandler.removeCallbacks(runnable);
				}
				finish();
			}
		});

		phone_near_router_gif = (GifView) findViewById(R.id.phone_near_router_gif);
		phone_near_router_gif.setMovieResource(R.raw.phone_close_router);

		next_btn = (Button) findViewById(R.id.next_btn);

		next_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				str_ssid = ssid_edit.getText().toString();
				str_pwd = wifi_pwd_edit.getText().toString();
				int zhlen = str_ssid.length();
				if (str_ssid.equals("")) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.ssid_is_null), Toast.LENGTH_LONG).show();
					return;
				} else if (zhlen < str_ssid.getBytes().length) {//如果输入的不是ASCII字符
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_ascii), Toast.LENGTH_LONG).show();
					return;
				}

				// The lookup uses str_ssid as typed, and yields 0x0f when no scan result has that
				// SSID.
				mode = getCipherType(GuideWiFiInformationActivity.this);


				int config = Integer.parseInt(wifiConfig.trim());
				int nAudioHZ = Integer.parseInt(audioHZ.trim());

				System.out.println("nAudioHZ=" + nAudioHZ + ",config=" + config);
				// With the defaults, audio 2 and config 5 (binary 101) have bit 0x4 set, so the QR
				// screen opens; config 3 would go to the other screen.
				if (nAudioHZ == 2 && (config & 0x4) == 0x4) {

					Intent intent = new Intent(GuideWiFiInformationActivity.this, CameraScanQRActivity.class);
					intent.putExtra("wifi_ssid", str_ssid);
					intent.putExtra("wifi_pwd", str_pwd);
					intent.putExtra("wifi_mode", mode);
					intent.putExtra("camera_name", strName);
					intent.putExtra("cameraid", strDID);
					intent.putExtra("camera_user", strUser);
					intent.putExtra("camera_pwd", strPwd);
					intent.putExtra("camera_type", strType);


					intent.putExtra("obtain_audiohz", audioHZ);
					intent.putExtra("obtain_wificonfig", wifiConfig);
					intent.putExtra("obtain_devtype", devType);
					startActivity(intent);

				}

				else {
					Intent intent = new Intent(GuideWiFiInformationActivity.this, Guide_Begin_Configure_Before_Activity.class);
					intent.putExtra("wifi_ssid", str_ssid);
					intent.putExtra("wifi_pwd", str_pwd);
					intent.putExtra("wifi_mode", mode);
					intent.putExtra("camera_name", strName);
					intent.putExtra("cameraid", strDID);
					intent.putExtra("camera_user", strUser);
					intent.putExtra("camera_pwd", strPwd);
					intent.putExtra("camera_type", strType);
					intent.putExtra("obtain_audiohz", audioHZ);
					intent.putExtra("obtain_wificonfig", wifiConfig);
					intent.putExtra("obtain_devtype", devType);

					startActivity(intent);
				}

			}
		});


		cbx_audioconfig = (ImageView) findViewById(R.id.cbx_guide_config_wifi);
		// Starts in the pressed state to match isAudioConfig being true; a tap flips both
		// together.
		cbx_audioconfig.setBackgroundResource(R.drawable.checkbox_pressed);
		cbx_audioconfig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAudioConfig) {
					isAudioConfig = false;
					cbx_audioconfig.setBackgroundResource(R.drawable.checkbox_normal);
				} else {
					isAudioConfig = true;
					cbx_audioconfig.setBackgroundResource(R.drawable.checkbox_pressed);
				}
			}
		});


		ssid_edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Index 2 is the right-hand drawable; a release within its width from the right
				// edge opens the system Wi-Fi settings, and returning false still lets the field
				// take focus.
				Drawable drawable = ssid_edit.getCompoundDrawables()[2];

				ssid_edit.getCompoundDrawables();
				if (drawable == null)
					return false;
				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;
				if (event.getX() > ssid_edit.getWidth()
						- ssid_edit.getPaddingRight()
						- drawable.getIntrinsicWidth()) {
					Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
					startActivity(intent);

				}
				return false;

			}
		});
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();

		wifissid = wifiInfo.getSSID();
		// setValue runs first because it fills the field and may start polling before the
		// frequency check below.
		setValue();
		int connect_wifi = getConnectWiFiValue();

		// Unlike the runnable, this first check removes no callbacks, and the 5 GHz branch does
		// not touch next_btn.
		if (connect_wifi > 5000) {// 已连接 5G WIFI
			connect_wifi_signal.setText(getResources().getString(R.string.connect_wifi5));
		} else if (connect_wifi > 2000) {
			connect_wifi_signal.setText(getResources().getString(R.string.connect_wifi2));
			next_btn.setEnabled(true);
		} else {
			connect_wifi_signal.setText(getResources().getString(R.string.connect_no_wifi));
			next_btn.setEnabled(true);
		}

		wifi_pwd_edit.setOnTouchListener(new View.OnTouchListener() {// 设置是否显示WIFI密码
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Drawable drawable = wifi_pwd_edit.getCompoundDrawables()[2];

				wifi_pwd_edit.getCompoundDrawables();
				if (drawable == null)
					return false;
				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;
				if (event.getX() > wifi_pwd_edit.getWidth()
						- wifi_pwd_edit.getPaddingRight()
						- drawable.getIntrinsicWidth()) {

					// The placeholder is set as the left drawable with the eye on the right, so
					// setCompoundDrawables keeps the field's left padding each time.
					Drawable placeholder = getResources().getDrawable(R.drawable.null_placeholder);
					placeholder.setBounds(0, 0, placeholder.getMinimumWidth(), placeholder.getMinimumHeight());

					// true means the password is currently shown, so this tap hides it and swaps
					// in the passwd_off icon; the else branch does the reverse.
					if (isShowOrHidePwd) {

						Drawable eyeDrawable = getResources().getDrawable(R.drawable.passwd_off);
						eyeDrawable.setBounds(0, 0, eyeDrawable.getMinimumWidth() + 20, eyeDrawable.getMinimumHeight());

						wifi_pwd_edit.setCompoundDrawables(placeholder, null, eyeDrawable, null);
						wifi_pwd_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());

						isShowOrHidePwd = false;

					} else {


						Drawable eyeDrawable = getResources().getDrawable(R.drawable.passwd_on);
						eyeDrawable.setBounds(0, 0, eyeDrawable.getMinimumWidth() + 20, eyeDrawable.getMinimumHeight());
						wifi_pwd_edit.setCompoundDrawables(placeholder, null, eyeDrawable, null);

						wifi_pwd_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						isShowOrHidePwd = true;
					}

				}
				return false;
			}
		});
	}

	/**
	 * True only when an active network exists and its type is Wi-Fi.
	 */
	public static boolean isWifi(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * Called from the polling runnable; unlike setValue it ignores whether the active network is
	 * Wi-Fi and always re-posts the runnable. With no known SSID the field keeps what was typed.
	 */
	public void setValue1() {
		if (wifissid == null || wifissid.equals("0x")
				|| wifissid.equals("<unknown ssid>")) {
			configureSSID = ssid_edit.getText().toString();
			ssid_edit.setText(configureSSID);
			showSetWifiBtn();
		}
		else if (wifissid != null && !wifissid.equals("0x") && !wifissid.equals("<unknown ssid>")) {
			configureSSID = wifissid.replace("\"", "");
			ssid_edit.setText(configureSSID);
			checkWiFiHandler.removeCallbacks(runnable);
			showSetWifiBtn();
		}
	}

	/**
	 * Off Wi-Fi, a null SSID clears the field and returns without polling, "<unknown ssid>" clears
	 * it, and any other value keeps what was typed; polling then starts. On Wi-Fi, a known name is
	 * written without quotes and polling is cancelled, otherwise the field is cleared and polling
	 * starts.
	 */
	public void setValue() {
		if (!isWifi(this)) {
			if (wifissid == null) {
				configureSSID = "";
				ssid_edit.setText(configureSSID);
				return;
			} else if (!(wifissid.equals("<unknown ssid>"))) {
				configureSSID = ssid_edit.getText().toString();
				ssid_edit.setText(configureSSID);
			} else {
				configureSSID = "";
				ssid_edit.setText(configureSSID);
			}
			showSetWifiBtn();
		} else {
			if (wifissid == null || wifissid.equals("0x") || wifissid.equals("<unknown ssid>")) {
				configureSSID = "";
				ssid_edit.setText(configureSSID);
				showSetWifiBtn();
			} 
			else if (wifissid != null && !wifissid.equals("0x") && !wifissid.equals("<unknown ssid>")) {
				configureSSID = wifissid.replace("\"", "");
				ssid_edit.setText(configureSSID);
				checkWiFiHandler.removeCallbacks(runnable);
			}

		}
	}

	/**
	 * post queues the runnable for the next pass of the UI loop without delay; any pending copy is
	 * removed inside the runnable before it re-posts.
	 */
	public void showSetWifiBtn() {
		checkWiFiHandler.post(runnable);
	}

	public int getCipherType(Context context) {

		List<ScanResult> listResult = wifiManager.getScanResults();
		if (null == listResult) {
			return 0x0f;
		}

		for (ScanResult result : listResult) {
			// Entries with an empty SSID are skipped; the first entry whose name matches decides
			// the result.
			if (TextUtils.isEmpty(result.SSID))
				continue;

			if (result.SSID.equals(str_ssid)) {
				capabilities = result.capabilities;
				return getSecurityType(capabilities);
			}
		}

		return 0x0f;
	}

	/**
	 * Checks run from most to least specific, because "WPA2" also contains "WPA":
	 * "[WPA-PSK-TKIP][WPA2-PSK-CCMP]" gives 8, "[WPA2-PSK-CCMP]" gives 9, "[WPA-PSK-TKIP]" gives
	 * 6, and "[ESS]" alone falls through to 0.
	 */
	public int getSecurityType(String capabilities) {
		if (capabilities.contains("WPA2") &&
				capabilities.contains("PSK") &&
				capabilities.contains("TKIP")) {
			return 8;
		}
		if (capabilities.contains("WPA2") &&
				capabilities.contains("PSK")) {
			return 9;
		}
		if (capabilities.contains("WPA") &&
				capabilities.contains("PSK") &&
				capabilities.contains("TKIP")) {
			return 6;
		}
		if (capabilities.contains("WPA") &&
				capabilities.contains("PSK")) {
			return 7;
		}
		if (capabilities.contains("WEP")) {
			return 5;
		}
		return 0;
	}

	public static boolean containsString(String str, String searchStr) {
		// A null str gives false instead of throwing.
		return str != null && str.contains(searchStr);
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending check and pauses the animation so neither keeps running after the
		// views are gone.
		if (null != checkWiFiHandler) {
			checkWiFiHandler.removeCallbacks(runnable);
		}

		if (null != phone_near_router_gif) {
			phone_near_router_gif.setPaused(true);
		}

		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		// Runs when the user comes back, for example from the Wi-Fi settings opened by the SSID
		// icon; off Wi-Fi it clears the field but starts no polling here.
		if (!isWifi(this)) {
			connect_wifi_signal.setText(getResources().getString(
					R.string.connect_no_wifi));
			ssid_edit.setText("");
		} else {

			wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wifiManager.getConnectionInfo();
			wifissid = wifiInfo.getSSID();
			// setValue may start polling again when the SSID is still unknown.
			setValue();

			int connect_wifi = getConnectWiFiValue();

			// A frequency of 2000 or below leaves the current message and button state unchanged
			// here.
			if (connect_wifi > 5000) {// 已连接 5G WIFI
				connect_wifi_signal.setText(getResources().getString(R.string.connect_wifi5));
			} else if (connect_wifi > 2000) {
				connect_wifi_signal.setText(getResources().getString(R.string.connect_wifi2));
				next_btn.setEnabled(true);

			}
		}
		super.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Cancels polling before finishing; super.onKeyDown still runs for every key, back
		// included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			if (null != checkWiFiHandler) {
				checkWiFiHandler.removeCallbacks(runnable);
			}
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
