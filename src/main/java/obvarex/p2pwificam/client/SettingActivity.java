package obvarex.p2pwificam.client;

public class SettingActivity extends BaseActivity {
}
