package obvarex.p2pwificam.client;

public class GuideBeginConfigActivity extends BaseActivity {
}
