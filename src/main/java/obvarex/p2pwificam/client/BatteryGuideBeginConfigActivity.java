package obvarex.p2pwificam.client;

public class BatteryGuideBeginConfigActivity extends BaseActivity {
}
