/*
 * Asks for the parameters with getCameraParam, then receives replies in onMsg through
 * CallbackService and passes them to mHandler, which updates the check boxes. The OK button turns
 * both boxes into the bit value and sends it. When reply 291's first byte is 0, the screen shows a
 * success toast and closes. Any other reply shows a failure toast and the screen stays open.
 */
package obvarex.p2pwificam.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;

/**
 * The camera's on-screen display: whether the time stamp and the camera name are drawn on the
 * video. Read from the camera parameters (289) and set with setCameraParam under mask 0x200, which
 * no other screen uses; the value rides in the led position (bit 0 time, bit 1 name).
 */
public class SettingOSDActivity extends BaseActivity implements CallbackService.IMsg {
	/**
	 * Message codes used only inside mHandler.
	 */
	public static final int SUCCESS = 7;
	public static final int FAIL = 8;
	public static final int GET_PARAM = 9;
	public static final int OSD_MASK = 0x200;

	private CamObj m_curCamObj = null;
	private CheckBox time_check = null;
	private CheckBox name_check = null;
	/**
	 * Set in onMsg just before GET_PARAM is posted, and read when the handler runs.
	 */
	private int nOSD = 0;

	/**
	 * Created while the activity is built on the main thread, so its messages run there and may
	 * touch the views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PARAM:
				time_check.setChecked((nOSD & 1) != 0);
				name_check.setChecked((nOSD & 2) != 0);
				break;
			case SUCCESS:
				showToast(R.string.osd_setting_success);
				finish();
				break;
			case FAIL:
				showToast(R.string.osd_setting_fail);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_osd);
		int index = getIntent().getIntExtra("camobj_index", -1);
		// An out-of-range index leaves m_curCamObj null: then nothing is requested or sent, and
		// onMsg drops every reply.
		if (index >= 0 && index < IpcamClientActivity.ms_arrCamObjs.size()) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(index);
		}
		time_check = (CheckBox) findViewById(R.id.osd_time_check);
		name_check = (CheckBox) findViewById(R.id.osd_name_check);
		findViewById(R.id.osd_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
		findViewById(R.id.osd_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Time checked and name unchecked gives 1 | 0 = 1; both checked gives 3.
				int osd = (time_check.isChecked() ? 1 : 0) | (name_check.isChecked() ? 2 : 0);
				if (m_curCamObj != null) {
					// Nothing else happens on tap; the result arrives later as reply 291 in onMsg.
					m_curCamObj.setCameraParam(0, 0, 0, 0, 0, 0, 0, osd, 0, 0, OSD_MASK);
				}
			}
		});
		// Registered before the request, so the 289 reply cannot arrive with nobody listening.
		CallbackService.regIMsg(this);
		if (m_curCamObj != null) {
			m_curCamObj.getCameraParam();
		}
	}

	@Override
	public void onMsg(String did, int what, byte[] data, int len, int param) {
		// Replies from other cameras, or with no DID, are ignored.
		if (did == null || m_curCamObj == null || !did.equals(m_curCamObj.getDid())) {
			return;
		}
		if (what == 289) {
			nOSD = new MSG_GET_CAMERA_PARAM_RESP(data).getByt_OSD();
			mHandler.sendEmptyMessage(GET_PARAM);
		} else if (what == 291) {
			// SUCCESS only when the payload is non-empty and its first byte is 0; a null or empty
			// payload counts as FAIL.
			mHandler.sendEmptyMessage(data != null && data.length > 0 && data[0] == 0 ? SUCCESS : FAIL);
		}
	}

	@Override
	protected void onDestroy() {
		// Without this the callback service would keep calling a destroyed activity.
		CallbackService.unregIMsg(this);
		super.onDestroy();
	}
}
