/*
 * Edits the PIR motion detection of one battery camera under a base station. onCreate takes the
 * base from the shared camera list by camobj_index and its camera object for battery_channel,
 * registers as its listener and asks for the current parameters. A reply of type 483 reaches
 * updateMsg, is parsed there and is passed through paramHandler to the UI thread, which sets the
 * check box and slider. OK sends the chosen values and closes the screen unless the send fails.
 */
package obvarex.p2pwificam.client;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;
import com.p2p.MSG_BATTERY_CAM_GET_PARAM_RESP;

/**
 * PIR motion detection of the battery camera "battery_channel" of the base station given by
 * "camobj_index": on/off and sensitivity 1 to 10, read with getBatteryParam (reply 483) and sent
 * with setBatteryParam (mask bit 1).
 */
public class BatteryCameraPirSettingActivity extends BaseActivity implements IAVListener {
	private CamObj m_camObj = null;
	private int m_nChannel;
	private CheckBox pirEnable = null;
	private SeekBar pirSensitivity = null;

	/**
	 * Created with the activity on the main thread, so handleMessage may touch the views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler paramHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			MSG_BATTERY_CAM_GET_PARAM_RESP resp = (MSG_BATTERY_CAM_GET_PARAM_RESP) msg.obj;
			pirEnable.setChecked(resp.getByt_PirEnable() == 1);
			// The slider's 0 to 9 stands for sensitivity 1 to 10: a reported 7 sets progress 6,
			// and OK adds the 1 back.
			pirSensitivity.setProgress(resp.getByt_PirSensitivity() - 1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.battery_camera_pir_setting);
		m_nChannel = getIntent().getIntExtra("battery_channel", 0);
		// camobj_index is required; it indexes the shared list directly.
		CamObj base = IpcamClientActivity.ms_arrCamObjs.get(getIntent().getIntExtra("camobj_index", -1));
		m_camObj = base.m_batteryCameraObj[m_nChannel];
		pirEnable = (CheckBox) findViewById(R.id.pir_setting_enable);
		pirSensitivity = (SeekBar) findViewById(R.id.pir_setting_sensitivity);
		findViewById(R.id.pir_setting_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.pir_setting_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A negative result means the command could not be sent, so the screen stays open
				// for another try.
				if (m_camObj.setBatteryParam(m_nChannel, 0, 0, pirEnable.isChecked() ? 1 : 0,
						pirSensitivity.getProgress() + 1, 0, 0, 0, 0, 0, 0, 2, 0, 0, 2) < 0) {
					showToast(R.string.device_not_on_line);
					return;
				}
				finish();
			}
		});
		// Registered before the request so the reply is not missed; onDestroy unregisters it.
		m_camObj.regAVListener(this);
		m_camObj.getBatteryParam((byte) m_nChannel);
	}

	@Override
	protected void onDestroy() {
		m_camObj.unregAVListener(this);
		super.onDestroy();
	}

	@Override
	public void updateMsg(Object camObj, int msgType, byte[] data, int dataLen, int param) {
		// Other message types from the camera are ignored.
		if (msgType == 483)
			paramHandler.obtainMessage(msgType, new MSG_BATTERY_CAM_GET_PARAM_RESP(data)).sendToTarget();
	}

	@Override
	public void updateFrameInfo(Object camObj, int width, int height) {
	}

	@Override
	public void updateBmpFrame(Object camObj, byte[] rgb, Bitmap bmp) {
	}

	@Override
	public void updateFrameTimestamp(Object camObj, long timestampMs, long reserved, int n) {
	}
}
