/*
 * Lists one camera's recorded video files in groups keyed by a file-name prefix, newest key first,
 * and opens a grid of the files in the tapped group. onCreate reads the camera id and name, builds
 * groupList and childMap from the database with initData, and hands both to the adapter. On each
 * start after the first, onStart rebuilds the two collections and pushes them into the same
 * adapter. Database rows whose file no longer exists on disk are deleted while the list is built.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.adapter.LocalVideoListActivityAdapter;
import obvarex.p2pipcam.utils.DataBaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地录像文件
 *
 */

public class LocalVideoListActivity extends BaseActivity  implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private String TAG = "LocalVideoListActivity";
	
	private String strDID = "";
	private String cameraName = "";
	private DataBaseHelper helper = null;
	
	/**
	 * Sorted group keys. The adapter shows one row per key, and onItemClick uses the row position
	 * to look up the key.
	 */
	private List<String> groupList = null;
	/**
	 * Maps each group key to the full paths of its video files, in the order the cursor returned
	 * them.
	 */
	private Map<String, ArrayList<String>> childMap = null;
	private ListView mListView = null;
	private TextView tvNoVideo = null;
	private TextView tvCameraName = null;
	private ImageButton back = null;
	/**
	 * False until the first onStart, whose data onCreate has already loaded. Every later onStart
	 * rebuilds the list.
	 */
	private boolean isFirstStart = false;
	private LocalVideoListActivityAdapter mAdapter = null;
	private int wh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Runs before super.onCreate; getIntent already returns the launching Intent at this
		// point.
		getDataFromOther();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int width = CamObj.m_nScreenWidth;
		int height = CamObj.m_nScreenHeigh;
		// Uses the shorter screen side. For example, 1080x1920 gives wh = 1080, and wh/5 = 216 is
		// passed to the adapter.
		wh = width>height?height:width;
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.local_picture);

		helper = DataBaseHelper.getInstance(this);
		
		groupList = new ArrayList<String>();
		childMap = new HashMap<String, ArrayList<String>>();
		
		findView();
		initData();
		mAdapter = new LocalVideoListActivityAdapter(this, groupList, childMap, wh/5);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {

		super.onStart();
		// A later start, such as returning from the grid screen, reloads from the database so
		// deleted files drop out of the list.
		if (isFirstStart) {	
			initData();
			mAdapter.updateGroup(groupList);
			mAdapter.updateChild(childMap);
			mAdapter.initBmp();
		}else {
			isFirstStart = true;
		}
		if (groupList.size() > 0) {
			tvNoVideo.setVisibility(View.GONE);
		}else {
			mListView.setVisibility(View.GONE);
			tvNoVideo.setVisibility(View.VISIBLE);
			tvNoVideo.setText(getResources().getString(R.string.no_video));
		}
	}
	
	private void findView() {
		TextView title = (TextView)findViewById(R.id.tv_title);
		title.setText(cameraName);
		mListView = (ListView)findViewById(R.id.localpic_listview);
		tvNoVideo = (TextView)findViewById(R.id.localpic_tv_nopic);
		tvCameraName = (TextView)findViewById(R.id.tv_camera_setting);
		back = (ImageButton)findViewById(R.id.back);
		back.setOnClickListener(this);
	}
	
	/**
	 * Clearing first lets this method run again on the same list and map objects the adapter
	 * holds.
	 */
	private void initData() {
		groupList.clear();
		childMap.clear();
		Cursor c = helper.queryAllVideo(strDID);
		while (c.moveToNext()) {
			String file_path = c.getString(c.getColumnIndex("filepath"));
			try {
				File f=new File(file_path);   
				// A row whose file is gone is removed from the database and skipped, so it never
				// forms a group.
				if(f.exists() == false){
					boolean delResult = helper.deleteVideoOrPicture(strDID, file_path, "video", 0);
					System.out.println("localvideo delResult" + delResult);
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
 
			// Keeps the first ten characters of the file name as the group key. For example,
			// "/a/b/abcdefghij_1.mp4" goes under "abcdefghij". This needs a name of at least ten
			// characters, or substring throws.
			file_path = file_path.substring(file_path.lastIndexOf("/") + 1);
			file_path = file_path.substring(0, 10);
			Log.d("tag", "date:" + file_path);
			// The first path with a key creates that key's list, and later paths are added to it,
			// so each key appears only once in groupList.
			if (!groupList.contains(file_path)){
				groupList.add(file_path);
				ArrayList<String> videoList = new ArrayList<String>();
				// Stores the full path from the cursor, because file_path has already been cut
				// down to the key.
				videoList.add(c.getString(c.getColumnIndex("filepath")));
				childMap.put(file_path, videoList);
			} else {
				childMap.get(file_path).add(c.getString(c.getColumnIndex("filepath")));
			}
		}
		c.close();
		// Reverse string order, so "b" comes before "a". For date-like keys this puts the latest
		// first.
		Collections.sort(groupList, new Comparator<String>() {
			
			@Override
			public int compare(String lhs, String rhs) {

				return rhs.compareTo(lhs);
			}
		});
	}

	@Override
	public void onClick(View v) {

		// This listener is only set on the back button, so any click closes the screen with the
		// slide-out animation.
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}
	
	private void getDataFromOther(){
		Intent intent = this.getIntent();

		strDID = intent.getStringExtra("cameraid");
		cameraName = intent.getStringExtra("camera_name");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position matches groupList because the adapter was built from this same list.
		String date = groupList.get(position);
		ArrayList<String> list = childMap.get(date);
		Intent intent = new Intent(LocalVideoListActivity.this, LocalVideoGridActivity.class);
		intent.putExtra("did", strDID);
		intent.putExtra("list", list);
		intent.putExtra("date", date);
		intent.putExtra("camera_name", cameraName);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		groupList.clear();
		groupList = null;
		childMap.clear();
		childMap = null;
	}
	
}
