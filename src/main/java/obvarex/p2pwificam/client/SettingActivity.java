/*
 * Builds its rows from titles() and opens screens()[position] on a tap, forwarding the same
 * "camobj_index". The two arrays are matched by index, so a subclass overriding one must override
 * the other with the same length and order. A receiver registered in onCreate and unregistered in
 * onDestroy finishes the screen.
 */
package obvarex.p2pwificam.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import obvarex.p2pipcam.adapter.SettingListAdapter;
import obvarex.p2pwificam.client.other.AllVideoCheckActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings list of the camera given by "camobj_index": each row opens one settings screen
 * for it. Closes on the "myback" broadcast that the user and maintenance screens send.
 */
public class SettingActivity extends BaseActivity {
	/**
	 * -1 when the extra is missing; that value is still forwarded to every screen.
	 */
	private int m_curIndex;

	private final BroadcastReceiver backReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/** The screens in row order; a subclass offers fewer. */
	protected Class<?>[] screens() {
		// Order must match titles(): index 4, the recordings row, opens AllVideoCheckActivity.
		return new Class<?>[] { SettingAlarmActivity.class, SettingFtpActivity.class,
				SettingMailActivity.class, SettingSDCardActivity.class, AllVideoCheckActivity.class,
				UserListActivity.class, OtherSettingActivity.class, MaintenanceActivity.class,
				DeviceInfoActivity.class };
	}

	/** The row titles, one per screen. */
	protected int[] titles() {
		return new int[] { R.string.setting_alarm, R.string.setting_ftp, R.string.setting_mail,
				R.string.setting_sdcard, R.string.setting_recordings, R.string.setting_users,
				R.string.setting_other, R.string.setting_maintenance, R.string.setting_device_info };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		// No range check happens here; each opened screen gets the index exactly as received.
		m_curIndex = getIntent().getIntExtra("camobj_index", -1);

		List<String> rows = new ArrayList<String>();
		for (int title : titles()) {
			rows.add(getString(title));
		}
		ListView listView = (ListView) findViewById(R.id.setting_listview);
		listView.setAdapter(new SettingListAdapter(this, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A fresh array is built on each tap; tapping the eighth row, position 7, opens
				// MaintenanceActivity.
				Intent intent = new Intent(SettingActivity.this, screens()[position]);
				intent.putExtra("camobj_index", m_curIndex);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		((ImageButton) findViewById(R.id.setting_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
		// Registered for the activity's whole life, so the broadcast closes it even while one of
		// its settings screens is on top.
		registerReceiver(backReceiver, new IntentFilter("myback"));
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(backReceiver);
		super.onDestroy();
	}
}
