/*
 * Checks that a stored camera appears by name in the camera list tab right after the app starts.
 */
package obvarex.p2pwificam.client;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void startShowsTheStoredCamerasInTheListTab() {
		storeCamera("Porch", DID, "admin", "admin123");
		startApp();
		assertTrue(tab() instanceof IpcamClientActivity);
		assertTrue(waitFor(() -> showsText(tab().findViewById(R.id.listviewCamera), "Porch")));
	}
}
