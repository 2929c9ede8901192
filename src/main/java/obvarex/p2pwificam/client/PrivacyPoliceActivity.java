package obvarex.p2pwificam.client;

public class PrivacyPoliceActivity extends BaseActivity {
}
