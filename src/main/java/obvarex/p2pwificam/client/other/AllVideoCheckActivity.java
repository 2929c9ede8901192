/*
 * Shows the recordings stored on one camera and pages through them. onCreate looks up the camera
 * by the index passed in the intent and registers this activity as its listener. It then asks for
 * the days of the current month that have recordings and for today's files. Device type 1 skips
 * these requests and instead offers a four-channel popup before the calendar. Camera replies
 * arrive in updateMsg, which only posts a code to mHandler; the handler refreshes the adapter, the
 * progress dialog and the paging flags, while onLoadMore and MyAsyncTask fetch further pages,
 * gated by isEnd and isLoadingComplete.
 */
package obvarex.p2pwificam.client.other;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.p2p.MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP;

import obvarex.p2pipcam.adapter.AllVideoCheckAdapter;
import obvarex.p2pipcam.calendar.CalendarActivity;
import obvarex.p2pwificam.client.BaseActivity;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.R;
import obvarex.p2pwificam.client.VideoPlayBackActivity;
import obvarex.p2pwificam.listview.XPageListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives camera messages through IAVListener, and pull-to-load events from XPageListView through
 * onRefresh and onLoadMore.
 */
public class AllVideoCheckActivity extends BaseActivity implements IAVListener,XPageListView.IXPageListViewListener {

	private ImageButton button_back = null;
	private TextView textView = null;
	private XPageListView listView = null;
	public static AllVideoCheckAdapter listadapter = null;
	private Button date_button = null;

	View contentView;
	private AdapterView.AdapterContextMenuInfo info = null;
	private int position = 0;
	/**
	 * Index into IpcamClientActivity.ms_arrCamObjs; stays -1 when the intent carries no index, and
	 * is forwarded unchanged to the calendar, playback screen and adapter.
	 */
	private int m_curIndex = -1;
	/**
	 * Null when the index is negative or the shared camera list is empty; onCreate then sends no
	 * requests.
	 */
	private CamObj m_curCamObj = null;
	private String strDid = "";
	public  String strName = "";
	public String currentTime = "";



	/**
	 * Codes posted from updateMsg to mHandler, one per kind of camera reply.
	 */
	private static final int WHAT_GET_REMOTE_REC_FILE = 1;
	private static final int WHAT_REC_DAY_BY_MONTH = 2;
	private static final int WHAT_GET_REMOTE_REC_FILE_END = 3;
	ProgressDialog progressDialog = null;
	// 选择录像通道
	private int recordChannel = 0;

	// 列表当前显示的总的item

	public int showvisibleItemCount = 0;
	/**
	 * isEnd turns true once the camera reports that no files remain, and it blocks further page
	 * requests. isLoadingComplete is true between a finished page and the next request, and
	 * onLoadMore only starts a task while it holds.
	 */
	public boolean isEnd = false;
	public boolean isLoadingComplete = false;
	public static String path;
	private MyAsyncTask asyn = null;

	/**
	 * The handler's toast shows pageNo - 1, so the reset value 2 announces the first batch as page
	 * 1; each MyAsyncTask run adds one before requesting.
	 */
	public static int pageNo = 2;
	public static boolean isback = false;

	/**
	 * Static, so they keep the last values written by getNowTime; -1 until that runs.
	 */
	public static int default_day = -1;
	public static int default_month = -1;
	public static int default_year = -1;

	/**
	 * Recording type sent with every file request; onCreate sets it to 3 before the first request.
	 */
	public static int m_nRecType = -1;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	private Button record_channel1;
	private Button record_channel2;
	private Button record_channel3;
	private Button record_channel4;

	/**
	 * Days of the current month that have recordings, built from str_day by mHandler; null until a
	 * 423 reply arrives, and passed as is to the calendar.
	 */
	public List<String> dateList;
	String[] str_day;

	private Activity mactivity;

	/**
	 * Built lazily by showWindow and dropped by dismissWindow, so each reopening inflates a fresh
	 * contentView.
	 */
	private PopupWindow m_popupWindow;

	private int screenWidth;
	private int screenHeight;

	private void showWindow(View parent) {

		// The size is fixed at creation to a third of the screen width and a quarter of its
		// height, e.g. 360 by 480 on a 1080 by 1920 display.
		if (m_popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = layoutInflater.inflate(R.layout.recordsearchpopup,
					null);
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = getWindowManager().getDefaultDisplay().getHeight();
			m_popupWindow = new PopupWindow(contentView, screenWidth / 3,
					screenHeight / 4);
		}
		// Shown below the anchor, shifted right by a fortieth of the screen width, e.g. 27 px on a
		// 1080 px wide screen.
		m_popupWindow.showAsDropDown(parent, screenWidth / 40, 0);

	}

