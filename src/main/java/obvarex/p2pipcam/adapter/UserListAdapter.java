/*
 * Shows the user name of each map in the caller's list, which it reads and edits in place rather
 * than copying.
 */
package obvarex.p2pipcam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import obvarex.p2pwificam.client.UserListActivity;

import java.util.List;
import java.util.Map;

/** The device users of one role. The list is the caller's, which refills it. */
public class UserListAdapter extends BaseAdapter {

	private final Context context;
	private final List<Map<String, String>> users;

	public UserListAdapter(Context context, List<Map<String, String>> users) {
		this.context = context;
		this.users = users;
	}

	/** Removes the user from the caller's list. */
	public void delUser(String userName, int userUid) {
		for (int i = 0; i < users.size(); i++) {
			Map<String, String> user = users.get(i);
			// The uid is compared as decimal text, so userUid 5 matches a stored "5"; only the
			// first entry matching both name and uid is removed.
			if (userName.equals(user.get(UserListActivity.USER_NAME))
					&& String.valueOf(userUid).equals(user.get(UserListActivity.USER_UID))) {
				// No refresh happens here; the caller calls notifyDataSetChanged to redraw.
				users.remove(i);
				return;
			}
		}
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder = RowHolder.of(context, convertView, parent);
		holder.setText(users.get(position).get(UserListActivity.USER_NAME), null);
		return holder.row;
	}
}
