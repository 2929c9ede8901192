package obvarex.p2pwificam.client;

public class MoreChannelViewActivity extends BaseActivity {
}
