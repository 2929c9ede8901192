/*
 * Runs the app's tabbed main screen: a bottom bar of touchable tabs, each of which starts a child
 * activity through the LocalActivityManager and puts that activity's decor view into one shared
 * container. The field tabPosition records the highlighted tab, so the next touch resets only that
 * tab's unselected look before highlighting the new one. Push text from PushServer is posted to
 * the UI thread, parsed as JSON, decoded from alarm bit flags into names, logged to the database
 * and shown as one replaceable notification. Back needs two presses within three seconds to move
 * the task to the back, and onDestroy disconnects each non-null camera object, drops the receiver
 * and push listener and stops the callback service.
 */
package obvarex.p2pwificam.client;

import android.Manifest;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.imn.PushServer;

import obvarex.p2pipcam.adapter.MoreListAdapter;
import obvarex.p2pipcam.utils.DataBaseHelper;
import obvarex.p2pipcam.utils.LanguageUtil;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;

import kr.co.namee.permissiongen.PermissionGen;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an ActivityGroup it hosts child activities inside its own layout, and it serves as the touch
 * listener for every bottom tab and as the IMsgTravel target that onTextMessage implements.
 */
public class MainActivity extends ActivityGroup implements OnTouchListener,IMsgTravel
{
	private LinearLayout layoutVidicon	= null;
	private LinearLayout layoutAlarm	= null;
	private LinearLayout layoutPic		= null;
	private LinearLayout layoutAbout	= null;
	private LinearLayout layoutVid		= null;
	private LinearLayout layoutMore		= null;
	
	private ImageView imageView_vidicon = null;
	private ImageView imageView_alarm	= null;
	private ImageView imageView_pic		= null;
	private ImageView imageView_about	= null;
	private ImageView imageView_vido	= null;
	
	private TextView textView_vidicon	= null;
	private TextView textView_alarm		= null;
	private TextView textView_pic		= null;
	private TextView textView_about		= null;
	private TextView textView_vido		= null;
	
	/**
	 * Tab numbers are 1 camera list, 2 alarm, 3 pictures, 4 videos and 5 about; it starts at 1 to
	 * match the screen shown in onCreate and the look findView gives the first tab.
	 */
	private int tabPosition				= 1;
	
	private LinearLayout container 		= null;
	
	private MyBroadCast receiver 		= null;
	/**
	 * timeTag is 0 while no back press is pending and 1 after a first press; timeOne and timeTwo
	 * hold whole seconds since boot.
	 */
	private int timeTag 				= 0;
	private int timeOne 				= 0;
	private int timeTwo 				= 0;
	
	private  DataBaseHelper baseHelper = null;
    /**
     * Hold the values of the last parsed push; getNotification reads receive_did for its title, so
     * it must be set before that call.
     */
    public String receive_did;
	public String receive_atType;
	public long receive_posttime;
	public String phone_serise="";
	/**
	 * Static, so the count is shared by every instance and is never reset here.
	 */
	public static int showMsgCount = 0;
	/*ALARM TYPE extention,for any NEW type ALARM*/
	public int INFO_TYPE_NONE = 0x0; 
	/**
	 * Bit flags that a push's atype value combines; getReceiveType tests each one with a bitwise
	 * AND.
	 */
	public int INFO_TYPE_ALARM_IO_IN  				= 0x00000001;
	public int INFO_TYPE_ALARM_MD 					= 0x00000002;
	public int INFO_TYPE_ALARM_AUDIO 				= 0x00000004;
	public int INFO_TYPE_ALARM_CLICK 				= 0x00000008;
	public int INFO_TYPE_ALARM_UART_PORT 	= 0x00000010;
	
