package gdg.mtg.mtgfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import gdg.mtg.mtgfinder.search.CardSearchAdvanced;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		assertTrue(activity.getDatabasePath("MGTDoctorDB").exists());
	}

	@Test
	public void buttonsOpenSearchAndAbout() {
		MTGFinderMainActivity activity = Robolectric.buildActivity(MTGFinderMainActivity.class).setup().get();
		activity.findViewById(R.id.search_card_button).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(CardSearchAdvanced.class.getName(), search.getComponent().getClassName());
		activity.findViewById(R.id.about_button).performClick();
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(About.class, about).setup().get().findViewById(android.R.id.content));
	}
}
