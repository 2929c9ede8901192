/*
 * Lets the user view and change a camera's AC power frequency, 50HZ or 60HZ. The camera is picked
 * from IpcamClientActivity.ms_arrCamObjs by the index passed in the intent. During setup the
 * activity registers with CallbackService and requests the camera parameters. Replies arrive in
 * onMsg, which parses them and posts GET_PARAM, SUCCESS or FAIL to mHandler, where the text field
 * and toasts are updated. A drop-down menu fills the field, OK sends the chosen value and closes
 * the screen, and onDestroy unregisters the listener.
 */
package obvarex.p2pwificam.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CallbackService.IMsg;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;

public class AcfrequencySettingActivity extends BaseActivity implements IMsg,OnTouchListener {
	/**
	 * Message codes posted from onMsg to mHandler; they only need to differ from one another
	 * within this handler.
	 */
	public static final int SUCCESS = 0x07;
    public static final int FAIL=0x08;
    public static final int GET_PARAM=0x09;
	public int m_curIndex;
	public CamObj m_curCamObj = null;
	RelativeLayout relay_ac_frequency=null;
	public int nMode;
	/**
	 * Index 0 stands for 50HZ and index 1 for 60HZ; these positions decide both the value sent on
	 * OK and how nMode is displayed.
	 */
	public String items[] = { "50HZ", "60HZ" };
	public EditText ac_frequency_edit = null;
	public Button ok_btn = null;
	public ImageButton cancel_btn = null;
	public String str_ac_frequency = "";
	public PopMenuTxt popMenuTxt = null;
	public ImageButton ac_frequency_imgbtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_frequency_setting);
		findView();
	}

	public void findView() {
		relay_ac_frequency=(RelativeLayout) findViewById(R.id.relay_ac_frequency);
		ac_frequency_edit = (EditText) findViewById(R.id.ac_frequency_edit);
		cancel_btn = (ImageButton) findViewById(R.id.ac_frequency_setting_cancel);
		ok_btn = (Button) findViewById(R.id.ac_frequency_setting_ok);
		ok_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				str_ac_frequency = ac_frequency_edit.getText().toString();
				// After trimming, "60HZ" gives 1 and any other text gives 0, so unrecognised input
				// is sent as 50HZ.
				int frequency=0;
				if (str_ac_frequency.trim().equals(items[0])) {
					frequency=0;
				} else {
					if (str_ac_frequency.trim().equals(items[1])) {
						frequency=1;
					}
				}
				int frequency_mask=64;
				
				// Only the frequency argument and the mask carry values; every other parameter is
				// passed as 0.
				m_curCamObj.setCameraParam(0, 0, 0, 0, 0, frequency, 0, 0, 0, 0,frequency_mask);
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
       ac_frequency_imgbtn=(ImageButton) findViewById(R.id.ac_frequency_imgbtn);
		
		
		// Registering before requesting the parameters lets the reply reach onMsg.
		CallbackService.regIMsg(this);
		if (m_curCamObj != null) {
			m_curCamObj.getCameraParam();
		}
		// Items are added in order, so txt1 holds 50HZ and txt2 holds 60HZ, which matches the two
		// listeners below.
		popMenuTxt = new PopMenuTxt(this);
		popMenuTxt.addItems(items);
		popMenuTxt.setTxt1OnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ac_frequency_edit.setText(items[0] + "");
				popMenuTxt.dismiss();

			}
		});
		popMenuTxt.setTxt2OnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ac_frequency_edit.setText(items[1] + "");
				popMenuTxt.dismiss();

			}
		});
		ac_frequency_imgbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popMenuTxt.showAsDropDown(relay_ac_frequency);

			}
		});

	}

	public void getDataFromOther() {
		// An index of -1 (no extra) or an empty camera list leaves m_curCamObj null, and findView
		// then skips the parameter request.
		m_curIndex = this.getIntent().getIntExtra("camobj_index", -1);
		if (m_curIndex >= 0 && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);

		}
	}

	@Override
	public void onMsg(String did, int msgType, byte[] data, int len,int param) {
		// Callbacks for other cameras are ignored by comparing the DID; views are not touched
		// here, and the result is handed to mHandler instead.
		if (did != null && m_curCamObj.getDid().equals(did)) {
			switch (msgType) {
			case 289: // camera parameter response
				// The nMode read from the parameter response decides which frequency the handler
				// displays.
				nMode = (new MSG_GET_CAMERA_PARAM_RESP(data)).getnMode();
				Message msg3 = new Message();
				msg3.what = GET_PARAM;
				mHandler.sendMessage(msg3);
				break;
			case 291: // set parameter result
				// A zero first byte in the reply means success; any other value is reported as a
				// failure.
				if (data[0] == 0) {
					Message msg1 = new Message();
					msg1.what = SUCCESS;
					mHandler.sendMessage(msg1);
				} else {
					Message msg2 = new Message();
					msg2.what = FAIL;
					mHandler.sendMessage(msg2);
				}
				break;
			
			
			}
		}

	}

	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_PARAM:
				// nMode 0 shows 50HZ; every other value shows 60HZ.
				if (nMode == 0) {
					ac_frequency_edit.setText(items[0]);
				} else {
					ac_frequency_edit.setText(items[1]);
				}
				break;
			case SUCCESS:
				showToast(AcfrequencySettingActivity.this.getResources().getString(R.string.ac_frequency_setting_success));
				break;
			case FAIL:
				showToast(AcfrequencySettingActivity.this.getResources().getString(R.string.ac_frequency_setting_fail));
				break;
						
			}

		}
	};

	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops CallbackService from delivering messages to this destroyed activity.
		CallbackService.unregIMsg(this);
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		if (popMenuTxt != null) {
			popMenuTxt.dismiss();
		}

		return false;
	}

}
