package obvarex.p2pwificam.client;

public class Wired_Prepare_Camera_Activity extends BaseActivity {
}
