/*
 * Collects a new camera user's name, password and role, then hands them to UserListActivity as an
 * in-app broadcast rather than an activity result. findView wires the three role check boxes to
 * one listener that keeps the clicked box ticked, clears the other two and records the matching
 * role in userRole. A tap on the password field's right-hand icon switches the text between masked
 * and plain. addUser checks the input and either shows a toast and stays open, or broadcasts and
 * finishes.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.example.samplesep2p_appsdk.CamObj;

public class AddUserActivity extends BaseActivity {
	private ImageButton add_user_done = null;
	private ImageButton add_user_back = null;
	public EditText adduserpwdEdit = null;
	public EditText addusernameEdit = null;
	/**
	 * false means the password is masked; the touch listener flips it each time it swaps the icon
	 * and the transformation.
	 */
	public boolean isShowOrHidePwd = false;
	public CheckBox adminCheck;
	public CheckBox guestCheck;
	public CheckBox viewerCheck = null;
	
	/**
	 * Starts as the role the viewer_role box selects, so a user saved without touching any check
	 * box gets that role.
	 */
	public int userRole =CamObj.X_ROLE_ID_USER;
	public String addUseName = "";
	public String addUserPwd = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_user);
		findView();
		
	}
	public void findView(){
		add_user_back = (ImageButton) findViewById(R.id.add_user_back);
		add_user_done = (ImageButton) findViewById(R.id.add_user_done);
		
		adminCheck = (CheckBox) findViewById(R.id.admin_role);
		guestCheck = (CheckBox) findViewById(R.id.operator_role);
		viewerCheck = (CheckBox) findViewById(R.id.viewer_role);
		
		adminCheck.setOnClickListener(onCheckClickListener);
		guestCheck.setOnClickListener(onCheckClickListener);
		viewerCheck.setOnClickListener(onCheckClickListener);
		
		add_user_back.setOnClickListener(new  View.OnClickListener() {
			public void onClick(View v) {
				
				// Leaving by this button sends no broadcast, so nothing is added; the static flag
				// on UserListActivity is cleared before the screen closes.
				UserListActivity.isTurnOtherPage = false;
				AddUserActivity.this.finish();
				
			}		
		});
		add_user_done.setOnClickListener(new  View.OnClickListener() {

			public void onClick(View v) {
				addUser();
				

			}

		});
		
		
		adduserpwdEdit = (EditText) findViewById(R.id.adduserpwd);
		addusernameEdit = (EditText) findViewById(R.id.add_username);
		
		adduserpwdEdit
		.setOnTouchListener(new android.view.View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			Drawable drawable = adduserpwdEdit
					.getCompoundDrawables()[0];
			drawable = adduserpwdEdit.getCompoundDrawables()[2];
			
			// Only the right-hand compound drawable (index 2 of left, top, right, bottom) acts as
			// the toggle; with none set, the touch is ignored.
			if (drawable == null)
				return false;
			if (event.getAction() != MotionEvent.ACTION_UP)
				return false;
			// The hit zone is the icon's width, measured in from the right padding: a 400 px wide
			// field with 10 px right padding and a 40 px icon reacts to touches with x above 350.
			if (event.getX() > adduserpwdEdit.getWidth()
					- adduserpwdEdit.getPaddingRight()
					- drawable.getIntrinsicWidth()) {
				Drawable placeholder = getResources().getDrawable(
						R.drawable.null_placeholder);
				// setCompoundDrawables uses the bounds exactly as given, so every drawable gets
				// its bounds before it is passed in; each eye icon is made 20 px wider than its
				// minimum.
				placeholder.setBounds(0, 0,
						placeholder.getMinimumWidth(),
						placeholder.getMinimumHeight());
				if (isShowOrHidePwd) {
					Drawable closeDrawable = getResources()
							.getDrawable(R.drawable.passwd_off);
					closeDrawable.setBounds(0, 0,
							closeDrawable.getMinimumWidth()+20,
							closeDrawable.getMinimumHeight());

					adduserpwdEdit
					.setCompoundDrawables(placeholder, null,
							closeDrawable, null);

					adduserpwdEdit
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					isShowOrHidePwd = false;
				} else {

					Drawable openDrawable = getResources()
							.getDrawable(R.drawable.passwd_on);
					openDrawable.setBounds(0, 0,
							openDrawable.getMinimumWidth()+20,
							openDrawable.getMinimumHeight());
					adduserpwdEdit
					.setCompoundDrawables(placeholder, null,
							openDrawable, null);
					adduserpwdEdit
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());

					isShowOrHidePwd = true;

				}
			}
			// Returning false lets the EditText still handle the touch, so focus and cursor
			// placement work even when the icon is tapped.
			return false;
		}
	});
	
	}

	View.OnClickListener onCheckClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			CheckBox checkBox = (CheckBox) v;
			switch (v.getId()) {
			case R.id.admin_role:
				// If the click unticks the clicked box, the else branch ticks it again, so a click
				// can select a role but never clear it; the role is set in either case.
				if (checkBox.isChecked() == true) {
					guestCheck.setChecked(false);
					viewerCheck.setChecked(false);
				} else // 如果当前未被选中
				adminCheck.setChecked(true);
				userRole=CamObj.X_ROLE_ID_ADMIN;
				break;

			case R.id.operator_role:
				if (checkBox.isChecked() == true) {
					adminCheck.setChecked(false);
					viewerCheck.setChecked(false);
				} else // 如果当前未被选中
				guestCheck.setChecked(true);
				userRole=CamObj.X_ROLE_ID_GUEST;
				break;

			case R.id.viewer_role:
				if (checkBox.isChecked() == true) {
					adminCheck.setChecked(false);
					guestCheck.setChecked(false);
				} else // 如果当前未被选中
				viewerCheck.setChecked(true);
				userRole=CamObj.X_ROLE_ID_USER;
				break;


			}
		}
	};
	/**
	 * The name must not be empty, and neither the name nor the password may hold & or ', as
	 * reported by ConfigureWifiActivity.containsString; an empty password passes.
	 */
	public void addUser(){
		addUseName=addusernameEdit.getText().toString();
		addUserPwd=adduserpwdEdit.getText().toString();
		Intent intent = new Intent();
		if (addUseName.equals("")) {
			showToast(getResources().getString(R.string.user_name_no_empty));
		} else if(ConfigureWifiActivity.containsString(addUseName, "&")
				|| ConfigureWifiActivity.containsString(addUseName, "'")
				|| ConfigureWifiActivity.containsString(addUserPwd, "&")
				|| ConfigureWifiActivity.containsString(addUserPwd, "'")){
			showToast(getResources().getString(R.string.input_limit));
		}else{
			intent.putExtra(UserListActivity.USER_NAME, addUseName);
			intent.putExtra(UserListActivity.USER_PWD, addUserPwd);
			intent.putExtra(UserListActivity.USER_ROLE, userRole);
			intent.setAction(UserListActivity.ADD_USER);
			// setPackage limits delivery to receivers in this app, so only they get the name and
			// password.
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
			// The screen closes only on success; after either toast it stays open with the typed
			// values.
			AddUserActivity.this.finish();
		}	
	}

	
}
