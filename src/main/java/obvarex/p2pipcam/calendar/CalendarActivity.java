package obvarex.p2pipcam.calendar;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.IAVListener;

import obvarex.p2pipcam.utils.DateDialog;
import obvarex.p2pwificam.client.BaseActivity;
import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.R;

import java.util.List;

/**
 * Hosts DateDialog for the camera of "camobj_index": the user picks a day and a record type, and
 * the dialog asks the camera for that day's files, which AllVideoCheckActivity then lists. The
 * days of "datelist" (this month's days with recordings) are shown in the dialog. The screen
 * finishes when the dialog is cancelled or, after OK, when the camera has answered.
 */
public class CalendarActivity extends BaseActivity implements IAVListener {

	private CamObj m_curCamObj = null;
	private DateDialog dateDialog = null;
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int index = getIntent().getIntExtra("camobj_index", -1);
		if (index < 0 || index >= IpcamClientActivity.ms_arrCamObjs.size()) {
			finish();
			return;
		}
		m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(index);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.search_video_file));
		// DateDialog closes the spinner on cancel and when the day's files arrive
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dateDialog = new DateDialog(this, m_curCamObj, this, progressDialog);
		dateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialog.dismiss();
			}
		});
		List<String> days = (List<String>) getIntent().getSerializableExtra("datelist");
		if (days != null) {
			dateDialog.setTitle(getString(R.string.calendar_days_with_recordings,
					TextUtils.join(", ", days)));
		}
		dateDialog.show();
		dateDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onDestroy() {
		if (m_curCamObj != null) {
			m_curCamObj.unregAVListener(this);
			dateDialog.dismiss();
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/** The camera's answers reach the dialog, which closes the spinner on the file list (425). */
	@Override
	public void updateMsg(Object camObj, int msgType, byte[] data, int dataLen, int param) {
		dateDialog.updateMsg(camObj, msgType, data, dataLen, param);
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
