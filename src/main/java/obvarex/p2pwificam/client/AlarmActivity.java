/*
 * Lists the cameras held in IpcamClientActivity.ms_arrCamObjs, showing each name above its DID,
 * and opens AlarmLogActivity for the tapped camera with its DID and name. The adapter reads the
 * shared list directly instead of copying it. A notifyDataSetChanged on the static listAdapter,
 * which runs here at each resume, is therefore enough to show the current cameras.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

/**
 * Tab 2: the cameras of IpcamClientActivity.ms_arrCamObjs; a camera opens its alarm log. The list
 * is refreshed through the static listAdapter when a camera is added.
 */
public class AlarmActivity extends BaseActivity {
	/**
	 * Static so other screens can refresh this list. It is null before onCreate and after
	 * onDestroy, so other code must check it before use.
	 */
	public static BaseAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_cameras);

		listAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// Counts zero while the shared list has not been created yet.
				return IpcamClientActivity.ms_arrCamObjs == null ? 0 : IpcamClientActivity.ms_arrCamObjs.size();
			}

			@Override
			public Object getItem(int position) {
				return IpcamClientActivity.ms_arrCamObjs.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row view is reused when one is given, and only its two texts change.
				if (convertView == null)
					convertView = LayoutInflater.from(AlarmActivity.this).inflate(android.R.layout.simple_list_item_2, parent, false);
				CamObj obj = (CamObj) getItem(position);
				((TextView) convertView.findViewById(android.R.id.text1)).setText(obj.getName());
				((TextView) convertView.findViewById(android.R.id.text2)).setText(obj.getDid());
				return convertView;
			}
		};
		ListView listView = (ListView) findViewById(R.id.alarm_camera_list);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the shared list directly, so that list must not be reordered
				// between drawing a row and tapping it.
				CamObj obj = (CamObj) listAdapter.getItem(position);
				Intent intent = new Intent(AlarmActivity.this, AlarmLogActivity.class);
				intent.putExtra("cameraid", obj.getDid());
				intent.putExtra("camera_name", obj.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	/** Cameras may have been added or deleted on the camera list tab meanwhile. */
	@Override
	protected void onResume() {
		super.onResume();
		listAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listAdapter = null;
	}
}
