/*
 * Reuses the add-user form to edit or delete one camera user. onCreate fills the inherited text
 * fields and check boxes from UserListActivity's extras. It also keeps the old name, uid and
 * position so the outgoing broadcast can say which user changes. The form's own save path is
 * reused unchanged: sendBroadcast is overridden to turn its add-user broadcast into an edit-user
 * one carrying these identifying extras.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.samplesep2p_appsdk.CamObj;

/**
 * The AddUserActivity form filled with the user that UserListActivity hands on. Saving goes
 * through the form's own checks and sends "edit_user"; where the camera lets users be deleted, the
 * delete button sends "del_user", except for the admin and the current user.
 */
public class EditUserActivity extends AddUserActivity {
	private String oldUserName = "";
	private String userPwd = "";
	private String userUid = "";
	private String curUserUid = null;
	private int userPosition = 0;
	private int oldUserRole = CamObj.X_ROLE_ID_USER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		oldUserName = intent.getStringExtra(UserListActivity.USER_NAME);
		userPwd = intent.getStringExtra(UserListActivity.USER_PWD);
		userUid = intent.getStringExtra(UserListActivity.USER_UID);
		curUserUid = intent.getStringExtra(UserListActivity.CUR_USER_UID);
		userPosition = intent.getIntExtra(UserListActivity.USER_POSITION, 0);
		// userRole is the form field that saving reads, while oldUserRole keeps the role as it was
		// for a delete.
		userRole = oldUserRole = intent.getIntExtra(UserListActivity.USER_ROLE, CamObj.X_ROLE_ID_USER);

		((TextView) findViewById(R.id.add_user_title)).setText(R.string.edit_user_title);
		addusernameEdit.setText(oldUserName);
		adduserpwdEdit.setText(userPwd);
		adminCheck.setChecked(userRole == CamObj.X_ROLE_ID_ADMIN);
		guestCheck.setChecked(userRole == CamObj.X_ROLE_ID_GUEST);
		viewerCheck.setChecked(userRole == CamObj.X_ROLE_ID_USER);

		// The delete button stays hidden unless the list reports that the camera allows adding and
		// deleting users.
		if (intent.getIntExtra(UserListActivity.USER_ADD_DEL, UserListActivity.AddDelDisEnabled) == UserListActivity.AddDelEnabled) {
			View delete = findViewById(R.id.edit_user_delete);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					delUser();
				}
			});
		}
	}

	/** The form's "add_user" broadcast becomes the edit of this user. */
	@Override
	public void sendBroadcast(Intent intent) {
		// Only the add action is rewritten; the delete broadcast from delUser passes through
		// unchanged.
		if (UserListActivity.ADD_USER.equals(intent.getAction())) {
			intent.setAction(UserListActivity.EDIT_USER);
			putUser(intent);
		}
		super.sendBroadcast(intent);
	}

	private void putUser(Intent intent) {
		intent.putExtra(UserListActivity.OLD_USER_NAME, oldUserName);
		intent.putExtra(UserListActivity.USER_UID, userUid);
		intent.putExtra(UserListActivity.CUR_USER_UID, curUserUid);
		intent.putExtra(UserListActivity.USER_POSITION, userPosition);
	}

	private void delUser() {
		// The uid is compared as text against the admin uid and against the current user's uid, so
		// neither of those users can be removed.
		if (String.valueOf(UserListActivity.ADMIN__UID).equals(userUid) || userUid.equals(curUserUid)) {
			showToast(R.string.this_user_no_delete);
			return;
		}
		Intent intent = new Intent(UserListActivity.DEL_USER);
		intent.putExtra(UserListActivity.USER_NAME, oldUserName);
		intent.putExtra(UserListActivity.USER_PWD, userPwd);
		intent.putExtra(UserListActivity.USER_ROLE, oldUserRole);
		putUser(intent);
		// Limits delivery to this app's receivers.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
		finish();
	}
}
