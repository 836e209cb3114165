package gdg.mtg.mtgfinder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/**
 * Helpers for tests whose screens work on background threads and post back to the main looper.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** Runs the main looper until the condition holds, for up to twenty seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The text of the latest toast, plain or built on the app's mtg_toast layout. */
	public static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null)
			return null;
		if (toast.getView() != null && toast.getView().findViewById(R.id.toast_text) != null)
			return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}
}
