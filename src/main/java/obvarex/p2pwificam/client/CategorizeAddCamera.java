/*
 * Lets the user choose how to add a camera: manual entry, a QR-code guided Wi-Fi setup, or a wired
 * setup, each of which opens its own screen. The QR path first checks the camera permission and
 * sends the user to the app's settings page if it is missing. It then requires a connected Wi-Fi
 * network; otherwise a dialog leads to the system Wi-Fi settings.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;

public class CategorizeAddCamera extends BaseActivity {
	public ImageButton back_btn = null;
	public LinearLayout linearLayout_add_camera = null;
	public RelativeLayout guide_relay = null ;
	public LinearLayout linearLayout1 = null;
	public RelativeLayout wired_guide_line = null ;
	public RelativeLayout relativelayout_add_camera = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.categorize_add_camera);

		back_btn = (ImageButton) findViewById(R.id.back);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CategorizeAddCamera.this.finish();
			}
		});
		
		relativelayout_add_camera = (RelativeLayout) findViewById(R.id.relativelayout_add_camera);
		relativelayout_add_camera.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CategorizeAddCamera.this ,EditCameraActivity.class) ;
				// 65535 is 0xffff, the same no-option value that CameraScanQRBeginConfigActivity
				// starts with.
				intent.putExtra("camera_option", 65535);
				startActivity(intent);
			}
		});
		guide_relay = (RelativeLayout) findViewById(R.id.guide_line);
		guide_relay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The QR scanner needs the camera permission. Without it, the app's details page
				// in system settings opens so the user can grant it, and no scan starts.
				if (ContextCompat.checkSelfPermission(CategorizeAddCamera.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(CategorizeAddCamera.this.getApplicationContext(), getResources().getString(R.string.must_open_permission), Toast.LENGTH_LONG).show();
					Uri uri = Uri.parse("package:" + getPackageName()); 
		            Intent intent=new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,uri);
		            startActivity(intent);
				}else{
					// Scanning is offered only while Wi-Fi is connected; otherwise
					// NotConnectWiFiDialog shows the no-Wi-Fi message.
					if(isWifiConnected(CategorizeAddCamera.this))
					{
						Intent intent = new Intent(CategorizeAddCamera.this, CaptureActivity.class) ;
						// The add_camera_type string tells the target screen which flow started
						// it; the wired path sends a different value.
						intent.putExtra("add_camera_type", "turn_wireless_camera_activity") ;
						startActivity(intent);
					}
					else {
						NotConnectWiFiDialog dailog = new NotConnectWiFiDialog(CategorizeAddCamera.this) ;
						dailog.show() ;
					}
				}
			}
		});
		wired_guide_line = (RelativeLayout) findViewById(R.id.wired_guide_line) ;
		wired_guide_line.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{			
				Intent intent = new Intent(CategorizeAddCamera.this ,Wired_Prepare_Camera_Activity.class) ;
				intent.putExtra("add_camera_type", "turn_wired_prepared_camera_activity");
				startActivity(intent);
			}
		});
		

	}

	/**
	 * Reports only the Wi-Fi network's connected state from ConnectivityManager, so a device that
	 * has only mobile data counts as not connected.
	 */
	public static boolean isWifiConnected(Context context) {  
	    ConnectivityManager connectivityManager = (ConnectivityManager) context  
	            .getSystemService(Context.CONNECTIVITY_SERVICE);  
	    NetworkInfo mWiFiNetworkInfo = connectivityManager  
	            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
	    if (mWiFiNetworkInfo.isConnected()) {  
	        return true;  
	    }  
	    return false;  
	}
	
	/**
	 * Reuses the Wi-Fi success dialog layout, hides its title and replaces the message with the
	 * no-Wi-Fi tip. OK dismisses the dialog and opens the system Wi-Fi settings.
	 */
	class NotConnectWiFiDialog extends Dialog {

		public NotConnectWiFiDialog(Context context) {
			super(context);
		}

		public NotConnectWiFiDialog(Context context, int theme) {
			super(context, theme);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.setting_wifi_success_dialog);
			Button sure_btn = (Button)findViewById(R.id.ok_btn) ;
			TextView message = (TextView)findViewById(R.id.message) ; 
			TextView title = (TextView)findViewById(R.id.title) ; 
			title.setVisibility(View.GONE) ;
			message.setText(getResources().getString(R.string.wifiguide_checknetwork_nowifi_tip)) ;
			sure_btn.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					dismiss() ;					
					startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)); 
				}
			}) ;
		}
	}
}
