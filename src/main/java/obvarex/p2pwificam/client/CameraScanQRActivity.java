package obvarex.p2pwificam.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

/**
 * Shows the Wi-Fi settings as a QR code for the camera's lens to read. Next goes on to
 * CameraScanQRBeginConfigActivity, which waits for the camera on the LAN, with every extra passed
 * on.
 */
public class CameraScanQRActivity extends BaseActivity
{
	public static final int QR_SIZE = 480;
	public ImageView wifi_qr_img = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_scan_qr);
		findViewById(R.id.camera_scan_qr_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CameraScanQRActivity.this.finish();
			}
		});

		Intent intent = getIntent();
		wifi_qr_img = (ImageView) findViewById(R.id.wifi_qr_img);
		wifi_qr_img.setImageBitmap(wifiQRCode(intent.getStringExtra("wifi_ssid"),
				intent.getStringExtra("wifi_pwd"), intent.getIntExtra("wifi_mode", 0)));

		findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent next = new Intent(CameraScanQRActivity.this, CameraScanQRBeginConfigActivity.class);
				next.putExtras(getIntent());
				startActivity(next);
			}
		});
	}

	/**
	 * The settings in the common Wi-Fi QR text, WIFI:T:cipher;S:ssid;P:password;; where the cipher
	 * comes from the scan's mode (0 open, 5 WEP, else WPA) and \ ; , : " are escaped.
	 */
	public static Bitmap wifiQRCode(String ssid, String pwd, int mode)
	{
		String type = (mode == 0 || pwd.isEmpty()) ? "nopass" : mode == 5 ? "WEP" : "WPA";
		String text = "WIFI:T:" + type + ";S:" + escape(ssid) + ";P:" + escape(pwd) + ";;";
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		} catch (WriterException e) {
			return null;
		}
		int[] pixels = new int[QR_SIZE * QR_SIZE];
		for (int y = 0; y < QR_SIZE; y++)
			for (int x = 0; x < QR_SIZE; x++)
				pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
		return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
	}

	private static String escape(String s)
	{
		return s.replaceAll("([\\\\;,:\"])", "\\\\$1");
	}
}
