/*
 * Shows the last guide screen before wireless setup starts and hands the carried setup data on to
 * GuideBeginConfigActivity. In onCreate, getDataFromOther first copies the Wi-Fi and camera extras
 * from the starting Intent into fields. The begin button then sends those fields on under the same
 * keys. The back button only closes this screen.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

public class Guide_Prepare_Begin_Config_Activity extends BaseActivity {
	public ImageButton guide_prepare_wifi_back = null;
	public ImageButton wireless_begin_config_btn = null;
	public String ssid, ssid_pwd, camera_name, camera_did, camera_user,
			camera_pwd;
	/**
	 * The "" start value is replaced by getStringExtra, which gives null if "camera_type" was not
	 * sent.
	 */
	public String camera_type = "";
	public int mode;
	public AudioManager audioManager = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Fields are filled before the listeners are set, so the begin button always sends values
		// that have already been read.
		getDataFromOther();
		setContentView(R.layout.guide_prepare_begin_config_wifi);
		guide_prepare_wifi_back = (ImageButton) findViewById(R.id.guide_prepare_wifi_back);
		guide_prepare_wifi_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		wireless_begin_config_btn = (ImageButton) findViewById(R.id.wireless_begin_config_btn);
		wireless_begin_config_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the eight Wi-Fi and camera extras are forwarded; none of the "obtain_"
				// extras are sent from this screen.
				Intent intent = new Intent(
						Guide_Prepare_Begin_Config_Activity.this,
						GuideBeginConfigActivity.class);
				intent.putExtra("wifi_ssid", ssid);
				intent.putExtra("wifi_pwd", ssid_pwd);
				intent.putExtra("wifi_mode", mode);
				intent.putExtra("camera_name", camera_name);
				intent.putExtra("cameraid", camera_did);
				intent.putExtra("camera_user", camera_user);
				intent.putExtra("camera_pwd", camera_pwd);
				intent.putExtra("camera_type", camera_type);
				startActivity(intent);
			}
		});
	}

	public void getDataFromOther() {
		Intent intent = getIntent();
		ssid = intent.getStringExtra("wifi_ssid");
		ssid_pwd = intent.getStringExtra("wifi_pwd");
		// Defaults to 0 when no "wifi_mode" extra is present.
		mode = intent.getIntExtra("wifi_mode", 0);
		camera_name = intent.getStringExtra("camera_name");
		camera_did = intent.getStringExtra("cameraid");
		camera_user = intent.getStringExtra("camera_user");
		camera_pwd = intent.getStringExtra("camera_pwd");
		camera_type = intent.getStringExtra("camera_type");
	}
}
