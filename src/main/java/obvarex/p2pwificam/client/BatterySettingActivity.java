package obvarex.p2pwificam.client;

/** The settings list of a battery base station: the screens that serve one. */
public class BatterySettingActivity extends SettingActivity {
	@Override
	protected Class<?>[] screens() {
		return new Class<?>[] { UserListActivity.class, MaintenanceActivity.class, DeviceInfoActivity.class };
	}

	@Override
	protected int[] titles() {
		return new int[] { R.string.setting_users, R.string.setting_maintenance, R.string.setting_device_info };
	}
}
