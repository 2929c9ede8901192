/*
 * Shows a static screen from the ap_add_batterycamera layout whose only behaviour is a back
 * button: the button's background is made transparent, and tapping it finishes the activity and
 * returns to the previous screen.
 */
package obvarex.p2pwificam.client;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

public class APAddBatteryCameraActivity extends Activity{
	private ImageButton ap_back;//返回
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ap_add_batterycamera);
		ap_back=(ImageButton)findViewById(R.id.back);
		ap_back.setBackgroundColor(Color.TRANSPARENT);
		ap_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
