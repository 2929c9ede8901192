/*
 * Shows a two-entry maintenance menu for one camera, which is picked from IpcamClientActivity's
 * shared camera list by the "camobj_index" intent extra. Tapping an entry opens a confirmation
 * dialog, and confirming it sends the camera its reboot or factory-restore command. A zero result
 * shows a success toast, broadcasts a "myback" intent and closes the screen with a slide
 * animation. Any other result only shows a failure toast. The back button closes the screen with
 * the same animation.
 */
package obvarex.p2pwificam.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.SettingListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceActivity extends BaseActivity {
	public int m_curIndex;

	public ListView other_listview = null;
	public SettingListAdapter settingListAdapter = null;
	public List<String> setting_listviews = null;

	/**
	 * These values are list positions, so they must follow the order in which onCreate adds the
	 * two menu strings.
	 */
	public final int REBOOT_DEVICE = 0, RESTORE_TO_DEFAULT = 1;

	public CamObj m_curCamObj = null;

	public ImageButton back_btn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Resolves the camera before any view is built, so both dialog handlers can reach
		// m_curCamObj.
		getDataFromOther();
		setContentView(R.layout.maintenance_page);
		other_listview = (ListView) findViewById(R.id.other_listview);
		setting_listviews = new ArrayList<String>();
		// Index 0 here matches REBOOT_DEVICE and index 1 below matches RESTORE_TO_DEFAULT.
		setting_listviews.add(getResources().getString(R.string.reboot_device));
		setting_listviews
				.add(getResources().getString(R.string.restore_to_default));
		settingListAdapter = new SettingListAdapter(this, setting_listviews);
		other_listview.setAdapter(settingListAdapter);

		back_btn = (ImageButton) findViewById(R.id.other_back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MaintenanceActivity.this.finish();
				// Called after finish() so that the closing screen uses the slide-out-right
				// animation and does not use the default transition.
				MaintenanceActivity.this.overridePendingTransition(
						R.anim.out_to_right, R.anim.in_from_left);
			}
		});

		other_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any other position falls to the default branch and does nothing.
				switch (position) {
				case REBOOT_DEVICE:
					rebootDevice();
					break;
				case RESTORE_TO_DEFAULT:
					restoreToDefault();
					break;

				default:
					break;
				}
			}
		});
	}

	private void getDataFromOther() {
		// A missing extra gives -1, which skips the lookup below and leaves m_curCamObj null.
		m_curIndex = getIntent().getIntExtra("camobj_index", -1);
		// The camera is looked up only for a non-negative index when the shared list is not empty.
		if (m_curIndex >= 0 && IpcamClientActivity.ms_arrCamObjs.size() > 0) {
			m_curCamObj = IpcamClientActivity.ms_arrCamObjs.get(m_curIndex);
		}
	}

	public void rebootDevice() {
		AlertDialog.Builder builder = null;
		// The two-argument Builder constructor and THEME_TRADITIONAL exist only from API 11, so
		// older devices get the default-themed builder.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(MaintenanceActivity.this);
		} else {
			builder = new AlertDialog.Builder(MaintenanceActivity.this,
					AlertDialog.THEME_TRADITIONAL);
		}

		builder.setTitle(getResources().getString(R.string.is_reboot_device));
		builder.setPositiveButton(getResources().getString(R.string.str_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A return value of zero counts as success. The broadcast goes out before
						// finish() so that listeners for "myback" can react while this screen
						// closes.
						if (m_curCamObj.setRebootDevice() == 0) {
							showToast(R.string.reboot_device_success);
							Intent i = new Intent("myback");
							sendBroadcast(i);
							MaintenanceActivity.this.finish();
							MaintenanceActivity.this.overridePendingTransition(
									R.anim.out_to_right, R.anim.in_from_left);
						} else {
							showToast(R.string.reboot_device_fail);
						}
					}
				});
		// A null listener means Cancel only dismisses the dialog and sends no command.
		builder.setNegativeButton(getResources().getString(R.string.str_cancel),
				null);
		builder.show();
	}

	public void restoreToDefault() {
		AlertDialog.Builder builder = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(MaintenanceActivity.this);
		} else {
			builder = new AlertDialog.Builder(MaintenanceActivity.this,
					AlertDialog.THEME_TRADITIONAL);
		}

		// The warning shows as three lines, one string resource on each line.
		builder.setMessage(getResources().getString(R.string.whether_maintenance1)
				+ "\n"
				+ getResources().getString(R.string.whether_maintenance2)
				+ "\n"
				+ getResources().getString(R.string.whether_maintenance3));
		builder.setPositiveButton(getResources().getString(R.string.str_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same success path as reboot: a zero result shows a toast, broadcasts
						// "myback" and closes the screen.
						if (m_curCamObj.setRestoreFactory() == 0) {
							showToast(R.string.restore_default_success);
							Intent i = new Intent("myback");
							sendBroadcast(i);
							MaintenanceActivity.this.finish();
							MaintenanceActivity.this.overridePendingTransition(
									R.anim.out_to_right, R.anim.in_from_left);
						} else {
							showToast(R.string.restore_default_fail);
						}
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.str_cancel),
				null);
		builder.show();
	}
}
