package obvarex.p2pwificam.client;

public class CameraScanQRActivity extends BaseActivity {
}
