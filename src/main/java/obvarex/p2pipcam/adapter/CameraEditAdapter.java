/*
 * Shows every camera of IpcamClientActivity.ms_arrCamObjs with a check box and keeps the delete
 * selection on the CamObj objects themselves, so this screen and the main camera list read the
 * same flags. selectAll and reverseSelect change the flags and then refresh the main list's
 * adapter. Deletion here only collects DIDs.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.samplesep2p_appsdk.CamObj;

import obvarex.p2pwificam.client.IpcamClientActivity;

import java.util.ArrayList;

/**
 * Selection of the cameras to delete, over IpcamClientActivity.ms_arrCamObjs. The camera list
 * shows the selection, so it is refreshed when the selection changes here.
 */
public class CameraEditAdapter extends BaseAdapter {

	private final Context context;

	public CameraEditAdapter(Context context) {
		this.context = context;
	}

	public void selectAll(boolean selected) {
		for (CamObj obj : IpcamClientActivity.ms_arrCamObjs)
			obj.setSelected(selected);
		refreshCameraList();
	}

	/** Inverts the selection of every camera. */
	public void reverseSelect(boolean unused) {
		for (CamObj obj : IpcamClientActivity.ms_arrCamObjs)
			obj.setSelected(!obj.isSelected());
		refreshCameraList();
	}

	/**
	 * The main list's adapter may not exist yet, so the refresh is skipped when it is null.
	 */
	private void refreshCameraList() {
		if (IpcamClientActivity.listAdapter != null)
			IpcamClientActivity.listAdapter.notifyDataSetChanged();
	}

	/** The DIDs of the selected cameras; the caller removes them. */
	public ArrayList<String> delCamera() {
		// Collects the DIDs in list order without removing anything; with nothing selected the
		// result is an empty list, not null.
		ArrayList<String> dids = new ArrayList<String>();
		for (CamObj obj : IpcamClientActivity.ms_arrCamObjs) {
			if (obj.isSelected())
				dids.add(obj.getDid());
		}
		return dids;
	}

	public boolean modifyCamera(String oldDid, String newDid, String name, String user,
			String pwd) {
		for (CamObj obj : IpcamClientActivity.ms_arrCamObjs) {
			// Only the first camera whose DID matches is changed, and false means no camera had
			// oldDid.
			if (obj.getDid().equals(oldDid)) {
				obj.setDid(newDid);
				obj.setName(name);
				obj.setUser(user);
				obj.setPwd(pwd);
				return true;
			}
		}
		return false;
	}

	public CamObj getItemCamera(int position) {
		return IpcamClientActivity.ms_arrCamObjs.get(position);
	}

	@Override
	public int getCount() {
		return IpcamClientActivity.ms_arrCamObjs.size();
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
		CamObj obj = getItemCamera(position);
		holder.setText(obj.getName(), obj.getDid());
		holder.check.setVisibility(View.VISIBLE);
		holder.check.setChecked(obj.isSelected());
		return holder.row;
	}
}
