package obvarex.p2pwificam.client;

public class PictureActivity extends BaseActivity {
}
