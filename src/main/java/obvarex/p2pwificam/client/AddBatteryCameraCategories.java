package obvarex.p2pwificam.client;

public class AddBatteryCameraCategories extends BaseActivity {
}
