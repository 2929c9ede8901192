/*
 * Shows a guide screen with an animated picture and passes the camera and Wi-Fi setup data it was
 * started with on to the next configuration step. getDataFromOther copies the incoming Intent
 * extras into the public fields during onCreate, before the layout is built. The next button then
 * puts those same fields, under the same keys, into a new Intent for GuideBeginConfigActivity. The
 * back button only closes this screen, and onDestroy pauses the animation.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.gifview.GifView;

public class Guide_Begin_Configure_Before_Activity extends Activity{
	/**
	 * Built in onCreate and used again in onDestroy, so it is kept as a field rather than a local.
	 */
	public GifView gifView = null;
	public int mode;
	/**
	 * The "" start value only lasts until getDataFromOther runs; getStringExtra then sets it to
	 * null if the extra is missing.
	 */
	public String str_pwd = "", str_ssid;
	/** camera DID */
	public String strDID;
	/** camera name */
	public String strName = null;
	/** camera username */
	public String strUser;
	/** camera password */
	public String strPwd;
	public String strType;
	/**
	 * Replaced by the incoming "obtain_devtype" extra, so it is null, not "", when the sender left
	 * that extra out.
	 */
	public String devType = "";
	/** Strings, as the guide sends them and the next screens read them. */
	public String audioHZ;
	public String wifiConfig;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Runs before any click listener exists, so the fields are filled before the next button
		// can forward them.
		getDataFromOther();
		setContentView(R.layout.guide_begin_config_before);
		ImageButton begin_config_back =(ImageButton)findViewById(R.id.begin_config_back);
		begin_config_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gifView = (GifView) findViewById(R.id.gifview);
		// The GIF comes from a raw resource and is played by the GifView widget itself.
		gifView.setMovieResource(R.raw.phone_close_router);
		Button next_btn = (Button)findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each extra is put under the same key getDataFromOther read it from, so the next
				// screen can read them back under those names.
				Intent intent = new Intent(Guide_Begin_Configure_Before_Activity.this, GuideBeginConfigActivity.class);
				intent.putExtra("wifi_ssid", str_ssid);
				intent.putExtra("wifi_pwd", str_pwd);
				intent.putExtra("wifi_mode", mode);
				intent.putExtra("camera_name", strName);
				intent.putExtra("cameraid",strDID);
				intent.putExtra("camera_user",strUser);
				intent.putExtra("camera_pwd",strPwd);
				intent.putExtra("camera_type",strType);
				intent.putExtra("obtain_audiohz", audioHZ);
				intent.putExtra("obtain_wificonfig", wifiConfig);
				intent.putExtra("obtain_devtype", devType);
				startActivity(intent);
			}
		});
	}
	public void getDataFromOther(){
		Intent intent = getIntent();
		str_ssid = intent.getStringExtra("wifi_ssid");
		str_pwd = intent.getStringExtra("wifi_pwd");
		strDID = intent.getStringExtra("cameraid");
		strName = intent.getStringExtra("camera_name");
		strUser = intent.getStringExtra("camera_user");
		strPwd = intent.getStringExtra("camera_pwd");
		strType = intent.getStringExtra("camera_type");
		// Falls back to 0 when the sender sent no "wifi_mode".
		mode = intent.getIntExtra("wifi_mode", 0);
		audioHZ = intent.getStringExtra("obtain_audiohz");
		wifiConfig = intent.getStringExtra("obtain_wificonfig");
		devType = intent.getStringExtra("obtain_devtype");
		strDID = intent.getStringExtra("cameraid");
	}
	@Override
	protected void onDestroy() {
		// The null check covers a destroy that happens before onCreate got as far as finding the
		// view.
		if(null != gifView)
			gifView.setPaused(true);
		super.onDestroy();
	}

}
