/*
 * Covers small shared pieces: the deck manager and event notifier singletons, the crash toast,
 * cubic easing, the card and search-info comparators, and the image manager's placeholder images.
 * Singleton state can outlive a test, so the tests that change it undo the change before
 * returning.
 */
package mtg.pwc.utils;

import static mtg.pwc.utils.MTGDeckTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import gdg.mtg.mtgfinder.search.CardImageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mtg.pwc.utils.android.Cubic;
import mtg.pwc.utils.android.Easing;
import mtg.pwc.utils.comparators.MTGForesightComparator;
import mtg.pwc.utils.comparators.MTGSearchInfoComparator;
import mtg.pwc.utils.eventhandlers.MTGActivityNotifier;
import mtg.pwc.utils.eventhandlers.MTGEvent;
import mtg.pwc.utils.eventhandlers.MTGReceiverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

	@Test
	public void aClearedDeckManagerLeavesItsSuccessorAlone() {
		MTGDeckManager cleared = MTGDeckManager.getInstance();
		// finalize clears the singleton; the following getInstance call hands out the manager that
		// the rest of the test uses.
		cleared.finalize();
		MTGDeckManager manager = MTGDeckManager.getInstance();
		MTGDeck deck = new MTGDeck("Burn", "");
		manager.setActiveDeck(deck);
		// Calling finalize again on the old reference must not clear the current instance or its
		// active deck.
		cleared.finalize();
		assertSame(manager, MTGDeckManager.getInstance());
		assertSame(deck, manager.getActiveDeck());
		// Resets the active deck so the shared manager does not carry this deck into other tests.
		manager.setActiveDeck(null);
	}

	@Test
	public void notifierTellsSubscribersUntilTheyUnregister() {
		final List<MTGEvent> heard = new ArrayList<MTGEvent>();
		MTGReceiverActivity subscriber = new MTGReceiverActivity() {
			public void handleEvent(MTGEvent event) {
				heard.add(event);
			}
		};
		MTGActivityNotifier notifier = MTGActivityNotifier.getInstance();
		notifier.registerActvity(subscriber);
		MTGEvent event = new MTGEvent();
		notifier.notifyEvent(event);
		// The subscriber receives the very event object passed to notifyEvent.
		assertEquals(Arrays.asList(event), heard);
		notifier.unregisterActivity(subscriber);
		// After unregisterActivity the subscriber hears nothing more, so the list stays at one.
		notifier.notifyEvent(new MTGEvent());
		assertEquals(1, heard.size());
	}

	@Test
	public void crashMessengerToastsOneOfItsMessages() {
		new FunnyCrashMessenger().toastErrorMessage(RuntimeEnvironment.getApplication());
		// The message is picked from three, so the test accepts any of them, reading it back
		// through Robolectric's ShadowToast.
		assertTrue(Arrays.asList("Goblins in the machine are causing havoc!!! They shall be hunted.", "New phyrexian assimilation prevented.",
				"Uknown forces are at work here...").contains(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cubicEasesFromStartByTheChange() {
		Easing cubic = new Cubic();
		// The arguments are time, start, change and duration. At time 0, easeIn gives the start,
		// 10; at half the duration it gives 10 + 20 × 0.5³ = 12.5.
		assertEquals(10.0, cubic.easeIn(0, 10, 20, 4), 1e-9);
		assertEquals(12.5, cubic.easeIn(2, 10, 20, 4), 1e-9);
		// At the full duration each curve ends at start + change = 30, and easeInOut reaches 10 +
		// 20 / 2 = 20 halfway through.
		assertEquals(30.0, cubic.easeOut(4, 10, 20, 4), 1e-9);
		assertEquals(20.0, cubic.easeInOut(2, 10, 20, 4), 1e-9);
		assertEquals(30.0, cubic.easeInOut(4, 10, 20, 4), 1e-9);
	}

	@Test
	public void comparatorsOrderByName() {
		List<MTGCard> cards = new ArrayList<MTGCard>(Arrays.asList(card("Forest", "", "", "", "", ""), card("Shock", "", "", "", "", "")));
		// With a null argument, MTGForesightComparator puts "Shock" ahead of "Forest", while
		// MTGSearchInfoComparator below puts "Forest" first.
		Collections.sort(cards, new MTGForesightComparator(null));
		assertEquals("Shock", cards.get(0).getCardName());
		List<MTGCardSearchInfo> infos = new ArrayList<MTGCardSearchInfo>(Arrays.asList(new MTGCardSearchInfo("Shock", "1", "C", "", ""),
				new MTGCardSearchInfo("Forest", "2", "L", "", "")));
		Collections.sort(infos, new MTGSearchInfoComparator());
		assertEquals("Forest", infos.get(0).getCardName());
	}

	@Test
	public void imageManagerGivesThePlaceholderAndItsThumbnail() {
		Context context = RuntimeEnvironment.getApplication();
		CardImageManager images = CardImageManager.getInstance();
		// The not-found image and the placeholder share the full width of 223, and the placeholder
		// thumbnail is 82 wide.
		assertEquals(223, ((BitmapDrawable) images.getImageNotFoundDrawable(context)).getBitmap().getWidth());
		assertEquals(223, images.getImagePlaceHolder(context).getWidth());
		assertEquals(82, images.getImagePlaceHolderThumbnail(context).getWidth());
		// Only the height of the not-found thumbnail, 70, is checked.
		assertEquals(70, ((BitmapDrawable) images.getImageNotFoundThumbnailDrawble(context)).getBitmap().getHeight());
	}
}
