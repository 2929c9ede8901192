package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;
import com.example.samplesep2p_appsdk.TouchedViewActivity;
import com.example.samplesep2p_appsdk.TouchedViewGL;

import java.util.List;

/**
 * Live video of up to four cameras of the list (IpcamClientActivity.ms_ipcarrCamObjs) at once; a
 * pane opens that camera's live view. While that view is open (isTurnTouchedView, which it
 * resets) the panes keep streaming; leaving this screen otherwise stops them.
 */
public class MoreWindowActivity extends BaseActivity {
	public static boolean isTurnTouchedView;
	private static final int MAX_WINDOWS = 4;

	protected CamObj[] m_paneObjs = null;
	private TouchedViewGL[] m_panes = null;

	/** The cameras shown, one a pane. */
	protected CamObj[] paneCameras() {
		List<CamObj> cams = IpcamClientActivity.ms_ipcarrCamObjs;
		return cams.subList(0, Math.min(cams.size(), MAX_WINDOWS)).toArray(new CamObj[0]);
	}

	protected String paneName(int pane) {
		return m_paneObjs[pane].getName();
	}

	/** The channel the pane's camera streams; a plain camera has one. */
	protected int paneChannel(int pane) {
		return 0;
	}

	/** The pane's device in IpcamClientActivity.ms_arrCamObjs. */
	protected int paneIndex(int pane) {
		return IpcamClientActivity.ms_arrCamObjs.indexOf(m_paneObjs[pane]);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_window);
		findViewById(R.id.more_window_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_paneObjs = paneCameras();
		m_panes = new TouchedViewGL[m_paneObjs.length];
		ViewGroup container = (ViewGroup) findViewById(R.id.more_window_panes);
		for (int i = 0; i < m_paneObjs.length; i++) {
			View pane = LayoutInflater.from(this).inflate(R.layout.more_window_pane, container, false);
			((TextView) pane.findViewById(R.id.more_window_pane_name)).setText(paneName(i));
			m_panes[i] = (TouchedViewGL) pane.findViewById(R.id.more_window_pane_video);
			final int position = i;
			m_panes[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MoreWindowActivity.this, TouchedViewActivity.class);
					intent.putExtra("turn_nfoucs_type", "camera_more_window");
					intent.putExtra("camobj_index", paneIndex(position));
					intent.putExtra("nfocus", paneChannel(position));
					isTurnTouchedView = true;
					startActivity(intent);
				}
			});
			container.addView(pane);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (int i = 0; i < m_paneObjs.length; i++) {
			CamObj obj = m_paneObjs[i];
			m_panes[i].attachCamera(obj);
			obj.startVideo(obj.getm_nCurVideoCodecID(), obj.getAVcharmeter()[0], paneChannel(i));
		}
	}

	@Override
	protected void onStop() {
		if (!isTurnTouchedView) {
			for (int i = 0; i < m_paneObjs.length; i++) {
				m_paneObjs[i].stopVideo(paneChannel(i));
				m_panes[i].deattachCamera();
			}
		}
		super.onStop();
	}
}
