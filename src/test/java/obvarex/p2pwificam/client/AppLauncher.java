/*
 * Runs the single Session case through JUnitCore from a plain main method, under AppTestBase's
 * Robolectric runner, and turns the result into the exit status. Session starts the app and lets
 * it settle. It then prints every visible non-empty text in view-tree order and draws the decor
 * view into a PNG.
 */
package obvarex.p2pwificam.client;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric as a user does (StartActivity, then MainActivity), prints the
 * texts of the screen and writes a screenshot to target/screenshots/main.png.
 * Run with: mvn test-compile exec:exec@run-app
 */
public class AppLauncher {
	public static void main(String[] args) {
		// Request.method selects just Session.run out of the class.
		Result result = new JUnitCore().run(Request.method(Session.class, "run"));
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		// Exit status 0 on success, 1 if any failure was printed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * Native graphics mode makes draw put real pixels into the bitmap.
	 */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session extends AppTestBase {
		@Test
		public void run() throws Exception {
			startApp();
			// The sleep lets work the simulated cameras post from their own thread reach the main
			// looper before idle runs it.
			Thread.sleep(500);
			idle();
			View decor = main.getWindow().getDecorView();
			System.out.println("Screen: " + main.getClass().getSimpleName() + " > " + tab().getClass().getSimpleName());
			print(decor);
			// The bitmap takes the decor view's laid-out size.
			Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bmp));
			File out = new File("target/screenshots/main.png");
			out.getParentFile().mkdirs();
			try (FileOutputStream fos = new FileOutputStream(out)) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			System.out.println("Screenshot: " + out.getAbsolutePath());
		}

		private static void print(View v) {
			// A hidden view's whole subtree is skipped, so only what a user could see is printed.
			if (v.getVisibility() != View.VISIBLE) {
				return;
			}
			// Empty texts are left out; a TextView that is also a ViewGroup is still descended
			// into below.
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				System.out.println("  " + ((TextView) v).getText());
			}
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					print(g.getChildAt(i));
				}
			}
		}
	}
}
