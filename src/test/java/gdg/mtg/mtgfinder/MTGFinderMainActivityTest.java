/*
 * Checks the main screen under Robolectric. It confirms that the application is the manifest's
 * class, that both buttons carry their labels and start the search and about screens, that
 * start-up creates the decks database file, and that with no network start-up shows a toast and
 * disables search. Each test builds a fresh activity through setup(), so creation and resume have
 * already run before any assertion.
 */
package gdg.mtg.mtgfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;

import gdg.mtg.mtgfinder.search.CardSearchAdvanced;

import mtg.pwc.utils.ConnectionCheckerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MTGFinderMainActivityTest {

	@Test
	public void startShowsButtonsAndCreatesDecksDatabase() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MTFinderApplication);
		MTGFinderMainActivity activity = Robolectric.buildActivity(MTGFinderMainActivity.class).setup().get();
		assertEquals("Search", ((Button) activity.findViewById(R.id.search_card_button)).getText().toString());
		assertEquals("About", ((Button) activity.findViewById(R.id.about_button)).getText().toString());
		// getDatabasePath only gives the file's location; exists() is what proves that starting
		// the screen created the database file.
		assertTrue(activity.getDatabasePath("MGTDoctorDB").exists());
	}

	@Test
	public void buttonsOpenSearchAndAbout() {
		MTGFinderMainActivity activity = Robolectric.buildActivity(MTGFinderMainActivity.class).setup().get();
		activity.findViewById(R.id.search_card_button).performClick();
		// getNextStartedActivity removes the oldest recorded intent, so checking it right after
		// each click keeps the two intents apart.
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(CardSearchAdvanced.class.getName(), search.getComponent().getClassName());
		activity.findViewById(R.id.about_button).performClick();
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		// The about screen is built from the captured intent, and android.R.id.content exists in
		// any set-up activity window, so this passes once the layout inflates without throwing.
		assertNotNull(Robolectric.buildActivity(About.class, about).setup().get().findViewById(android.R.id.content));
	}

	@Test
	public void offlineStartToastsAndConnectionChecksTellConnectedFromNot() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's default connectivity reports an active network, so both checks see a
		// connection.
		MTGFinderMainActivity online = Robolectric.buildActivity(MTGFinderMainActivity.class).setup().get();
		assertTrue(online.CheckInternet());
		assertTrue(ConnectionCheckerManager.getInstance().checkConnectionActive(online));

		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		// The active network is cleared and both the wifi and the mobile entries are replaced with
		// a disconnected info, so a check that reads either the active network or a single network
		// type finds no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
		// A new activity is built after the change because the toast and the disabled button are
		// asserted straight after start-up; the earlier instance is left as it was.
		MTGFinderMainActivity offline = Robolectric.buildActivity(MTGFinderMainActivity.class).setup().get();
		assertEquals("Wifi or Data Not Available. Enable Wifi or Data.", ShadowToast.getTextOfLatestToast());
		assertFalse(offline.findViewById(R.id.search_card_button).isEnabled());
		assertFalse(offline.CheckInternet());
		assertFalse(ConnectionCheckerManager.getInstance().checkConnectionActive(offline));
	}
}
