package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import obvarex.p2pwificam.client.MoreInformationActivity;

import java.util.List;

/**
 * Rows of the More screens: a title and a detail line. With the check box, the row is the
 * "receive alarms" switch, kept in the static below and in the prefs.
 */
public class MoreListAdapter extends BaseAdapter {

	private static final String KEY_RECEIVE = "isreceive_baojing_check";

	/** Read before any adapter exists, so it starts at the pref's default. */
	public static boolean isreceive_baojing_check = true;

	private final Context context;
	private final List<String> items;
	private final List<String> msgItems;
	private final boolean withCheck;

	public MoreListAdapter(Context context, List<String> items, List<String> msgItems,
			boolean withCheck) {
		this.context = context;
		this.items = items;
		this.msgItems = msgItems;
		this.withCheck = withCheck;
		if (withCheck)
			isreceive_baojing_check = prefs().getBoolean(KEY_RECEIVE, true);
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(MoreInformationActivity.SHARE_RECEIVE_ALARM,
				Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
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
		holder.setText(items.get(position), msgItems.get(position));
		holder.check.setVisibility(withCheck ? View.VISIBLE : View.GONE);
		if (withCheck) {
			holder.check.setClickable(true);
			holder.check.setOnCheckedChangeListener(null);
			holder.check.setChecked(isreceive_baojing_check);
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					isreceive_baojing_check = isChecked;
					prefs().edit().putBoolean(KEY_RECEIVE, isChecked).apply();
				}
			});
		}
		return holder.row;
	}
}
