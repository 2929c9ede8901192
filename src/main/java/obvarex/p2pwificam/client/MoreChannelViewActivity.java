package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import java.util.Arrays;

/**
 * The channels of the NVR given by "camobj_index", live at once; a pane opens that channel's live
 * view. Returns result 2 with the NVR's "did", for the list to reload its picture.
 */
public class MoreChannelViewActivity extends MoreWindowActivity {
	private int m_curIndex;
	private CamObj m_nvrObj = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		m_curIndex = getIntent().getIntExtra("camobj_index", -1);
		m_nvrObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.more_window_title)).setText(m_nvrObj.getName());
		setResult(2, new Intent().putExtra("did", m_nvrObj.getDid()));
	}

	@Override
	protected CamObj[] paneCameras() {
		// the list grows to the channel count at login; it may hold more from the stored count
		return Arrays.copyOf(m_nvrObj.m_nvrChannelObj, m_nvrObj.getNVRMaxChannelNum());
	}

	@Override
	protected String paneName(int pane) {
		return (pane + 1) + getString(R.string.channel);
	}

	@Override
	protected int paneChannel(int pane) {
		return pane;
	}

	@Override
	protected int paneIndex(int pane) {
		return m_curIndex;
	}
}
