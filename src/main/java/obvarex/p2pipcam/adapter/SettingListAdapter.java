/*
 * Shows each string of the given list as a title-only row; positions and item ids are list
 * indexes, and the null detail makes RowHolder hide the second line.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/** One-line rows; the click position is the index into the list. */
public class SettingListAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> items;

	public SettingListAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// The caller's list is read live, so its changes show after notifyDataSetChanged.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder = RowHolder.of(context, convertView, parent);
		holder.setText(items.get(position), null);
		return holder.row;
	}
}
