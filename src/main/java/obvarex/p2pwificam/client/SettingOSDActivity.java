package obvarex.p2pwificam.client;

public class SettingOSDActivity extends BaseActivity {
}
