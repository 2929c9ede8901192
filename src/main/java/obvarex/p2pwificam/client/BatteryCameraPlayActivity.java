/*
 * Shows the battery cameras paired to one base device as up to four rows, each with a name, a
 * battery icon, an online or offline state and the last saved frame. The device object is picked
 * from IpcamClientActivity.ms_arrCamObjs by the intent's camobj_index, and it must be found before
 * the views are wired. Device messages reach updateMsg, which only wraps them into Messages for
 * MsgHandler; every view change for ids 256 and 481 happens in handleMessage. A receiver
 * registered in onCreate and removed in onDestroy switches rows to offline when the device status
 * changes. Each row's play and settings buttons open other screens with that row's pair index.
 */
package obvarex.p2pwificam.client;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.example.samplesep2p_appsdk.BatteryTouchedViewActivity;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TouchedViewGL;
import com.example.samplesep2p_appsdk.TouchedViewGL.ITouchViewGL;
import com.example.samplesep2p_appsdk.TouchedViewGL.ITouchViewGLDoubleClick;
import com.p2p.CAM_PAIR_INFO;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;

import obvarex.p2pipcam.bean.MovieInfo;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Listener for device messages and for touch events on the four GL views; only the message
 * callbacks do real work here.
 */
@SuppressLint("HandlerLeak")
public class BatteryCameraPlayActivity extends  BaseActivity  implements IAVListener, ITouchViewGL,ITouchViewGLDoubleClick{
	/**
	 * Size of every per-slot view array and id table below; the layout provides exactly four rows.
	 */
	private static final int MAX_CAMERA_CHANNEL = 4;
	/** Under external storage: <did>/<pair index>.jpg, the last frame of each battery camera. */
	public static final String LAST_FRAME_DIR = "IPcamer/iSmartViewPro/lastFramePic/";
	private ImageButton back_btn = null;
	/**
	 * Per-slot views are indexed by row position 0..3 and filled by findView from the id table
	 * with the same role.
	 */
	private TouchedViewGL  [] batteryCameraTouchedViewGL = new TouchedViewGL[MAX_CAMERA_CHANNEL];
	private LinearLayout[] editbsNameLine = new LinearLayout[MAX_CAMERA_CHANNEL];
	private LinearLayout[] battery_camera_line = new LinearLayout[MAX_CAMERA_CHANNEL];
	private LinearLayout[] battery_camera_offline_line = new LinearLayout[MAX_CAMERA_CHANNEL];
	private FrameLayout[] mainFrameLayouts =new FrameLayout[MAX_CAMERA_CHANNEL];
	private TextView[] editbsNameText =new TextView[MAX_CAMERA_CHANNEL];
	private TextView[] batteryPowerText =new TextView[MAX_CAMERA_CHANNEL];
	private ImageView[] editPlayImg =new ImageView[MAX_CAMERA_CHANNEL]; 
	private ImageView[] settingImage =new ImageView[MAX_CAMERA_CHANNEL]; 
	private ImageView[] playbackimage =new ImageView[MAX_CAMERA_CHANNEL]; 
	private ImageView[] controlPlayimg = new ImageView[MAX_CAMERA_CHANNEL];
	private ImageView[] batterypowerimg = new ImageView[MAX_CAMERA_CHANNEL];
	private ImageView[] lastFrameimg = new ImageView[MAX_CAMERA_CHANNEL];
	/**
	 * Id tables in row order: entry i of each table is looked up into slot i of the matching view
	 * array.
	 */
	private int[] editplayname = {R.id.edit_play_name_1,R.id.edit_play_name_2,R.id.edit_play_name_3,R.id.edit_play_name_4};
	private int[] settingimg = {R.id.batter_camera_setting_1,R.id.batter_camera_setting_2,R.id.batter_camera_setting_3,R.id.batter_camera_setting_4};
	private int[] editpalyback = {R.id.batter_camera_playback_1,R.id.batter_camera_playback_2,R.id.batter_camera_playback_3,R.id.batter_camera_playback_4};
	private int[] touchedviewgl ={R.id.bc_touchedviewgl1,R.id.bc_touchedviewgl2,R.id.bc_touchedviewgl3,R.id.bc_touchedviewgl4};
	private int[] controlplayimg ={R.id.battery_play_center1,R.id.battery_play_center2,R.id.battery_play_center3,R.id.battery_play_center4};
	private int[] framelayouts = {R.id.battery_camera_frame1,R.id.battery_camera_frame2,R.id.battery_camera_frame3,R.id.battery_camera_frame4};
	private int[] linelayouts = {R.id.battery_camera_line1,R.id.battery_camera_line2,R.id.battery_camera_line3,R.id.battery_camera_line4};
	private int[] batterypowers = {R.id.battery_power_left_1,R.id.battery_power_left_2,R.id.battery_power_left_3,R.id.battery_power_left_4};
	private int [] batterycameraofflines ={R.id.battery_play_center_offline_1,R.id.battery_play_center_offline_2,R.id.battery_play_center_offline_3,R.id.battery_play_center_offline_4};
	private int[] showlastFrame = {R.id.touchedviewglimg1,R.id.touchedviewglimg2,R.id.touchedviewglimg3,R.id.touchedviewglimg4};
	
