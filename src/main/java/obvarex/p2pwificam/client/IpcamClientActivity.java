/*
 * Shows the home list of cameras and keeps each camera connected, with alarm-push subscriptions
 * for the cameras that support them. On creation it records the screen size in CamObj statics,
 * creates the static camera lists, loads saved cameras from the database into the list adapter and
 * starts the SDK and IMN registration. It may also add or reuse a camera passed in by another
 * app's intent and open its live view, and then it connects every camera. Camera callbacks reach
 * updateMsg, which decodes snapshots and passes status changes to a main-thread Handler that
 * reconnects or disconnects. A broadcast receiver applies add, modify and close requests from
 * other screens, while IMN token replies flow through onIMNMsgCallback into tokenHandler, which
 * subscribes or unsubscribes push and polls every 5 seconds while no token is present.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.example.samplesep2p_appsdk.TouchedViewActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.imn.IMN_API;
import com.imn.IMNmsg;
import com.imn.MSG_QUERYTOKEN_ACK;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;

import obvarex.p2pipcam.adapter.CameraEditAdapter;
import obvarex.p2pipcam.adapter.CameraListAdapter;
import obvarex.p2pipcam.utils.DataBaseHelper;
import obvarex.p2pipcam.utils.HomeWatcher;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;
import obvarex.p2pwificam.listview.XListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the list's click and refresh listener, the SDK's audio/video callback target for every
 * camera it registers with, and the IMN message sink.
 */
