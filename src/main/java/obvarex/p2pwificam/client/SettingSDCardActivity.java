/*
 * Shows a camera's SD-card state and recording settings, lets the user change them, and can format
 * the card. onCreate picks the camera from the intent, registers for callbacks and requests the
 * card info, with a spinner up until it arrives. onMsg runs off the UI thread, so it copies each
 * reply into the shared sdcardBean and posts a code to handler, which fills the views on the main
 * thread. The checkboxes and length field write user edits back into the same bean.
 * setSDCardSchedule then sends the bean's values to the camera, and its reply closes the page on
 * success.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_SDCARD_REC_PARAM_RESP;

import obvarex.p2pipcam.bean.SdcardBean;

public class SettingSDCardActivity extends BaseActivity implements
		OnClickListener, OnCheckedChangeListener, CallbackService.IMsg {
	private int record_cover_enable;// 录像覆盖开关 1为开，0为关
	private int record_timer;// 录像时长
	private int record_time_enable;// 开关定时录像功能 1为开，0为关
	private int record_sd_status;// sd卡状态
	private int sdtotal;// sd卡总大小
	private int sdfree;// sd卡剩余空间
	/**
	 * Number of recordable channels the camera reported; 0, 2 and 3 change how the page is built.
	 */
	private int nTotalChnRecordWhenGetting;// 总的录像通道数量
	private byte totalChannel;// 总通道
	private byte curChannel;// 当前通道

	private TextView tvSdTotal = null;// sdka的总容量
	private TextView tvSdRemain = null;// sdka的剩余容量
	private TextView tvSdStatus = null;// sdka的状态
	private CheckBox cbxConverage = null;// 设置覆盖
	private EditText editRecordLength = null;// 录像的分钟长
	private CheckBox cbxRecordTime = null;// 录像时间
	private ImageButton btnBack = null;// 返回
	private Button btnOk = null;// 保存
	private ProgressDialog progressDialog = null;
	/**
	 * Set to true once the parameter reply has been shown; runnable reads it to decide whether to
	 * dismiss the loading dialog.
	 */
	private boolean successFlag = false;// 加载进入页面的时候的标志
	/**
	 * Message codes posted from onMsg to handler and switched on in handleMessage.
	 */
	private final int FAILED = 0;
	private final int SUCCESS = 1;
	private final int PARAMS = 2;
	/**
	 * Resolution labels indexed by the bytes from the camera's AV parameters in
	 * getRecordChnNameByAVParam.
	 */
	private static String[] gs_strResName = { "120P", "240P", "480P", "360P",
			"720P", "960P", "1080P", "1296P" };

	private Button btnFormatSdCard = null;
	private int m_curIndex = -1;
	private CamObj m_curCamObj = null;

	private ProgressDialog dialog = null;

	private SdcardBean sdcardBean = null;
	/**
	 * Default channel labels, replaced by getRecordChnNameByAVParam when the camera reports 2 or 3
	 * channels; the pop-menu rows and cur_channel index into this array.
	 */
	public String[] items = { "1080P", "480P", "240P" };
	/**
	 * One-based channel choice; setSDCardSchedule sends it minus one.
	 */
	public int curChannelIndex = 1;
	public boolean isChannelTotalNum = false;
	public ScrollView sdcard_total_line = null;
	public PopMenuTxt popMenuTxt = null;
	public RelativeLayout relay_record_channel = null;
	public ImageButton sdcard_record_channel_imagebtn = null;
	private EditText edit_record_channel = null;

	/**
	 * Runs after a format command: a fixed 60-second wait in the background stands in for the
	 * format time, then the page re-requests card info and closes.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(SettingSDCardActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage(getString(R.string.format_sdcard));
			// Cancel only dismisses the dialog; the task keeps sleeping and still finishes the
			// activity afterwards.
			dialog.setButton(getString(R.string.str_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// 关闭ProgressDialog
			if (!SettingSDCardActivity.this.isFinishing() && dialog != null) {
				dialog.dismiss();
			}
			showToast(getResources().getString(R.string.format_completed));
			if (m_curCamObj != null) {
				m_curCamObj.getSDCardInfo();
			}
			SettingSDCardActivity.this.finish();
			super.onPostExecute(result);

		}
	}

	@Override
	protected void onPause() {
		// 指定退出时动画
		overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera must be resolved before anything below uses m_curCamObj.
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingsdcard);
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.sdcard_getparams));
		progressDialog.show();
		// Created before setLister because the checkbox and text listeners write into it.
		sdcardBean = new SdcardBean();
		findView();
		setLister();
		if (m_curCamObj != null) {
			// Registered before the request is sent so the 401 reply reaches onMsg.
			CallbackService.regIMsg(this);
			m_curCamObj.getSDCardInfo();
		}
	}
	/**
	 * Builds one label per channel, reading the AV-parameter bytes in reverse. For example, with 3
	 * channels and bytes {6,2,1}, index 0 reads byte 2 (value 1, "240P"), index 1 reads byte 1
	 * ("480P") and index 2 reads byte 0 ("1080P"). It returns null when there is no camera, no
	 * parameter array, or a negative count.
	 */
	private String[] getRecordChnNameByAVParam(int nTotalChnRecordWhenGetting){
		if(m_curCamObj == null){
			return null;
		}
		byte[] arrAVCharmeter = m_curCamObj.getAVcharmeter();
		if(arrAVCharmeter == null){
			return null;
		}
		if (nTotalChnRecordWhenGetting < 0) {
			return null;
		}
		
		String[] strResNames = new String[nTotalChnRecordWhenGetting];
		for (int i = 0; i < nTotalChnRecordWhenGetting; i++) {
			byte charmeterTmp = arrAVCharmeter[nTotalChnRecordWhenGetting - i
					- 1];
			strResNames[i] = gs_strResName[charmeterTmp] + "";
		}
		
		return strResNames;
	}

	private void getDataFromOther() {
		// Without the "camobj_index" extra the index is -1 and m_curCamObj stays null, so the
		// network calls below are skipped.
		m_curIndex = getIntent().getIntExtra("camobj_index", -1);
		if (m_curIndex >= 0 && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs
					.get(m_curIndex);
		}
	}

	// 设置事件监听
	private void setLister() {
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		cbxConverage.setOnCheckedChangeListener(this);
		cbxRecordTime.setOnCheckedChangeListener(this);
		editRecordLength.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					String str = s.toString();
					int time = Integer.parseInt(str == null ? "0" : str);
					if (time < 2 || time > 15) {
						showToast(R.string.sdcard_range);
					}
					sdcardBean.setRecord_timer(time);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	// 得到view
	private void findView() {
		tvSdTotal = (TextView) findViewById(R.id.tv_sd_total);
		tvSdRemain = (TextView) findViewById(R.id.tv_sd_remain);
		tvSdStatus = (TextView) findViewById(R.id.tv_state);
		cbxConverage = (CheckBox) findViewById(R.id.cbx_coverage);
		editRecordLength = (EditText) findViewById(R.id.edit_record_length);
		cbxRecordTime = (CheckBox) findViewById(R.id.cbx_record_time);
		btnBack = (ImageButton) findViewById(R.id.back);
		btnOk = (Button) findViewById(R.id.ok);
		btnFormatSdCard = (Button) findViewById(R.id.btnFormatSDCard);
		btnFormatSdCard.setOnClickListener(this);
		popMenuTxt = new PopMenuTxt(this);
		popMenuTxt.setTxt1OnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edit_record_channel.setText(items[0] + "");
				popMenuTxt.dismiss();
			}
		});
		popMenuTxt.setTxt2OnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edit_record_channel.setText(items[1] + "");
				popMenuTxt.dismiss();
			}
		});
		popMenuTxt.setTxt3OnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edit_record_channel.setText(items[2] + "");
				popMenuTxt.dismiss();
			}
		});
		relay_record_channel = (RelativeLayout) findViewById(R.id.relay_record_channel);
		sdcard_record_channel_imagebtn = (ImageButton) findViewById(R.id.sdcard_record_channel_imagebtn);
		sdcard_record_channel_imagebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops the resolution menu under the channel row; each of the three rows copies
				// its label into edit_record_channel.
				popMenuTxt.showAsDropDown(relay_record_channel);
			}

		});

		edit_record_channel = (EditText) findViewById(R.id.edit_record_channel);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 退出页面操作
			SettingSDCardActivity.this.finish();
			break;
		case R.id.ok:// 设置sd卡的参数
			setSDCardSchedule();// 设置sd卡的计划录像
			break;
		case R.id.btnFormatSDCard:// 格式化Sdcard
		{
			AlertDialog.Builder builder;
			// The themed Builder constructor exists only from Honeycomb on, so older devices use
			// the plain one.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				builder = new AlertDialog.Builder(this);
			else
				builder = new AlertDialog.Builder(this,
						AlertDialog.THEME_TRADITIONAL);
			builder.setTitle(R.string.stringformat_sd_card_alert);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setPositiveButton(R.string.str_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FormatSdCard();
						}
					});
			builder.setNegativeButton(R.string.str_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
			break;
		}

	}

	private void FormatSdCard() {
		if (m_curCamObj != null) {
			m_curCamObj.formatSDcard();
		}
		// The command is only sent here; GetDataTask waits a fixed minute rather than waiting for
		// a reply.
		showToast(R.string.stringformat_sd_card_tip);
		new GetDataTask().execute();
	}

	// 设置sd卡的计划功能
	private void setSDCardSchedule() {
		// Turns the shown label back into a channel number. With 3 channels, "1080P", "1296P" or
		// "720P" gives 1, "480P" gives 2 and "240P" gives 3. With 2 channels, "720P" gives 1 and
		// "480P" gives 2. Any other text leaves curChannelIndex at its last value, which starts at
		// 1.
		int nTimer = sdcardBean.getRecord_timer();
		if (sdcardBean.getnTotalChnRecordWhenGetting() == 3) {
			if (edit_record_channel.getText().toString().equals("1080P")
					|| edit_record_channel.getText().toString().equals("1296P")
					|| edit_record_channel.getText().toString().equals("720P")) {
				curChannelIndex = 1;
			} else if (edit_record_channel.getText().toString().equals("480P")) {
				curChannelIndex = 2;
			} else if (edit_record_channel.getText().toString().equals("240P")) {
				curChannelIndex = 3;
			}

		} else if (sdcardBean.getnTotalChnRecordWhenGetting() == 2) {
			if (edit_record_channel.getText().toString().equals("720P")) {
				curChannelIndex = 1;
			} else if (edit_record_channel.getText().toString().equals("480P")) {
				curChannelIndex = 2;
			}

		}
		// Same 2–15 minute range as the text watcher. Inside it, both branches send the bean's
		// current flags, and the camera's 403 reply decides success.
		if (nTimer > 15 || nTimer < 2) {
			showToast(R.string.sdcard_range);
		} else {
			if (sdcardBean.getRecord_time_enable() == 1) {// 设置时间段录像

				if (m_curCamObj != null) {
					m_curCamObj.setSDcardInfo(
							sdcardBean.getRecord_conver_enable(),
							sdcardBean.getRecord_timer(),
							sdcardBean.getRecord_time_enable(),
							curChannelIndex - 1);
				}
			} else {// 取消时间段录像
				if (m_curCamObj != null) {
					m_curCamObj.setSDcardInfo(
							sdcardBean.getRecord_conver_enable(),
							sdcardBean.getRecord_timer(),
							sdcardBean.getRecord_time_enable(),
							curChannelIndex - 1);
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with regIMsg in onCreate so callbacks stop once the page is gone.
		CallbackService.unregIMsg(this);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cbx_coverage:// 设置是否覆盖
			// The bean stores the switches as 1 or 0, the form setSDcardInfo sends.
			if (isChecked) {
				sdcardBean.setRecord_conver_enable(1);
			} else {
				sdcardBean.setRecord_conver_enable(0);
			}
			break;
		case R.id.cbx_record_time:// 设置是否定时录像
			if (isChecked) {
				sdcardBean.setRecord_time_enable(1);
			} else {
				sdcardBean.setRecord_time_enable(0);
			}
			break;
		}

	}

	@Override
	public void onMsg(String did, int msgId, byte[] msgData, int len, int param) {
		// Replies for other cameras share this callback and are ignored by comparing the device
		// id.
		if (did == null) {
			return;
		}
		if (!m_curCamObj.getDid().equals(did)) {
			return;
		}
		// 获取sd卡录像参数的应答
		if (msgId == 401) {
			// Parses the 401 reply into the fields and the bean; the views are not touched here
			// because this callback is not on the UI thread.
			MSG_GET_SDCARD_REC_PARAM_RESP msgTmp = new MSG_GET_SDCARD_REC_PARAM_RESP(
					msgData);
			record_cover_enable = msgTmp.getbRecordCoverInSDCard();
			record_timer = msgTmp.getnRecordTimeLen();
			record_time_enable = msgTmp.getbRecordTime();
			record_sd_status = msgTmp.getnSDCardStatus();
			sdtotal = msgTmp.getnSDTotalSpace();
			sdfree = msgTmp.getnSDFreeSpace();
			totalChannel = msgTmp.getByt_nTotalChnRecordWhenGetting();
			curChannel = msgTmp.getByt_nCurChnRecording();
			nTotalChnRecordWhenGetting = msgTmp
					.getByt_nTotalChnRecordWhenGetting();
			System.out.println("nTotalChnRecordWhenGetting:"
					+ nTotalChnRecordWhenGetting + "-curChannel:" + curChannel);
			sdcardBean.setDid(did);
			sdcardBean.setRecord_conver_enable(record_cover_enable);
			sdcardBean.setRecord_timer(record_timer);
			sdcardBean.setRecord_time_enable(record_time_enable);
			sdcardBean.setRecord_sd_status(record_sd_status);
			sdcardBean.setSdtotal(sdtotal);
			sdcardBean.setSdfree(sdfree);
			sdcardBean.setTotal_channel(totalChannel);
			sdcardBean.setCur_channel(curChannel);
			sdcardBean.setnTotalChnRecordWhenGetting(nTotalChnRecordWhenGetting);
			handler.sendEmptyMessage(PARAMS);
		}
		// 设置sd卡录像参数的应答
		if (msgId == 403) {
			if (msgData!=null) {
				// The first byte of the 403 reply is a status, and 0 means the settings were
				// accepted.
				if (msgData[0]==0) {
					handler.sendEmptyMessage(SUCCESS);
				}else{
					handler.sendEmptyMessage(FAILED);
				}
			}
		}

	}

	/**
	 * Created as a field, so it binds to the thread that constructs the activity, which is the
	 * main thread; the callbacks post here to update views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PARAMS:// 对应PARAMS返回的参数进行相关的页面填充工作
				successFlag = true;
				progressDialog.dismiss();
				tvSdTotal.setText(sdcardBean.getSdtotal() + "MB");
				tvSdRemain.setText(sdcardBean.getSdfree() + "MB");
				// A total of 1 is shown as a prompt to format instead of a size, and the
				// free-space text is cleared.
				if (sdcardBean.getSdtotal() == 1) {
					tvSdTotal.setText(getResources().getString(
							R.string.sdcard_format));
					tvSdRemain.setText("");
				}
				if (sdcardBean.getRecord_sd_status() == 1) {
					tvSdStatus.setText(getResources().getString(
							R.string.sdcard_inserted));
				} else {
					tvSdStatus.setText(getResources().getString(
							R.string.sdcard_no_inserted));
				}
				// setChecked fires onCheckedChanged, which writes the same 1 or 0 back into the
				// bean, so bean and boxes stay in step.
				if (sdcardBean.getRecord_conver_enable() == 1) {
					cbxConverage.setChecked(true);
				} else {
					cbxConverage.setChecked(false);
				}
				if (sdcardBean.getRecord_time_enable() == 1) {
					cbxRecordTime.setChecked(true);
				} else {
					cbxRecordTime.setChecked(false);
				}
				// setText fires afterTextChanged, which stores the timer again and shows the range
				// toast if the camera's value lies outside 2–15.
				editRecordLength.setText(sdcardBean.getRecord_timer() + "");
				if (sdcardBean.getnTotalChnRecordWhenGetting() == 3) {
					isChannelTotalNum = true;
					items = getRecordChnNameByAVParam(3);
				
					if (items != null) {
						popMenuTxt.addItems(items);
					}
				}
				if (sdcardBean.getnTotalChnRecordWhenGetting() == 2) {
					isChannelTotalNum = true;
					items = getRecordChnNameByAVParam(2);
					if (items != null) {
						popMenuTxt.addItems(items);
					}
				}
				// With no recordable channels the resolution row is hidden and items keeps its
				// default labels.
				if (sdcardBean.getnTotalChnRecordWhenGetting() == 0) {
					isChannelTotalNum = false;
					relay_record_channel.setVisibility(View.GONE);
				}
				editRecordLength.setText(sdcardBean.getRecord_timer() + "");
				// cur_channel is zero-based, so values 0–2 choose the matching label from items.
				if (sdcardBean.getCur_channel() == 0) {
					edit_record_channel.setText(items[0]);
				} else if (sdcardBean.getCur_channel() == 1) {
					edit_record_channel.setText(items[1]);
				} else if (sdcardBean.getCur_channel() == 2) {
					edit_record_channel.setText(items[2]);
				}
				break;
			case SUCCESS:// 设置成功
				showToast(R.string.sdcard_set_success);
				// The page closes only after the camera confirms the settings; a failure leaves it
				// open so the user can retry.
				SettingSDCardActivity.this.finish();
				break;
			case FAILED:// 设置失败
				showToast(R.string.sdcard_set_failed);
				break;
			default:
				break;
			}
		};
	};
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Dismisses the loading dialog only when no parameter reply has filled the page yet.
			if (!successFlag) {
				successFlag = false;
				progressDialog.dismiss();
			}
		}
	};
}