	/**
	 * Row index used by the loop in playAndSet; it is kept in a field, so it holds the last row
	 * after that loop.
	 */
	private int clickPosition ;
	private CamObj camObj = null;
	/**
	 * Index into IpcamClientActivity.ms_arrCamObjs, or -1 when the intent has no camobj_index; it
	 * is passed on to every screen opened from here.
	 */
	private int m_curIndex = 0;
	/**
	 * The three codec values are read from camObj in findView and are only written to the log.
	 */
	private int n_eVideoReso;
	private int n_videoCodeID;// 视频解码ID
	private int n_audioCodeID;// 音频解码ID
	/**
	 * Each slot is reset to false in findView.
	 */
	private boolean[] isOpenOrClose = new boolean[MAX_CAMERA_CHANNEL];
	private Map<String, List<MovieInfo>> maps = null;

	private ProgressDialog dialog = null;
	private List<MovieInfo> playList = null;
	
	
	/**
	 * Set from the latest pair report in MsgHandler; arrPairIndex[i] names the cam_pair_infos
	 * entry shown in row i.
	 */
	private CAM_PAIR_INFO[] cam_pair_infos = null;
	/**
	 * Scratch values for the row being filled in the pair report loop; afterwards they hold the
	 * last filled row's values.
	 */
	private int batteryCameraIndex = 0;
	private String batteryCameraIP ="";
	private String batteryCameraMac ="";
	private int batteryCameraStatus = 0;
	private int nBatteryCameraPairNum=0;
	public int nBatteryCameraPower = 0;
	public String nBatteryAliasName = "";
	/**
	 * Created and registered in onCreate, unregistered in onDestroy.
	 */
	private MyStatusBroadCast myStatusBroadCast = null;
	private TextView bs_name_txt = null;
	byte [] arrPairIndex = null;
	@Override
	protected  void  onResume(){
		super.onResume();
	}
	
