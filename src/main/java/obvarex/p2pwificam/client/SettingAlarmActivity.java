/*
 * Shows and edits one camera's alarm settings. onCreate finds the camera from the intent index,
 * shows a spinner and asks the camera for its alarm info. onMsg stores the reply in
 * alarm_info_resp and posts ALERMPARAMS, so setDataToUI fills the checkboxes and fields on the
 * main thread. Checkbox and popup handlers write some choices into alarm_info_resp straight away.
 * Pressing OK checks the temperature and humidity ranges, then setAlerm copies the rest of the
 * screen into the same object and sends its bytes; the camera's answer comes back through onMsg
 * and mHandler, which shows a toast and closes the screen on success. successFlag, set only once
 * the info has arrived, gates both the timeout runnable and setAlerm.
 */
package obvarex.p2pwificam.client;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_ALARM_INFO_RESP;

import obvarex.p2pipcam.bean.AlermBean;

public class SettingAlarmActivity extends BaseActivity implements
		View.OnClickListener, CheckBox.OnCheckedChangeListener,
		GestureDetector.OnGestureListener, View.OnTouchListener, CallbackService.IMsg {
	/**
	 * Only used as the log tag in the sensitive_10 click case.
	 */
	private String TAG = "SettingAlermActivity";
	/**
	 * Message code that onMsg posts once the alarm info is stored; handleMessage answers it by
	 * calling setDataToUI. It must differ from 0 and 1, which carry the result of a send, and from
	 * UPLOADTIMETOOLONG.
	 */
	private final int ALERMPARAMS = 3;
	/**
	 * Posted by the upload interval watcher when the typed value is above 30; handleMessage then
	 * empties the field.
	 */
	private final int UPLOADTIMETOOLONG = 4;
	/**
	 * Stays false until setDataToUI runs. While false, runnable closes the loading dialog and
	 * setAlerm refuses to send, so pressing OK before the camera answers only shows the failure
	 * toast.
	 */
	private boolean successFlag = false;
	/**
	 * Filled from the current camera in getDataFromOther. Being static, it is shared by every
	 * instance of this screen and keeps its last value when no camera is found.
	 */
	public static String strDID = "";
	/**
	 * Read from the reply in setDataToUI; it decides whether the temperature and humidity blocks
	 * are shown at all.
	 */
	public boolean bHasTempHumiFunction = false;

	/**
	 * Built with this activity as its listener; onTouchEvent feeds it, and its onDown callback
	 * closes any open dropdown.
	 */
	public GestureDetector gestureDetector = new GestureDetector(this);

	/**
	 * Camera product series text. findView compares it with "M1", "M2", "X1" and "X2", and the
	 * preset popup with "L"; it stays empty when no camera was resolved.
	 */
	public String m_strProductSeries = "";

	private Button btnOk = null;
	private ImageButton btnCancel = null;

	/**
	 * Motion detail section, shown while the motion checkbox is on.
	 */
	private View motionAlermView = null;
	private View ioAlermView = null;
	private View ioMotionView = null;
	/**
	 * Shared block shown while at least one of the motion, IO, temperature or humidity alarms is
	 * on.
	 */
	private View eventView = null;

	private EditText editUploadPicInterval = null;

	private ImageView imgTriggerLevelDrop = null;
	private ImageView imgSensitiveDrop = null;
	private ImageView imgPresetDrop = null;
	private ImageView imgIoOutLevelDrop = null;
	private ImageView imgAudioLenDrop = null;

	private TextView tvIoOutLevel = null;
	private TextView tvPreset = null;

	private TextView tvTriggerLevel = null;
	private TextView tvSensitivity = null;
	private TextView tvAudioLen = null;

	private CheckBox cbxUploadPictureSdcard = null;
	private CheckBox cbxMail = null;
	private CheckBox cbxIOMotion = null;
	private CheckBox cbxIOAlerm = null;
	private CheckBox cbxMotionAlerm = null;

	private CheckBox cbxFTPPicture = null;
	private CheckBox cbxFTPRecord = null;

	/**
	 * Preference file name read in onCreate under the key strDID + "ischecked".
	 */
	public static String SHARE = "share_baojing";

	private ScrollView scrollView = null;
	private CheckBox cbxUploadRecordSdcard = null;
	private CheckBox checkbox_humidity_check = null;
	private CheckBox checkbox_temperature_check = null;
	private CheckBox checkbox_alerm_audio_out = null;

	/**
	 * Local settings holder: the upload interval watcher and the FTP picture checkbox write to it,
	 * and setDataToUI reads its IO out level. setAlerm does not read it.
	 */
	private AlermBean alermBean = null;

	/**
	 * Each drop arrow builds a new window into one of these fields; onTouch, onDown and onDestroy
	 * dismiss whichever are showing.
	 */
	private PopupWindow sensitivePopWindow = null;
	private PopupWindow triggerLevelPopWindow = null;
	private PopupWindow ioOutLevelPopWindow = null;
	private PopupWindow presteMovePopWindow = null;
	private PopupWindow audioOutLenPopWindow = null;

	private ProgressDialog progressDialog = null;

	private RelativeLayout alermftppicture = null;
	private RelativeLayout alermftprecord = null;
	private RelativeLayout sdcardpicture = null;
	private RelativeLayout sdcrardrecord = null;
	private RelativeLayout rela_layout_humi = null;
	private RelativeLayout rela_layout_temp = null;
	private RelativeLayout rela_layout_audio_len = null;

	private EditText edittemperatureminvalue = null;
	private EditText edittemperaturemaxvalue = null;
	private EditText edithumidityminvalue = null;
	private EditText edithumiditymaxvalue = null;

	/**
	 * Raw texts of the four range fields, captured when OK is pressed and then parsed into minTem,
	 * maxTem, minHumi and maxHumi.
	 */
	private String tempminvalue = "";
	private String tempmaxvalue = "";
	private String humiminvalue = "";
	private String humimaxvalue = "";

	/**
	 * Index into IpcamClientActivity.ms_arrCamObjs from the intent extra "camobj_index"; -1 when
	 * the extra is missing, which leaves m_curCamObj null.
	 */
	private int m_curIndex = -1;
	private CamObj m_curCamObj = null;

	/**
	 * Number of 15-minute slots in one day: 96 × 15 = 1440 minutes, i.e. 24 hours.
	 */
	public static final int MAX_LENGHT = 96;
	/**
	 * Serves as both the received reply and the outgoing request. setData fills it on arrival,
	 * handlers and setAlerm change single fields, and getBytes serialises it for sending, so any
	 * field the screen never touches goes back to the camera as it came.
	 */
	public MSG_GET_ALARM_INFO_RESP alarm_info_resp = new MSG_GET_ALARM_INFO_RESP();

	/**
	 * Cached copies of reply fields, filled in setDataToUI. Some are only carried through:
	 * setAlerm writes isAloneAlarm, isLinkAlarm, isAudioAlarm with audioLevel, and ioOutTimeLen
	 * back unchanged. The move, IO, temperature and humidity flags are also kept current by
	 * onCheckedChanged.
	 */
	public boolean isSpeakerAlarm = false;
	public int speakerTimeLen = 0;
	public boolean isAudioAlarm = false;
	public boolean isTemputureAlarm = false;
	public boolean isHumiAlarm = false;
	public boolean isMoveAlarm = false;
	public boolean isIOAlarm = false;
	public boolean isAloneAlarm = false;
	public boolean isLinkAlarm = false;
	public boolean isPresetAlarm = false;
	public boolean isAudioOutLenAlarm = false;
	public int minTem = 0;
	public int maxTem = 0;
	public int minHumi = 0;
	public int maxHumi = 0;
	public int audioLevel = 0;
	public int ioOutTimeLen = 0;
	public int presetbit = 0;
	public int mdLevel = 0;
	/**
	 * Per-day schedule copies, one boolean per 15-minute slot, for day indexes 0 to 6 in the order
	 * sun, mon, tues, wed, thr, fri, sta.
	 */
	boolean[] sunFlags = new boolean[MAX_LENGHT];
	boolean[] monFlags = new boolean[MAX_LENGHT];
	boolean[] tuesFlags = new boolean[MAX_LENGHT];
	boolean[] wedFlags = new boolean[MAX_LENGHT];
	boolean[] thrFlags = new boolean[MAX_LENGHT];
	boolean[] friFlags = new boolean[MAX_LENGHT];
	boolean[] staFlags = new boolean[MAX_LENGHT];

	/**
	 * Looked up at the end of onCreate rather than in findView; setDataToUI reads them, and it
	 * only runs after onCreate has finished.
	 */
	public LinearLayout templinearLayout = null;
	public LinearLayout humilinearLayout = null;

	/**
	 * Copies every slot of day indexes 0 to 6 from the reply into the seven arrays. For example,
	 * at i = 4 monFlags[4] receives get15MinutesFlag(1, 4).
	 */
	public void get15MinutesFlag() {
		for (int i = 0; i < MAX_LENGHT; i++) {
			sunFlags[i] = alarm_info_resp.get15MinutesFlag(0, i);
			monFlags[i] = alarm_info_resp.get15MinutesFlag(1, i);
			tuesFlags[i] = alarm_info_resp.get15MinutesFlag(2, i);
			wedFlags[i] = alarm_info_resp.get15MinutesFlag(3, i);
			thrFlags[i] = alarm_info_resp.get15MinutesFlag(4, i);
			friFlags[i] = alarm_info_resp.get15MinutesFlag(5, i);
			staFlags[i] = alarm_info_resp.get15MinutesFlag(6, i);

		}

	}

	/**
	 * Reverse of get15MinutesFlag: writes all 7 × 96 slots back into alarm_info_resp. Nothing on
	 * this screen edits the arrays, so the schedule is sent back exactly as it was received.
	 */
	public void set15MinutesFlag() {
		for (int i = 0; i < MAX_LENGHT; i++) {
			alarm_info_resp.set15MinutesFlag(0, i, sunFlags[i]);
			alarm_info_resp.set15MinutesFlag(1, i, monFlags[i]);
			alarm_info_resp.set15MinutesFlag(2, i, tuesFlags[i]);
			alarm_info_resp.set15MinutesFlag(3, i, wedFlags[i]);
			alarm_info_resp.set15MinutesFlag(4, i, thrFlags[i]);
			alarm_info_resp.set15MinutesFlag(5, i, friFlags[i]);
			alarm_info_resp.set15MinutesFlag(6, i, staFlags[i]);

		}

	}

	/**
	 * Runs on the main thread through mHandler after onMsg has stored a reply. It sets successFlag
	 * first, so that runnable leaves the dialog alone and OK may send. Each setChecked below that
	 * changes a box's state also fires onCheckedChanged, which updates the matching is...Alarm
	 * flag, section visibility and alarm_info_resp.
	 */
	public void setDataToUI() {
		successFlag = true;
		progressDialog.cancel();
		isSpeakerAlarm = alarm_info_resp.is_speaker_alarm();
		speakerTimeLen = alarm_info_resp.get_speaker_timelen();
		isAudioAlarm = alarm_info_resp.is_audio_alarm();

		isHumiAlarm = alarm_info_resp.is_humi_alarm();
		isTemputureAlarm = alarm_info_resp.is_temp_alarm();
		System.out.println("isHumiAlarm=" + isHumiAlarm
				+ ",isTemputureAlarm=" + isTemputureAlarm);

		
		// Neither value has a control on this screen; they are kept only so setAlerm can write
		// them back unchanged.
		isAloneAlarm = alarm_info_resp.is_trigger_alone();
		isLinkAlarm = alarm_info_resp.is_trigger_join();

		minTem = alarm_info_resp.get_temp_min();
		maxTem = alarm_info_resp.get_temp_max();
		minHumi = alarm_info_resp.get_humi_min();
		maxHumi = alarm_info_resp.get_humi_max();
		
		System.out.println("checkbox_temperature_check.isChecked() get tempmin="+minTem+
				"get tempmax="+maxTem+",get humimin="+minHumi+"get humimax="+maxHumi);

		audioLevel = alarm_info_resp.get_audio_level();
		ioOutTimeLen = alarm_info_resp.get_io_out_timelen();

		isPresetAlarm = alarm_info_resp.is_presetbit_alarm();
		presetbit = alarm_info_resp.get_presetbit();

		mdLevel = alarm_info_resp.getMDSensitivity(0);
		bHasTempHumiFunction = alarm_info_resp.getbHasTempHumiFunction();
		// Filled now so that set15MinutesFlag in setAlerm sends back the camera's own schedule.
		get15MinutesFlag();

		// A camera without the temperature and humidity function gets both blocks hidden, whatever
		// their alarm flags say.
		if (bHasTempHumiFunction) {
			templinearLayout.setVisibility(View.VISIBLE);
			humilinearLayout.setVisibility(View.VISIBLE);
		} else {
			templinearLayout.setVisibility(View.GONE);
			humilinearLayout.setVisibility(View.GONE);
		}

		// The sensitivity label is set in both branches, so it holds the current level even while
		// the section is hidden; setAlerm maps that text back to a level. get_md_level(0) must
		// return 0, 1 or 2 to index STR_LEVEL3, or the array access throws.
		if (alarm_info_resp.get_md_alarm(0)) {
			this.cbxMotionAlerm.setChecked(true);
			motionAlermView.setVisibility(View.VISIBLE);
			this.tvSensitivity.setText(this.STR_LEVEL3[alarm_info_resp
					.get_md_level(0)]);
		} else {
			this.cbxMotionAlerm.setChecked(false);
			motionAlermView.setVisibility(View.GONE);
			this.tvSensitivity.setText(this.STR_LEVEL3[alarm_info_resp.get_md_level(0)]);
		}

		// As with motion, the trigger level label is filled whether or not the IO section is
		// shown, so it stays correct when the box is checked later.
		if (alarm_info_resp.is_io_in_alarm()) {
			this.cbxIOAlerm.setChecked(true);
			ioAlermView.setVisibility(View.VISIBLE);
			if (alarm_info_resp.is_io_in_level()) {
				this.tvTriggerLevel.setText(getResources().getString(
						R.string.alerm_ioin_levelhight));
			} else {
				this.tvTriggerLevel.setText(getResources().getString(
						R.string.alerm_ioin_levellow));
			}
		} else {
			this.cbxIOAlerm.setChecked(false);
			ioAlermView.setVisibility(View.GONE);
			if (alarm_info_resp.is_io_in_level()) {
				this.tvTriggerLevel.setText(getResources().getString(
						R.string.alerm_ioin_levelhight));
			} else {
				this.tvTriggerLevel.setText(getResources().getString(
						R.string.alerm_ioin_levellow));
			}
		}

		// When IO out is off, only the section is hidden; the checkbox keeps whatever state it
		// already has.
		if (alarm_info_resp.is_io_out()) {
			this.cbxIOMotion.setChecked(true);
			if (alermBean.getIoout_level() == 0) {
				this.tvIoOutLevel.setText(getResources().getString(
						R.string.alerm_ioin_levellow));
			} else {
				this.tvIoOutLevel.setText(getResources().getString(
						R.string.alerm_ioin_levelhight));
			}
		} else {
			ioMotionView.setVisibility(View.GONE);
		}

		// The storage checkboxes below mirror their reply flags one to one; setAlerm reads them
		// back into the same flags.
		if (alarm_info_resp.is_pic_to_sd()) {
			this.cbxUploadPictureSdcard.setChecked(true);
		} else {
			this.cbxUploadPictureSdcard.setChecked(false);
		}

		if (alarm_info_resp.is_record_to_sd()) {
			this.cbxUploadRecordSdcard.setChecked(true);
		} else {
			this.cbxUploadRecordSdcard.setChecked(false);
		}

		if (alarm_info_resp.is_record_to_ftp()) {
			this.cbxFTPRecord.setChecked(true);
		} else {
			this.cbxFTPRecord.setChecked(false);
		}

		if (m_curCamObj.getProductSeriesInt() == 0x4c) {
			if (alarm_info_resp.is_pic_to_ftp()) {
				this.cbxFTPPicture.setChecked(true);
			} else {
				this.cbxFTPPicture.setChecked(false);
			}
		} else {
			if (alarm_info_resp.is_pic_to_ftp()) {
				this.cbxFTPPicture.setChecked(true);
			} else {
				this.cbxFTPPicture.setChecked(false);
			}
		}

		if (alarm_info_resp.is_pic_to_email()) {
			this.cbxMail.setChecked(true);
		} else {
			this.cbxMail.setChecked(false);
		}

		// The label shows the stored preset number, or the "no preset" text when the preset alarm
		// is off.
		if (isPresetAlarm) {
            tvPreset.setText("" + presetbit);
        } else {
            tvPreset.setText(getResources().getString(R.string.alerm_preset_no));
        }

        // The length row is shown only while the speaker alarm is on. tvAudioLen holds plain
        // digits, which setAlerm parses back into the speaker time length.
        if (alarm_info_resp.is_speaker_alarm()) {
            this.checkbox_alerm_audio_out.setChecked(true);
            rela_layout_audio_len.setVisibility(View.VISIBLE);
        } else {
            this.checkbox_alerm_audio_out.setChecked(false);
            rela_layout_audio_len.setVisibility(View.GONE);
        }

        this.tvAudioLen.setText("" + alarm_info_resp.get_speaker_timelen());

        // Checking or unchecking these two boxes fires onCheckedChanged, which sets isHumiAlarm or
        // isTemputureAlarm and writes the flag back into alarm_info_resp.
        if (isHumiAlarm) {
            checkbox_humidity_check.setChecked(true);
            rela_layout_humi.setVisibility(View.VISIBLE); 
        } else {
            checkbox_humidity_check.setChecked(false);
            rela_layout_humi.setVisibility(View.GONE);
        }

        if (isTemputureAlarm) {
            checkbox_temperature_check.setChecked(true);
            rela_layout_temp.setVisibility(View.VISIBLE);
        } else {
            checkbox_temperature_check.setChecked(false);
            rela_layout_temp.setVisibility(View.GONE);
        }

		// Decided after all the setChecked calls, from the final box states. The listeners only
		// react to changes, so a box that was already in the right state would never have shown
		// this block.
		if (checkbox_humidity_check.isChecked() || checkbox_temperature_check.isChecked() || this.cbxIOAlerm.isChecked()
                || this.cbxMotionAlerm.isChecked()) {
            eventView.setVisibility(View.VISIBLE);
        } else {
            eventView.setVisibility(View.GONE);
        }

		// The received ranges become the field texts. OK parses these texts again, so leaving them
		// untouched resends the same numbers.
		edittemperatureminvalue.setText(""+ minTem);
		edittemperaturemaxvalue.setText(""+ maxTem);
		edithumidityminvalue.setText(""+ minHumi);
		edithumiditymaxvalue.setText(""+ maxHumi);

	}

	/**
	 * Order matters here. getDataFromOther runs before findView, which reads m_strProductSeries
	 * and m_curCamObj. The dialog and timeout are set up before the request goes out. setListener
	 * needs the views from findView and the dialog. regIMsg comes before getAlarmInfo, so the
	 * listener is in place before any reply can arrive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getDataFromOther();
		setContentView(R.layout.settingalarm);
		progressDialog = new ProgressDialog(SettingAlarmActivity.this,
				ProgressDialog.THEME_TRADITIONAL);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.alerm_getparams));
		// Stays up until setDataToUI cancels it, or runnable closes it after 10 s. The key
		// listener in setListener stops the back key from closing it.
		progressDialog.show();
		// After 10000 ms, runnable closes the dialog if no data has come. The controls stay
		// usable, but setAlerm will refuse to send.
		mHandler.postDelayed(runnable, 10000);
		alermBean = new AlermBean();
		this.findView();
		this.setListener();

		// Without a camera no request is sent, so only the 10 s timeout closes the dialog.
		if (m_curCamObj != null) {
			CallbackService.regIMsg(this);
			m_curCamObj.getAlarmInfo();
		}

		// The IO section starts visible; setDataToUI later shows or hides it according to the
		// reply.
		this.ioAlermView.setVisibility(View.VISIBLE);

		getSharedPreferences(SHARE, Context.MODE_APPEND).getBoolean(strDID
				+ "ischecked", true);

		templinearLayout = (LinearLayout) findViewById(R.id.templinearLayout);
		humilinearLayout = (LinearLayout) findViewById(R.id.humilinearLayout);
	}

	/**
	 * Applies the slide animation whenever the screen goes into the background.
	 */
	@Override
	protected void onPause() {
		this.overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
		super.onPause();
	}

	/**
	 * Every click goes to this activity's onClick and every checkbox change to onCheckedChanged.
	 * Touches on the event view, the IO out view and the scroll view go to onTouch, which closes
	 * any open dropdown.
	 */
	private void setListener() {
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		imgIoOutLevelDrop.setOnClickListener(this);
		imgAudioLenDrop.setOnClickListener(this);
		imgPresetDrop.setOnClickListener(this);
		imgSensitiveDrop.setOnClickListener(this);
		imgTriggerLevelDrop.setOnClickListener(this);

		cbxMotionAlerm.setOnCheckedChangeListener(this);
		cbxIOAlerm.setOnCheckedChangeListener(this);
		cbxIOMotion.setOnCheckedChangeListener(this);
		cbxMail.setOnCheckedChangeListener(this);
		cbxUploadPictureSdcard.setOnCheckedChangeListener(this);
		cbxUploadRecordSdcard.setOnCheckedChangeListener(this);
		cbxFTPPicture.setOnCheckedChangeListener(this);
		cbxFTPRecord.setOnCheckedChangeListener(this);
		checkbox_humidity_check.setOnCheckedChangeListener(this);
		checkbox_temperature_check.setOnCheckedChangeListener(this);
		checkbox_alerm_audio_out.setOnCheckedChangeListener(this);
		eventView.setOnTouchListener(this);
		ioMotionView.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);

		DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Keeps the loading dialog up until the alarm info arrives or runnable closes it.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true; // Do not let the back key close the dialog
				} else
					return false;
			}
		};

		this.progressDialog.setOnKeyListener(keylistener);

		// Keeps the upload interval within 0 to 30. Worked example: typing "45" gives 45 > 30, so
		// UPLOADTIMETOOLONG is posted and a toast shown. The handler then empties the field, which
		// fires this watcher again with empty text and stores 0.
		editUploadPicInterval.addTextChangedListener(new TextWatcher() {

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
				String strEdit = s.toString();
				int value = 0;
				if (!TextUtils.isEmpty(strEdit)) {
					try {
						value = Integer.parseInt(strEdit);
					} catch (NumberFormatException e) {
						value = Integer.MAX_VALUE; // too many digits: too long as well
					}
					if (value <= 30) {
						alermBean.setUpload_interval(value);
					} else {
						mHandler.sendEmptyMessage(UPLOADTIMETOOLONG);
						showToast(R.string.alerm_uploadinterval_toolong);
					}
				} else {
					alermBean.setUpload_interval(value);
				}

			}
		});

	}

	/**
	 * One dispatcher serves the OK and cancel buttons, the five drop arrows and the items inside
	 * the popups, because most popup items register this activity as their click listener.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.alerm_cancel:
			this.finish();

			this.overridePendingTransition(R.anim.out_to_right,
					R.anim.in_from_left);
			break;

		// OK first requires all four range fields to be non-empty. Text that fails to parse only
		// prints a stack trace, so the earlier value is kept: for example, "abc" as the minimum
		// temperature leaves minTem at the value from the reply or the last OK.
		case R.id.alerm_ok:
			tempminvalue = edittemperatureminvalue.getText().toString();//当前值
			tempmaxvalue = edittemperaturemaxvalue.getText().toString();//当前值
			humiminvalue = edithumidityminvalue.getText().toString();//当前值
			humimaxvalue = edithumiditymaxvalue.getText().toString();//当前值
			
			if(tempminvalue.equals("") || tempmaxvalue.equals("")) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.temp_range), Toast.LENGTH_LONG).show();
                return;
            }
			if (humiminvalue.equals("")||humimaxvalue.equals("")) {
	                Toast.makeText(getApplicationContext(), getResources().getString(R.string.humi_range), Toast.LENGTH_LONG).show();
	                return;
	          }
			
			if(!tempminvalue.equals("") || tempminvalue!=null)
			{
				try {
					minTem = Integer.parseInt(tempminvalue.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(!tempmaxvalue.equals("") || tempmaxvalue!=null)
			{
				try {
					maxTem = Integer.parseInt(tempmaxvalue.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(!humiminvalue.equals("") || humiminvalue!=null)
			{
				try {
					minHumi = Integer.parseInt(humiminvalue.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(!humimaxvalue.equals("") || humimaxvalue!=null)
			{
				try {
					maxHumi = Integer.parseInt(humimaxvalue.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Temperatures must lie in -100..100 and humidities in 0..100, bounds included. The
			// first value outside its range shows its toast and stops, before anything is sent.
			if (minTem < -100 || minTem > 100) {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.temp_range), Toast.LENGTH_LONG).show();
				return;
			}
		    if (maxTem < -100 || maxTem > 100) {
		    	Toast.makeText(getApplicationContext(), getResources().getString(R.string.temp_range), Toast.LENGTH_LONG).show();
		    	return;
			}
		    if (minHumi < 0 || minHumi > 100) {
		    	Toast.makeText(getApplicationContext(), getResources().getString(R.string.humi_range), Toast.LENGTH_LONG).show();
		    	return;
			}
		    if (maxHumi < 0 || maxHumi > 100) {
		    	Toast.makeText(getApplicationContext(), getResources().getString(R.string.humi_range), Toast.LENGTH_LONG).show();
		    	return;
			}
		    System.out.println("checkbox_temperature_check.isChecked() set tempmin="+minTem+
					"get tempmax="+maxTem+",get humimin="+minHumi+"get humimax="+maxHumi);
			// setAlerm only sends the request. The screen closes later, when the camera's answer
			// reaches mHandler as message 1.
			setAlerm();
			break;
		// Tapping while this popup is open returns at once, so repeated taps do not stack windows.
		// The other open popups are closed first. Its three items only change the label; setAlerm
		// turns the label text into the motion level when OK is pressed.
		case R.id.alerm_img_sensitive_drop:
			if (null != this.sensitivePopWindow && sensitivePopWindow.isShowing()) {
				return;
			}
			if (null != this.presteMovePopWindow && presteMovePopWindow.isShowing()) {
				presteMovePopWindow.dismiss();
			}
			if (null != this.triggerLevelPopWindow && triggerLevelPopWindow.isShowing()) {
				triggerLevelPopWindow.dismiss();
			}
			if (null != this.ioOutLevelPopWindow && ioOutLevelPopWindow.isShowing()) {
				ioOutLevelPopWindow.dismiss();
			}
			LinearLayout moveloutlayout = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.moveoutpopwindow, null);
			TextView movelevellow = (TextView) moveloutlayout.findViewById(R.id.move_level_low);
			TextView movelevelmiddle = (TextView) moveloutlayout.findViewById(R.id.move_level_middel);
			TextView movelevelhight = (TextView) moveloutlayout.findViewById(R.id.move_level_high);
			movelevellow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					tvSensitivity.setText(STR_LEVEL3[0]);
					sensitivePopWindow.dismiss();
				}
			});

			movelevelmiddle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					tvSensitivity.setText(STR_LEVEL3[1]);
					sensitivePopWindow.dismiss();
				}
			});

			movelevelhight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					tvSensitivity.setText(STR_LEVEL3[2]);
					sensitivePopWindow.dismiss();
				}
			});

			// The width is fixed at 160 pixels, and the offsets are pixel shifts from the anchor
			// view.
			this.sensitivePopWindow = new PopupWindow(moveloutlayout, 160,
					LayoutParams.WRAP_CONTENT);
			this.sensitivePopWindow.showAsDropDown(this.tvSensitivity, -120, 10);
			break;

		// The two items in this popup route back to onClick as trigger_hight and trigger_low.
		case R.id.alerm_img_leveldrop:
			if (null != this.triggerLevelPopWindow && triggerLevelPopWindow.isShowing()) {
				return;
			}
			if (null != this.sensitivePopWindow && sensitivePopWindow.isShowing()) {
				sensitivePopWindow.dismiss();
			}
			if (null != this.presteMovePopWindow && presteMovePopWindow.isShowing()) {
				presteMovePopWindow.dismiss();
			}
			if (null != this.ioOutLevelPopWindow && ioOutLevelPopWindow.isShowing()) {
				ioOutLevelPopWindow.dismiss();
			}
			LinearLayout tiggerlayout = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.alermtriggerpopwindow, null);
			TextView hight = (TextView) tiggerlayout.findViewById(R.id.trigger_hight);
			TextView low = (TextView) tiggerlayout.findViewById(R.id.trigger_low);
			low.setOnClickListener(this);
			hight.setOnClickListener(this);
			this.triggerLevelPopWindow = new PopupWindow(tiggerlayout, 160,
					LayoutParams.WRAP_CONTENT);
			this.triggerLevelPopWindow.showAsDropDown(this.imgTriggerLevelDrop, -140, 0);
			break;
		// Same pattern as the sensitivity popup. Each item registers this activity, so a tap
		// arrives at the matching preset case below.
		case R.id.alerm_img_preset_drop:
            if(null != this.presteMovePopWindow && presteMovePopWindow.isShowing()) {
                return;
            }

            if(null != this.sensitivePopWindow && sensitivePopWindow.isShowing()) {
                sensitivePopWindow.dismiss();
            }

            if(null != this.triggerLevelPopWindow && triggerLevelPopWindow.isShowing()) {
                triggerLevelPopWindow.dismiss();
            }

            if(null != this.ioOutLevelPopWindow && ioOutLevelPopWindow.isShowing()) {
                ioOutLevelPopWindow.dismiss();
            }
            LinearLayout presetmovelinearlayout = (LinearLayout) LayoutInflater.from(this).inflate(
                    R.layout.alermpresetmovepopwindow, null);
            TextView presetno = (TextView) presetmovelinearlayout.findViewById(R.id.preset_no);
            TextView preset_1 = (TextView) presetmovelinearlayout.findViewById(R.id.preset_1);
            TextView preset_2 = (TextView) presetmovelinearlayout.findViewById(R.id.preset_2);
            TextView preset_3 = (TextView) presetmovelinearlayout.findViewById(R.id.preset_3);
            TextView preset_4 = (TextView) presetmovelinearlayout.findViewById(R.id.preset_4);
            TextView preset_5 = (TextView) presetmovelinearlayout.findViewById(R.id.preset_5);
            TextView preset_6 = (TextView) presetmovelinearlayout.findViewById(R.id.preset_6);
            TextView preset_7 = (TextView) presetmovelinearlayout.findViewById(R.id.preset_7);
            TextView preset_8 = (TextView) presetmovelinearlayout.findViewById(R.id.preset_8);
            TextView preset_9 = (TextView) presetmovelinearlayout.findViewById(R.id.preset_9);
            TextView preset_10 = (TextView) presetmovelinearlayout.findViewById(R.id.preset_10);
            TextView preset_11 = (TextView) presetmovelinearlayout.findViewById(R.id.preset_11);
            TextView preset_12 = (TextView) presetmovelinearlayout.findViewById(R.id.preset_12);
            TextView preset_13 = (TextView) presetmovelinearlayout.findViewById(R.id.preset_13);
            TextView preset_14 = (TextView) presetmovelinearlayout.findViewById(R.id.preset_14);
            TextView preset_15 = (TextView) presetmovelinearlayout.findViewById(R.id.preset_15);
            TextView preset_16 = (TextView) presetmovelinearlayout.findViewById(R.id.preset_16);

            // The "L" series shows presets 1 to 16; any other series shows only 1 to 8 plus "no
            // preset".
            if (m_strProductSeries.equals("L")) {
                preset_9.setVisibility(View.VISIBLE);
                preset_10.setVisibility(View.VISIBLE);
                preset_11.setVisibility(View.VISIBLE);
                preset_12.setVisibility(View.VISIBLE);
                preset_13.setVisibility(View.VISIBLE);
                preset_14.setVisibility(View.VISIBLE);
                preset_15.setVisibility(View.VISIBLE);
                preset_16.setVisibility(View.VISIBLE);
            } else {
                preset_9.setVisibility(View.GONE);
                preset_10.setVisibility(View.GONE);
                preset_11.setVisibility(View.GONE);
                preset_12.setVisibility(View.GONE);
                preset_13.setVisibility(View.GONE);
                preset_14.setVisibility(View.GONE);
                preset_15.setVisibility(View.GONE);
                preset_16.setVisibility(View.GONE);
            }

            presetno.setOnClickListener(this);
            preset_1.setOnClickListener(this);
            preset_2.setOnClickListener(this);
            preset_3.setOnClickListener(this);
            preset_4.setOnClickListener(this);
            preset_5.setOnClickListener(this);
            preset_6.setOnClickListener(this);
            preset_7.setOnClickListener(this);
            preset_8.setOnClickListener(this);
            preset_9.setOnClickListener(this);
            preset_10.setOnClickListener(this);
            preset_11.setOnClickListener(this);
            preset_12.setOnClickListener(this);
            preset_13.setOnClickListener(this);
            preset_14.setOnClickListener(this);
            preset_15.setOnClickListener(this);
            preset_16.setOnClickListener(this);

            this.presteMovePopWindow = new PopupWindow(presetmovelinearlayout, 160, LayoutParams.WRAP_CONTENT);
            this.presteMovePopWindow.showAsDropDown(this.imgPresetDrop, -160, 0);
            break;

		// The high and low items come back to onClick as ioout_hight and ioout_low.
		case R.id.alerm_img_ioout_level_drop:
			if (null != this.ioOutLevelPopWindow && ioOutLevelPopWindow.isShowing()) {
				return;
			}
			if (null != this.sensitivePopWindow && sensitivePopWindow.isShowing()) {
				sensitivePopWindow.dismiss();
			}
			if (null != this.presteMovePopWindow && presteMovePopWindow.isShowing()) {
				presteMovePopWindow.dismiss();
			}
			if (null != this.triggerLevelPopWindow && triggerLevelPopWindow.isShowing()) {
				triggerLevelPopWindow.dismiss();
			}
			LinearLayout outlayout = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.alermiooutpopwindow, null);
			TextView ioouthight = (TextView) outlayout.findViewById(R.id.ioout_hight);
			TextView ioutlow = (TextView) outlayout.findViewById(R.id.ioout_low);
			ioouthight.setOnClickListener(this);
			ioutlow.setOnClickListener(this);
			this.ioOutLevelPopWindow = new PopupWindow(outlayout, 160, LayoutParams.WRAP_CONTENT);
			this.ioOutLevelPopWindow.showAsDropDown(this.imgIoOutLevelDrop, -140, 0);
			break;

		// Closes all four other popups first; this popup is anchored with a large upward offset.
		case R.id.alerm_img_audio_out_len_drop:
			if (null != this.audioOutLenPopWindow && audioOutLenPopWindow.isShowing()) {
				return;
			}
			if (null != this.triggerLevelPopWindow && triggerLevelPopWindow.isShowing()) {
				triggerLevelPopWindow.dismiss();
			}
			if (null != this.sensitivePopWindow && sensitivePopWindow.isShowing()) {
				sensitivePopWindow.dismiss();
			}
			if (null != this.presteMovePopWindow && presteMovePopWindow.isShowing()) {
				presteMovePopWindow.dismiss();
			}
			if (null != this.ioOutLevelPopWindow && ioOutLevelPopWindow.isShowing()) {
				ioOutLevelPopWindow.dismiss();
			}
			LinearLayout audiolenlayout = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.audiolinkpopwindow, null);
			this.audioOutLenPopWindow = new PopupWindow(audiolenlayout, 160, LayoutParams.WRAP_CONTENT);
			this.audioOutLenPopWindow.showAsDropDown(this.imgAudioLenDrop, -260, -350);
			break;

		// The level choice is written into alarm_info_resp at once, not at OK, and the label shows
		// it.
		case R.id.ioout_hight:
			this.tvIoOutLevel.setText(getResources().getString(
					R.string.alerm_ioin_levelhight));
			this.ioOutLevelPopWindow.dismiss();
			alarm_info_resp.set_io_out(true);
			break;

		case R.id.ioout_low:
			this.tvIoOutLevel.setText(getResources().getString(
					R.string.alerm_ioin_levellow));
			this.ioOutLevelPopWindow.dismiss();
			alarm_info_resp.set_io_out(false);
			break;

		// The IO input trigger level goes into alarm_info_resp at once; setAlerm does not touch it
		// again.
		case R.id.trigger_hight:
			this.tvTriggerLevel.setText(getResources().getString(
					R.string.alerm_ioin_levelhight));
			this.triggerLevelPopWindow.dismiss();
			alarm_info_resp.set_io_in_level(true);
			break;

		case R.id.trigger_low:
			this.tvTriggerLevel.setText(getResources().getString(
					R.string.alerm_ioin_levellow));
			this.triggerLevelPopWindow.dismiss();
			alarm_info_resp.set_io_in_level(false);
			break;

		// "No preset" turns the preset alarm off with number 0. Each numbered item below turns it
		// on with its own number and shows that number in the label.
		case R.id.preset_no:
            alarm_info_resp.set_presetbit_alarm(false, 0);

            this.tvPreset.setText(getResources().getString(R.string.alerm_preset_no));
            this.presteMovePopWindow.dismiss();
            break;

        case R.id.preset_1:
            System.out.println("alarm_info_resp.is_presetbit_alarm()="+alarm_info_resp.is_presetbit_alarm());
            
            alarm_info_resp.set_presetbit_alarm(true, 1);
            this.tvPreset.setText("1");
            this.presteMovePopWindow.dismiss();
            break;
        case R.id.preset_2:
            alarm_info_resp.set_presetbit_alarm(true, 2);
            this.tvPreset.setText("2");
            this.presteMovePopWindow.dismiss();
            break;
        case R.id.preset_3:
            alarm_info_resp.set_presetbit_alarm(true, 3);
            this.tvPreset.setText("3");
            this.presteMovePopWindow.dismiss();
            break;
        case R.id.preset_4:
            alarm_info_resp.set_presetbit_alarm(true, 4);
            this.tvPreset.setText("4");
            this.presteMovePopWindow.dismiss();
            break;
        case R.id.preset_5:
            alarm_info_resp.set_presetbit_alarm(true, 5);
            this.tvPreset.setText("5");
            this.presteMovePopWindow.dismiss();
            break;
        case R.id.preset_6:
            alarm_info_resp.set_presetbit_alarm(true, 6);
            this.tvPreset.setText("6");
            this.presteMovePopWindow.dismiss();
            break;
        case R.id.preset_7:
            alarm_info_resp.set_presetbit_alarm(true, 7);
            this.tvPreset.setText("7");
            this.presteMovePopWindow.dismiss();
            break;
        case R.id.preset_8:
            alarm_info_resp.set_presetbit_alarm(true, 8);
            this.tvPreset.setText("8");
            this.presteMovePopWindow.dismiss();
            break;
        case R.id.preset_9:
            alarm_info_resp.set_presetbit_alarm(true, 9);
            this.tvPreset.setText("9");
            this.presteMovePopWindow.dismiss();
            break;
        case R.id.preset_10:
            alarm_info_resp.set_presetbit_alarm(true, 10);
            this.tvPreset.setText("10");
            this.presteMovePopWindow.dismiss();
            break;
        case R.id.preset_11:
            alarm_info_resp.set_presetbit_alarm(true, 11);
            this.tvPreset.setText("11");
            this.presteMovePopWindow.dismiss();
            break;
        case R.id.preset_12:
            alarm_info_resp.set_presetbit_alarm(true, 12);
            this.tvPreset.setText("12");
            this.presteMovePopWindow.dismiss();
            break;
        case R.id.preset_13:
            alarm_info_resp.set_presetbit_alarm(true, 13);
            this.tvPreset.setText("13");
            this.presteMovePopWindow.dismiss();
            break;
        case R.id.preset_14:
            alarm_info_resp.set_presetbit_alarm(true, 14);
            this.tvPreset.setText("14");
            this.presteMovePopWindow.dismiss();
            break;
        case R.id.preset_15:
            alarm_info_resp.set_presetbit_alarm(true, 15);
            this.tvPreset.setText("15");
            this.presteMovePopWindow.dismiss();
            break;
        case R.id.preset_16:
            alarm_info_resp.set_presetbit_alarm(true, 16);
            this.tvPreset.setText("16");
            this.presteMovePopWindow.dismiss();
            break;
        // These cases write sensitivity 1 to 10 and label it with the bare number. That label
        // matches none of the STR_LEVEL3 texts, so setAlerm then leaves md_level as it was.
        case R.id.sensitive_1:
            this.sensitivePopWindow.dismiss();
            alarm_info_resp.set_md_sensitivity(0, 1);
            this.tvSensitivity.setText(String.valueOf(1));
            break;
        case R.id.sensitive_2:
            this.sensitivePopWindow.dismiss();
            alarm_info_resp.set_md_sensitivity(0, 2);
            this.tvSensitivity.setText(String.valueOf(2));
            break;
        case R.id.sensitive_3:
            this.sensitivePopWindow.dismiss();
            alarm_info_resp.set_md_sensitivity(0, 3);
            this.tvSensitivity.setText(String.valueOf(3));
            break;
        case R.id.sensitive_4:
            this.sensitivePopWindow.dismiss();
            alarm_info_resp.set_md_sensitivity(0, 4);
            this.tvSensitivity.setText(String.valueOf(4));
            break;
        case R.id.sensitive_5:
            this.sensitivePopWindow.dismiss();
            alarm_info_resp.set_md_sensitivity(0, 5);
            this.tvSensitivity.setText(String.valueOf(5));
            break;
        case R.id.sensitive_6:
            this.sensitivePopWindow.dismiss();
            alarm_info_resp.set_md_sensitivity(0, 6);
            this.tvSensitivity.setText(String.valueOf(6));
            break;
        case R.id.sensitive_7:
            this.sensitivePopWindow.dismiss();
            alarm_info_resp.set_md_sensitivity(0, 7);
            this.tvSensitivity.setText(String.valueOf(7));
            break;
        case R.id.sensitive_8:
            this.sensitivePopWindow.dismiss();
            alarm_info_resp.set_md_sensitivity(0, 8);
            this.tvSensitivity.setText(String.valueOf(8));
            break;
        case R.id.sensitive_9:
            this.sensitivePopWindow.dismiss();
            alarm_info_resp.set_md_sensitivity(0, 9);
            this.tvSensitivity.setText(String.valueOf(9));
            break;
        case R.id.sensitive_10:
            Log.d(TAG, "10");
            this.sensitivePopWindow.dismiss();
            alarm_info_resp.set_md_sensitivity(0, 10);
            this.tvSensitivity.setText(String.valueOf(10));
            break;
        // These cases change only the label; setAlerm parses it into the speaker time length.
        case R.id.audio_len_5:
            this.audioOutLenPopWindow.dismiss();
            this.tvAudioLen.setText("5");
            break;
        case R.id.audio_len_10:
            this.audioOutLenPopWindow.dismiss();
            this.tvAudioLen.setText("10");
            break;
        case R.id.audio_len_20:
            this.audioOutLenPopWindow.dismiss();
            this.tvAudioLen.setText("20");
            break;
        case R.id.audio_len_30:
            this.audioOutLenPopWindow.dismiss();
            this.tvAudioLen.setText("30");
            break;
        default:
            break;
		}
	}

	/**
	 * Splits an int into four bytes, most significant first. For 0x01020304: at i = 0 the offset
	 * is 24, giving 0x01, and so on, ending with {1, 2, 3, 4}; -1 gives four bytes of 0xFF.
	 */
	public static byte[] intToByteArray(int value)
    {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            int offset = (b.length - 1 - i) * 8;
            b[i] = (byte) ((value >> offset) & 0xFF);
        }
        return b;
    }

	/**
	 * Created as a field while the activity is being built on the main thread, so messages posted
	 * from onMsg are handled on that thread. Message 0 means the send failed; message 1 means
	 * success and closes the screen.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showToast(R.string.alerm_set_failed);
				break;
			case 1:
				showToast(R.string.setting_aler_sucess);
				finish();
				break;
			case ALERMPARAMS:
				setDataToUI();
				break;
			case UPLOADTIMETOOLONG:
				editUploadPicInterval.setText("");
				break;
			default:
				break;
			}
		};
	};

	// Closes the loading dialog if no alarm info has arrived yet
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (!successFlag) {
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Sends only after setDataToUI has run. successFlag can only become true through onMsg, which
	 * reads m_curCamObj, so past this check a camera exists. Fields set at once by popups, such as
	 * the preset, IO levels and sensitivity, are already in alarm_info_resp; here the checkbox
	 * states, ranges and carried-through values are copied in.
	 */
	private void setAlerm() {

		if (successFlag) {
			if (null != m_curCamObj) {
				set15MinutesFlag();
			}

			alarm_info_resp.set_md_alarm(0, cbxMotionAlerm.isChecked());

			// Maps the label back to motion level 0, 1 or 2 by text. A label matching none of
			// them, such as a number from the sensitive_n cases, leaves the level unchanged.
			String mLevel = this.tvSensitivity.getText().toString();
			if (mLevel.compareTo(STR_LEVEL3[0]) == 0) {
				alarm_info_resp.set_md_level(0, 0);
			} else if (mLevel.compareTo(STR_LEVEL3[1]) == 0) {
				alarm_info_resp.set_md_level(0, 1);
			} else if (mLevel.compareTo(STR_LEVEL3[2]) == 0) {
				alarm_info_resp.set_md_level(0, 2);
			}

			alarm_info_resp.set_io_in_alarm(cbxIOAlerm.isChecked());
			alarm_info_resp.set_pic_to_email(cbxMail.isChecked());
			alarm_info_resp.set_pic_to_sd(cbxUploadPictureSdcard.isChecked());
			alarm_info_resp.set_record_to_sd(cbxUploadRecordSdcard.isChecked());
			alarm_info_resp.set_pic_to_ftp(cbxFTPPicture.isChecked());
			alarm_info_resp.set_record_to_ftp(cbxFTPRecord.isChecked());
			alarm_info_resp.set_io_out(cbxIOMotion.isChecked());

			System.out.println("checkbox_temperature_check.isChecked()"+checkbox_temperature_check.isChecked());
			
			alarm_info_resp.set_temp_alarm(checkbox_temperature_check.isChecked());
			alarm_info_resp.set_humi_alarm(checkbox_humidity_check.isChecked());

			// These are the values parsed and range-checked in onClick just before this call.
			alarm_info_resp.set_temp_max(maxTem);
			alarm_info_resp.set_temp_min(minTem);
			alarm_info_resp.set_humi_min(minHumi);
			alarm_info_resp.set_humi_max(maxHumi);

			alarm_info_resp.set_trigger_alone(isAloneAlarm);
			alarm_info_resp.set_trigger_join(isLinkAlarm);

			alarm_info_resp.set_audio_alarm(isAudioAlarm, audioLevel);
			alarm_info_resp.set_io_out_timelen(ioOutTimeLen);
			// Motion areas 1 to 3 are reset to zero on every send; area 0 is left as received.
			alarm_info_resp.set_md_xywh(1, 0, 0, 0, 0);
			alarm_info_resp.set_md_xywh(2, 0, 0, 0, 0);
			alarm_info_resp.set_md_xywh(3, 0, 0, 0, 0);
			alarm_info_resp.set_speaker_alarm(checkbox_alerm_audio_out.isChecked());
			String strTime = this.tvAudioLen.getText().toString();

			// A label that is not a number sends a length of 0.
			int iTime = 0;
			try {
				iTime = Integer.parseInt(strTime);
			} catch (NumberFormatException e) {
			}
			alarm_info_resp.set_speaker_timelen(iTime);

			m_curCamObj.setAlarmInfo_new(alarm_info_resp.getBytes());

		} else {
			showToast(R.string.alerm_set_failed);
		}

	}

	/**
	 * Shows the temperature toast only for a value outside -100..100; these are the same bounds as
	 * the OK check.
	 */
	public void showTostTemRange(int i) {
		if ((i >= -100) && (i <= 100)) {
			return;
		}
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.temp_range),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Same idea for humidity, with the range 0..100.
	 */
	public void showToastHumRange(int i) {
		if ((i >= 0) && (i <= 100)) {
			return;
		}
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.humi_range),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Passes touches that reach the activity to gestureDetector, so onDown can close open popups.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Three localized labels whose index equals motion level 0, 1 or 2. setDataToUI indexes it,
	 * and setAlerm compares label text against it.
	 */
	public String[] STR_LEVEL3 = null;

	/**
	 * Builds STR_LEVEL3 first, because later code indexes it. The FTP record, SD picture, SD
	 * record and audio length rows start hidden. Series M1, M2, X1 and X2 show the FTP and SD rows
	 * and hide the IO out section.
	 */
	private void findView() {

		STR_LEVEL3 = new String[3];
		STR_LEVEL3[0] = getResources().getString(R.string.alerm_ioin_levellow);
		STR_LEVEL3[1] = getResources().getString(R.string.alerm_ioin_levelmiddle);
		STR_LEVEL3[2] = getResources().getString(R.string.alerm_ioin_levelhight);

		cbxMotionAlerm = (CheckBox) findViewById(R.id.alerm_cbx_move_layout);
		cbxIOAlerm = (CheckBox) findViewById(R.id.alerm_cbx_i0_layout);

		cbxIOMotion = (CheckBox) findViewById(R.id.alerm_cbx_io_move);

		cbxMail = (CheckBox) findViewById(R.id.alerm_cbx_mail);
		cbxUploadPictureSdcard = (CheckBox) findViewById(R.id.alerm_cbx_upload_picture);
		cbxUploadRecordSdcard = (CheckBox) findViewById(R.id.alerm_cbx_isrecord);

		cbxFTPPicture = (CheckBox) findViewById(R.id.alerm_cbx_ftp_upload_picture);
		cbxFTPRecord = (CheckBox) findViewById(R.id.alerm_cbx_ftp_isrecord);

		checkbox_humidity_check = (CheckBox) findViewById(R.id.checkbox_humidity_check);
		checkbox_temperature_check = (CheckBox) findViewById(R.id.checkbox_temperature_check);

		this.checkbox_alerm_audio_out = (CheckBox) this.findViewById(R.id.alerm_cbx_audio_out);

		tvSensitivity = (TextView) findViewById(R.id.alerm_tv_sensitivity);
		tvTriggerLevel = (TextView) findViewById(R.id.alerm_tv_triggerlevel);
		tvPreset = (TextView) findViewById(R.id.alerm_tv_preset);

		tvIoOutLevel = (TextView) this.findViewById(R.id.alerm_tv_ioout_level_value);
		tvAudioLen = (TextView) findViewById(R.id.alerm_tv_audio_len_value);

		imgIoOutLevelDrop = (ImageView) findViewById(R.id.alerm_img_ioout_level_drop);
		imgPresetDrop = (ImageView) findViewById(R.id.alerm_img_preset_drop);
		imgSensitiveDrop = (ImageView) findViewById(R.id.alerm_img_sensitive_drop);
		imgTriggerLevelDrop = (ImageView) findViewById(R.id.alerm_img_leveldrop);
		imgAudioLenDrop = (ImageView) findViewById(R.id.alerm_img_audio_out_len_drop);

		editUploadPicInterval = (EditText) findViewById(R.id.alerm_edit_picture_interval);

		ioMotionView = this.findViewById(R.id.alerm_io_move_view);

		ioAlermView = findViewById(R.id.alerm_ioview);
		motionAlermView = findViewById(R.id.alerm_moveview);
		eventView = this.findViewById(R.id.alerm_eventview);

		alermftppicture = (RelativeLayout) findViewById(R.id.alermftppicture);
		alermftprecord = (RelativeLayout) findViewById(R.id.alermftprecord);
		sdcardpicture = (RelativeLayout) findViewById(R.id.sdcard_image);
		sdcrardrecord = (RelativeLayout) findViewById(R.id.sdcard_video);

		rela_layout_temp = (RelativeLayout) findViewById(R.id.rela_layout_temp);
		rela_layout_humi = (RelativeLayout) findViewById(R.id.rela_layout_humi);
		rela_layout_audio_len = (RelativeLayout)findViewById(R.id.rela_layout_audio_len);

		edittemperatureminvalue = (EditText) findViewById(R.id.edittemperatureminvalue);
		edittemperaturemaxvalue = (EditText) findViewById(R.id.edittemperaturemaxvalue);
		edithumidityminvalue = (EditText) findViewById(R.id.edithumidityminvalue);
		edithumiditymaxvalue = (EditText) findViewById(R.id.edithumiditymaxvalue);

		alermftprecord.setVisibility(View.GONE);
		sdcardpicture.setVisibility(View.GONE);
		sdcrardrecord.setVisibility(View.GONE);
		this.rela_layout_audio_len.setVisibility(View.GONE);
		if (null != m_curCamObj) {
			m_curCamObj.getName();
		}

		// Empty without a camera (getDataFromOther sets it only for one).
		String serires = m_strProductSeries;

		if (serires.equals("M1") || serires.equals("M2") || serires.equals("X1")
				|| serires.equals("X2")) {
			alermftppicture.setVisibility(View.VISIBLE);
			alermftprecord.setVisibility(View.VISIBLE);
			sdcardpicture.setVisibility(View.VISIBLE);
			sdcrardrecord.setVisibility(View.VISIBLE);
			ioMotionView.setVisibility(View.GONE);
		}

		btnOk = (Button) findViewById(R.id.alerm_ok);
		btnCancel = (ImageButton) findViewById(R.id.alerm_cancel);

		scrollView = (ScrollView) findViewById(R.id.scrollView1);

		RelativeLayout top = (RelativeLayout) this.findViewById(R.id.top);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.top_bg);
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		bd.setDither(true);
	}

	/**
	 * Fires both for user taps and for the setChecked calls in setDataToUI. The event view is
	 * hidden only when the motion, IO, temperature and humidity flags are all false. For example,
	 * with only IO on, unchecking IO clears isIOAlarm, all four flags are false, and the block
	 * disappears.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		switch (button.getId()) {
		case R.id.alerm_cbx_move_layout: {
			if (isChecked) {
				isMoveAlarm = true;
				alarm_info_resp.set_md_alarm(0, true);
				motionAlermView.setVisibility(View.VISIBLE);
				eventView.setVisibility(View.VISIBLE);
			} else {
				isMoveAlarm = false;
				alarm_info_resp.set_md_alarm(0, false);
				motionAlermView.setVisibility(View.GONE);
				if (!isMoveAlarm && !isIOAlarm && !isTemputureAlarm
						&& !isHumiAlarm) {
					eventView.setVisibility(View.GONE);
				}
			}
		}
			break;
		case R.id.alerm_cbx_i0_layout: {
			if (isChecked) {
				isIOAlarm = true;
				alarm_info_resp.set_io_in_alarm(true);
				ioAlermView.setVisibility(View.VISIBLE);
				eventView.setVisibility(View.VISIBLE);
			} else {
				isIOAlarm = false;
				alarm_info_resp.set_io_in_alarm(false);
				ioAlermView.setVisibility(View.GONE);
				if (!isMoveAlarm && !isIOAlarm && !isTemputureAlarm
						&& !isHumiAlarm) {
					eventView.setVisibility(View.GONE);
				}
			}
		}
			break;

		case R.id.checkbox_temperature_check: {
			if (isChecked) {
				isTemputureAlarm = true;
				this.rela_layout_temp.setVisibility(View.VISIBLE);
				eventView.setVisibility(View.VISIBLE);
			} else {
				isTemputureAlarm = false;
				this.rela_layout_temp.setVisibility(View.GONE);
				if (!isMoveAlarm && !isIOAlarm && !isTemputureAlarm
						&& !isHumiAlarm) {
					eventView.setVisibility(View.GONE);
				}
			}
			alarm_info_resp.set_temp_alarm(isTemputureAlarm);
			break;
		}
		
		case R.id.checkbox_humidity_check:
			if (isChecked) {
				isHumiAlarm = true;
				this.rela_layout_humi.setVisibility(View.VISIBLE);
				eventView.setVisibility(View.VISIBLE);
			} else {
				isHumiAlarm = false;
				this.rela_layout_humi.setVisibility(View.GONE);
				if (!isMoveAlarm && !isIOAlarm && !isTemputureAlarm
						&& !isHumiAlarm) {
					eventView.setVisibility(View.GONE);
				}
			}
			alarm_info_resp.set_humi_alarm(isHumiAlarm);
			break;
			 
		// The IO out section is shown only when the product series number equals 0x4C; in every
		// case the flag goes into alarm_info_resp.
		case R.id.alerm_cbx_io_move:
			if (isChecked) {
				alarm_info_resp.set_io_out(true);
				if (m_curCamObj.getProductSeriesInt() == 0x4C) {
					ioMotionView.setVisibility(View.VISIBLE);
				} else {
					ioMotionView.setVisibility(View.GONE);
				}

			} else {
				alarm_info_resp.set_io_out(false);
				ioMotionView.setVisibility(View.GONE);
			}
			break;

		// Only shows or hides the length row; setAlerm reads the box state when OK is pressed.
		case R.id.alerm_cbx_audio_out:
            if (isChecked) {
                rela_layout_audio_len.setVisibility(View.VISIBLE);
            } else {
                rela_layout_audio_len.setVisibility(View.GONE);
            }
            break;

		// Sets the local upload interval to 10 when FTP picture upload is on and to 0 when it is
		// off; this does not change alarm_info_resp.
		case R.id.alerm_cbx_ftp_upload_picture:
			if (isChecked) {
				alermBean.setUpload_interval(10);
			} else {
				alermBean.setUpload_interval(0);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * m_curCamObj stays null when the intent has no index or the camera list is empty. In that
	 * case strDID keeps its earlier static value and the series stays empty.
	 */
	private void getDataFromOther() {
		m_curIndex = this.getIntent().getIntExtra("camobj_index", -1);
		if (m_curIndex >= 0) {
			if (IpcamClientActivity.ms_arrCamObjs.size() > 0) {
				this.m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
			}
		}
		if (m_curCamObj != null) {
			strDID = m_curCamObj.getDid();
			m_strProductSeries = this.m_curCamObj.getProductSeriesStr();
		}
	}

	/**
	 * Messages for other cameras are dropped. UI work is posted to mHandler, and only the data is
	 * stored here.
	 */
	@Override
	public void onMsg(String did, int msgId, byte[] data, int len, int param) {
		if (did == null || !m_curCamObj.getDid().equals(did)) {
			return;
		}
		// 385: alarm info received
		if (msgId == 385) {
			alarm_info_resp.setData(data);
			mHandler.sendEmptyMessage(ALERMPARAMS);
		}
		// 387: result of setting the alarm info
		if (msgId == 387) {
			// A null payload is ignored. Otherwise a first byte of 0 means success and any other
			// value failure.
			if (data != null) {
				if (data[0] == 0) {
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(0);
				}
			}
		}
	}

	/**
	 * Returns false, so the detector does not claim the gesture; its only job here is closing
	 * popups.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		if (null != this.sensitivePopWindow && sensitivePopWindow.isShowing()) {
			sensitivePopWindow.dismiss();
		}
		if (null != this.presteMovePopWindow && presteMovePopWindow.isShowing()) {
			presteMovePopWindow.dismiss();
		}
		if (null != this.triggerLevelPopWindow && triggerLevelPopWindow.isShowing()) {
			triggerLevelPopWindow.dismiss();
		}
		if (null != this.ioOutLevelPopWindow && ioOutLevelPopWindow.isShowing()) {
			ioOutLevelPopWindow.dismiss();
		}
		if (null != this.audioOutLenPopWindow && audioOutLenPopWindow.isShowing()) {
			audioOutLenPopWindow.dismiss();
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	/**
	 * Returns false, so the scroll view and its children still receive the touch after the popups
	 * are closed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (null != this.sensitivePopWindow && sensitivePopWindow.isShowing()) {
			sensitivePopWindow.dismiss();
		}
		if (null != this.presteMovePopWindow && presteMovePopWindow.isShowing()) {
			presteMovePopWindow.dismiss();
		}
		if (null != this.triggerLevelPopWindow && triggerLevelPopWindow.isShowing()) {
			triggerLevelPopWindow.dismiss();
		}
		if (null != this.ioOutLevelPopWindow && ioOutLevelPopWindow.isShowing()) {
			ioOutLevelPopWindow.dismiss();
		}
		if (null != this.audioOutLenPopWindow && audioOutLenPopWindow.isShowing()) {
			audioOutLenPopWindow.dismiss();
		}
		return false;
	}

	/**
	 * Unregistering stops camera callbacks from reaching this finished screen, and dismissing the
	 * popups keeps their windows from outliving the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CallbackService.unregIMsg(this);
		if (null != this.sensitivePopWindow && sensitivePopWindow.isShowing()) {
			sensitivePopWindow.dismiss();
		}
		if (null != this.presteMovePopWindow && presteMovePopWindow.isShowing()) {
			presteMovePopWindow.dismiss();
		}
		if (null != this.ioOutLevelPopWindow && ioOutLevelPopWindow.isShowing()) {
			ioOutLevelPopWindow.dismiss();
		}
		if (null != this.triggerLevelPopWindow && triggerLevelPopWindow.isShowing()) {
			triggerLevelPopWindow.dismiss();
		}
		if (null != this.audioOutLenPopWindow && audioOutLenPopWindow.isShowing()) {
			audioOutLenPopWindow.dismiss();
		}
	}
}
