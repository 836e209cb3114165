/*
 * Reproduces the platform's cold start and then draws the first window off-screen, so the start
 * screen can be checked without a device. The launcher class is read from the package manager's
 * launch intent rather than named in code, so the run follows whatever the manifest declares. The
 * decor view is measured, laid out and drawn at a fixed 480 by 800, and its visible text views are
 * then walked recursively.
 */
package gdg.mtg.mtgfinder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android does: the application named by the manifest, then
 * its launcher activity. Saves the screen to target/start-screen.png and prints its texts. Run it
 * with the README's start command (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		// If the package declares no launcher activity, this intent is null and the next line
		// fails with a NullPointerException.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start and resume, so the screen is already in its resumed state
		// when it is drawn.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Launcher activity: " + activity.getClass().getName());

		View screen = activity.getWindow().getDecorView();
		// The exact 480 by 800 specs match the bitmap below, so draw fills the whole picture; a
		// view that was never laid out has zero size and would draw nothing.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The target directory must already exist relative to the working directory, or the stream
		// throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/start-screen.png; its texts:");
		printTexts(screen);
	}

	private void printTexts(View view) {
		// isShown also requires every ancestor to be visible, so text inside a hidden group is
		// skipped even though the walk still goes down into that group.
		if (view instanceof TextView && view.isShown())
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
