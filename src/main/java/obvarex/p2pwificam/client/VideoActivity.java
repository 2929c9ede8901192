package obvarex.p2pwificam.client;

public class VideoActivity extends BaseActivity {
}
