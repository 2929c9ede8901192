/*
 * Offers the two ways to add a battery base station. Each choice opens its own screen on top of
 * this one and leaves this screen beneath it.
 */
package obvarex.p2pwificam.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Entry screen for adding a battery base station, CategorizeAddCamera's counterpart: the Wi-Fi
 * guide or the AP-mode page.
 */
public class AddBatteryCameraCategories extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_battery_camera_categories);
		findViewById(R.id.add_battery_back).setOnClickListener(this);
		findViewById(R.id.add_battery_wifi).setOnClickListener(this);
		findViewById(R.id.add_battery_ap).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_battery_wifi:
			startActivity(new Intent(this, BatteryGuideWiFiInformationActivity.class));
			break;
		case R.id.add_battery_ap:
			startActivity(new Intent(this, APAddBatteryCameraActivity.class));
			break;
		// Any other view using this listener, which here is only the back button, closes the
		// screen.
		default:
			finish();
			break;
		}
	}
}
