package obvarex.p2pwificam.client;

import android.widget.BaseAdapter;

public class AlarmActivity extends BaseActivity {
	public static BaseAdapter listAdapter;
}
