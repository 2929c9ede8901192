/*
 * One screen serves two roles, chosen by whether "cameraid" is set: without it, it lists the
 * camera names from IpcamClientActivity.ms_arrCamObjs; with it, it lists that DID's snapshot files
 * from DataBaseHelper. onCreate sets the title and back button for the role. onResume rebuilds the
 * shared rows list each time the screen returns, and onItemClick reads rows or the camera list at
 * the same position. A subclass changes only the screen a camera opens and the title, through
 * cameraScreen and title.
 */
package obvarex.p2pwificam.client;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.SettingListAdapter;
import obvarex.p2pipcam.utils.DataBaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Tab 3: the cameras. A camera opens this screen again with "cameraid" and "camera_name", which
 * lists that camera's snapshots (the "picture" rows of the database, newest first) as thumbnails;
 * tapping one shows it whole.
 */
public class PictureActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private String strDID = null;
	/**
	 * Its content depends on the role; both the adapters and onItemClick read it by position.
	 */
	private final List<String> rows = new ArrayList<String>(); // camera names, or picture paths
	private ListView mListView = null;
	private TextView tvNoPicture = null;

	/** The screen that a camera of the list opens. */
	protected Class<?> cameraScreen() {
		// Reopening this class with "cameraid" shows that camera's snapshots; VideoActivity
		// returns a different screen here.
		return PictureActivity.class;
	}

	protected int title() {
		return R.string.picture_title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_picture);
		strDID = getIntent().getStringExtra("cameraid");

		TextView title = (TextView) findViewById(R.id.tv_title);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		mListView = (ListView) findViewById(R.id.localpic_listview);
		tvNoPicture = (TextView) findViewById(R.id.localpic_tv_nopic);
		tvNoPicture.setText(R.string.picture_none);
		// With no camera given this is the tab itself, so the back button is hidden.
		if (strDID == null) {
			title.setText(title());
			back.setVisibility(View.GONE);
		} else {
			title.setText(getIntent().getStringExtra("camera_name"));
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
				}
			});
		}
		mListView.setOnItemClickListener(this);
	}

	/** Reloads the list, so that cameras and snapshots added meanwhile show. */
	@Override
	protected void onResume() {
		super.onResume();
		rows.clear();
		// Rows follow ms_arrCamObjs in order, so a tapped position maps back to the same camera;
		// the empty-text view is not changed in this branch.
		if (strDID == null) {
			for (CamObj obj : IpcamClientActivity.ms_arrCamObjs) {
				rows.add(obj.getName());
			}
			mListView.setAdapter(new SettingListAdapter(this, rows));
			return;
		}
		Cursor c = DataBaseHelper.getInstance(this).queryAllPicture(strDID);
		while (c.moveToNext()) {
			String path = c.getString(c.getColumnIndex("filepath"));
			// Rows whose file is gone from disk are skipped, so they are neither listed nor
			// decoded.
			if (new File(path).exists()) {
				rows.add(path);
			}
		}
		c.close();
		mListView.setAdapter(new PictureAdapter());
		// Shown only when no listed file still exists.
		tvNoPicture.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (strDID == null) {
			// Relies on ms_arrCamObjs being unchanged since onResume filled rows from it.
			CamObj obj = IpcamClientActivity.ms_arrCamObjs.get(position);
			Intent intent = new Intent(this, cameraScreen());
			intent.putExtra("cameraid", obj.getDid());
			intent.putExtra("camera_name", obj.getName());
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			return;
		}
		// the picture whole; a tap closes it
		ImageView image = new ImageView(this);
		// BitmapFactory.decodeFile returns null for a file it cannot decode, and the view then
		// stays empty.
		image.setImageBitmap(BitmapFactory.decodeFile(rows.get(position)));
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** A snapshot's row: its thumbnail and file name. */
	private class PictureAdapter extends BaseAdapter {
		// a fifth of the shorter screen side, as in LocalVideoListActivity
		private final int size = Math.min(CamObj.m_nScreenWidth, CamObj.m_nScreenHeigh) / 5;

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given; each call decodes the full file before scaling it down to
		 * a thumbnail.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView : LayoutInflater.from(PictureActivity.this)
					.inflate(R.layout.util_list_row, parent, false);
			String path = rows.get(position);
			ImageView image = (ImageView) row.findViewById(R.id.util_row_image);
			image.setVisibility(View.VISIBLE);
			// For example, on a 1080 by 1920 screen size is 1080 / 5 = 216 pixels square.
			image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			image.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), size, size));
			((TextView) row.findViewById(R.id.util_row_title)).setText(new File(path).getName());
			// Rows show only an image and a title, so the detail line is hidden.
			row.findViewById(R.id.util_row_detail).setVisibility(View.GONE);
			return row;
		}
	}
}
