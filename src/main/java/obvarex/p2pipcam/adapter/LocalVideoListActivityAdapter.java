/*
 * Turns a date-to-paths map into one row per date, showing a square thumbnail of the date's first
 * video and how many videos it has. groupList gives the row order and childMap the paths.
 * Thumbnails are cached per date in thumbs and built only by initBmp.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The local recordings of a camera grouped by date: a thumbnail, the date and the count. */
public class LocalVideoListActivityAdapter extends BaseAdapter {

	private final Context context;
	private final int thumbSize;
	private List<String> groupList;
	private Map<String, ArrayList<String>> childMap;
	private final Map<String, Bitmap> thumbs = new HashMap<String, Bitmap>();

	public LocalVideoListActivityAdapter(Context context, List<String> groupList,
			Map<String, ArrayList<String>> childMap, int thumbSize) {
		this.context = context;
		this.groupList = groupList;
		this.childMap = childMap;
		this.thumbSize = thumbSize;
		initBmp();
	}

	/**
	 * Neither update rebuilds thumbnails or refreshes the list; calling initBmp afterwards does
	 * both.
	 */
	public void updateGroup(List<String> groupList) {
		this.groupList = groupList;
	}

	public void updateChild(Map<String, ArrayList<String>> childMap) {
		this.childMap = childMap;
	}

	/** Rebuilds each group's thumbnail from its first video. */
	public void initBmp() {
		// Cleared first so that a date which no longer has a usable video falls back to the play
		// icon.
		thumbs.clear();
		for (String group : groupList) {
			ArrayList<String> videos = childMap.get(group);
			if (videos == null || videos.isEmpty())
				continue;
			// Decodes on the calling thread, once per date; a video that cannot be read gives null
			// and leaves that date without a thumbnail.
			Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videos.get(0),
					MediaStore.Images.Thumbnails.MINI_KIND);
			if (bmp != null)
				thumbs.put(group, ThumbnailUtils.extractThumbnail(bmp, thumbSize, thumbSize));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder = RowHolder.of(context, convertView, parent);
		String group = groupList.get(position);
		ArrayList<String> videos = childMap.get(group);
		// The detail line is the video count, e.g. "3" for three paths, and "0" when the date has
		// no entry in childMap.
		holder.setText(group, String.valueOf(videos == null ? 0 : videos.size()));
		holder.image.setVisibility(View.VISIBLE);
		holder.image.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
		Bitmap bmp = thumbs.get(group);
		if (bmp != null)
			holder.image.setImageBitmap(bmp);
		else
			holder.image.setImageResource(android.R.drawable.ic_media_play);
		return holder.row;
	}
}
