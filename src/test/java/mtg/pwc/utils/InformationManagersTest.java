/*
 * Checks two lookup singletons against their fixed data. The first answers which sets a format
 * covers, which cards it bans or restricts, and whether a card is legal in a format given its
 * sets; the second answers which cards are double-faced or split.
 */
package mtg.pwc.utils;

import static mtg.pwc.utils.MTGDeckTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gdg.mtg.mtgfinder.search.CardSetInformationManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationManagersTest {

	@Test
	public void formatsKnowTheirSetsBansAndRestrictions() {
		CardSetInformationManager formats = CardSetInformationManager.getInstance();
		assertEquals(Arrays.asList("Innistrad", "Dark Ascension", "Avacyn Restored"), Arrays.asList(formats.getSetsInFormat("Innistrad Block")));
		// A format with no listed sets gives an empty array, not null.
		assertEquals(0, formats.getSetsInFormat("Legacy").length);
		assertTrue(formats.isCardBannedInFormat("Lingering Souls", "Innistrad Block"));
		assertFalse(formats.isCardBannedInFormat("Lingering Souls", "Standard"));
		assertTrue(formats.isCardBannedInFormat("Ancestral Visions", "Modern"));
		// A null card name counts as not banned rather than raising an error.
		assertFalse(formats.isCardBannedInFormat(null, "Standard"));
		assertTrue(formats.isCardRestrictedInFormat("Black Lotus", "Vintage"));
		assertFalse(formats.isCardRestrictedInFormat("Black Lotus", "Legacy"));

		MTGCard delver = card("Delver of Secrets", "Creature", "U", "C", "1", "1");
		// A card with no recorded sets is outside Standard and is inside once it carries a set of
		// that format; the prompt entry accepts any card.
		assertFalse(formats.isCardInFormat(delver, "Standard"));
		delver.setCardSets(new ArrayList<String>(Arrays.asList("Innistrad")));
		assertTrue(formats.isCardInFormat(delver, "Standard"));
		assertFalse(formats.isCardInFormat(delver, "Return to Ravnica Block"));
		assertTrue(formats.isCardInFormat(delver, "Narrow by Format..."));
	}

	@Test
	public void dualAndSplitCardsAreKnownFromEitherHalf() {
		MTGCardInformationManager info = MTGCardInformationManager.getInstance();
		// The IDs of both faces are recognised as one double-faced card.
		assertTrue(info.isDualCard("226749"));
		assertTrue(info.isDualCard("226755"));
		assertFalse(info.isDualCard("245184"));
		assertTrue(info.isSplitCard("Well"));
		// Split-card lookup is case-sensitive; either half maps to the full split name, while a
		// normal card's name comes back unchanged.
		assertFalse(info.isSplitCard("well"));
		assertEquals("Alive // Well", info.getSplitCardName("Well"));
		assertEquals("Alive // Well", info.getSplitCardName("Alive"));
		assertEquals("Shock", info.getSplitCardName("Shock"));
	}
}