	public int INFO_TYPE_P2P_ONOFFLINE 				= 0X00001000;	//nat上下线消息
	public int INFO_TYPE_ADV_URL 						= 0X00002000;  //启动广告信息
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);
        
        // Asks for permissions with request code 100, whose answer arrives in
        // onRequestPermissionsResult.
        checkPermission();
        phone_serise = android.os.Build.MANUFACTURER;
        
        // Must run before setListener and ShowScreenWhenCreate, which use the layout and container
        // fields it fills.
        findView();		        
        baseHelper = DataBaseHelper.getInstance(this);
        setListener();
		
        // The camera list is the first screen, and any device extras from the launching intent are
        // passed on to it.
        ShowScreenWhenCreate(IpcamClientActivity.class);
        // The static adapter is null until the list screen has built it, so the refresh is skipped
        // then.
        if (IpcamClientActivity.listAdapter != null) {
        	IpcamClientActivity.listAdapter.notifyDataSetChanged();
        }
        
          // A broadcast with the "back" action makes MyBroadCast move the task to the back;
          // onDestroy unregisters it.
          receiver = new MyBroadCast(); 
          IntentFilter filter = new IntentFilter(); 
          filter.addAction("back"); 
          registerReceiver(receiver, filter); 
          // The handler is created on the main thread, so onTextMessage, which shows toasts and
          // notifications, runs there whichever thread PushServer calls from.
          final Handler pushHandler = new Handler();
          PushServer.setListener(text -> pushHandler.post(() -> onTextMessage(text)));
    }
	private void checkPermission(){
		// MOUNT_UNMOUNT_FILESYSTEMS is requested here but is not among the permissions checked
		// again in onRequestPermissionsResult.
		String permissions[] = {Manifest.permission.CAMERA,
				Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO};
		PermissionGen.needPermission(this,100,permissions);
	}

	/**
	 * Scales the given bitmap to the platform app icon size and, when count is non-zero, draws a
	 * red badge with the count in white bold text near the top-right corner.
	 */
	public Bitmap generatorContactCountIcon(Bitmap iconBitmap, int count) {
		int iconSize = (int) this.getResources().getDimension(
				android.R.dimen.app_icon_size);

		Bitmap contactIcon = Bitmap.createBitmap(iconSize, iconSize,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(contactIcon);

		Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
		Rect dst = new Rect(0, 0, iconSize, iconSize);
		canvas.drawBitmap(iconBitmap, src, dst, iconPaint);

		// With a count of 0 the result is only the scaled icon, with no badge.
		if (count != 0) {
			// Scale sizes relative to a density of 1.5
			final float scale = getResources().getDisplayMetrics().density / 1.5f;
			final float textSize = 20 * scale;

			Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG
					| Paint.DEV_KERN_TEXT_FLAG);
			countPaint.setColor(Color.WHITE);
			countPaint.setTextSize(textSize);
			countPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// The text width is measured so the number can be centered on the badge horizontally.
			int countWidth = (int) countPaint.measureText(String.valueOf(count),
					0, String.valueOf(count).length());

			int x = 15;
			int y = 15;
			int r = 15;

			Paint circleWPainter = new Paint(Paint.ANTI_ALIAS_FLAG);
			circleWPainter.setColor(Color.WHITE);
			// This circle uses fixed pixels while the red one is scaled; at density 1.5 both have
			// radius 15 at the same center, and the red one is drawn over it.
			canvas.drawCircle(iconSize - x, y, r, circleWPainter);

			Paint circlePainter = new Paint(Paint.ANTI_ALIAS_FLAG);
			circlePainter.setColor(Color.RED);
			canvas.drawCircle(iconSize - r * scale, r * scale, r * scale,
					circlePainter);

			// The x position is iconSize minus half the integer text width minus the scaled
			// radius, so the number sits on the red circle's center line.
			canvas.drawText(String.valueOf(count), iconSize - countWidth / 2 - r
					* scale, 22 * scale, countPaint);
		}

		return contactIcon;
	}
    @Override
    public void onStart() {
    	super.onStart();
    }
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    
	/**
	 * 设置监听器
	 */
    private void setListener() 
    {
	    // The layout's touch events all go to onTouch, which picks the tab by view id.
	    layoutVidicon.setOnTouchListener(this);
	    layoutAlarm.setOnTouchListener(this);
	    layoutPic.setOnTouchListener(this);
	    layoutVid.setOnTouchListener(this);
	    layoutMore.setOnTouchListener(this);
	    layoutAbout.setOnTouchListener(this);
	}
    
    //show alarm info
    public void getNotification(String Type,String Obj_did,String atype,long posttime)
	{
    	
		// Builds the alarm notification from a decoded type string, a device id and a post time;
		// it also stores a log row and broadcasts a log update.
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A long passed to SimpleDateFormat.format is read as milliseconds since the epoch.
		String bartime = dtFormat.format(posttime);
		
		String cameranamesave = "";
		// The scan stops at the first row whose column 2 equals the device id and keeps its column
		// 1 name; with no match the name stays empty.
		int readCameras = 1;
		//remember to close the cursor at last 
		Cursor c = baseHelper.fetchAllCameras();
		if (c != null) {
			while (c.moveToNext() && (readCameras == 1) ) {
				String cameraname = c.getString(1);
				String cameraid = c.getString(2);				
				c.getString(3);
				c.getString(4);
				if (Obj_did.equals(cameraid)) {
					cameranamesave = cameraname;
					readCameras = 0;
				}
			}
			if (c!= null) {
				c.close();
			}
		}
		
		// The alarm is logged with the formatted time string before any notification is shown.
		baseHelper.insertAlarmLogToDB(Obj_did, Type, bartime);
		
		String no_title = cameranamesave + " " + Type; 
		int icon= R.drawable.app;
		
		Intent intent = new Intent(this, AlarmLogActivity.class);
		intent.putExtra("cameraid", Obj_did);
		intent.putExtra("camera_name", cameranamesave);
		intent.putExtra("log_content", Type);
		// Sent for every alarm, whether or not a camera name was found.
		this.sendBroadcast(new Intent("alarm_log_action"));

		// The builder sets only the title and small icon; the custom content view set below
		// supplies the text shown in the layout.
		Notification notification = new Notification.Builder(this)
				.setContentTitle("Alarm ("+Type+") occured from Device ("+receive_did+")")
				.setSmallIcon(R.drawable.app)
				.build();
		// The request code is the icon resource id, and FLAG_UPDATE_CURRENT replaces the extras of
		// a matching pending intent, so a tap opens the log for the latest alarm.
		PendingIntent traget = PendingIntent.getActivity(this, icon, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews no_view = new RemoteViews(getPackageName(),R.layout.notification_layout);//加载自定义布局
		
		notification.contentIntent = traget;
		notification.contentView = no_view;
		
        // Reads the field receive_did, which onTextMessage sets to the same value as Obj_did just
        // before calling here.
        notification.contentView.setTextViewText(R.id.no_title,"Alarm ("+Type+") occured from Device (Cam_"+SettingMailActivity.getNumbers(receive_did)+")");
        notification.contentView.setTextViewText(R.id.no_time,bartime);
        notification.contentView.setImageViewResource(R.id.no_img,R.drawable.app);
		
		// Assigning the flags replaces any set by the builder; the ongoing flag keeps the
		// notification until onDestroy cancels id 1.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.defaults = Notification.DEFAULT_SOUND;

		// The fixed id 1 makes each alarm replace the previous notification.
		nm.notify(1,notification);//只会提示1条
		
	}
    /**
     * Turns the decimal atype string into a list of alarm names; a non-numeric value throws
     * NumberFormatException, which the JSONException handler in onTextMessage does not catch.
     */
    public String getReceiveType(String string){
        String content = "";
        int nState = Integer.parseInt(string);
        int nMode = 0;
        // For "6", which is 0x4 | 0x2, the motion test and the audio test match, giving the motion
        // string plus "," and then "audio,"; each name ends with a comma, and 0 gives "".
        nMode = INFO_TYPE_ALARM_MD;
        if ((nState & nMode) == nMode) {
            // Plain assignment gives the same result as appending, since content is still empty at
            // this point.
            content = getResources().getString(R.string.alerm_motion_alarm)+",";                 /*移动侦测*/
        }
        nMode = INFO_TYPE_ALARM_IO_IN;
        if ((nState & nMode) == nMode) {
            content += getResources().getString(R.string.alerm_gpio_alarm)+",";             /*IO对管输入*/
        }
        nMode = INFO_TYPE_ALARM_CLICK;
        if ((nState & nMode  ) == nMode) {
            content += "click,";
        }
        nMode = INFO_TYPE_ALARM_AUDIO;
        if ((nState & nMode  ) == nMode) {
            content += "audio,";
        }
        nMode = INFO_TYPE_ALARM_UART_PORT;
        if ((nState & nMode  ) == nMode) {
            content += "serial port,";
        }
        nMode = INFO_TYPE_ADV_URL;
        if ((nState & nMode  ) == nMode) {
            content += "advertisement,";
        }
        System.out.println("content"+content);

        return content;

    }
    //show msg
    @Override
    public void onTextMessage(String szText)
    {
        // Pushes are handled only while the static check flag in MoreListAdapter is set.
        System.out.println("isreceivebaojing" + MoreListAdapter.isreceive_baojing_check);

        if(MoreListAdapter.isreceive_baojing_check){
        	
        	// The counter goes up for every push while the flag is set, even when the text is
        	// empty or cannot be parsed.
        	showMsgCount++;    	
        	Toast.makeText(MainActivity.this, "接收报警信息总条数："+showMsgCount, Toast.LENGTH_SHORT).show();
        	if(phone_serise.equalsIgnoreCase("Xiaomi")){
  				
        	}else if(phone_serise.equalsIgnoreCase("sony")){
  				
        	}else if(phone_serise.equalsIgnoreCase("samsung")){
        	}
        	// Null or empty text is counted but adds no log entry and no notification.
        	if(szText != null && szText.length() != 0 ){

        		try {
  					JSONObject jsonObject = new JSONObject(szText);

  					// Only messages with a "did" field go on; a missing "atype" or "post_time"
  					// then throws JSONException, which is caught, so no notification is shown.
  					if(!jsonObject.isNull("did")){
  						receive_did = jsonObject.getString("did"); 
  						receive_atType = jsonObject.getString("atype");
  						receive_posttime = jsonObject.getLong("post_time");	  						
  						getNotification(getReceiveType(receive_atType), receive_did, receive_atType, receive_posttime);
  						       						
  					}
  				} catch (JSONException e) {
  					e.printStackTrace();
  				}        		
        	}
        }else{
        	// When the flag is off, only a toast is shown and nothing is logged.
        	Toast.makeText(getApplicationContext(), "MainActivity", Toast.LENGTH_LONG).show();
        }
    }
    
	/**
	 * 设置监听事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Only the down event switches tabs; each case highlights the touched tab, resets the tab
		// named by tabPosition, updates tabPosition and shows that tab's screen.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			switch (v.getId()) // 底部按钮监听
			{
				case R.id.main_layout_vidicon:
					layoutVidicon.setBackgroundColor(Color.TRANSPARENT);
					textView_vidicon.setTextColor(getResources().getColor(R.color.color_ptz_blue));
					imageView_vidicon.setImageResource(R.drawable.vidicon_bottom_no);
					
					// The inner switch has no case for the touched tab's own number, so touching
					// the selected tab only shows its screen again.
					switch(tabPosition)
					{
						case 2:
							layoutAlarm.setBackgroundColor(0x111111);
							imageView_alarm.setImageResource(R.drawable.main_alarm);
							textView_alarm.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
						case 3:
							layoutPic.setBackgroundColor(0x111111);
							imageView_pic.setImageResource(R.drawable.main_picture);
							textView_pic.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
						case 4:
							layoutVid.setBackgroundColor(0x111111);
							imageView_vido.setImageResource(R.drawable.main_video);
							textView_vido.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
						case 5:
							layoutAbout.setBackgroundColor(0x111111);
							imageView_about.setImageResource(R.drawable.about);
							textView_about.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
					}
					tabPosition = 1;
					ShowScreen(IpcamClientActivity.class);
				
				break;
				
				case R.id.main_layout_alarm:
					layoutAlarm.setBackgroundColor(Color.TRANSPARENT);
					textView_alarm.setTextColor(getResources().getColor(R.color.color_ptz_blue));
					imageView_alarm.setImageResource(R.drawable.main_alarm_no);
					
					switch(tabPosition)
					{
						case 1:
							layoutVidicon.setBackgroundColor(0x111111);
							imageView_vidicon.setImageResource(R.drawable.vidicon_bottom);
							textView_vidicon.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
						case 3:
							layoutPic.setBackgroundColor(0x111111);
							imageView_pic.setImageResource(R.drawable.main_picture);
							textView_pic.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
						case 4:
							layoutVid.setBackgroundColor(0x111111);
							imageView_vido.setImageResource(R.drawable.main_video);
							textView_vido.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
						case 5:
							layoutAbout.setBackgroundColor(0x111111);
							imageView_about.setImageResource(R.drawable.about);
							textView_about.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
					}
					tabPosition = 2;
					ShowScreen(AlarmActivity.class);
				break;
				
				case R.id.main_layout_pic:
					layoutPic.setBackgroundColor(Color.TRANSPARENT);
					textView_pic.setTextColor(getResources().getColor(R.color.color_ptz_blue));
					imageView_pic.setImageResource(R.drawable.pict_press);
					
					switch(tabPosition)
					{
						case 1:
							layoutVidicon.setBackgroundColor(0x111111);
							imageView_vidicon.setImageResource(R.drawable.vidicon_bottom);
							textView_vidicon.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
						case 2:
							layoutAlarm.setBackgroundColor(0x111111);
							imageView_alarm.setImageResource(R.drawable.main_alarm);
							textView_alarm.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
						case 4:
							layoutVid.setBackgroundColor(0x111111);
							imageView_vido.setImageResource(R.drawable.main_video);
							textView_vido.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
						case 5:
							layoutAbout.setBackgroundColor(0x111111);
							imageView_about.setImageResource(R.drawable.about);
							textView_about.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
					}
					tabPosition = 3;
					ShowScreen(PictureActivity.class);
				break;
				
				case R.id.main_layout_vid:
					textView_vido.setTextColor(getResources().getColor(R.color.color_ptz_blue));
					layoutVid.setBackgroundColor(Color.TRANSPARENT);
					imageView_vido.setImageResource(R.drawable.video_press);
					
					switch(tabPosition)
					{
						case 1:
							layoutVidicon.setBackgroundColor(0x111111);
							imageView_vidicon.setImageResource(R.drawable.vidicon_bottom);
							textView_vidicon.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
						case 2:
							layoutAlarm.setBackgroundColor(0x111111);
							imageView_alarm.setImageResource(R.drawable.main_alarm);
							textView_alarm.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
						case 3:
							layoutPic.setBackgroundColor(0x111111);
							imageView_pic.setImageResource(R.drawable.main_picture);
							textView_pic.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
						case 5:
							layoutAbout.setBackgroundColor(0x111111);
							imageView_about.setImageResource(R.drawable.about);
							textView_about.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
					}
					tabPosition = 4;
					ShowScreen(VideoActivity.class);
				break;
				
				case R.id.main_layout_about:
					layoutAbout.setBackgroundColor(Color.TRANSPARENT);
					textView_about.setTextColor(getResources().getColor(R.color.color_ptz_blue));
					imageView_about.setImageResource(R.drawable.about_press);
					
					switch(tabPosition)
					{
						case 1:
							layoutVidicon.setBackgroundColor(0x111111);
							imageView_vidicon.setImageResource(R.drawable.vidicon_bottom);
							textView_vidicon.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
						case 2:
							layoutAlarm.setBackgroundColor(0x111111);
							imageView_alarm.setImageResource(R.drawable.main_alarm);
							textView_alarm.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
						case 3:
							layoutPic.setBackgroundColor(0x111111);
							imageView_pic.setImageResource(R.drawable.main_picture);
							textView_pic.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
						case 4:
							layoutVid.setBackgroundColor(0x111111);
							imageView_vido.setImageResource(R.drawable.main_video);
							textView_vido.setTextColor(getResources().getColor(R.color.no_select_color));
							break;
					}
					tabPosition = 5;
					// Runs the push device search before the about screen is shown.
					IpcamClientActivity.searchPushDev();
					ShowScreen(MoreInformationActivity.class);
				break;
			}
			
		}
		
		// Returning false leaves the touch unconsumed, so the view's default handling still runs.
		return false;
	}

	/**
	 * 按下menu和返回键时所做操作
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Menu and back both return true so the default handling is not run.
		if (keyCode == KeyEvent.KEYCODE_MENU) 
		{
			// The static flag is set before the exit dialog, whichever button is then chosen.
			AllVideoCheckActivity.isback = true;
			showSureDialog();
			
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Truncating to whole seconds widens the window: presses at 10.0 s and 13.9 s become
			// 10 and 13, a difference of 3, and are accepted.
			int now = (int) (SystemClock.elapsedRealtime() / 1000);
			if(timeTag == 0)
			{
				timeOne = now;
				timeTag = 1;
				Toast.makeText(MainActivity.this, R.string.main_show_back, Toast.LENGTH_SHORT).show();
			}
			else if(timeTag == 1)
			{
				timeTwo = now;
				// Both values are seconds since boot. For example, a first press at 10 and a
				// second at 12 give 2, which is within 3, so the task moves to the back. A gap
				// over 3 restarts the wait from this press with a new prompt.
				if((timeTwo-timeOne)<=3)
				{
					moveTaskToBack(true);
					// Reset so the next back press after returning to the app starts a new wait.
					timeTag = 0;
				}else
				{
					timeTag = 1;
					timeOne = timeTwo;
					Toast.makeText(MainActivity.this, R.string.main_show_back, Toast.LENGTH_SHORT).show();
				}
					
			}
			return true;
		}	
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 展示对话框
	 */
	private void showSureDialog() 
	{
		AlertDialog.Builder builder = null;
		// Builders before Honeycomb have no theme constructor, so the default one is used there.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			builder = new Builder(MainActivity.this);
		} else {
			builder = new Builder(MainActivity.this,AlertDialog.THEME_TRADITIONAL);
		}

		builder.setIcon(R.drawable.app);
		builder.setTitle(MainActivity.this.getResources().getString(R.string.app_name) +
				MainActivity.this.getResources().getString(R.string.exit));
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishing the activity leads to onDestroy, which does the camera and
						// service cleanup.
						MainActivity.this.finish();
					}
				});
		// A null listener means cancel only dismisses the dialog.
		builder.setNegativeButton(R.string.str_cancel,null);
		builder.show();
	}
	
	/**
	 * 必须要有本方法才能在一个局部空间内展示存在有activity的view
	 * @param c
	 */
	private void ShowScreenWhenCreate(Class<?> c)
	{
        // The child activity is keyed by the class's simple name, the same id ShowScreen uses, so
        // both methods address the same embedded screen.
        LocalActivityManager manager = this.getLocalActivityManager();
        String className = c.getSimpleName();
       
        Intent intent = new Intent(MainActivity.this,c);
        Intent fromPush = getIntent();
        String did = fromPush.getStringExtra("p2papp_iSmartViewPro_did");
        String user = fromPush.getStringExtra("p2papp_iSmartViewPro_user");
        String pwd = fromPush.getStringExtra("p2papp_iSmartViewPro_pwd");

        // The extras are passed on only when the device id and user are both present and
        // non-empty; the password is copied as is, even when null.
        if ((did != null && user != null) && (!did.isEmpty() && !user.isEmpty())) {
            intent.putExtra("p2papp_iSmartViewPro_did", did);
            intent.putExtra("p2papp_iSmartViewPro_user", user);
            intent.putExtra("p2papp_iSmartViewPro_pwd", pwd);
        }
        Window window = manager.startActivity(className, intent);
        View view = window.getDecorView();
       
        // Clearing first keeps only one child screen in the container.
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
	}
	
	//展示存在有activity的view
	private void ShowScreen(Class<?> c)
	{
        // Same as ShowScreenWhenCreate but without passing on launch extras; tab switches call it.
        LocalActivityManager manager = this.getLocalActivityManager();
        String className = c.getSimpleName();
        Intent intent = new Intent(MainActivity.this,c);
        Window window = manager.startActivity(className, intent);
        View view = window.getDecorView();
       
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
	}
	

	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/* 找到相应控件
	*/
		private void findView() 
	    {
			// The casts require these ids to be LinearLayout, ImageView and TextView views in the
			// main layout.
			layoutVidicon	= (LinearLayout)findViewById(R.id.main_layout_vidicon);
			layoutAlarm		= (LinearLayout)findViewById(R.id.main_layout_alarm);
			layoutPic		= (LinearLayout)findViewById(R.id.main_layout_pic);
			layoutVid		= (LinearLayout)findViewById(R.id.main_layout_vid);
			layoutMore		= (LinearLayout)findViewById(R.id.main_layout_more);
			layoutAbout		= (LinearLayout)findViewById(R.id.main_layout_about);
			
			container		= (LinearLayout)findViewById(R.id.container);
			
			imageView_about	= (ImageView)findViewById(R.id.main_img_about);
			imageView_alarm	= (ImageView)findViewById(R.id.main_img_alarm);
			imageView_pic	= (ImageView)findViewById(R.id.main_img_picture);
			imageView_vido	= (ImageView)findViewById(R.id.main_img_vid);
			imageView_vidicon	= (ImageView)findViewById(R.id.main_img_vidicon);
			
			textView_about	= (TextView)findViewById(R.id.main_tv_about);
			textView_alarm	= (TextView)findViewById(R.id.main_tv_alarm);
			textView_pic	= (TextView)findViewById(R.id.main_tv_picture);
			textView_vido	= (TextView)findViewById(R.id.main_tv_vid);
			textView_vidicon	= (TextView)findViewById(R.id.main_tv_vidicon);
			
			// Gives the first tab its selected look, matching tabPosition's start value of 1.
			imageView_vidicon.setImageResource(R.drawable.vidicon_bottom_no);
			textView_vidicon.setTextColor(getResources().getColor(R.color.home_guard_order));
				
			// The about label gets smaller text when the French locale is detected.
			if(LanguageUtil.isFr(this)){
				textView_about.setTextSize(10);
			}
		}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	    // Removes the alarm notification, which uses the fixed id 1.
	    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 消除通知
		nm.cancel(1);
		
		// Each connection is closed before the shared list is cleared and CamObj.deinitAPI runs,
		// so no device is left open once the API is shut down.
		for(CamObj camobj : IpcamClientActivity.ms_arrCamObjs)
		{
			if(camobj!=null)
			{
				camobj.disconnectDev();
			}
		}
		
		IpcamClientActivity.ms_arrCamObjs.clear();
		// The receiver registered in onCreate is released here.
		unregisterReceiver(receiver);    
		// Clearing the listener stops pushes from reaching this destroyed activity.
		PushServer.setListener(null);
		CamObj.deinitAPI();
		Intent intent = new Intent(); 
		intent.setClass(this, CallbackService.class); 
		stopService(intent);
		
		// Static state is reset so a later launch starts from its initial values.
		CamObj.checkSDStatu = 0;
		AllVideoCheckActivity.isback=true;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Code 100 is the one used in checkPermission; if any of the four checked permissions is
		// missing, a toast is shown and the app's settings details page is opened.
		if (requestCode == 100){
			if (ContextCompat.checkSelfPermission(MainActivity.this,
					Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED
					||ContextCompat.checkSelfPermission(MainActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED
					||ContextCompat.checkSelfPermission(MainActivity.this,
					Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED
					||ContextCompat.checkSelfPermission(MainActivity.this,
					Manifest.permission.RECORD_AUDIO)
					!= PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.must_open_permission), Toast.LENGTH_LONG)
						.show();
				Uri packageURI = Uri.parse("package:"+getPackageName());
				//注意就是"package:"这里有个冒号,不加根本进不去设置软件详情界面
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,packageURI);
				startActivity(intent);
			}
			// The result is passed to PermissionGen whether or not the settings page was opened.
			PermissionGen.onRequestPermissionsResult(MainActivity.this, requestCode, permissions, grantResults);
		}
	}

	/**
	 * Holds the activity through a weak reference, so a queued message does not keep it from being
	 * collected.
	 */
	private static class HandlerExtension extends Handler {
		WeakReference<MainActivity> mActivity;

		HandlerExtension(MainActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MainActivity theActivity = mActivity.get();
			if (theActivity == null) {
				theActivity = new MainActivity();
			}
		}

	}


    /**
     * Handles the "back" action registered in onCreate by moving the task to the back without
     * finishing the activity.
     */
    private class MyBroadCast extends BroadcastReceiver { 

        @Override 
        public void onReceive(Context context, Intent intent) 
        { 
           MainActivity.this.moveTaskToBack(true); 
        } 
         
    } 
}
