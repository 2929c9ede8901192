/*
 * Turns the "list" extra into a grid of file names and, on a tap, hands the whole list and the
 * tapped position to ShowLocalVideoActivity. One loop fills both movieInfos and the adapter's
 * names, so grid position i and list index i always name the same file.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import obvarex.p2pipcam.bean.MovieInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * The local recordings of one day ("list" of paths, "date", "camera_name") as a grid; a file
 * opens ShowLocalVideoActivity, which can step through the whole day.
 */
public class LocalVideoGridActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Kept in grid order so a tapped position indexes it directly; it travels whole in the Intent
	 * as a Serializable ArrayList.
	 */
	private final ArrayList<MovieInfo> movieInfos = new ArrayList<MovieInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_video_grid);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.local_video_grid_title)).setText(
				intent.getStringExtra("camera_name") + " " + intent.getStringExtra("date"));

		ArrayList<String> names = new ArrayList<String>();
		// The "list" extra must be present: getStringArrayListExtra yields null when it is
		// missing, and this loop then throws.
		for (String path : intent.getStringArrayListExtra("list")) {
			MovieInfo movieInfo = new MovieInfo();
			movieInfo.setPath(path);
			// Only the last path segment is shown, e.g. "/sdcard/rec/a.avi" becomes "a.avi".
			movieInfo.setDisplayName(new File(path).getName());
			movieInfos.add(movieInfo);
			names.add(movieInfo.getDisplayName());
		}
		GridView grid = (GridView) findViewById(R.id.local_video_grid);
		grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		grid.setOnItemClickListener(this);

		((ImageButton) findViewById(R.id.local_video_grid_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The reverse of the opening animation, so the screen slides back the way it came.
				overridePendingTransition(R.anim.out_to_right, R.anim.in_from_left);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ShowLocalVideoActivity.class);
		// Tapping the third cell sends position 2, which selects the third MovieInfo in the list.
		intent.putExtra("local_movieInfos", movieInfos);
		intent.putExtra("local_file_cur_pos", position);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
