/*
 * Reads and sets a camera's microphone and speaker volumes. getDataFromOther picks the camera from
 * IpcamClientActivity.ms_arrCamObjs before the layout is built. findView links each seek bar to
 * its edit field, subscribes to CallbackService and requests the current parameters. onMsg stores
 * the reply values in fields and posts a code to mHandler, which fills the views or shows a toast.
 * The OK button checks both values and sends them to the camera in two separate setCameraParam
 * calls.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.example.samplesep2p_appsdk.CallbackService;
import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_GET_CAMERA_PARAM_RESP;

/**
 * 音量设置activitiy
 *
 */
public class VolumeSettingActivity extends BaseActivity implements
		com.example.samplesep2p_appsdk.CallbackService.IMsg {
	/**
	 * Codes that onMsg posts to mHandler.
	 */
	public static final int SUCCESS = 7;
	public static final int FAIL = 8;
	public static final int GET_PARAM = 9;

	public Button ok_btn = null;
	public ImageButton cancel_btn = null;
	public EditText mic_volume_edit, speaker_volume_edit;
	public SeekBar mic_volume_bar, speaker_volume_bar;
	public String str_mic_volume = "";// 麦克风
	public String str_speaker_volume;// 扬声器
	public int m_curIndex;
	public CamObj m_curCamObj = null;
	
	/**
	 * Filled by onMsg from a 289 reply; bHasMICVolume is stored and logged but not read anywhere
	 * else here.
	 */
	public int bHasMICVolume;// 是否有麦克风
	public int nMICVolume;// 麦克风音量
	public int nSpeakerVolume;// 扬声器音量
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_PARAM:// 获取相应得参数
				speaker_volume_edit.setText(nSpeakerVolume + "");
				mic_volume_edit.setText(nMICVolume + "");
				// setProgress fires onProgressChanged, which writes the same value back into the
				// edit field.
				mic_volume_bar.setProgress(nMICVolume);
				speaker_volume_bar.setProgress(nSpeakerVolume);
				break;
			case SUCCESS:// 显示设置成功
				showToast(getResources().getString(
						R.string.volume_setting_success));
				break;
			case FAIL:// 显示设置失败
				showToast(getResources().getString(R.string.volume_setting_fail));
				break;
			default:
				break;
			}
		};
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before findView, because findView decides from m_curCamObj whether to subscribe
		// and request parameters.
		getDataFromOther();// 获取数据
		setContentView(R.layout.volume_setting);// 设置布局文件为音量调节布局
		findView();// 找到布局文件中的控件
	}

	/**
	 * 找到布局文件中的控件
	 */
	public void findView() {

		ok_btn = (Button) this.findViewById(R.id.volume_setting_ok);
		cancel_btn = (ImageButton) this.findViewById(R.id.volume_setting_cancel);

		speaker_volume_edit = (EditText) this.findViewById(R.id.speaker_volume_edit);// 扬声器EditText
		mic_volume_edit = (EditText) this.findViewById(R.id.mic_volume_edit);// 麦克风EditText
		mic_volume_bar = (SeekBar) this.findViewById(R.id.mic_volume_bar);// 麦克风SeekBar
		speaker_volume_bar = (SeekBar) this.findViewById(R.id.speaker_volume_bar);// 扬声器SeekBar
		
		// 麦克风音量监听
		mic_volume_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
						mic_volume_edit.setText(progress + "");	// 设置音量值
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
				});
		// 扬声器值监听
		speaker_volume_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
						speaker_volume_edit.setText(progress + "");// 设置扬声器音量值
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
				});
		// Without a camera there is no subscription and no request, and the OK button only checks
		// the values and closes.
		if (m_curCamObj != null) {
			CallbackService.regIMsg(this);// 注册消息订阅
			m_curCamObj.getCameraParam();// 获取摄像机当前参数
		}

		// 确定按钮
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				str_speaker_volume = speaker_volume_edit.getText().toString().trim();
				str_mic_volume = mic_volume_edit.getText().toString().trim();
				
				if (str_speaker_volume.equals("") || str_mic_volume.equals("")) {
					// Toast语句提示空
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.range_other_settin),Toast.LENGTH_LONG).show();
				} else {
					// 检测EDT数字大小
					int micVolume = Integer.parseInt(str_mic_volume);
					int speakerVolume = Integer.parseInt(str_speaker_volume);

					// Both values must lie in 1..100; for example a microphone value of 0 or 101
					// shows the range toast and the screen stays open.
					if (micVolume >= 1 && micVolume <= 100) {// 在范围内
						if (speakerVolume >= 1 && speakerVolume <= 100) {// 在范围内
							if (m_curCamObj != null) {
								// The microphone value goes in one argument slot with 0x0400 as
								// the last argument, and the speaker value in the next slot with
								// 0x0800; the activity finishes straight after sending, without
								// waiting for a 291 reply.
								m_curCamObj.setCameraParam(0,
										0, 0, 0, 0, 0, 0, 0, micVolume, 0, 0x0400);
								m_curCamObj.setCameraParam(0,
										0, 0, 0, 0, 0, 0, 0, 0,speakerVolume, 0x0800);
							}

							finish();
							overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);// 动画完成
						} else {// 提示数值不正确
							Toast.makeText(getApplicationContext(),getResources().getString(R.string.range_other_settin),Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),getResources().getString(R.string.range_other_settin),Toast.LENGTH_LONG).show();
					}
				}

			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_to_right,R.anim.in_from_left);
			}
		});
	}

	/**
	 * 获取上个界面传过来的数据
	 */
	public void getDataFromOther() {
		Intent intent = getIntent();
		// Defaults to -1 when the extra is missing, leaving m_curCamObj null.
		m_curIndex = intent.getIntExtra("camobj_index", -1);//找到指定当前摄像头位置
		if (m_curIndex >= 0 && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
	}



	@Override
	public void onMsg(String strDID, int what, byte[] pMsg, int len,int pParam) {
		if (strDID == null) {
			return;
		} 
		// Messages for any other camera DID are ignored.
		if (m_curCamObj.getDid().equals(strDID)) {
			if (what == 291) {// 设置参数的结果
				System.out.println("OtherActivity setcameraresp pMsg:"+ pMsg[0]);
				
				// A first byte of 0 counts as success; any other value counts as failure.
				if (pMsg[0] == 0) {

					Message msg = new Message();
					msg.what = SUCCESS;
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();   
					msg.what = FAIL;
					mHandler.sendMessage(msg);
				}

			} else if (what == 289) {// 获得相应的参数
				// The values are written to fields here and read later by mHandler after GET_PARAM
				// arrives.
				MSG_GET_CAMERA_PARAM_RESP resp = new MSG_GET_CAMERA_PARAM_RESP(pMsg);

				bHasMICVolume = resp.getByt_HasMIC_SPKVolume();

				nMICVolume = resp.getByt_nMICVolume();
				nSpeakerVolume = resp.getByt_nSPKVolume();

				System.out.println("OtherActivity "
								+ "bHasMICVolume:" + bHasMICVolume 
								+ "-nMICVolume:" + nMICVolume
								+ "-nSpeakerVolume:" + nSpeakerVolume);
				
				Message msg = new Message();
				msg.what = GET_PARAM;
				mHandler.sendMessage(msg);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unsubscribing stops onMsg from being called for this activity after it is destroyed.
		CallbackService.unregIMsg(this);// 取消订阅
	}



}
