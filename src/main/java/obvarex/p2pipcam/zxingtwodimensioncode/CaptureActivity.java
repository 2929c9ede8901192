package obvarex.p2pipcam.zxingtwodimensioncode;

import obvarex.p2pwificam.client.BaseActivity;

public class CaptureActivity extends BaseActivity {
}
