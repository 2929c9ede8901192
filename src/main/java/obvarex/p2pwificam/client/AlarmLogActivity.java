/*
 * Shows the alarm log of one camera, whose id and name arrive as intent extras, reading it through
 * DataBaseHelper into an AlarmLogAdapter. initData rebuilds the list on create, on a new intent,
 * after a long-press delete and on each ALARM_LOG_ACTION broadcast; it keeps the first 30 rows and
 * deletes the rest from the database. Selection lives in each adapter row's "status" value (1
 * selected, 0 not), and seletNum counts the selected rows. The edit icon and the select-all,
 * invert and delete buttons work on that state, and delete runs adapter.DelLogs on a background
 * thread behind a modal progress dialog.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import obvarex.p2pipcam.adapter.AlarmLogAdapter;
import obvarex.p2pipcam.bean.AlarmLogBean;
import obvarex.p2pipcam.utils.DataBaseHelper;

import java.util.ArrayList;
import java.util.Map;

public class AlarmLogActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton btnBack = null;
	private ListView listView = null;
	public DataBaseHelper helper = null;
	public AlarmLogAdapter adapter = null;
	/**
	 * Camera id from the "cameraid" extra; every query and delete in the database is keyed by it.
	 */
	private String did = "";
	private String camName = "";
	private TextView tvNoLog = null;
	/**
	 * createTime of the long-pressed row; together with did it picks the row that the confirm
	 * dialog deletes.
	 */
	private String createTime = "";
	public String content = "";
	public AlarmLogBroad alarmlogbroad = null;

	public static final int ALARM_LOG_MSG = 0x00;

	public static final String ALARM_LOG_ACTION = "alarm_log_action";

	public String phone_serise = "";

	public ImageView iv_edit_log = null;
	public LinearLayout linear_bottom_tab = null;
	public Button btn_select_all = null;
	public Button btn_unselect_all = null;
	public Button btn_delete = null;

	/**
	 * Static, so the flag is shared by every instance and keeps its value after this screen
	 * closes; the back button and the edit icon clear it.
	 */
	public static boolean isEditing = false;

	/**
	 * Index of a row whose next tap cancelSelect ignores, or -1 for none.
	 */
	public int position;
	public int seletNum;

	/**
	 * Chooses what the invert button does: true inverts each row's status, false selects every
	 * row.
	 */
	private boolean isClickSelect = false;

	private ArrayList<Map<String, Object>> delPics = null;
	private ProgressDialog dialog = null;

	private int tag = 1;

	/**
	 * Refreshes the list when a message whose what is ALARM_LOG_MSG reaches the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ALARM_LOG_MSG) {
				adapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmlog);
		findView();

		phone_serise = android.os.Build.MANUFACTURER;

		// Not cancelable, so the user cannot dismiss it while DelLogs runs in the background.
		dialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
		dialog.setMessage(this.getResources().getString(R.string.pict_del_show));
		dialog.setCancelable(false);
		setListener();
		// helper and adapter must exist before getDataFromOther, which calls initData to fill the
		// adapter from the database.
		helper = DataBaseHelper.getInstance(AlarmLogActivity.this);
		adapter = new AlarmLogAdapter(AlarmLogActivity.this);

		listView.setAdapter(adapter);
		getDataFromOther();
		if (adapter.getCount() > 0) {
			listView.setVisibility(View.VISIBLE);
			tvNoLog.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			tvNoLog.setVisibility(View.VISIBLE);
		}
		alarmlogbroad = new AlarmLogBroad();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ALARM_LOG_ACTION);
		this.registerReceiver(alarmlogbroad, filter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				cancelSelect(index);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int index, long id) {
				// The row's values are read when the dialog opens; the confirm button deletes by
				// did and this createTime, then reloads the whole list.
				createTime = adapter.arrayList.get(index).get("createTime")
						.toString();
				content = adapter.arrayList.get(index).get("content").toString();

				AlertDialog.Builder ab = null;
				// The Builder constructor that takes a theme exists only from Honeycomb (API 11),
				// so older systems get the default theme.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ab = new AlertDialog.Builder(AlarmLogActivity.this);
				} else {
					ab = new AlertDialog.Builder(AlarmLogActivity.this,
							AlertDialog.THEME_TRADITIONAL);
				}
				ab.setMessage(R.string.del_alert);
				ab.setPositiveButton(R.string.str_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								helper.delAlarmLog(did, createTime);
								initData();
							}
						});

				ab.setNegativeButton(R.string.str_cancel, null).show();

				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		did = intent.getStringExtra("cameraid");
		camName = intent.getStringExtra("camera_name");
		initData();
	}

	// 初始化数据
	public void initData() {
		// Rebuilds from scratch: the adapter is cleared, then rows are counted in cursor order.
		// The first 30 are shown and every later row is deleted by its createtime, so with 35
		// rows, 30 are listed and 5 are removed.
		adapter.clearAllAlarmLog();
		Cursor cursor = helper.queryAllAlarmLog(did);
		int index = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				index++;
				if (index <= 30) {
					String createtime = cursor.getString(cursor
							.getColumnIndex("createtime"));
					String content = cursor.getString(cursor
							.getColumnIndex("content"));

					AlarmLogBean bean = new AlarmLogBean();
					bean.setContent(content);
					bean.setCreatetime(createtime);
					bean.setDid(did);
					bean.setCamName(camName);
					adapter.addAlarmLog(bean);
				} else {
					// 超过30条的记录从数据库删除
					String createtime = cursor.getString(cursor
							.getColumnIndex("createtime"));
					cursor.getString(cursor.getColumnIndex("content"));
					helper.delAlarmLog(did, createtime);
				}

			}
			// A null cursor skips the loop and goes straight to the visibility update below.
			cursor.close();
			adapter.notifyDataSetChanged();
		}
		// Shows the empty-log text in place of the list when no row was loaded.
		listView.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
		tvNoLog.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
	}

	private void findView() {
		btnBack = (ImageButton) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.listView1);
		tvNoLog = (TextView) findViewById(R.id.no_log);

		iv_edit_log = (ImageView) findViewById(R.id.edit_log);
		linear_bottom_tab = (LinearLayout) findViewById(R.id.del_bottom_layout);
		iv_edit_log.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving edit mode hides the bottom bar and clears every selection.
				if (isEditing) {
					linear_bottom_tab.setVisibility(View.GONE);
					cancelAllSelect();
					iv_edit_log.setImageResource(R.drawable.alarmlog_edit);
					isEditing = false;

				}else{
					linear_bottom_tab.setVisibility(View.VISIBLE);
					// No row is held, so the first tap on any row selects it.
					onItemLongCLick(-1);
					// isEditing is set after onItemLongCLick, because its checkSelect clears the
					// flag while no row is selected yet.
					iv_edit_log.setImageResource(R.drawable.alarmlog_save);
					isEditing = true;
				}
			}
		});

		btn_select_all = (Button) findViewById(R.id.selectall);
		btn_select_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Marks that the next press of the invert button should invert rather than select
				// all.
				isClickSelect = true;

				ArrayList<Map<String, Object>> arrayLog = adapter
						.getArrayLog();

				for (int i = 0; i < arrayLog.size(); i++) {
					Map<String, Object> map = arrayLog.get(i);
					Map<String, Object> delMap = arrayLog.get(i);

					if ((Integer) map.get("status") != 1) {

						map.put("status", 1);
						delMap.put("status", 1);
					}
				}
				// Every row is now selected, so the count equals the list size.
				seletNum = arrayLog.size();
				adapter.notifyDataSetChanged();

			}
		});
		btn_unselect_all = (Button) findViewById(R.id.selectreverse);
		btn_unselect_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Inverting flips each status and counts the rows that end up selected: statuses
				// 1, 0, 1 become 0, 1, 0, and seletNum becomes 1. Values other than 0 and 1 are
				// left as they are.
				if (isClickSelect) {
					ArrayList<Map<String, Object>> arrayLog = adapter
							.getArrayLog();

					seletNum = 0;
					for (int i = 0; i < arrayLog.size(); i++) {
						Map<String, Object> map = arrayLog.get(i);
						Map<String, Object> delMap = arrayLog.get(i);

						switch ((Integer) map.get("status")) {
						case 0:
							seletNum++;
							delMap.put("status", 1);
							map.put("status", 1);
							break;
						case 1:
							map.put("status", 0);
							delMap.put("status", 0);
							break;
						default:
							break;
						}
					}
					adapter.notifyDataSetChanged();
					isClickSelect = false;
				} else {
					ArrayList<Map<String, Object>> arrayLog = adapter
							.getArrayLog();
					for (int i = 0; i < arrayLog.size(); i++) {
						Map<String, Object> map = arrayLog.get(i);
						Map<String, Object> delMap = arrayLog.get(i);

						if ((Integer) map.get("status") != 1) {

							map.put("status", 1);
							delMap.put("status", 1);
						}

					}
					
					seletNum = arrayLog.size();
					adapter.notifyDataSetChanged();
					isClickSelect = true;
				}

			}
		});
		btn_delete = (Button) findViewById(R.id.delete);
		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				seletNum = 0;
				// The deleting runs in doInBackground, while the dialog and toasts are handled on
				// the main thread in onPreExecute and onPostExecute.
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected void onPreExecute() {
						dialog.show();
						seletNum = 0;
						super.onPreExecute();
					}

					@Override
					protected Void doInBackground(Void... params) {

						delPics = adapter.DelLogs();

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						dialog.cancel();
						tag = 1;
						// An empty list from DelLogs shows the no-log text and a toast asking the
						// user to choose rows first.
						if (delPics.size() == 0) {
							tvNoLog.setVisibility(View.VISIBLE);
							Toast.makeText(
									getApplicationContext(),
									getResources()
											.getText(R.string.choose_first),
									Toast.LENGTH_LONG).show();
						} else {
							// 1 表示剩余项中没有选中的
							int noneSelected = 1;
							// The scan stops at the first remaining row with status 1; the toast
							// appears only when no such row is found.
							for (int i = 0; i < delPics.size() && noneSelected != 0; i++) {
								if ((Integer) delPics
										.get(i).get("status") == 1) {

									noneSelected = 0;
								}

							}
							if (noneSelected != 0) {
								Toast.makeText(
										getApplicationContext(),
										getResources().getText(
												R.string.choose_first),
										Toast.LENGTH_LONG).show();
							}

						}
						adapter.notifyDataSetChanged();
						super.onPostExecute(result);
					}

				}.execute();
			}
		});

	}

	/**
	 * Records position for cancelSelect, shows the bottom bar and enters edit mode; checkSelect
	 * then turns edit mode off again if no row is selected.
	 */
	public void onItemLongCLick(int position) {
		this.position = position;

		linear_bottom_tab.setVisibility(View.VISIBLE);

		isEditing = true;
		adapter.getArrayLog();
		
		adapter.notifyDataSetChanged();

		checkSelect();

	}

	public void cancelAllSelect() {

		ArrayList<Map<String, Object>> arrayLog = adapter
				.getArrayLog();
		// The flags and count are reset only when there are rows; an empty list leaves them as
		// they were.
		if (arrayLog != null && arrayLog.size() > 0) {
			for (int i = 0; i < arrayLog.size(); i++) {
				Map<String, Object> map = arrayLog.get(i);
				map.put("status", 0);
			}
			isClickSelect = false;
			seletNum = 0;
		}
		
		adapter.notifyDataSetChanged();
		checkSelect();
		// Cleared last, so the next tap on any row toggles it.
		position = -1;
	}

	public void cancelSelect(int index) {

		// A tap on the recorded row only clears position; any other tap flips that row between 0
		// and 1 and moves seletNum by one. With position 2, a first tap on row 2 does nothing, and
		// a second tap selects it.
		if (position != index) {
			position = -1;
			ArrayList<Map<String, Object>> arrayLog = adapter
					.getArrayLog();
			Map<String, Object> map = arrayLog.get(index);
			Map<String, Object> delMap = arrayLog.get(index);

			if ((Integer) map.get("status") == 0) {

				map.put("status", 1);
				delMap.put("status", 1);
				seletNum++;

				// isClickSelect follows the last toggle, so after a deselect the invert button
				// selects all instead of inverting.
				isClickSelect = true;
			} else {
				seletNum--;
				map.put("status", 0);
				delMap.put("status", 0);
				isClickSelect = false;
			}
			adapter.notifyDataSetChanged();
		} else {
			position = -1;
		}

	}
	private void checkSelect() {
		// 没有任何选中项时退出编辑状态
		ArrayList<Map<String, Object>> arrayLog = adapter
				.getArrayLog();
		for (int i = 0; i < arrayLog.size(); i++) {
			if ((Integer) arrayLog.get(i).get("status") == 1) {
				return;
			}
		}
		isEditing = false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads the list from the database, picking up rows written since it was last built.
		getDataFromOther();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter = null;
		if (alarmlogbroad != null) {
			// Undoes the registerReceiver call made in onCreate.
			unregisterReceiver(alarmlogbroad);
		}

		NotificationManager nManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the alarm notification (id 1, see MainActivity.getNotification) when the screen closes.
		nManager.cancel(1);

	}

	// 对本页面的控件进行监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			linear_bottom_tab.setVisibility(View.GONE);
			cancelAllSelect();
			isEditing = false;
			// The back button also resets MainActivity's static counter to zero.
			MainActivity.showMsgCount = 0;
			if (!phone_serise.equalsIgnoreCase("Xiaomi")
					&& !phone_serise.equalsIgnoreCase("sony")
					&& !phone_serise.equalsIgnoreCase("samsung")) {

			}
			// finish() comes first so that the transition set right after it applies to this
			// close.
			finish();

			// 设置界面出现动画
			overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			break;
		}

	}

	/**
	 * Registered in onCreate for ALARM_LOG_ACTION only; onReceive runs on the main thread, so
	 * initData can update the views directly.
	 */
	public class AlarmLogBroad extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ALARM_LOG_ACTION)) {
				initData();
			}
		}

	}

}
