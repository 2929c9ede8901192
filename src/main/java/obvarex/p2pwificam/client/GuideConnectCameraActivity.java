/*
 * Shows the guided add-camera screen that leads into code scanning. onCreate must call
 * getDataFromOther before findView, because findView reads audioHZ to choose the page text.
 * findView wires three paths: the back button closes the screen; the scan button starts
 * CaptureActivity and passes on the launch extras; and an underlined link opens
 * GuideResetCameraActivity. A preparation GIF plays while the screen is open and is paused in
 * onDestroy.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gifview.GifView;
import obvarex.p2pipcam.zxingtwodimensioncode.CaptureActivity;

//通过引导模式的引导界面，添加摄像机。
public class GuideConnectCameraActivity extends BaseActivity 
{
	public	ImageButton	back_imgbtn = null;
	public	Button		scan_code_btn = null;
	public	TextView	blue_light_no_flash_txt;						//引导模式下，蓝灯不闪重启教程界面。
	public	TextView	wired_add_camera_guide_txt = null;
	public	GifView 	wired_prepare_camera_gifview = null;
	
	public	String		turnType = "";
	public	String		DID = "";
	public TextView	guide_connect_camera_page_content = null;

	public	String		version ="";										//版本判断
	public	String		add_camera_type ;								//添加摄像机的类型	
	/**
	 * These three hold the raw extra strings. Only audioHZ is read here, to choose the page text;
	 * wifiConfig and devType are only forwarded.
	 */
	public String 		audioHZ;
	public String 		wifiConfig;
	public String 		devType;
	
	/**
	 * Copies the launch extras into fields. Any extra that is absent stays null, and all of these
	 * except turnType are passed on unchanged to CaptureActivity when scanning.
	 */
	public	void	getDataFromOther()
	{
		Intent		intent	= this.getIntent();
		turnType			= intent.getStringExtra("turn_activity");
		DID					= intent.getStringExtra("cameraid");
		version				= intent.getStringExtra("device_version_type");
		add_camera_type		= intent.getStringExtra("add_camera_type");
		audioHZ				= intent.getStringExtra("obtain_audiohz");
		wifiConfig			= intent.getStringExtra("obtain_wificonfig");
		devType				= intent.getStringExtra("obtain_devtype");
		System.out.println("result="+ audioHZ + ",did" +DID + ",wifiConfig="+wifiConfig);
	}
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		getDataFromOther();
		// Android requires window features to be requested before setContentView adds content, so
		// this line cannot move below it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide_connect_camera_page);
		// Needs the layout set just above, or every findViewById here returns null.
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
				GuideConnectCameraActivity.this.finish();
			}

		});

		//扫码通过CaptureActivity的功能来实现
		scan_code_btn	= (Button) findViewById(R.id.scan_code_btn);
		scan_code_btn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(GuideConnectCameraActivity.this, CaptureActivity.class);
				intent.putExtra("cameraid", DID);
				// The fixed option 9 is the same value the old guide screen sends, so
				// CaptureActivity gets the same option from both entry points.
				intent.putExtra("camera_option", 9);
				intent.putExtra("add_camera_type",add_camera_type);
				intent.putExtra("device_version_type",version);
				intent.putExtra("obtain_audiohz",audioHZ);
				intent.putExtra("obtain_wificonfig", wifiConfig);
				intent.putExtra("obtain_devtype", devType);
				GuideConnectCameraActivity.this.startActivity(intent);
			}

		});
		
		//蓝灯不闪处理
		blue_light_no_flash_txt		= (TextView) findViewById(R.id.blue_light_no_flash);
		// Underlines the text so it looks like a link. setFlags replaces the paint's whole flag
		// set rather than adding to it.
		blue_light_no_flash_txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		blue_light_no_flash_txt.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent	= new Intent(GuideConnectCameraActivity.this, GuideResetCameraActivity.class);
				GuideConnectCameraActivity.this.startActivity(intent);
			}
		});
		
		wired_prepare_camera_gifview	= (GifView) findViewById(R.id.wired_prepare_camera_gifview);
		wired_prepare_camera_gifview.setMovieResource(R.raw.wireless_pre_connect);

		//audioHZ为2时，显示对应的提示并隐藏蓝灯不闪入口
		guide_connect_camera_page_content	=	(TextView)findViewById(R.id.guide_connect_camera_page_content);
		// Null skips the branch. Otherwise the trimmed text must parse as an integer, or parseInt
		// throws NumberFormatException out of onCreate. For example, " 2 " trims to "2" and takes
		// the branch, while "1" keeps the default text, link and button label.
		if( audioHZ != null && Integer.parseInt(audioHZ.trim()) == 2){
			guide_connect_camera_page_content.setText(getResources().getString(R.string.powercamera_2_tip));
			blue_light_no_flash_txt.setVisibility(View.GONE);
			scan_code_btn.setText(getResources().getString(R.string.light_is_flashing));
		}
	}
	
	/**
	 * Guarded because the field stays null until findView assigns it.
	 */
	public	void	stopPrepareGifview()
	{
		if(wired_prepare_camera_gifview != null)
			wired_prepare_camera_gifview.setPaused(true);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pauses the animation only after the framework has finished its own teardown.
		stopPrepareGifview();
	}
}
