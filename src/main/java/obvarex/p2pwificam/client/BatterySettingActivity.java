package obvarex.p2pwificam.client;

public class BatterySettingActivity extends BaseActivity {
}
