/*
 * Shows an about screen with the P2P library version read from CamObj, a software version string
 * from resources, and a cancel button that closes it. The camera ID and name are read from the
 * launching intent before the layout is set. A handler can overwrite the version label with the
 * API_Version field when it receives message 0x00.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

public class AboutActivity extends BaseActivity{
	private LinearLayout icon_line = null;
	private TextView api_version_txt = null;
	private String API_Version = "";
	public String strDID = "";
	public String cameraName="";
	public ImageButton about_cancel=null;
	public TextView aboutSoftWare=null;
	public String appVersionCode="";
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		getDataFromOther();
		setContentView(R.layout.about);
		icon_line = (LinearLayout) findViewById(R.id.iconImage);
		icon_line.setBackgroundColor(Color.TRANSPARENT);
		api_version_txt=(TextView) findViewById(R.id.api_version);
		// No camera object is involved here; the version is read through a static call on CamObj.
		api_version_txt.setText(CamObj.getP2PAPIVer());
		about_cancel=(ImageButton) findViewById(R.id.about_cancel);
		about_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		aboutSoftWare=(TextView) findViewById(R.id.aboutsoftware);
		aboutSoftWare.setText(getResources().getString(R.string.softversioncode));
       
    }
 /**
  * Runs on the thread that created the activity, so it may set the text view; message 0x00 copies
  * API_Version into the version label, and other codes only reach the base handler.
  */
 Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x00:
				api_version_txt.setText(API_Version);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Either field becomes null if the launching intent did not supply that extra.
	 */
	private void getDataFromOther() {
		Intent intent = this.getIntent();
		strDID = intent.getStringExtra("cameraid");
		cameraName=intent.getStringExtra("camera_name");
	}
	

}
