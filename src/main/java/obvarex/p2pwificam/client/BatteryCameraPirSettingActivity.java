package obvarex.p2pwificam.client;

public class BatteryCameraPirSettingActivity extends BaseActivity {
}
