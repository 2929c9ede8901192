/*
 * Builds the "more" screen. It has three single-row lists that open other screens: about/exit,
 * Wi-Fi configuration and the privacy notice. It also has a collapsible list of push cameras with
 * selected and total counts. On create it registers itself as AV listener on each camera in
 * IpcamClientActivity.ms_pushCamObjs and connects them one after another. Message type 256 from
 * any camera is posted to MsgHandler, which refreshes the push camera list. onResume reloads the
 * counts from the push shared preferences, and onDestroy unregisters the listeners and clears the
 * static adapter and count views.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;

import obvarex.p2pipcam.adapter.CameraIMNListAdapter;
import obvarex.p2pipcam.adapter.CameraListAdapter;
import obvarex.p2pipcam.adapter.MoreListAdapter;
import obvarex.p2pipcam.content.ContentCommon;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import java.util.ArrayList;
import java.util.List;

public class MoreInformationActivity extends BaseActivity implements IAVListener
{
	private List<String> listItems = null;
	private List<String> moreMsgItems = null;
	private ListView mListView = null;
	
	public ImageButton more_camera_cancel = null;

	private ListView wifiListView = null;
	private List<String> wifilistItems;
	private MoreListAdapter wifiadapter = null;
	
	//uid不报警摄像机列表
		public LinearLayout imn_push_line = null;
		private ListView receive_wifi_camera_listView;
		private MoreListAdapter receive_wifi_listview_adapter;
		private List<String> imn_push_arrayItem;
		public static final String SHARE_RECEIVE_ALARM = "share_receive_alarm";
		//end
		
	 // 已添加摄像机信息
	public LinearLayout imncameralistline = null;
	private ListView imn_pushCameraListView = null;
	public static CameraIMNListAdapter imn_listAdapter = null;
	public ImageButton arrow_up_down = null;

	public boolean isarrowup = false;
	
	public LinearLayout dev_push_line = null;
	/**
	 * selectNum and TotalNum are static, looked up in initData after setContentView, and set back
	 * to null in onDestroy.
	 */
	public static TextView selectNum;//选中摄像机个数
	public static TextView TotalNum;	//总摄像机个数
	
	//隐私声明
	public ListView privacy_policy_list = null;
	public List<String> privacylistItems = null;
	public MoreListAdapter privacyListAdapter = null;
	@Override
	protected void onDestroy() {
		if(IpcamClientActivity.ms_pushCamObjs != null){
			for(CamObj obj : IpcamClientActivity.ms_pushCamObjs){
				obj.unregAVListener(this);
			}
			System.gc();
		}
		imn_listAdapter = null;
		selectNum = null;
		TotalNum = null;
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		// imn_listAdapter is created in onCreate, which always runs before onResume, so it is set
		// here.
		imn_listAdapter.notifyDataSetChanged();
		if(IpcamClientActivity.ms_pushCamObjs!=null){
			// The total is the size of the push camera list; when that list is null the text is
			// left unchanged.
			TotalNum.setText(IpcamClientActivity.ms_pushCamObjs.size()+"");
		}
		SharedPreferences mySharedPreferences = MoreInformationActivity.this.getSharedPreferences(CameraIMNListAdapter.SHARE_PUSH_INFO, Context.MODE_APPEND);
		// The selected count defaults to 0 when "push_selectNum" was never written.
		int pushSelectNum = mySharedPreferences.getInt("push_selectNum", 0);
		selectNum.setText(pushSelectNum+"");

		// When CameraListAdapter.isdelpushCamera is true, the delete count replaces the value just
		// shown; for example, push_selectNum 3 and del_push_selectNum 2 displays 2.
		if(CameraListAdapter.isdelpushCamera==true){//删除摄像机
			int delPushSelectNum = mySharedPreferences.getInt("del_push_selectNum", 0);
			selectNum.setText(delPushSelectNum+"");
		}
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.more_camera);
		// initData must run after setContentView because it looks up selectNum and TotalNum, and
		// before the adapters below because they take its lists.
		initData();
		
		more_camera_cancel = (ImageButton)findViewById(R.id.more_camera_cancel);
		more_camera_cancel.setVisibility(View.GONE);
		
		mListView = (ListView)findViewById(R.id.more_camera_list);
		
		wifiListView = (ListView)findViewById(R.id.wifi_camera_list);
		wifiadapter = new MoreListAdapter(MoreInformationActivity.this, wifilistItems, moreMsgItems, false);
		
		//uid不报警摄像机列表
		receive_wifi_camera_listView = (ListView)findViewById(R.id.receive_wifi_camera_list);
		// This adapter alone gets true as its last argument, and its list is hidden right after.
		receive_wifi_listview_adapter = new MoreListAdapter(MoreInformationActivity.this, imn_push_arrayItem, moreMsgItems, true);
		receive_wifi_camera_listView.setAdapter(receive_wifi_listview_adapter);
		receive_wifi_camera_listView.setVisibility(View.GONE);
		
		imn_push_line = (LinearLayout)findViewById(R.id.imn_push_line);
		imn_push_line.setVisibility(View.GONE);
		imn_pushCameraListView = (ListView)findViewById(R.id.listviewCamera);
		arrow_up_down = (ImageButton)findViewById(R.id.arrowup_down);
		
		imn_listAdapter= new CameraIMNListAdapter(MoreInformationActivity.this);
		imn_pushCameraListView.setAdapter(imn_listAdapter);
		imn_listAdapter.notifyDataSetChanged();
		imn_pushCameraListView.setVisibility(View.GONE);
		arrow_up_down.setBackgroundResource(R.drawable.arrowup);

		dev_push_line = (LinearLayout)findViewById(R.id.dev_push_line);
		dev_push_line.setVisibility(View.GONE);
		// Each click flips isarrowup: true shows the push camera list with the arrowdown image,
		// false hides it with arrowup, matching the collapsed start state set above.
		dev_push_line.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{				
				if(isarrowup){
					isarrowup=false;
					arrow_up_down.setBackgroundResource(R.drawable.arrowup);	
					imn_pushCameraListView.setVisibility(View.GONE);
				}
				else{
					isarrowup=true;
					arrow_up_down.setBackgroundResource(R.drawable.arrowdown);	
					imn_pushCameraListView.setVisibility(View.VISIBLE);
				}
			}
		});
		// Listeners are registered before connectAll so updates raised while connecting already
		// reach updateMsg.
		if(IpcamClientActivity.ms_pushCamObjs!=null){
			for(CamObj obj : IpcamClientActivity.ms_pushCamObjs){
				obj.regAVListener(this);
			}
			connectAll();
		}
		adapter = new MoreListAdapter(MoreInformationActivity.this, listItems, moreMsgItems, false);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3)
			{
				// Positions follow the order initData fills listItems: 0 is about, which opens
				// MoreCameraActivity, and 1 is exit, which asks for confirmation.
				switch(position)
				{
					case 0:	
					{
						Intent intent = new Intent(MoreInformationActivity.this, MoreCameraActivity.class);
						MoreInformationActivity.this.startActivity(intent);
						break;
					}
					case 1:
						showSureDialog();
						break;
				}
			}
		});
		
		wifiListView.setAdapter(wifiadapter);
		wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3)
			{
				switch(position)
				{
					// wifilistItems holds a single row, so position 0 is the only case.
					case 0:
					{
						Intent intent = new Intent(MoreInformationActivity.this, ConfigureWifiActivity.class);
						intent.putExtra(ContentCommon.TURN_WINDOW, 3);
						MoreInformationActivity.this.startActivity(intent);
					}
				}
			}
		});
		
		//声明
		privacy_policy_list = (ListView)findViewById(R.id.privacy_policy_list);
		privacyListAdapter = new MoreListAdapter(MoreInformationActivity.this, privacylistItems, moreMsgItems, false);
		privacy_policy_list.setAdapter(privacyListAdapter);
		privacy_policy_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3)
			{
				switch(position)
				{
					case 0:
					{
						Intent intent=new Intent(MoreInformationActivity.this,PrivacyPoliceActivity.class);
						MoreInformationActivity.this.startActivity(intent);
					}
				}
			}
		});
	}
	/**
	 * Connects each push camera in list order on the calling thread, sleeping before every
	 * connect. The delay is currentTimeMillis % 100 + 10, so 10 to 109 ms; a clock ending in 1234
	 * gives 34 + 10 = 44 ms. An interrupted sleep is only printed and the connect still happens.
	 */
	protected void connectAll() {
		for(CamObj obj : IpcamClientActivity.ms_pushCamObjs)
		{
			// 随机短暂延时,错开各设备的连接
			long randtime = System.currentTimeMillis()%100+10;
			try {
				Thread.sleep(randtime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			obj.connectDev();	//连接设备
		}
	}
	/**
	 * Only the Wi-Fi and mobile network types are checked, so any other connected type counts as
	 * not connected.
	 */
	public static boolean checkNetworkConnection(Context context) { 
	   ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	   NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	   NetworkInfo gprs = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	   // Either network has to be connected; a device without one has no info for it (null).
	   return ((wifi != null && wifi.isConnected()) || (gprs != null && gprs.isConnected()));
	} 
	
	/**
	 * The lists built here feed the adapters in onCreate. moreMsgItems holds three empty strings
	 * and is shared by all four adapters as their second text list.
	 */
	private void initData()
	{
		listItems = new ArrayList<String>();
		moreMsgItems = new ArrayList<String>();
		wifilistItems = new ArrayList<String>();
		privacylistItems=new ArrayList<String>();
		
		Resources res = this.getResources();
		
		listItems.add(res.getString(R.string.about));	
		listItems.add(res.getString(R.string.exit));
		
		wifilistItems.add(this.getResources().getString(R.string.key_configuration));
		
		privacylistItems.add(this.getResources().getString(R.string.privacy_police));
		
		moreMsgItems.add("");
		moreMsgItems.add("");
		moreMsgItems.add("");

		imn_push_arrayItem = new ArrayList<String>();
		imn_push_arrayItem.add(this.getResources().getString(R.string.main_receive_baojing));
		selectNum = (TextView) findViewById(R.id.selectNum);
		TotalNum = (TextView) findViewById(R.id.totalNum);
	}
	
	private void showSureDialog()
	{
		AlertDialog.Builder builder = null;
		// The Builder constructor that takes a theme exists only from Honeycomb on, so older
		// systems use the plain one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(MoreInformationActivity.this);
		} else {
			builder = new AlertDialog.Builder(MoreInformationActivity.this,
					AlertDialog.THEME_TRADITIONAL);
		}
		builder.setIcon(R.drawable.app);
		builder.setTitle(this.getResources().getString(R.string.app_name) + " " + this.getResources().getString(R.string.exit) + "?");
		builder.setNegativeButton(R.string.str_cancel,
				null);
		builder.setPositiveButton(R.string.str_ok,
				new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						// Confirming sets the static AllVideoCheckActivity.isback flag before
						// finishing this activity; the cancel button only closes the dialog.
						AllVideoCheckActivity.isback = true;
						finish();
					}
				});
		// The dialog is shown only while the activity is not finishing, since a dialog cannot be
		// attached to a window that is going away.
		if(!isFinishing())
			builder.show();
	}
	/**
	 * Static adapter for the about/exit list, assigned in onCreate.
	 */
	public static MoreListAdapter adapter = null;	
	/* 消息处理器 */
	public Handler MsgHandler = new Handler()
	{
		// The handler is created with the activity, so handleMessage runs on that thread; only
		// what 256 refreshes the push camera list.
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 256) {
				imn_listAdapter.notifyDataSetChanged();
			}
		};
	};
	@Override
	public void updateMsg(Object camObj, int msgType, byte[] data,int dataLen,int param ) {
		// Only message type 256 is forwarded, with the camera in msg.obj; data, dataLen and param
		// are dropped and other types are ignored.
		if(msgType==256){
			Message msg = MsgHandler.obtainMessage();
			msg.what = msgType;
			msg.obj = (CamObj)camObj;
			MsgHandler.sendMessage(msg);
		}
	}
	@Override
	public void updateFrameInfo(Object camObj, int width, int height) {
		
	}
	@Override
	public void updateBmpFrame(Object camObj, byte[] rgb, Bitmap bmp) {
		
	}
	@Override
	public void updateFrameTimestamp(Object camObj, long timestampMs, long reserved,int n) {
		
	}
}
