// Stand-in for the permission helper library (kr.co.namee.permissiongen), which no registry
// serves. It asks the system for the permissions; the app reads the answer in its own
// onRequestPermissionsResult, as it uses none of the library's result annotations.
package kr.co.namee.permissiongen;

import android.app.Activity;

public class PermissionGen {

	public static void needPermission(Activity activity, int requestCode, String[] permissions) {
		activity.requestPermissions(permissions, requestCode);
	}

	/** Nothing to dispatch: the app declares no annotated result methods. */
	public static void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
	}
}
