/*
 * Shows version details for one camera chosen by index from IpcamClientActivity.ms_arrCamObjs.
 * getDataFromOther runs before setContentView and resolves the "camobj_index" extra to a CamObj.
 * onCreate then fills four text views from it, or leaves them with their layout text when no
 * camera was found.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

public class DeviceInfoActivity extends BaseActivity {

	private ImageButton device_cancel = null;
	public static String sP2pAPIVer = "";
	public static String  sFWDProductType = "";
	public String cameraName = "";
	private TextView firmText = null;
	private TextView p2pverText = null;
	private TextView apiverText = null;
	private TextView p2pverTimeText = null;
	
	/**
	 * -1 means no camera; set from the intent extra.
	 */
	private int m_curIndex = -1;
	private CamObj m_curCamObj = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getDataFromOther();
        setContentView(R.layout.deviceinfo);
        
        device_cancel = (ImageButton) findViewById(R.id.device_cancel);
		// The back button finishes with a slide-out animation.
		device_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DeviceInfoActivity.this.finish();
				
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
       
        firmText = (TextView)findViewById(R.id.firmTextVer);
        p2pverText = (TextView)findViewById(R.id.p2pTextVer);
        apiverText = (TextView)findViewById(R.id.apiTextVer);
        p2pverTimeText = (TextView)findViewById(R.id.p2pvertime);
        
        // Null when the index was missing or out of range, so the views keep their layout text.
        if(m_curCamObj!=null){
        	firmText.setText(m_curCamObj.getFWDdnsAppVer());
        	p2pverText.setText(m_curCamObj.getP2pAppVer());
        	apiverText.setText(m_curCamObj.getP2pAPIVer());
        	p2pverTimeText.setText(m_curCamObj.getP2pAppBuildTime());	
        }
        
	}
	private void getDataFromOther() {
		Intent it = getIntent();
		m_curIndex = it.getIntExtra("camobj_index",-1);
    	// A missing extra gives -1, and an index past the end of the list also skips the lookup,
    	// leaving m_curCamObj null.
    	if(m_curIndex >= 0 && IpcamClientActivity.ms_arrCamObjs.size()>m_curIndex)
    	{
    		// Holds a reference from the shared static list.
    		m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
    	}
    	if(m_curCamObj!=null){
    		cameraName = m_curCamObj.getName();
    	}
   }
}
