/*
 * Shows a camera-reset tutorial as a looping GIF. The back button and the next button both just
 * finish, which returns to the screen that launched it.
 */
package obvarex.p2pwificam.client;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.gifview.GifView;

public class GuideResetCameraActivity extends BaseActivity 
{
	public ImageButton	reset_camera_btn	= null;
	public Button 		next_btn			= null;
	public	GifView		guide_reset_gifview	= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_reset_camera);
		
		reset_camera_btn	= (ImageButton)findViewById(R.id.reset_camera_back_btn);
		reset_camera_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GuideResetCameraActivity.this.finish();
			}
		});
		
		next_btn	=	(Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GuideResetCameraActivity.this.finish();
			}
		});
		
		guide_reset_gifview	=	(GifView) findViewById(R.id.guide_reset_gifview);
		guide_reset_gifview.setMovieResource(R.raw.reset_camera);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// No null check here, unlike the connect screen. This relies on onCreate having assigned
		// the GIF view before destruction.
		guide_reset_gifview.setPaused(true);
	}
}
