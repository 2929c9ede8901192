package obvarex.p2pwificam.client;

public class LocalVideoGridActivity extends BaseActivity {
}
