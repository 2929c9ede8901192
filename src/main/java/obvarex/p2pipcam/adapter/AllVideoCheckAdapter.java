package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pipcam.bean.RecFileInfo;
import obvarex.p2pwificam.client.IpcamClientActivity;

import java.util.List;

/**
 * The recordings on a camera's SD card, read from the camera's list, which grows page by page. The row of the file being played is highlighted.
 */
public class AllVideoCheckAdapter extends BaseAdapter {

	private final Context context;
	private final int camIndex;
	private int selectItem = -1;
	private int count;

	/** mode is accepted for the callers; every mode lists the same files. */
	public AllVideoCheckAdapter(Context context, int camobjIndex, int mode) {
		this.context = context;
		this.camIndex = camobjIndex;
		count = size();
	}

	private int size() {
		List<RecFileInfo> files = files();
		return files == null ? 0 : files.size();
	}

	/**
	 * The camera's list grows on the camera's thread, so the count the list view sees changes
	 * only here, on the UI thread, when the screen says the data changed.
	 */
	@Override
	public void notifyDataSetChanged() {
		count = size();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		count = size();
		super.notifyDataSetInvalidated();
	}

	private List<RecFileInfo> files() {
		List<CamObj> cams = IpcamClientActivity.ms_arrCamObjs;
		if (cams == null || camIndex < 0 || camIndex >= cams.size())
			return null;
		return cams.get(camIndex).getRecFileInfoList();
	}

	/** -1 clears the highlight. */
	public void setSelectItem(int position) {
		selectItem = position;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return files().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder = RowHolder.of(context, convertView, parent);
		RecFileInfo file = files().get(position);
		String path = file.getChFilePath();
		int sec = file.getnTimeLen_sec();
		holder.setText(path == null ? "" : path.substring(path.lastIndexOf('/') + 1),
				String.format("%02d:%02d", sec / 60, sec % 60));
		holder.row.setBackgroundColor(position == selectItem ? 0xFFBBDEFB : Color.TRANSPARENT);
		return holder.row;
	}
}
