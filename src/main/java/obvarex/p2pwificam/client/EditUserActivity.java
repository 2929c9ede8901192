package obvarex.p2pwificam.client;

public class EditUserActivity extends BaseActivity {
}