	/**
	 * Walks the directory tree and appends a MovieInfo to playList for each file whose name holds
	 * a '!' and ends in .mp4 in any case; playList must be non-null first. The listFiles result is
	 * ignored, and the list is built as a side effect of the filter.
	 */
	private void getVideoFile(final File file) { // 获得视频文件
		file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName();
				int i = name.lastIndexOf(".");
				// The character just before the dot is taken as a one-digit record channel;
				// parseInt throws NumberFormatException when it is not a digit.
				int j = i-1;
				int k = name.indexOf("!");
				// A name needs both a dot and a '!' to count as a video; a directory is searched
				// only when its name lacks one of them.
				if (i != -1&&k!=-1) {
					name = name.substring(i);
					if (name.equalsIgnoreCase(".mp4")) {
						name = file.getName();
						MovieInfo mi = new MovieInfo();
						mi.setDisplayName(name);
						mi.setPath(file.getAbsolutePath());
						mi.setDate(new Date(file.lastModified()));
						// For "cam1!rec2.mp4" the camera name is "cam1", the video name is
						// "rec2.mp4" and the channel is 2.
						String camName = name.substring(0,name.indexOf("!"));
						mi.setCamerName(camName);
						String videoName = name.substring(name.indexOf("!")+1);
						mi.setVideoName(videoName);
						mi.setSize(getSize(file.length()));
						String channel = name.substring(j, i);
						mi.setRecordChannel(Integer.parseInt(channel));
						playList.add(mi);
						return true;
					}
				} else if (file.isDirectory()) {
					getVideoFile(file);
				}
				return false;
			}
		});
	}

	/**
	 * Integer division truncates, e.g. 1536 bytes gives "1KB" and 5,242,880 gives "5MB"; zero or
	 * negative lengths are printed as given with "B".
	 */
	private String getSize(long length) {
		String size = "";
		if (length > 1024 && length <= 1024 * 1024) {
			size = length / 1024 + "KB";
		} else if (length > 1024 * 1024 && length <= 1024 * 1024 * 1024) {
			size = length / (1024 * 1024) + "MB";
		} else if (length > 0) {
			size = length / (1024 * 1024 * 1024) + "G";
		} else {
			size = length + "B";
		}
		return size;
	}
	
	/**
	 * Created as a field while the activity is built, so it posts to the main thread's looper, and
	 * the view updates in handleMessage run there.
	 */
	@SuppressLint("HandlerLeak")
	Handler MsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Device status message, with the sending CamObj in msg.obj; for any status other than
			// 11, every row counted by camObj's pair number loses its play button and shows the
			// offline strip.
			case 256:{
				CamObj m_curCamObj = (CamObj) msg.obj;
				int status = m_curCamObj.getStatus();
				System.out.println("BatteryPlay msgParam="+status+",camObj.getnBatteryCameraPairNum()="+camObj.getnBatteryCameraPairNum());
        		if (status != 11) {
                    for (int i = 0; i < camObj.getnBatteryCameraPairNum();i++) {
                    	System.out.println("BatteryPlay position="+i);
                		controlPlayimg[i].setVisibility(View.GONE);
            			battery_camera_offline_line[i].setVisibility(View.VISIBLE);
					}
                }
			}
				break;
			// The pair report carries the parsed report in msg.obj and the count in arg1; the info
			// array and the slot-to-pair mapping are both taken from that one report.
			case 481:
				cam_pair_infos = ((MSG_BATTERY_CAM_PAIR_INFO_REPORT) msg.obj).getStCameraPairInfo();
				arrPairIndex = ((MSG_BATTERY_CAM_PAIR_INFO_REPORT) msg.obj).getByt_nPairIndex();
				nBatteryCameraPairNum = msg.arg1;
				System.out.println("BatteryCameraPlay CamObj cam_pair_infos report=" + nBatteryCameraPairNum);
				// Refreshes the shared device list on the main screen so it shows the new pair
				// data.
				IpcamClientActivity.listAdapter.notifyDataSetChanged();
				// Rows are shown before they are filled; a count above four leaves row visibility
				// as it was.
				showPairedRows(nBatteryCameraPairNum);
				// Rows filled are capped by the slot count and the mapping length, e.g. a report
				// of 5 with a mapping of length 3 gives min(5,4)=4, then min(4,3)=3 rows; if
				// either array is null, no row is filled.
				int pairCount = Math.min(nBatteryCameraPairNum, MAX_CAMERA_CHANNEL);
				if (arrPairIndex == null || cam_pair_infos == null) {
					pairCount = 0;
				} else {
					pairCount = Math.min(pairCount, arrPairIndex.length);
				}
            for (int i = 0; i < pairCount; i++) {
            	int pairIndex = arrPairIndex[i];
            	// A mapping entry outside the info array, or pointing to a null entry, is skipped,
            	// and that row keeps its previous content.
            	if (pairIndex < 0 || pairIndex >= cam_pair_infos.length || cam_pair_infos[pairIndex] == null) {
            		continue;
            	}
            	batteryCameraIP = cam_pair_infos[arrPairIndex[i]].getchCamIP();
            	batteryCameraMac = cam_pair_infos[arrPairIndex[i]].getchaCamMACAddr();
            	batteryCameraStatus = cam_pair_infos[arrPairIndex[i]].getCamOnline();
            	batteryCameraIndex = cam_pair_infos[arrPairIndex[i]].getnCamIndex();
            	nBatteryCameraPower = cam_pair_infos[arrPairIndex[i]].getByt_CamnPower();
            	nBatteryAliasName =  cam_pair_infos[arrPairIndex[i]].getByt_chAlias();
            	System.out.println("nBatteryAliasName="+nBatteryAliasName+",i="+i);
            	// An online flag of 0 shows the offline strip in place of the play button; any
            	// other value shows the play button.
            	if(batteryCameraStatus ==0){
            		String string = getResources().getString(R.string.battery_camera_offline);
            		controlPlayimg[i].setVisibility(View.GONE);
        			battery_camera_offline_line[i].setVisibility(View.VISIBLE);
            	}else{
            		String string = getResources().getString(R.string.battery_camera_online);
            		controlPlayimg[i].setVisibility(View.VISIBLE);
        			battery_camera_offline_line[i].setVisibility(View.GONE);
            	}	
            	// Power 0 shows battery_left_1, power 5 shows battery_left_4, and every other
            	// value shows battery_left_3.
            	if(nBatteryCameraPower ==0){
    				batterypowerimg[i].setImageResource(R.drawable.battery_left_1);
    			}else if(nBatteryCameraPower ==5){
    				batterypowerimg[i].setImageResource(R.drawable.battery_left_4);
    			}else {
    				batterypowerimg[i].setImageResource(R.drawable.battery_left_3);
    			}
            	if(!nBatteryAliasName.equals("")&&nBatteryAliasName!=null){
            		editbsNameText[i].setText(nBatteryAliasName);
            	}else{
            		// With no alias, the row is labelled by its camera index plus one, as playAndSet
            		// and the live view title do, e.g. index 2 shows "3" and the channel string.
            		editbsNameText[i].setText(batteryCameraIndex+1+getResources().getString(R.string.channel));
            	}
            	// Status and power are stored in the cached battery camera object at the camera's
            	// own index, with bounds and null checked, so that playAndSet can redraw rows from
            	// the cache later.
            	if(batteryCameraIndex >= 0 && batteryCameraIndex < camObj.m_batteryCameraObj.length && camObj.m_batteryCameraObj[batteryCameraIndex]!=null){
            		camObj.m_batteryCameraObj[batteryCameraIndex].setBatteryCameraStatus(batteryCameraStatus);
            		camObj.m_batteryCameraObj[batteryCameraIndex].setBatteryCameraPower(nBatteryCameraPower);
            	}
            	System.out.println("jdoe BatteryCameraPlay CamObj cam_pair_infos report=" +nBatteryCameraPairNum+","+cam_pair_infos[arrPairIndex[i]].getchaCamMACAddr()+","+cam_pair_infos[arrPairIndex[i]].getchCamIP()+","+cam_pair_infos[arrPairIndex[i]].getCamOnline()+","+cam_pair_infos[arrPairIndex[i]].getCamPaired()+",batteryCameraIndex="+batteryCameraIndex+",battery="+cam_pair_infos[arrPairIndex[i]].getByt_CamnPower());
				}
				break;
			}
			// Runs after the switch for every message id, handled or not.
			super.handleMessage(msg);
		}
	};

	
	/**
	 * Registers for device messages on every start, which re-registers after
	 * clickTouchViewGLDouble removed the listener, then loads each row's saved frame.
	 */
	@Override
	protected void onStart() {
		if (camObj != null) {
			camObj.regAVListener(this);
			System.out.println("onStart play");
			// If the frame directory is missing, the list stays an array of nulls; its entries
			// build paths ending in "null", which never match a ".jpg" path.
			String[] list=new String[camObj.getnBatteryCameraPairNum()];
			File file = new File(Environment.getExternalStorageDirectory(), LAST_FRAME_DIR+camObj.getDid());
			if(file.exists()){
				list = file.list();
			}
			// Row i expects <external storage>/LAST_FRAME_DIR/<did>/<pair index of row i>.jpg and
			// loads it only when a listed name builds the same path.
			for (int i = 0; i < camObj.getnBatteryCameraPairNum(); i++) {
				String path = Environment.getExternalStorageDirectory() + "/" + LAST_FRAME_DIR+camObj.getDid()+"/"+ camObj.getArrPairIndex()[i]+".jpg";
				 if(list!=null&&list.length>0){
					 for (int j = 0; j < list.length; j++) {
						String path2 = Environment.getExternalStorageDirectory() + "/" + LAST_FRAME_DIR+camObj.getDid()+"/"+list[j];
						if(path.equals(path2)){
			                	 File pictureFile=new File(path);  
			                	 // The time-based signature changes each second, so Glide's cached
			                	 // image is not reused and a rewritten file is shown fresh.
			                	 Glide.with(this).load(pictureFile).placeholder(R.drawable.default_play_camera1).signature(new StringSignature(GetNowTime())).into(lastFrameimg[i]); 
						}
				     }
				}
			}
		}
		super.onStart();
	}

	   /**
	    * Current time to the second; two loads within the same second get the same Glide cache
	    * key.
	    */
	   public static String GetNowTime() {
	        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
	                .format(new Date(System.currentTimeMillis()));
	    }
	
	/**
	 * The order matters: getDataFromOther sets camObj before findView and playAndSet use it, and
	 * setContentView must come before findView.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs window features requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getDataFromOther();
		setContentView(R.layout.battery_camera_play_edit);
		findView();
		playAndSet();
		myStatusBroadCast = new MyStatusBroadCast();
		// Three actions are registered, but onReceive acts only on camera_status_change.
		IntentFilter filter = new IntentFilter("camera_status_change");
		filter.addAction("del_add_modify_camera");
		filter.addAction("str_battery_camera_snap_delete");
        BatteryCameraPlayActivity.this.registerReceiver(myStatusBroadCast, filter);
	}

	/**
	 * When status is not 11, this starts a connection, and rows are filled once the pair
	 * report arrives. Otherwise rows are redrawn from the cached battery camera objects. The
	 * slots' listeners are attached either way.
	 */
	public void playAndSet(){
		if (camObj.getStatus() != 11) {
			camObj.connectDev();
        } else{
        	// Only rows up to the device's pair count are redrawn; showPairedRows is called again
        	// on each pass with the same count.
        	for (int i = 0; i < camObj.getnBatteryCameraPairNum();i++) {
        		clickPosition = i;
        		showPairedRows(camObj.getnBatteryCameraPairNum());
        		// The cached object is read at the row's pair index from camObj, and rows with no
        		// cached object are left unchanged.
        		if(camObj.m_batteryCameraObj[camObj.getArrPairIndex()[clickPosition]]!=null){
        			int battery_camera_status = camObj.m_batteryCameraObj[camObj.getArrPairIndex()[clickPosition]].getBatteryCameraStatus();
        			int nChannel = camObj.m_batteryCameraObj[camObj.getArrPairIndex()[clickPosition]].getBatteryCameraIndex();
        			if(battery_camera_status ==0){
                		String string = getResources().getString(R.string.battery_camera_offline);
                		controlPlayimg[clickPosition].setVisibility(View.GONE);
            			battery_camera_offline_line[clickPosition].setVisibility(View.VISIBLE);
                	}else{
                		String string = getResources().getString(R.string.battery_camera_online);
                		controlPlayimg[clickPosition].setVisibility(View.VISIBLE);
            			battery_camera_offline_line[clickPosition].setVisibility(View.GONE);
                	}
        			int batteryCameraPower = camObj.m_batteryCameraObj[camObj.getArrPairIndex()[clickPosition]].getBatteryCameraPower();
        			if(batteryCameraPower ==0){
        				batterypowerimg[clickPosition].setImageResource(R.drawable.battery_left_1);
        			}else if(batteryCameraPower ==5){
        				batterypowerimg[clickPosition].setImageResource(R.drawable.battery_left_4);
        			}else {
        				batterypowerimg[clickPosition].setImageResource(R.drawable.battery_left_3);
        			}
        			String aliasName = camObj.m_batteryCameraObj[camObj.getArrPairIndex()[clickPosition]].getBatteryAliasName();
        			if(!aliasName.equals("")&&aliasName!=null){
                		editbsNameText[clickPosition].setText(aliasName);
                	}else{
        				editbsNameText[clickPosition].setText(nChannel+1+getResources().getString(R.string.channel));
        			}
        			System.out.println("jdoe Battery n_videoCodeID="+n_videoCodeID+",n_eVideoReso="+n_eVideoReso+","+"n_audioCodeID="+n_audioCodeID+",nChannel="+nChannel+",clickPosition="+clickPosition);
        		}
            }
        }
        	
        	    // Each play button reads its row's pair index from camObj at click time, not from
        	    // this activity's arrPairIndex field.
        	    controlPlayimg[0].setOnClickListener(new OnClickListener() {
        					@Override
        					public void onClick(View v) {
        						clickTouchViewGLDouble(camObj.getArrPairIndex()[0]);
        					}
        				});
        			controlPlayimg[1].setOnClickListener(new OnClickListener() {
        					@Override
        					public void onClick(View v) {
        						clickTouchViewGLDouble(camObj.getArrPairIndex()[1]);
        					}
        				});
        			controlPlayimg[2].setOnClickListener(new OnClickListener() {
        					@Override
        					public void onClick(View v) {
        						clickTouchViewGLDouble(camObj.getArrPairIndex()[2]);
        					}
        				});
        			controlPlayimg[3].setOnClickListener(new OnClickListener() {
        					@Override
        					public void onClick(View v) {
        						clickTouchViewGLDouble(camObj.getArrPairIndex()[3]);
        					}
        				});
        				
                	
                	// Settings open BatteryCameraPirSettingActivity with the row's pair index as
                	// battery_channel, and camobj_index so it can find the same device.
                	settingImage[0].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent =new Intent (BatteryCameraPlayActivity.this,BatteryCameraPirSettingActivity.class);
							int channel = camObj.getArrPairIndex()[0];
							intent.putExtra("battery_channel", channel);
							System.out.println("jdoe Battery clickPosition1=0"+"channel="+channel+"pairIndex="+channel);
							intent.putExtra("camobj_index", m_curIndex);
							startActivity(intent);
						}
					});
                	settingImage[1].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent =new Intent (BatteryCameraPlayActivity.this,BatteryCameraPirSettingActivity.class);
							int channel = camObj.getArrPairIndex()[1];
							intent.putExtra("battery_channel", channel);
							System.out.println("jdoe Battery clickPosition1=1"+"channel="+camObj.m_batteryCameraObj[camObj.getArrPairIndex()[1]].getBatteryCameraIndex()+"pairIndex="+camObj.getArrPairIndex()[1]);
							intent.putExtra("camobj_index", m_curIndex);
							startActivity(intent);
						}
					});
                	settingImage[2].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent =new Intent (BatteryCameraPlayActivity.this,BatteryCameraPirSettingActivity.class);
							int channel = camObj.getArrPairIndex()[2];
							intent.putExtra("battery_channel", channel);
							System.out.println("jdoe Battery clickPosition1=2"+"channel="+channel);
							intent.putExtra("camobj_index", m_curIndex);
							startActivity(intent);
						}
					});
                	settingImage[3].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent =new Intent (BatteryCameraPlayActivity.this,BatteryCameraPirSettingActivity.class);
							int channel = camObj.getArrPairIndex()[3];
							intent.putExtra("battery_channel", channel);
							System.out.println("jdoe Battery clickPosition1=3"+"channel="+channel);
							intent.putExtra("camobj_index", m_curIndex);
							startActivity(intent);
						}
					});
		
	}
	/**
	 * Shows the first pairNum rows and hides the rest, e.g. 2 shows rows 0 and 1 and hides rows 2
	 * and 3; any value outside 0..4 changes no row.
	 */
	public void showPairedRows(int pairNum){
		if(pairNum == 0){
			battery_camera_line[0].setVisibility(View.GONE);
			battery_camera_line[1].setVisibility(View.GONE);
			battery_camera_line[2].setVisibility(View.GONE);
			battery_camera_line[3].setVisibility(View.GONE);
		}else if (pairNum == 1){
			battery_camera_line[0].setVisibility(View.VISIBLE);
			battery_camera_line[1].setVisibility(View.GONE);
			battery_camera_line[2].setVisibility(View.GONE);
			battery_camera_line[3].setVisibility(View.GONE);
		}else if (pairNum == 2){
			battery_camera_line[0].setVisibility(View.VISIBLE);
			battery_camera_line[1].setVisibility(View.VISIBLE);
			battery_camera_line[2].setVisibility(View.GONE);
			battery_camera_line[3].setVisibility(View.GONE);
		}else if (pairNum == 3){
			battery_camera_line[0].setVisibility(View.VISIBLE);
			battery_camera_line[1].setVisibility(View.VISIBLE);
			battery_camera_line[2].setVisibility(View.VISIBLE);
			battery_camera_line[3].setVisibility(View.GONE);
		}else if(pairNum ==4){
			battery_camera_line[0].setVisibility(View.VISIBLE);
			battery_camera_line[1].setVisibility(View.VISIBLE);
			battery_camera_line[2].setVisibility(View.VISIBLE);
			battery_camera_line[3].setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Binds the header, the back button and all four slots; camObj must be non-null, because the
	 * slot loop reads codec values from it.
	 */
	public void findView() {
		bs_name_txt =(TextView) findViewById(R.id.bs_name);
		// The header shows the device name only when a device was found.
		if(camObj!=null){
			bs_name_txt.setText(camObj.getName());
		}
		
		back_btn = (ImageButton) findViewById(R.id.back);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					finish();
			}
		});
		// All four slots are wired even when fewer cameras are paired. showPairedRows later hides the
		// unused rows.
		for (int i = 0; i < MAX_CAMERA_CHANNEL; i++) {
			mainFrameLayouts[i] =(FrameLayout) findViewById(framelayouts[i]);
			battery_camera_line[i] = (LinearLayout) findViewById(linelayouts[i]);
			batteryCameraTouchedViewGL[i] = (TouchedViewGL)findViewById(touchedviewgl[i]);
			editbsNameText[i] = (TextView)findViewById(editplayname[i]);
			settingImage[i]= (ImageView) findViewById(settingimg[i]);
			playbackimage[i] = (ImageView) findViewById(editpalyback[i]);
			lastFrameimg[i] = (ImageView) findViewById(showlastFrame[i]);
			controlPlayimg[i] = (ImageView) findViewById(controlplayimg[i]);
			batterypowerimg[i] = (ImageView) findViewById(batterypowers[i]);
			battery_camera_offline_line[i] = (LinearLayout) findViewById(batterycameraofflines[i]);
			// These reads give the same values on each pass of the loop.
			n_videoCodeID = camObj.getm_nCurVideoCodecID();
			n_audioCodeID = camObj.getm_nCurAudioCodecID();
			n_eVideoReso = camObj.getAVcharmeter()[0];
			isOpenOrClose[i]= false;
			// Each row starts with both the offline strip and the play button hidden until a
			// status or pair report decides which to show.
			battery_camera_offline_line[i].setVisibility(View.GONE);
			controlPlayimg[i].setVisibility(View.GONE);
			// Touch and double-tap events from every GL view come back to this activity.
			batteryCameraTouchedViewGL[i].setiTouchView(this);
			batteryCameraTouchedViewGL[i].setiTouchViewGLDoubleClick(this); 
		}
		
		
	}

	/**
	 * Resolves camObj from the intent; it stays null when the index is negative or the shared list
	 * is null or empty.
	 */
	private void getDataFromOther() {
		Intent intent = getIntent();
		m_curIndex = intent.getIntExtra("camobj_index", -1);
		System.out.println("cameraplay m_curIndex=" + m_curIndex);
		if (m_curIndex >= 0 ) {
			if (IpcamClientActivity.ms_arrCamObjs != null
					&& IpcamClientActivity.ms_arrCamObjs.size() > 0) {
				camObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
			}
		}
	}

	@Override
	protected void onDestroy() {
		System.out.println("CameraPlay onDestroy");
		// Undoes the registration made in onCreate, then removes this screen as a device listener.
		unregisterReceiver(myStatusBroadCast);
		if (camObj != null)
			camObj.unregAVListener(this);
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		System.out.println("CameraPlay onStop");
		super.onStop();
	}

	/**
	 * Only message ids 256 and 481 are forwarded; every other id is ignored.
	 */
	@Override
	public void updateMsg(Object sender, int nMsgId, byte[] arrMsgData,
			int nParam1, int nParam2) {
		switch (nMsgId) {
		case 256:
			{
				// The status message carries only the sender; MsgHandler reads the status from it
				// later.
				Message msg = MsgHandler.obtainMessage();
				msg.what = nMsgId;
				msg.obj = ((CamObj)sender);
				MsgHandler.sendMessage(msg);
			}
			break;
		case 481: {
			// The raw report is parsed here and handed whole to the handler, which takes its info
			// array and mapping together.
			MSG_BATTERY_CAM_PAIR_INFO_REPORT rep = new MSG_BATTERY_CAM_PAIR_INFO_REPORT(arrMsgData);

			// The field is set here and set again from arg1 in MsgHandler.
			nBatteryCameraPairNum = rep.getnPairNum();
			Message message = new Message();
			message.what = nMsgId;
			message.arg1 = nBatteryCameraPairNum;
			message.obj = rep;
			MsgHandler.sendMessage(message);
			}
		break;
		}
		
	}

	/**
	 * This screen plays no video, so frame size is only logged and the other frame callbacks do
	 * nothing.
	 */
	@Override
	public void updateFrameInfo(Object sender, int nWidth, int nHeigh) {
		System.out.println("UPDATE_FRAME_INFO width=" + nWidth + ",nHeigh="+ nHeigh);
	}

	@Override
	public void updateFrameTimestamp(Object sender, long timestamp, long pts,
			int nByteSize) {
	}

	@Override
	public void updateBmpFrame(Object sender, byte[] rgb, Bitmap mBitmap) {
	}

	@Override
	public void touchviewglDown() {

	}

	/**
	 * A double tap is only logged; playback starts from the row buttons through
	 * clickTouchViewGLDouble.
	 */
	@Override
	public void touchviewgldouble(TouchedViewGL obj) {
		System.out.println("touchviewgldouble");
	}

	/**
	 * Opens the live view for one pair index, passing camobj_index, the pair index as nfocus and a
	 * window type tag. The listener is removed first so this screen gets no device messages while
	 * the live view runs, and onStart adds it back on return.
	 */
	public void clickTouchViewGLDouble(int pairIndex){
		System.out.println("jdoe Play m_curCamObj battery="+pairIndex);
		Intent intent = new Intent(BatteryCameraPlayActivity.this,
				BatteryTouchedViewActivity.class);
		intent.putExtra("camobj_index", m_curIndex);
		camObj.unregAVListener(this);
		intent.putExtra("nfocus", pairIndex);
		intent.putExtra("turn_nfoucs_type", "camera_more_window");
		startActivity(intent);
	}
	/**
	 * Returns the slot when it is in 0..3, its cached camera is not streaming video and the device
	 * status is 11; in every other case it returns -1.
	 */
	private int getPosition(int position) {
		if (position < 0 || position >= MAX_CAMERA_CHANNEL)
			return -1;
		else {
			if (camObj.m_batteryCameraObj[position].isStartVideo() == true)
				return -1;
			if (camObj.getStatus() != 11) {
				return -1;
			}
		}
		return position;
	}
	
	/**
	 * Back goes through the back button's listener, which finishes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_btn.performClick();
		}
		// Returns true for every key, so all key events stop here.
		return true;
	}
	
	/**
	 * Looks the device up again in the shared list by m_curIndex, not through camObj, and reads
	 * its status.
	 */
	private class MyStatusBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("camera_status_change".equals(intent.getAction())) {
				intent.getIntExtra("battery_camobj_index", -1);
					CamObj modelCam = null;
	        		// The device is taken only for an index in 0..99 when the shared list is not
	        		// empty.
	        		if(m_curIndex >= 0 && m_curIndex < 100 && IpcamClientActivity.ms_arrCamObjs.size()>0){
	        			modelCam = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
	    			}
	        			int curStatus = modelCam.getStatus();
	                	// Status 11 leaves the rows unchanged.
	                	if (curStatus != 11) {
	                		// All four rows switch to offline, including rows hidden by
	                		// showPairedRows.
	                		for (int j = 0; j < MAX_CAMERA_CHANNEL; j++) {
	                			controlPlayimg[j].setVisibility(View.GONE);
	                			battery_camera_offline_line[j].setVisibility(View.VISIBLE);
	            			}
	                	   	return;
	                	}
	                }
				}
		}
}
