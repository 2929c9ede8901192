/*
 * Shows the older guide screen, which has only a back button and a scan button. A scan tap checks
 * the CAMERA runtime permission first. Without it, the tap shows a toast and opens this app's
 * system settings page instead of the scanner. With it, the tap starts CaptureActivity and sends
 * only camera_option, without the camera details the newer guide forwards.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;

//通过引导模式的引导界面，添加摄像机。
public class GuideConnectCameraOldActivity extends BaseActivity 
{
	public	ImageButton	back_imgbtn = null;
	public	Button		scan_code_btn = null;

	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_connect_camera_old_page);
		findView();
	}
	
	public	void	findView()
	{
		back_imgbtn 	= (ImageButton) findViewById(R.id.guide_connect_img);
		back_imgbtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GuideConnectCameraOldActivity.this.finish();
			}

		});

		//扫码通过CaptureActivity的功能来实现
		scan_code_btn	= (Button) findViewById(R.id.scan_code_btn);
		scan_code_btn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The check runs again on every tap. After the user grants the permission in
				// settings and comes back, the next tap goes straight to the scanner, since no
				// permission dialog is ever requested here.
				if (ContextCompat.checkSelfPermission(GuideConnectCameraOldActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.must_open_permission), Toast.LENGTH_LONG).show();
					// The "package:" URI names this app, so the settings screen opens on this
					// app's details page.
					Uri packageURI = Uri.parse("package:" + getPackageName());
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(GuideConnectCameraOldActivity.this, CaptureActivity.class);
					intent.putExtra("camera_option", 9);
					GuideConnectCameraOldActivity.this.startActivity(intent);
				}
			}

		});
	}
}