public class IpcamClientActivity extends BaseActivity implements
		View.OnClickListener, IAVListener, AdapterView.OnItemClickListener,
		XListView.IXListViewListener, IMNmsg {

	public static int DEVICE_TYPE = 76;
	public static final int TO_LIVEVIEW_ACTIVITY_REQUEST_CODE = 3;
	public static IpcamClientActivity SELF = null;
	public static IMN_API imn_api = null;
	public static boolean isAddPush;
	/**
	 * Holds every camera, in list order. It is static, so it outlives a single activity instance,
	 * and its positions are what the "camobj_index" extras refer to.
	 */
	public static ArrayList<CamObj> ms_arrCamObjs;
	/**
	 * Rebuilt by searchChannel each time the more button is pressed.
	 */
	public static ArrayList<CamObj> ms_ipcarrCamObjs;
	/**
	 * Rebuilt by searchPushDev from ms_arrCamObjs each time a token reply arrives.
	 */
	public static ArrayList<CamObj> ms_pushCamObjs;
	/**
	 * Message code for MsgHandler meaning a thumbnail changed. It is distinct from 256, which
	 * carries status changes.
	 */
	private final int SNAPSHOT = 200;

	/**
	 * Created once in onStart and unregistered in onDestroy.
	 */
	private CameraInfoReceiver receiver = null;
	private CameraEditAdapter editAdapter = null;
	private DataBaseHelper helper = null;
	private boolean isEdited = false;
	private XListView cameraListView = null;
	public LinearLayout delBottomLayout = null;
	private Button btnSelectAll = null;
	private Button btnSelectReverse = null;
	private ImageButton btnDelCamera = null;
	public static CameraListAdapter listAdapter = null;

	public static int cameraStatus = 0;

	public static void changerCameraStatus(int nPPPPStatus) {
		cameraStatus = nPPPPStatus;
	}
	/**
	 * Set when the delete button is tapped and cleared again after a camera is actually removed.
	 */
	public static boolean is_click_delete = false;

	/**
	 * Back-press state: 0 means no pending first press, and 1 means a first press was taken at
	 * timeOne, in whole seconds.
	 */
	private int timeTag = 0;
	private int timeOne = 0;
	private int timeTwo = 0;
	public ImageButton imageButtonRefresh;
	public ProgressBar progressBar;
	public ImageButton main_more_btn;
	/**
	 * Set in onDestroy so that late status messages no longer trigger reconnects.
	 */
	private boolean isExit = false;
	private View addCameraListFooter;
	public String pLanguageCode = "";
	public static String DevID = "";
	public SharedPreferences preferences;
	public static String SHARE = "share_baojing";
	public boolean ischeck;
	String pDid;
	public String pTokenPublished = "";
	public static String SHARE_PUSH_INFO = "share_push_info";
	HomeWatcher mHomeWatcher = null;
	/**
	 * Last pair count parsed from a type 481 callback.
	 */
	public int nBatteryCameraPairNum = 0;
	int nRet = 0;
	public final int FAILED = 0;
	public final int SUCCESS = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ipcamclient);
		// Views must be found before setControlListener attaches listeners to them.
		findView();
		setControlListener();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		CamObj.m_nScreenWidth = dm.widthPixels;
		CamObj.m_nScreenHeigh = dm.heightPixels;
		// The scale is set only when the screen is portrait. For example, 1080 x 1920 gives 1920 /
		// 1080 ≈ 1.78.
		if (dm.widthPixels < dm.heightPixels)
			CamObj.m_fScreenWHScale = (float) dm.heightPixels
					/ (float) dm.widthPixels;

		// The static lists are created only if absent, so a recreated activity reuses the same
		// list objects.
		if (null == ms_arrCamObjs)
			ms_arrCamObjs = new ArrayList<CamObj>();
		if (null == ms_ipcarrCamObjs)
			ms_ipcarrCamObjs = new ArrayList<CamObj>();
		if (null == ms_pushCamObjs)
			ms_pushCamObjs = new ArrayList<>();
		// SELF is assigned before the third-app path and the receiver pass it to regAVListener.
		SELF = this;
		listAdapter = new CameraListAdapter(this, this);
		editAdapter = new CameraEditAdapter(this);
		cameraListView.setAdapter(listAdapter);
		listAdapter.notifyDataSetChanged();
		System.out.println("CameraListAdapter status onCreate");
		// The helper must exist before initCameraList, which reads every stored camera through it.
		helper = DataBaseHelper.getInstance(this);
		cameraListView.setXListViewListener(this);
		initCameraList();// Fill the list with the devices stored in the database
		// The SDK is initialised with the package name before the IMN registration on the next
		// line.
		CamObj.initAPI(getPackageName());

		// Calls the imn registration interface
		CamObj.imn_api.regAPI_IMNMsg(this);
		pLanguageCode = getResources().getConfiguration().locale.getLanguage();
		preferences = getSharedPreferences("share_receive_alarm",
				MODE_APPEND);
		// A missing key counts as checked.
		ischeck = preferences.getBoolean("isreceive_baojing_check", true);


		// Another app can launch this screen with a DID, user and password. The DID and user must
		// both be non-empty, while the password is passed on as received, even when null.
		Intent intentT2P = getIntent();
		String iSmartViewPro_did = intentT2P
				.getStringExtra("p2papp_iSmartViewPro_did");
		String iSmartViewPro_user = intentT2P
				.getStringExtra("p2papp_iSmartViewPro_user");
		String iSmartViewPro_pwd = intentT2P
				.getStringExtra("p2papp_iSmartViewPro_pwd");
		if (iSmartViewPro_did != null && iSmartViewPro_user != null
				&& !iSmartViewPro_did.isEmpty() && !iSmartViewPro_user.isEmpty()) {
			boolean is_same_did = false;
			int didIndex = -1;
			// didIndex tracks the loop position, so on a match it is the index of the matching
			// camera. Without a match it is overwritten below.
			for (CamObj camObj : ms_arrCamObjs) {
				didIndex++;
				if (camObj.getDid().compareTo(iSmartViewPro_did) == 0) {
					camObj.setUser(iSmartViewPro_user);
					camObj.setPwd(iSmartViewPro_pwd);
					is_same_did = true;
					break;
				}
			}
			// A known DID only gets new credentials in memory and in the database. It is not added
			// a second time.
			if (is_same_did) {
				if (helper != null)
					helper.updateCameraUserPwd(iSmartViewPro_did, iSmartViewPro_user,
							iSmartViewPro_pwd);
			} else {
				String name = "3rdAPP_" + SettingMailActivity.getNumbers(iSmartViewPro_did);
				// New cameras use a database id of -1, type 0, quality 1, order "0" and relation
				// 0xff. AddCamera may return null, in which case nothing is stored or connected.
				CamObj camObj = listAdapter.AddCamera(-1, name, iSmartViewPro_did,
						iSmartViewPro_user, iSmartViewPro_pwd, 0, 1, "0", 0xff);
				if (camObj != null) {
					camObj.regAVListener(SELF);
					listAdapter.notifyDataSetChanged();
					// The row is written after the object is created, and the returned row id
					// becomes the object's database id.
					camObj.setDBId(addCamera2db(name, iSmartViewPro_did, iSmartViewPro_user,
							iSmartViewPro_pwd, 0, 1, "0", 0xff));
					camObj.connectDev();
				}
				// The new camera is taken to be the last entry. With 3 cameras it is index 2, and
				// an empty list gives -1, which skips the live view.
				if (ms_arrCamObjs.size() == 0)
					didIndex = -1;
				else
					didIndex = ms_arrCamObjs.size() - 1;
			}
			// Opens the live view directly with the third-app flag and request code 3.
			if (didIndex >= 0) {
				Intent intent = new Intent(this, TouchedViewActivity.class);
				intent.putExtra("turn_nfoucs_type", "camera_list_window");
				intent.putExtra("p2papp_third_app", 1);
				intent.putExtra("camobj_index", didIndex);
				startActivityForResult(intent, TO_LIVEVIEW_ACTIVITY_REQUEST_CODE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
		
		// Runs after the stored and third-app cameras are in ms_arrCamObjs, so all of them get
		// connected.
		connectAll();// Connect to the device in the list

	}
	private void findView() {
		main_more_btn = findViewById(R.id.main_more_camera);
		// Refreshes the plain-camera list first, so the screen opened next sees current data.
		main_more_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				searchChannel();
				Intent mIntent = new Intent(IpcamClientActivity.this,
						MoreWindowActivity.class);
				startActivity(mIntent);
			}
		});

		cameraListView = findViewById(R.id.listviewCamera);
		// The footer row offers two add paths, ordinary cameras and battery cameras. Both pass -1
		// as the index instead of a list position.
		addCameraListFooter = LayoutInflater.from(this).inflate(R.layout.addvidicon_listitem, null);
		cameraListView.addFooterView(addCameraListFooter);
		LinearLayout ipcLayout = addCameraListFooter.findViewById(R.id.ipclinearlayout);
		LinearLayout batterycameraLayout = addCameraListFooter.findViewById(R.id.batterycameralinearlayout);
		ipcLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(IpcamClientActivity.this, CategorizeAddCamera.class);
				mIntent.putExtra("camobj_index", -1);
				startActivity(mIntent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		batterycameraLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(IpcamClientActivity.this, AddBatteryCameraCategories.class);
				mIntent.putExtra("camobj_index", -1);
				startActivity(mIntent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		btnSelectAll = findViewById(R.id.main_selectall);
		btnSelectReverse = findViewById(R.id.main_selectreverse);
		btnDelCamera = findViewById(R.id.main_delete_camera);
		delBottomLayout = findViewById(R.id.del_bottom_layout);
	}

	private void setControlListener() {
		cameraListView.setOnItemClickListener(this);
		btnSelectAll.setOnClickListener(this);
		btnSelectReverse.setOnClickListener(this);
		btnDelCamera.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Select-all and reverse act on the edit adapter, while delete checks counts on the list
		// adapter.
		switch (v.getId()) {
		case R.id.main_selectall:
			editAdapter.selectAll(true);
			editAdapter.notifyDataSetChanged();
			break;
		case R.id.main_selectreverse:
			editAdapter.reverseSelect(false);
			editAdapter.notifyDataSetChanged();
			break;
		case R.id.main_delete_camera:
			// The flag is set and the list redrawn before the counts are read. The confirm dialog
			// opens only when cameras exist and at least one is marked.
			is_click_delete = true;
			listAdapter.notifyDataSetChanged();
			if (listAdapter.getCount() > 0) {
				if (listAdapter.getCountToDel() > 0) {
					showDelSureDialog();
				} else
					showToast(R.string.select_del_device);
			} else
				showToast(R.string.main_plea_addcam);
			break;
		default:
			break;
		}


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is used by the live view launches in onItemClick. A result code of 2
		// returns the DID whose last snapshot should be shown.
		if (requestCode == 2 && resultCode == 2) {
			String did = data.getStringExtra("did");
			showPlayLastBmp(did);
		}
	}

	private void showPlayLastBmp( final String did) {
		// The file is decoded off the main thread, and the list refresh is handed back through
		// MsgHandler because adapter changes must run on the UI thread.
		new Thread(){
			public void run() {
				// Snapshots are read from IPcamer/picid/<did>.jpg on external storage.
				// BitmapFactory returns null if the file is missing or unreadable.
				final File fpath = new File(Environment.getExternalStorageDirectory(), "IPcamer/picid");
				final String filename = did + ".jpg";
				final File file = new File(fpath, filename);
				Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (listAdapter.UpdateCameraImage(did, bmp)) {
					MsgHandler.sendEmptyMessage(SNAPSHOT);
				}
			};
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key opens the exit dialog.
			showSureDialog(IpcamClientActivity.this);
			AllVideoCheckActivity.isback = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Elapsed time is truncated to whole seconds, so the window is 3 to almost 4 real
			// seconds. For example, 100.9 s becomes 100 and 103.99 s becomes 103, a gap of 3,
			// which is accepted.
			int now = (int) (SystemClock.elapsedRealtime() / 1000);
			// With a first press at 100 and a second at 102, the gap of 2 is within 3, so "back"
			// is broadcast and the state resets. A second press at 105 instead restarts the window
			// from 105 and shows the hint again.
			if (timeTag == 0) {
				timeOne = now;
				timeTag = 1;
				showToast(R.string.main_show_back);
			} else if (timeTag == 1) {
				timeTwo = now;
				if (timeTwo - timeOne <= 3) {
					Intent intent = new Intent("back");
				    sendBroadcast(intent);
					timeTag = 0;
				} else {
					timeTag = 1;
					timeOne = timeTwo;
					showToast(R.string.main_show_back);
				}
			}
			// Every back press is consumed, so the default handling never finishes the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Despite the name, returns the position in ms_arrCamObjs of the first camera whose database
	 * id equals the given camera's, or -1 for null or no match.
	 */
	public static int getDBidBy(CamObj camobj) {
		int index = 0;
		if (null == camobj)
			return -1;
		for (CamObj obj : ms_arrCamObjs) {
			if (obj.getDBId() == camobj.getDBId())
				return index;
			index++;
		}
		return -1;
	}

	private void showDelSureDialog() {
		AlertDialog.Builder builder = null;
		// Before Honeycomb the builder is made without a theme.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			builder = new AlertDialog.Builder(this);
		else
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
		builder.setMessage(R.string.del_alert);
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The edit adapter yields the DIDs of the marked cameras.
				ArrayList<String> delCameraIDList = editAdapter.delCamera();
				Intent intent = new Intent("del_add_modify_camera");
				for (int i = 0; i < delCameraIDList.size(); i++) {
					String did = delCameraIDList.get(i);
					// A camera leaves the three in-memory lists only after its database row is
					// deleted. A failed delete leaves it shown and sends no broadcast.
					if (delCameraFromdb(did)) {
						listAdapter.delCamera(did);
						listAdapter.delipcCamera(did);
						listAdapter.delpushCamera(did);
						listAdapter.notifyDataSetChanged();
						if(MoreInformationActivity.imn_listAdapter!=null)
						MoreInformationActivity.imn_listAdapter.notifyDataSetChanged();
						// One intent is reused, so each broadcast carries the current DID with
						// type 4.
						intent.putExtra("cameraid", did);
						intent.putExtra("type", 4);
						is_click_delete = false;
						sendBroadcast(intent);
					}
				}
				editAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}

	/**
	 * These database wrappers are synchronized on the activity, so two of them never run at the
	 * same time.
	 */
	private synchronized boolean delCameraFromdb(String did) {
		return helper.deleteCamera(did);
	}

	public synchronized boolean UpdataCamera2db(String old_did,
			String new_name, String new_did, String new_user, String new_pwd) {
		return helper.updateCamera(old_did, new_name, new_did, new_user,
				new_pwd);

	}

	/**
	 * Returns the id of the new row, which callers store as the camera's database id.
	 */
	private synchronized long addCamera2db(String name, String did,
			String user, String pwd, int type, int quality, String order,
			int relation) {
		return helper.createCamera(name, did, user, pwd, type, quality, order,
				relation);

	}

	// Take out the devices in the database through the database agent and put
	// the program into a list
	private void initCameraList() {
		// Columns are read by position 0 to 8 in the order fetchAllCameras returns them.
		Cursor cursor = helper.fetchAllCameras();
		CamObj obj = null;
		if (null != cursor) {
			while (cursor.moveToNext()) {
				long _id = cursor.getLong(0);
				String name = cursor.getString(1);
				String did = cursor.getString(2);
				String user = cursor.getString(3);
				String pwd = cursor.getString(4);
				int type = cursor.getInt(5);
				int quality = cursor.getInt(6);
				String order = cursor.getString(7);
				int relation = cursor.getInt(8);
				// A null or empty order is normalised to "0", the same value used for new cameras.
				if (order == null || order.equals(""))
					order = "0";
				obj = listAdapter.AddCamera(_id, name, did, user, pwd, type,
						quality, order, relation);

				if (obj != null)
					obj.regAVListener(this);
			}
			// The list is redrawn once after all rows are added, and the cursor is closed only
			// when it was non-null.
			listAdapter.notifyDataSetChanged();
			cursor.close();
		}
	}

	protected void connectAll() {
		// Waits 100 ms before each camera on the calling thread, so 10 cameras delay the caller by
		// about 1 second. Each camera is re-registered before connecting.
		for (final CamObj obj : ms_arrCamObjs) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			obj.regAVListener(this);
			obj.connectDev();
		}
	}

	/**
	 * Collects the cameras that are neither multi-channel nor battery devices.
	 */
	public void searchChannel() {
		// The list is cleared and refilled in the order of ms_arrCamObjs, leaving out device types
		// 1 and 3.
		ms_ipcarrCamObjs.clear();
		for (CamObj camobj : ms_arrCamObjs) {
			if (camobj.getM_nDeviceType() != 1 && camobj.getM_nDeviceType() != 3)
				ms_ipcarrCamObjs.add(camobj);
		}

	}
	/**
	 * Static, so it can run without an instance. It keeps only cameras reporting push function 1
	 * and does nothing while ms_pushCamObjs is still null.
	 */
	public static void searchPushDev() {
		if (ms_pushCamObjs != null) {
			ms_pushCamObjs.clear();
			for (CamObj camObj : ms_arrCamObjs) {
				if (camObj.getImnPushFuction()==1) {
					ms_pushCamObjs.add(camObj);
				}
			}
		}
	}

	protected void disconnectAll() {
		// Walks the adapter's positions rather than ms_arrCamObjs, disconnecting and unregistering
		// each camera it returns.
		int count = listAdapter.getCount();
		CamObj camObj = null;
		for (int i = 0; i < count; i++) {
			camObj = listAdapter.getOnItem(i);
			camObj.disconnectDev();
			camObj.unregAVListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The null check keeps repeated onStart calls from registering a second receiver.
		if (null == receiver) {
			receiver = new CameraInfoReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("object.ipcam.client.camerainforeceiver");
			filter.addAction("back");
			filter.addAction("other");
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isExit is set first, so status messages handled during teardown do not reconnect
		// cameras.
		isExit = true;
		if (null != helper) {
			helper = null;
		}
		unregisterReceiver(receiver);
		for (CamObj camObj : ms_arrCamObjs) {
			camObj.unregAVListener(this);
		}
		// Stops the token polling loop, if one was ever started.
		if (pollingHandler != null) {
			pollingHandler.removeCallbacks(pollingRunnable);
		}
		disconnectAll();
		// The SDK is released only after every camera is disconnected.
		CamObj.deinitAPI();
		Intent intent = new Intent();
		intent.setClass(this, CallbackService.class);
		// Stops the callback service that GetDataTask may have started.
		stopService(intent);
		AllVideoCheckActivity.isback = true;
	}

	public void showSetting(int position) {
		// Asks the camera for its push info before opening settings. The index passed is found
		// through getDBidBy and is -1 when no camera is at that position.
		CamObj Camera = listAdapter.getItemCamera(position);
		if (Camera != null) {
			int get_value = Camera.get_push_info();
			System.out.println("yanyan get_value="+Camera.getDid()+",nRet="+get_value);
		}
		Intent settingIntent = new Intent(IpcamClientActivity.this,
				EditCameraActivity.class);
		settingIntent.putExtra("camera_option", 2);
		// position Integer Serial number in the list
		settingIntent.putExtra("camobj_index", getDBidBy(Camera));
		startActivity(settingIntent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

	}

	@SuppressWarnings("unused")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is skipped and the rest are shifted by one, so position 1 maps to camera 0.
		if (position == 0) {
			return;
		}
		if (isEdited) {
			if (null != editAdapter) {
				CamObj camera = editAdapter.getItemCamera(position - 1);
				String cameraname = camera.getName();
				String cameraId = camera.getDid();
				String cameraUser = camera.getUser();
				String cameraPwd = camera.getPwd();
				Intent intent = new Intent(this, EditCameraActivity.class);
				intent.putExtra("camera_option", 2);
				intent.putExtra("camera_name", cameraname);
				intent.putExtra("cameraid", cameraId);
				intent.putExtra("camera_user", cameraUser);
				intent.putExtra("camera_pwd", cameraPwd);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		} else {
			CamObj camera = listAdapter.getOnItem(position - 1);
			if (null == camera)
				return;
			int status = camera.getStatus();
			// Status 5 ignores the tap. Status 11 opens a viewer chosen by device type, and any
			// other status just starts a connection attempt.
			if (status == 5) {
				return;
			}
			if (status == 11) {
				if (camera.getM_nDeviceType() == 1) {
					Intent intent = new Intent(this,
							MoreChannelViewActivity.class);
					intent.putExtra("camobj_index", position - 1);
					startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}else if (camera.getM_nDeviceType()==3){
					// A battery device opens its player only when it reports at least one paired
					// camera.
					if (camera.getnBatteryCameraPairNum()<=0){
						return;
					}
					Intent intent = new Intent(this, BatteryCameraPlayActivity.class);
					intent.putExtra("camobj_index", position - 1);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				} else {
					Intent intent = new Intent(this, TouchedViewActivity.class);
					intent.putExtra("turn_nfoucs_type",
							"camera_list_window");
					intent.putExtra("camobj_index", position - 1);
					startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
				}

			} else {
				camera.connectDev();
			}
		}
	}

	/**
	 * Ends the list's refresh and load-more animations, and is called once the reconnect task
	 * finishes.
	 */
	private void onLoad() {
		cameraListView.stopRefresh();
		cameraListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		new GetDataTask().execute();
	}

	@Override
	public void onLoadMore() {
	}

	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// CamObj.IS_RUN guards the callback service, so it is started at most once until
			// something clears the flag.
			if (!CamObj.IS_RUN) {
				Intent intent = new Intent();
				intent.setClass(IpcamClientActivity.this, CallbackService.class);
				startService(intent);
				CamObj.IS_RUN = true;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reconnects each camera whose status is not 0, 2 or 5, off the main thread.
			for (CamObj camera : ms_arrCamObjs) {
				if (camera.getStatus() != 5 && camera.getStatus() != 2
						&& camera.getStatus() != 0) {
					camera.disconnectDev();
					camera.connectDev();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Redraws the list before stopping the refresh animation.
			listAdapter.notifyDataSetChanged();
			onLoad();
			super.onPostExecute(result);
		}
	}

	class CameraInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// "other" only asks the adapter to send camera statuses.
			if ("other".equals(action)) {
				listAdapter.sendCameraStatus();
				return;
			}
			int option = intent.getIntExtra("camera_option", 0xffff);
			// Intents without camera_option, including the "back" broadcast, are ignored.
			if (option == 0xffff)
				return;
			String oldid = intent.getStringExtra("camera_old_id");
			String name = intent.getStringExtra("camera_name");
			String did = intent.getStringExtra("cameraid");
			String user = intent.getStringExtra("camera_user");
			String pwd = intent.getStringExtra("camera_pwd");
			if (option == 1) {
				name = intent.getStringExtra("camera_name");
				did = intent.getStringExtra("cameraid");
				user = intent.getStringExtra("camera_user");
				pwd = intent.getStringExtra("camera_pwd");
				// Adds a camera with the same defaults as the third-app path. It connects first
				// and then stores the row id, and a null result is shown as a duplicate DID.
				CamObj obj = listAdapter.AddCamera(-1, name, did, user, pwd, 0,
						1, "0", 0xff);
				if (obj != null) {
					obj.regAVListener(SELF);
					listAdapter.notifyDataSetChanged();
					obj.connectDev();
					obj.setDBId(addCamera2db(name, did, user, pwd, 0, 1, "0",
							0xff));
					if (MoreInformationActivity.imn_listAdapter != null) {
						// The push adapter on the information screen is refreshed only if it
						// exists.
						CameraListAdapter.isdelpushCamera = false;
						MoreInformationActivity.imn_listAdapter.notifyDataSetChanged();
					}
				} else {
					showToast(R.string.double_did_show);
				}
			} else if (option == 2) {
				// Modify requires the camera's index and stops when it is absent.
				int didIndex = intent.getIntExtra("camobj_index", -1);
				if (didIndex < 0)
					return;
				listAdapter.UpdateCamera(oldid, name, did, user, pwd);
				// After the adapter update, the values written to the database are re-read from
				// the camera object at that index.
				CamObj obj = IpcamClientActivity.ms_arrCamObjs.get(didIndex);
				name = obj.getName();
				intent.getStringExtra("camera_name");
				did = obj.getDid();
				intent.getStringExtra("cameraid");
				user = obj.getUser();
				intent.getStringExtra("camera_user");
				pwd = obj.getPwd();
				intent.getStringExtra("camera_pwd");
				// The database row is found by the old DID. On success the adapter entry is
				// updated again under the new DID, reconnected, and the change is broadcast with
				// the old and new DIDs.
				if (UpdataCamera2db(oldid, name, did, user, pwd)) {
					if (listAdapter.UpdateCamera(did, name, did, user, pwd)) {
						obj.disconnectDev();
						obj.connectDev();
						listAdapter.notifyDataSetChanged();
					}
					editAdapter.modifyCamera(oldid, did, name, user, pwd);

					Intent intent2 = new Intent("del_add_modify_camera");
					intent2.putExtra("type", 2);
					intent2.putExtra("cameraid", did);
					intent2.putExtra("olddid", oldid);
					intent2.putExtra("name", name);
					sendBroadcast(intent2);
				}
			} else if (option == 3) {
				oldid = intent.getStringExtra("camera_old_id");
				int didIndex = intent.getIntExtra("camobj_index", -1);
				if (didIndex < 0)
					return;
				CamObj obj = IpcamClientActivity.ms_arrCamObjs.get(didIndex);
				name = obj.getName();
				intent.getStringExtra("camera_name");
				did = obj.getDid();
				intent.getStringExtra("cameraid");
				user = obj.getUser();
				intent.getStringExtra("camera_user");
				pwd = obj.getPwd();
				intent.getStringExtra("camera_pwd");
				// This option updates only the in-memory lists, not the database.
				if (listAdapter.UpdateCamera(oldid, name, did, user, pwd)) {
					// Series 76 cameras are rebooted instead of reconnected. isChangeLUser tells
					// MsgHandler to reconnect once the reboot is reported.
					if (obj.getProductSeriesInt() == 76){
						obj.isChangeLUser = true;
						obj.setRebootDevice();
					}else{
						obj.disconnectDev();
						obj.connectDev();
					}
					listAdapter.notifyDataSetChanged();
					if (editAdapter.modifyCamera(oldid, did, name, user, pwd)) {
						editAdapter.notifyDataSetChanged();
					}
				}
			} else if (option == 255) {
				// Option 255 closes this screen.
				AllVideoCheckActivity.isback = true;
				IpcamClientActivity.this.finish();
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * can touch the adapters.
	 */
	private Handler MsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SNAPSHOT:
				listAdapter.notifyDataSetChanged();
				break;
			case 256:
				CamObj objstatus = (CamObj) msg.obj;
				int param = objstatus.getStatus();
				String did = objstatus.getDid();
				System.out.println("CameraListAdapter onCreate msgParam 1="
						+ param);
				Intent intent = new Intent("camera_status_change");
				// The broadcast carries the camera's list position from getDBidBy, or -1 if it is
				// not in the list.
				intent.putExtra("camobj_index", getDBidBy(objstatus));
				IpcamClientActivity.this.sendBroadcast(intent);
				// Statuses 5 and 8 disconnect the camera. A series 76 camera flagged by option 3
				// is reconnected once and its flag cleared.
				if (param == 5 || param == 8) {
					objstatus.disconnectDev();
					if (objstatus.getProductSeriesInt()==76){
						if (objstatus.isChangeLUser){
							objstatus.connectDev();
							objstatus.isChangeLUser = false;
						}
					}
				} else if (param == 7 || param == 3) {
					if (!isExit)
						objstatus.connectDev();
				}
				listAdapter.notifyDataSetChanged();
				System.out.println("CameraListAdapter onCreate msgParam 2="
						+ param);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void updateMsg(Object objcall, int msgType, byte[] data,
			int len, int param) {
		System.out.println("TouchedViewActivity bmp:" + msgType);
		// The SDK passes the CamObj that raised the event as objcall.
		CamObj objupdate = (CamObj) objcall;
		if (msgType == 297) {
			System.out.println("TouchedViewActivity bmp handle");
			// Type 297 carries an image. Bytes that do not decode give null and are dropped, and
			// only an accepted image triggers a list refresh.
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, len);
			if (bmp == null)
				return;
			if (listAdapter.UpdateCameraImage(objupdate.getDid(), bmp)) {
				MsgHandler.sendEmptyMessage(SNAPSHOT);
			}
		} else if (msgType == 256) {
			Message msg = MsgHandler.obtainMessage();
			msg.what = msgType;
			msg.obj = objupdate;
			MsgHandler.sendMessage(msg);
		}else if(msgType == 481){
			// Type 481 is parsed into the pair count, which is stored in the field and posted with
			// the message.
			nBatteryCameraPairNum = new MSG_BATTERY_CAM_PAIR_INFO_REPORT(data).getnPairNum();
			Message msg = MsgHandler.obtainMessage();
			msg.what = msgType;
			msg.obj = nBatteryCameraPairNum;
			MsgHandler.sendMessage(msg);
		}
	}

	@Override
	public void updateFrameInfo(Object obj, int width, int height) {

	}

	@Override
	public void updateBmpFrame(Object obj, byte[] buf, Bitmap bmp) {

	}

	@Override
	public void updateFrameTimestamp(Object obj, long timestampMs,
			long reserved, int n) {

	}

	/**
	 * Created lazily by tokenHandler the first time a reply lacks a token.
	 */
	Handler pollingHandler = null;
	// Re-registers for IMN messages every 5 seconds until a push token arrives
	Runnable pollingRunnable = new Runnable() {

		@Override
		public void run() {
			System.out.println("yanyan test ipcam2");
			CamObj.imn_api.regAPI_IMNMsg(IpcamClientActivity.this);
			// Reposting itself keeps the loop alive until removeCallbacks runs in tokenHandler or
			// onDestroy.
			pollingHandler.postDelayed(pollingRunnable, 5000);
		}
	};

	/**
	 * MSG_GET_TOKEN carries "imndid" and "imntoken" in its Bundle, while the two ack codes are
	 * posted without data.
	 */
	public static final int MSG_GET_TOKEN = 14;
	public static final int MSG_SUBSCRIBE_ACK = 15;
	public static final int MSG_UNSUBSCRIBE_ACK = 16;
	Handler tokenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_GET_TOKEN: {
					Bundle data = msg.getData();
					pDid = data.getString("imndid");
					String pToken = data.getString("imntoken");
					// The push list is rebuilt first, so matching uses the cameras' current push
					// flags.
					searchPushDev();
					if(ms_pushCamObjs!=null)
					for (int i = 0; i < ms_pushCamObjs.size(); i++) {
						// Each push camera with the reply's DID receives the token and is asked
						// for its push info. Any token stops the polling.
						if (pDid.equals(ms_pushCamObjs.get(i)
								.getDid())) {
							if (pToken != null) {
								if (pollingHandler!=null)
								pollingHandler.removeCallbacks(pollingRunnable);
								System.out.println("GCM pDid="+pDid);
								ms_pushCamObjs.get(i).setpTokenPublished(pToken);
								ms_pushCamObjs.get(i).get_push_info();
							}
						}
					}
					// With a null or empty token the pending run is removed before posting, so
					// only one retry is ever queued, 5 seconds out.
					if (pToken == null || pToken.equals("")) {
						if (pollingHandler == null)
							pollingHandler = new Handler();
						pollingHandler.removeCallbacks(pollingRunnable);
						pollingHandler.postDelayed(pollingRunnable, 5000);
						Toast.makeText(getApplicationContext(), getResources()
								.getString(R.string.push_token_isnull),Toast.LENGTH_SHORT).show();
					}else{
						// Subscribing or unsubscribing needs a non-empty CamObj.GCMTOKEN.
						if(CamObj.GCMTOKEN!=null&&!"".equals(CamObj.GCMTOKEN)){

							SharedPreferences baojing_state = getSharedPreferences(SHARE,
									MODE_APPEND);
							// The choice is stored per DID under "<did>ischecked", and a missing
							// key means subscribe.
							boolean ischeck = baojing_state.getBoolean(pDid+"ischecked", true);
							if (ischeck) {
								if(pToken!=null&&pDid!=null&&CamObj.GCMTOKEN!=null&&!"".equals(CamObj.GCMTOKEN)) {
									FirebaseMessaging.getInstance().subscribeToTopic("faleemi");
									// Subscribes the camera's DID with the Firebase token, the
									// publish token, language "en" and 65535.
									CamObj.imn_api.IMN_Subscribe(pDid, CamObj.GCMTOKEN,pToken, CamObj.PBUNDELID, "en",
											65535, CamObj.ENSERVICETYPE, CamObj.ESUBOSTYPE);
								System.out.println("GCM IpcamClientActivity bean.did=" + pDid + ",sunsubscribe");
							}
							}else{
								if(pToken!=null&&pDid!=null&&CamObj.GCMTOKEN!=null&&!"".equals(CamObj.GCMTOKEN)) {
									FirebaseMessaging.getInstance().unsubscribeFromTopic("faleemi");
									// Unsubscribes the same DID and tokens, and also leaves the
									// Firebase topic.
									CamObj.imn_api.IMN_UnSubscribe(pDid, CamObj.GCMTOKEN, pToken, 65535);
								System.out.println("GCM IpcamClientActivity bean.did=" + pDid + ",disunsubscribe");
							}
						}
					}
					}
					break;
				}
			}
		}
	};

	@Override
	public int onIMNMsgCallback(int eventype, byte[] reserved, int len, int context) {
		System.out.println("yanyan test ipcam3");
		// Event 5 is a token query reply, and only a result of 0 is forwarded. The message is
		// built on the calling thread and handled by tokenHandler on the main thread.
		if (eventype == 5){
			MSG_QUERYTOKEN_ACK uMSGptr = new MSG_QUERYTOKEN_ACK(reserved);
			int nResult = uMSGptr.get_nResult();
			System.out.println("GCM imn nResult="+nResult);
			if(nResult==0) {
				String chDID = uMSGptr.get_chDID();
				String chPublishToken = uMSGptr.get_chPublishToken();
				Message msg = new Message();
				msg.what = MSG_GET_TOKEN;
				Bundle b = new Bundle();
				b.putString("imndid", chDID);
				b.putString("imntoken", chPublishToken);
				msg.setData(b);
				tokenHandler.sendMessage(msg);
				System.out.println("GCM imn chDID="+chDID);
			}
		}else if(eventype == 53){
			tokenHandler.sendEmptyMessage(MSG_UNSUBSCRIBE_ACK);
		}else if(eventype == 51){
			tokenHandler.sendEmptyMessage(MSG_SUBSCRIBE_ACK);
		}
		// Returns 0 for every event.
		return 0;
	}
}
