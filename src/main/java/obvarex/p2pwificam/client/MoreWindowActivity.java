package obvarex.p2pwificam.client;

public class MoreWindowActivity extends BaseActivity {
	public static boolean isTurnTouchedView;
}
