package obvarex.p2pipcam.zxingtwodimensioncode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import obvarex.p2pwificam.client.BaseActivity;
import obvarex.p2pwificam.client.GuideConnectCameraActivity;
import obvarex.p2pwificam.client.GuideWiFiInformationActivity;
import obvarex.p2pwificam.client.R;

/**
 * QR scanner: decodes the phone camera's preview frames until one holds a QR code. Its text is the
 * camera's DID, optionally followed by the camera's audio Hz, Wi-Fi config and device type, all
 * separated by commas. Started from the add-camera categories it goes on to the connect page;
 * started from a connect page (camera_option 9) it goes on to the Wi-Fi form.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	/** The extras that the QR code's fields fill, in their order. */
	private static final String[] FIELD_KEYS = { "cameraid", "obtain_audiohz", "obtain_wificonfig", "obtain_devtype" };

	public	Camera		camera = null;
	public	SurfaceView	preview_view = null;
	private	QRCodeReader	reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
		findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CaptureActivity.this.finish();
			}
		});
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		preview_view.getHolder().addCallback(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		camera = Camera.open();
	}

	@Override
	protected void onPause()
	{
		// open() gives null on a phone without a back camera.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
	}

	/**
	 * The preview starts once the surface has its size, and starts again after each change.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (camera == null)
			return;
		camera.stopPreview();
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			return;
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if (camera != null)
			camera.stopPreview();
	}

	/**
	 * Preview frames are NV21: the first width x height bytes are the luminance the decoder reads.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam)
	{
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text;
		try {
			text = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
					size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
		} catch (ReaderException e) {
			// No QR code in this frame: the next one is tried.
			return;
		}
		cam.setPreviewCallback(null);

		Intent intent;
		String[] fields = text.trim().split(",");
		if (getIntent().getIntExtra("camera_option", 0) == 9) {
			// The connect page's extras go on; the camera is added with its factory account.
			intent = new Intent(this, GuideWiFiInformationActivity.class);
			intent.putExtras(getIntent());
			intent.putExtra("camera_name", fields[0].trim());
			intent.putExtra("camera_user", "admin");
			intent.putExtra("camera_pwd", "");
		} else {
			intent = new Intent(this, GuideConnectCameraActivity.class);
			intent.putExtra("add_camera_type", getIntent().getStringExtra("add_camera_type"));
		}
		for (int i = 0; i < fields.length && i < FIELD_KEYS.length; i++)
			intent.putExtra(FIELD_KEYS[i], fields[i].trim());
		startActivity(intent);
		finish();
	}
}
