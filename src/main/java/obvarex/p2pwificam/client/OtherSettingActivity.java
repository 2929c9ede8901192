/*
 * Shows the other-settings page for one camera, picked by the "camobj_index" extra from
 * IpcamClientActivity.ms_arrCamObjs. Its three rows open the OSD, volume and AC frequency screens,
 * each passing on the same index. The volume and frequency rows are hidden when the camera reports
 * no MIC volume (0) and shown when it reports 1. The cancel button finishes the page with a
 * slide-out animation.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.example.samplesep2p_appsdk.CamObj;

/**
 * 其它设置页面
 */
public class OtherSettingActivity extends BaseActivity {
	
	public ImageButton cancel_btn = null;

	public RelativeLayout osd_linearlayout = null;
	public RelativeLayout volume_setting_linearlayout = null;
	public RelativeLayout ac_frequency_linearlayout  = null;
	/**
	 * -1 when the intent carries no "camobj_index" extra.
	 */
	public int m_curIndex;//当前要设置的摄像机的index
	public CamObj m_curCamObj = null;	
	/**
	 * Stays 0 when no camera was found, which hides the volume and frequency rows.
	 */
	public int bHasMICVolume = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The window feature must be requested before setContentView, and getDataFromOther runs
		// first so the camera is known when the rows are set up.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//No Title
		getDataFromOther();
		setContentView(R.layout.other_setting);
		
		if(m_curCamObj != null)
		{
			bHasMICVolume = m_curCamObj.getbHasMICVolume();
		}
		
		cancel_btn = (ImageButton)findViewById(R.id.other_cancel);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					OtherSettingActivity.this.finish();
					OtherSettingActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
						
			}
		});
		osd_linearlayout = (RelativeLayout)findViewById(R.id.osd_linearlayout);

		volume_setting_linearlayout = (RelativeLayout)findViewById(R.id.volume_setting_linearlayout);
		ac_frequency_linearlayout = (RelativeLayout)findViewById(R.id.ac_frequency_linearlayout);

		osd_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherSettingActivity.this, SettingOSDActivity.class);				
				intent.putExtra("camobj_index", m_curIndex);
				OtherSettingActivity.this.startActivity(intent);		
				OtherSettingActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		// Values other than 0 and 1 keep the visibility set in the layout.
		if(bHasMICVolume == 0)
		{
			volume_setting_linearlayout.setVisibility(View.GONE);
			ac_frequency_linearlayout.setVisibility(View.GONE);
		}
		else if(bHasMICVolume == 1)
		{
			volume_setting_linearlayout.setVisibility(View.VISIBLE);
			ac_frequency_linearlayout.setVisibility(View.VISIBLE);
		}
		
		volume_setting_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherSettingActivity.this, VolumeSettingActivity.class);				
				intent.putExtra("camobj_index", m_curIndex);
				OtherSettingActivity.this.startActivity(intent);		
				OtherSettingActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		ac_frequency_linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherSettingActivity.this, AcfrequencySettingActivity.class);				
				intent.putExtra("camobj_index", m_curIndex);
				OtherSettingActivity.this.startActivity(intent);		
				OtherSettingActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}
	
	/**
	 * A negative index or an empty camera list leaves m_curCamObj null; otherwise the index is
	 * used directly, so index 2 picks the third camera.
	 */
	public void getDataFromOther()
	{
		m_curIndex = this.getIntent().getIntExtra("camobj_index", -1);
		if(m_curIndex >= 0 && IpcamClientActivity.ms_arrCamObjs.size() > 0)
		{
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
	}
}
