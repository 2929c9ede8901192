package obvarex.p2pwificam.client;

/** Tab 4: the cameras; a camera opens its local recordings in LocalVideoListActivity. */
public class VideoActivity extends PictureActivity {

	@Override
	protected Class<?> cameraScreen() {
		return LocalVideoListActivity.class;
	}

	@Override
	protected int title() {
		return R.string.video_title;
	}
}
