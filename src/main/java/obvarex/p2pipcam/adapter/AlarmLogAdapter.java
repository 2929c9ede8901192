package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import obvarex.p2pipcam.bean.AlarmLogBean;
import obvarex.p2pipcam.utils.DataBaseHelper;
import obvarex.p2pwificam.client.AlarmLogActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The alarm log of one camera. Each entry is a map with "createTime", "content", "did",
 * "camName" and "status" (1 = selected for deletion).
 */
public class AlarmLogAdapter extends BaseAdapter {

	public ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
	private final Context context;

	public AlarmLogAdapter(Context context) {
		this.context = context;
	}

	public ArrayList<Map<String, Object>> getArrayLog() {
		return arrayList;
	}

	public void clearAllAlarmLog() {
		arrayList.clear();
	}

	public void addAlarmLog(AlarmLogBean bean) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("createTime", bean.getCreatetime());
		map.put("content", bean.getContent());
		map.put("did", bean.getDid());
		map.put("camName", bean.getCamName());
		map.put("status", 0);
		arrayList.add(map);
	}

	/**
	 * Deletes the selected entries from the database and, on the UI thread, from the list. Runs
	 * on a worker thread. Returns the entries as they were before, so the caller can tell an
	 * empty log and a deletion with nothing selected apart.
	 */
	public ArrayList<Map<String, Object>> DelLogs() {
		final ArrayList<Map<String, Object>> before = new ArrayList<Map<String, Object>>(arrayList);
		final ArrayList<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
		DataBaseHelper helper = DataBaseHelper.getInstance(context);
		for (Map<String, Object> map : before) {
			if ((Integer) map.get("status") == 1)
				helper.delAlarmLog((String) map.get("did"), (String) map.get("createTime"));
			else
				kept.add(map);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				arrayList.clear();
				arrayList.addAll(kept);
				notifyDataSetChanged();
			}
		});
		return before;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder = RowHolder.of(context, convertView, parent);
		Map<String, Object> map = arrayList.get(position);
		String camName = (String) map.get("camName");
		holder.setText((String) map.get("createTime"),
				map.get("content") + (camName == null ? "" : "  " + camName));
		holder.check.setVisibility(AlarmLogActivity.isEditing ? View.VISIBLE : View.GONE);
		holder.check.setChecked((Integer) map.get("status") == 1);
		return holder.row;
	}
}