	private void dismissWindow() {
		if (m_popupWindow != null && m_popupWindow.isShowing()) {
			m_popupWindow.dismiss();
			// Clearing the reference makes the next showWindow inflate a new layout, which is why
			// onCreate looks up the channel buttons again after every showWindow call.
			m_popupWindow = null;
		}
	}

	/** Opens the calendar for the recording channel picked in the popup. */
	private void startChannelCalendar() {
		// Carries the same extras as the direct calendar launch in onCreate, plus recordChannel (0
		// to 3) set by the channel button just pressed.
		Intent intent = new Intent(AllVideoCheckActivity.this, CalendarActivity.class);
		intent.putExtra("camobj_index", m_curIndex);
		// 传递所有有视频的日期集合
		intent.putExtra("datelist", (Serializable) dateList);
		intent.putExtra("currentday", default_day);
		intent.putExtra("currentmonth", default_month);
		intent.putExtra("currentyear", default_year);
		intent.putExtra("recordChannel", recordChannel);
		startActivity(intent);
	}

	private void getDataFromOther() {
		Intent intent = getIntent();
		// A missing index yields -1, which fails the check below and leaves m_curCamObj null.
		m_curIndex = intent.getIntExtra("camobj_index", -1);
		if (m_curIndex >= 0 && IpcamClientActivity.ms_arrCamObjs != null
				&& IpcamClientActivity.ms_arrCamObjs.size() > 0) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
			strDid = m_curCamObj.getDid();
			strName = m_curCamObj.getName();

		}
	}

	/**
	 * 获取系统时间
	 */
	public int getNowTime() {

		Date now = new Date();
		// yyyyMMdd gives a fixed eight-digit string, so substrings 0-4, 4-6 and 6-8 are year,
		// month and day. The return value is the same eight digits as one int, which onCreate
		// passes to getRemote_rec_file_by_yyyymmdd.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		this.currentTime = dateFormat.format(now);
		default_year = Integer.parseInt(currentTime.substring(0, 4));
		default_month = Integer.parseInt(currentTime.substring(4, 6));
		default_day = Integer.parseInt(currentTime.substring(6, 8));
		return Integer.parseInt(currentTime);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.sdcard_video);
		getDataFromOther();

		// Must run before the request block below, which builds the month key from default_year
		// and default_month.
		getNowTime();

		textView = (TextView) findViewById(R.id.takepic_title);
		textView.setText(strName);

		button_back = (ImageButton) findViewById(R.id.back);
		listView = (XPageListView) findViewById(R.id.loaded_act_listview);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.search_video_file));
		progressDialog.show();

		date_button = (Button) findViewById(R.id.datesearch);
		date_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View parent) {

				// 点击日期时，取消列表设置的选中的item
				if (listadapter != null) {
					// Clears the highlight left by an earlier item click before leaving for the
					// calendar.
					listadapter.setSelectItem(-1);
					listadapter.notifyDataSetInvalidated();
				}

				// Only device type 1 gets the channel choice; every other type opens the calendar
				// at once, without a recordChannel extra.
				if (m_curCamObj.getM_nDeviceType() != 1) {
					Intent intent = new Intent(AllVideoCheckActivity.this,
							CalendarActivity.class);

					intent.putExtra("camobj_index", m_curIndex);
					// 传递所有有视频的日期集合
					intent.putExtra("datelist", (Serializable) dateList);
					intent.putExtra("currentday", default_day);
					intent.putExtra("currentmonth", default_month);
					intent.putExtra("currentyear", default_year);
					startActivity(intent);

				} else {

					// showWindow must come first, because it sets contentView, from which the four
					// channel buttons are read.
					showWindow(parent);	
					record_channel1 = (Button) contentView
							.findViewById(R.id.recordchannel1);
					record_channel2 = (Button) contentView
							.findViewById(R.id.recordchannel2);
					record_channel3 = (Button) contentView
							.findViewById(R.id.recordchannel3);
					record_channel4 = (Button) contentView
							.findViewById(R.id.recordchannel4);

					// The labels read the channel string followed by 1 to 4, while the values
					// stored in recordChannel below run from 0 to 3.
					record_channel1.setText(getResources().getString(
							R.string.channel)
							+ "1");
					record_channel2.setText(getResources().getString(
							R.string.channel)
							+ "2");
					record_channel3.setText(getResources().getString(
							R.string.channel)
							+ "3");
					record_channel4.setText(getResources().getString(
							R.string.channel)
							+ "4");

					record_channel1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							recordChannel = 0;
							dismissWindow();
							startChannelCalendar();

						}
					});
					record_channel2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							recordChannel = 1;
							dismissWindow();
							startChannelCalendar();

						}
					});
					record_channel3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							recordChannel = 2;
							dismissWindow();
							startChannelCalendar();

						}
					});
					record_channel4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							recordChannel = 3;
							dismissWindow();
							startChannelCalendar();

						}
					});

				}

			}
		});

		if (m_curCamObj != null) {
			// Device type 1 sends no request here, so no reply would dismiss the dialog shown
			// above; it is closed at once.
			if(m_curCamObj.getM_nDeviceType() == 1)
				progressDialog.dismiss();
			else {
			m_curCamObj.regAVListener(this);
			m_nRecType = 3;
			// %02d pads the month, so month 3 becomes 03 and the key stays six digits, year then
			// month.
			int nCurDate = Integer.parseInt(String.format("%04d%02d",
					default_year, default_month));
			System.out.println("juju, onCreate] " + nCurDate + ",getNowTime()="
					+ getNowTime() + ",m_nRecType=" + m_nRecType);

			// The reply (423) carries the days with recordings; the request for today's files
			// follows, with pageNo reset to 2 so the first batch is announced as page 1.
			m_curCamObj.getRemote_rec_day_by_yyyymm(nCurDate, 3);
			pageNo = 2;
			// getNowTime runs again here and rewrites the static date fields; this first request
			// passes the day and true, while later page requests pass -1 and false.
			m_curCamObj.getRemote_rec_file_by_yyyymmdd(getNowTime(),
					m_nRecType, true);
			}

		}

		// The handler never passes data to the adapter, it only calls notifyDataSetChanged after
		// each reply.
		listadapter = new AllVideoCheckAdapter(this, m_curIndex, 0);
		listView.setAdapter(listadapter);
		listView.setXPageListViewListener(this, false);

		// 跳转到播放页面
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击的时候，把该position传到播放页面，然后播放对应的文件。

				Intent intent = new Intent(AllVideoCheckActivity.this,
						VideoPlayBackActivity.class);
				// The playback screen receives only the list position and camera index, not the
				// file itself.
				intent.putExtra("playrecposition", position);
				intent.putExtra("camobj_index", m_curIndex);
				// Highlights the chosen row so it stays marked on return.
				listadapter.setSelectItem(position);
				listadapter.notifyDataSetChanged();
				startActivity(intent);

			}
		});

		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);

			}
		});

	}


	// 将文件大小转换单位
	private String getSize(long size) {

		// Strict lower bounds keep exact powers in the smaller unit. For example, 1024 gives
		// 1024B, 1536 gives 1KB because integer division truncates, and 1048576 gives 1024KB.
		if (size > 1024 && size <= 1024 * 1024) {
			size /= 1024;
			return size + "KB";

		} else if (size > 1024 * 1024 && size <= 1024 * 1024 * 1024) {
			size = size / (1024 * 1024);
			return size + "MB";
		} else if (size > 1024 * 1024 * 1024) {
			size = size / (1024 * 1024 * 1024);
			return size + "G";
		} else {
			return size + "B";
		}

	}

	@Override
	protected void onDestroy() {
		// Unregistering stops camera replies from reaching this destroyed instance and its
		// handler.
		if (m_curCamObj != null)
			m_curCamObj.unregAVListener(this);

		System.out.println("juju,AllVideoCheckActivity.onDestroy()] m_nRecType="
				+ m_nRecType);

		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);

		super.onDestroy();

	}

	@Override
	public void updateMsg(Object sender, int nMsgType, byte[] bMsgBuffer,
			int nMsgSize, int nParam) {
		System.out.println("updateMsg nMsgSize=" + nMsgSize);
		// Each reply is only turned into a handler message here; adapter, dialog and toast updates
		// all happen in mHandler.
		switch (nMsgType) {
		case 425: {

			// 刷新列表，获得文件

			System.out.println("listadpter count4=" + nMsgSize);
			// A size of -1 marks the end of the file list; any other size means a batch arrived.
			if (nMsgSize != -1) {

				mHandler.sendEmptyMessage(WHAT_GET_REMOTE_REC_FILE);

			} else {
				mHandler.sendEmptyMessage(WHAT_GET_REMOTE_REC_FILE_END);
			}

		}
			break;

		case 423: {
			// 获取所有有文件日期的列表

			MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP rec_day = new MSG_GET_REMOTE_REC_DAY_BY_MONTH_RESP(
					bMsgBuffer);
			// The reply lists the days as one comma-separated string; mHandler turns the split
			// array into dateList.
			str_day = rec_day.getnChDay().split(",");

			mHandler.sendEmptyMessage(WHAT_REC_DAY_BY_MONTH);

			System.out.println("AllVideo day_by_moth" + rec_day.getnChDay());

		}

		default:
			break;

		}

	}

	@Override
	public void updateFrameInfo(Object arg0, int arg1, int arg2) {

	}

	@Override
	public void updateFrameTimestamp(Object arg0, long arg1, long arg2, int arg3) {

	}

	@Override
	public void updateBmpFrame(Object arg0, byte[] rgb, Bitmap bmp) {

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_GET_REMOTE_REC_FILE:

				listadapter.notifyDataSetChanged();

				// An empty adapter after a reply means the requested day has no recordings.
				if (listadapter.getCount() == 0) {
					showToast(R.string.no_videoing_file);
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.loadingdi) + " "
									+ (pageNo - 1) + " "
									+ getResources().getString(R.string.page),
							Toast.LENGTH_SHORT).show();
				}

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// onLoad stops the list's refresh and load-more indicators; resetting isEnd and
				// setting isLoadingComplete lets the next onLoadMore fetch another page.
				onLoad();
				isEnd = false;
				isLoadingComplete = true;
				System.out
						.println("AllVideoCheckActivity]updateMsg,SEP2P_MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP");
				break;
			case WHAT_GET_REMOTE_REC_FILE_END:
				System.out.println("listadapter end");
				listadapter.notifyDataSetChanged();

				// The end flags are set only inside this null check; onCreate always creates the
				// dialog, so they are set on every end reply.
				if (progressDialog != null) {
					progressDialog.dismiss();
					onLoad();
					isEnd = true;
					isLoadingComplete = true;
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.load_complete),
							Toast.LENGTH_SHORT).show();

				}
				break;

			case WHAT_REC_DAY_BY_MONTH:

				// Arrays.asList wraps str_day in a fixed-size list, which the calendar receives as
				// its serializable date list.
				dateList = Arrays.asList(str_day);

				System.out
						.println("allvideocheckactivity size--" + dateList.size());

			}

		};
	};

	public void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	public AbsListView.OnScrollListener m_objScroller = new AbsListView.OnScrollListener() {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			System.out.println("firstVisibleItem=" + firstVisibleItem
					+ ", visibleItemCount=" + visibleItemCount
					+ ",totalItemCount=" + totalItemCount);
			// With an empty list all three counts are 0, and 0 + 0 == 0 would otherwise count as
			// reaching the end and send a request.
			if (visibleItemCount == 0) {
				return;
			}
			// Fires when the last row is visible, e.g. rows 10 to 19 shown out of 20, unless the
			// camera has already reported the end.
			if ((firstVisibleItem + visibleItemCount == totalItemCount)
					&& !isEnd) {
				m_curCamObj.getRemote_rec_file_by_yyyymmdd(-1, m_nRecType,
						false);
				progressDialog.show();

			}

		}

		public void onScrollStateChanged(AbsListView arg0, int arg1) {

		}

	};

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Skips the request while a page is still in flight, so repeated pulls do not stack
		// requests.
		if (isLoadingComplete) {
			new MyAsyncTask().execute();
		}
	}

	public class MyAsyncTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... arg0) {

			if (!isEnd) {
				// Cleared here and set again by mHandler when the page reply arrives.
				isLoadingComplete = false;
				pageNo++;
				m_curCamObj.getRemote_rec_file_by_yyyymmdd(-1, m_nRecType, false);
				// The task ends three seconds after the request; the wait is here, off the main thread.
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			// The dialog stays up from before the request until a page reply or the end check
			// below closes it.
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			System.out.println("AllVideoCheckActivity myasynctask");
			// When more pages remain, the dialog stays open and mHandler closes it when the page
			// reply arrives.
			if (isEnd) {

				onLoad();
				progressDialog.dismiss();
			}

			super.onPostExecute(result);
		}

	}

}
