/*
 * Shows the guide step that asks the user to bring the phone near the camera, and controls the
 * music stream's volume while the screen is open. onCreate reads the setup extras from the
 * starting Intent, lowers the music volume by one step, and starts an animated hint. The next
 * button passes the same extras on to Guide_Prepare_Begin_Config_Activity. onKeyDown sends the
 * hardware volume keys to the music stream.
 */
package obvarex.p2pwificam.client;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.gifview.GifView;

public class Guide_Prepare_WiFi_Activity extends BaseActivity {
	public ImageButton back = null;
	public Button next_btn = null;
	public String ssid, ssid_pwd, camera_name, camera_did, camera_user, camera_pwd;
	public String camera_type = "";
	public int mode;
	public GifView connect_up_camera_voice = null;
	/**
	 * Set in onCreate and used later by onKeyDown, so it must stay a field.
	 */
	public AudioManager audioManager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDataFromOther();
		setContentView(R.layout.guide_prepare_config_wifi);
		// Assigned before any key event can arrive, so onKeyDown can use audioManager without a
		// null check.
		audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
		// Lowers the music volume by one step when the screen opens. FLAG_SHOW_UI shows the system
		// volume panel, and FLAG_PLAY_SOUND plays the feedback tone.
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
				AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		back = (ImageButton)findViewById(R.id.guide_prepare_wifi_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		connect_up_camera_voice = (GifView)findViewById(R.id.connect_up_camera_voice);
		connect_up_camera_voice.setMovieResource(R.raw.phone_near_camera);
		
		next_btn = (Button)findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Forwards each field under the key it was read from, so the next screen's
				// getDataFromOther finds the same names.
				Intent intent = new Intent(Guide_Prepare_WiFi_Activity.this, Guide_Prepare_Begin_Config_Activity.class);
				intent.putExtra("wifi_ssid", ssid);
				intent.putExtra("wifi_pwd", ssid_pwd);
				intent.putExtra("wifi_mode", mode);
				intent.putExtra("camera_name", camera_name);
				intent.putExtra("cameraid", camera_did);
				intent.putExtra("camera_user", camera_user);
				intent.putExtra("camera_pwd", camera_pwd);
				intent.putExtra("camera_type",camera_type);
				startActivity(intent);
			}
		});
		
	}
	
	public void getDataFromOther(){
		Intent intent = getIntent();
		ssid = intent.getStringExtra("wifi_ssid");
		ssid_pwd = intent.getStringExtra("wifi_pwd");
		mode = intent.getIntExtra("wifi_mode", 0);
		camera_name = intent.getStringExtra("camera_name");
		camera_did = intent.getStringExtra("cameraid");
		camera_user = intent.getStringExtra("camera_user");
		camera_pwd = intent.getStringExtra("camera_pwd");
		camera_type = intent.getStringExtra("camera_type");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sending both volume keys to STREAM_MUSIC keeps them on the same stream that onCreate
		// lowered, not on whichever stream the system would choose.
		switch(keyCode){
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		// Returning true consumes the key, so the default volume handling does not also run.
		return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		return true;
		}
		// All other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
