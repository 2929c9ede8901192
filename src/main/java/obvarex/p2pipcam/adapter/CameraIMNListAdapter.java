/*
 * Lists IpcamClientActivity.ms_pushCamObjs with a push switch per camera. A switch change saves
 * the flag, subscribes or unsubscribes through CamObj.imn_api when both tokens are known, and
 * recounts. The count is also redone on every notifyDataSetChanged and shown on
 * MoreInformationActivity.selectNum when that view exists.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pwificam.client.IpcamClientActivity;
import obvarex.p2pwificam.client.MoreInformationActivity;

/**
 * The cameras that can push alarms, each with its alarm-push switch (pref did + "ischecked" in
 * "share_baojing", as on the edit screen). The number of switched-on cameras is kept in
 * "push_selectNum".
 */
public class CameraIMNListAdapter extends BaseAdapter {

	public static final String SHARE_PUSH_INFO = "share_push_info";

	private final Context context;

	public CameraIMNListAdapter(Context context) {
		this.context = context;
	}

	private SharedPreferences alarmPrefs() {
		return context.getSharedPreferences(IpcamClientActivity.SHARE, Context.MODE_PRIVATE);
	}

	@Override
	public void notifyDataSetChanged() {
		saveSelectNum();
		super.notifyDataSetChanged();
	}

	private void saveSelectNum() {
		// A camera with no stored flag counts as switched on, because the default is true; for
		// example, three cameras, one saved as false and two never touched, give a count of 2.
		int count = 0;
		for (int i = 0; i < getCount(); i++) {
			if (alarmPrefs().getBoolean(getItemCamera(i).getDid() + "ischecked", true))
				count++;
		}
		context.getSharedPreferences(SHARE_PUSH_INFO, Context.MODE_PRIVATE).edit()
				.putInt("push_selectNum", count).apply();
		if (MoreInformationActivity.selectNum != null)
			MoreInformationActivity.selectNum.setText(count + "");
	}

	/** Saves the switch and subscribes or unsubscribes the camera's alarms. */
	private void setPush(CamObj obj, boolean on) {
		alarmPrefs().edit().putBoolean(obj.getDid() + "ischecked", on).apply();
		String token = obj.getpTokenPublished();
		// With either token null or empty, only the pref and the count change; no subscription
		// call is made.
		if (token != null && !"".equals(token) && CamObj.GCMTOKEN != null
				&& !"".equals(CamObj.GCMTOKEN)) {
			if (on)
				CamObj.imn_api.IMN_Subscribe(obj.getDid(), CamObj.GCMTOKEN, token,
						CamObj.PBUNDELID, "en", 65535, CamObj.ENSERVICETYPE, CamObj.ESUBOSTYPE);
			else
				CamObj.imn_api.IMN_UnSubscribe(obj.getDid(), CamObj.GCMTOKEN, token, 65535);
		}
		saveSelectNum();
	}

	private CamObj getItemCamera(int position) {
		return IpcamClientActivity.ms_pushCamObjs.get(position);
	}

	@Override
	public int getCount() {
		// A null push list reads as an empty list, so saveSelectNum then stores 0.
		return IpcamClientActivity.ms_pushCamObjs == null ? 0
				: IpcamClientActivity.ms_pushCamObjs.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemCamera(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder = RowHolder.of(context, convertView, parent);
		final CamObj obj = getItemCamera(position);
		holder.setText(obj.getName(), obj.getDid());
		holder.check.setVisibility(View.VISIBLE);
		holder.check.setClickable(true);
		// The old listener is removed before setChecked because a recycled row still carries the
		// previous camera's listener, and setting the state would otherwise call setPush for that
		// camera.
		holder.check.setOnCheckedChangeListener(null);
		holder.check.setChecked(alarmPrefs().getBoolean(obj.getDid() + "ischecked", true));
		holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				setPush(obj, isChecked);
			}
		});
		return holder.row;
	}
}
