/*
 * Tests MTGLocalDatabaseHelper, the card database. It covers lookups by name, multiverse id, set
 * and SQL condition, and lists and cursors of names and types. It also covers set information for
 * cards, filling missing search-info fields, and moving the file to external storage. Each test
 * opens the helper with tryDBOpen before it runs and closes it afterwards, so every call here
 * assumes an open database.
 */
package mtg.pwc.utils.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.MTGDualCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MTGLocalDatabaseHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private MTGLocalDatabaseHelper cards;

	@Before
	public void open() {
		// tryDBOpen must run before any query; close in the After method releases the database
		// before the next test.
		cards = new MTGLocalDatabaseHelper(context);
		cards.tryDBOpen();
	}

	@After
	public void close() {
		cards.close();
	}

	/**
	 * Accepts results of either MTGCard or MTGCardSearchInfo, the two kinds these lookups fill.
	 */
	private static List<String> names(List<?> found) {
		List<String> names = new ArrayList<String>();
		for (Object card : found)
			names.add(card instanceof MTGCard ? ((MTGCard) card).getCardName() : ((MTGCardSearchInfo) card).getCardName());
		return names;
	}

	@Test
	public void cardsAreFoundByNameIdSetAndQuery() {
		List<MTGCard> found = new ArrayList<MTGCard>();
		// Unknown names are skipped rather than failing the lookup.
		cards.getCardsByName(new String[] { "Devil's Play", "Forest", "Black Lotus" }, found);
		assertEquals(Arrays.asList("Devil's Play", "Forest"), names(found));
		// The mana string stays as stored, "X R", and the cost is 1 because only the R counts.
		assertEquals("X R", found.get(0).getManaString());
		assertEquals(1.0f, found.get(0).getConvertedManaCost(), 0);
		assertTrue(found.get(0).getCardText().startsWith("Devil's Play deals X damage"));

		found.clear();
		// Asking by the back face's id still gives the MTGDualCard under its front name.
		cards.getCardsByMultiverseID(new String[] { "226755", "221520" }, found);
		assertTrue(found.get(0) instanceof MTGDualCard);
		assertEquals("Delver of Secrets", found.get(0).getCardName());
		assertEquals("Insectile Aberration", ((MTGDualCard) found.get(0)).getFlippedSide().getCardName());
		assertEquals(6.0f, found.get(1).getPower(), 0);

		// Each face of a double-faced card comes as the whole card, front first.
		assertEquals(Arrays.asList("Delver of Secrets", "Delver of Secrets", "Devil's Play"), names(cards.getCardsFromSets(new String[] { "Innistrad" })));

		List<MTGCardSearchInfo> narrowed = new ArrayList<MTGCardSearchInfo>();
		// The condition is a SQL fragment on the cardTypePrinted column. Unlike getCardsFromSets,
		// each face comes back under its own name here.
		cards.getCardsFromDBNarrowed("Innistrad", "cardTypePrinted LIKE '%Creature%'", narrowed);
		assertEquals(Arrays.asList("Delver of Secrets", "Insectile Aberration"), names(narrowed));

		found.clear();
		// getCardsByQuery takes a whole condition with no set filter.
		cards.getCardsByQuery("cardTypePrinted = 'Instant'", found);
		assertEquals(Arrays.asList("Shock", "Unsummon"), names(found));
	}

	@Test
	public void namesTypesSetsAndMissingInformationComeFromTheDatabase() {
		String[] names = cards.getCardNames();
		assertEquals(17, names.length);
		// The first names come in alphabetical order, so the apostrophe name follows "Delver of
		// Secrets".
		assertEquals("Delver of Secrets", names[0]);
		assertEquals("Devil's Play", names[1]);
		// getCardTypes lists full type lines, including the subtype part.
		assertTrue(Arrays.asList(cards.getCardTypes()).contains("Creature — Elf Druid"));

		MTGCard forest = new MTGCard();
		forest.setCardName("Forest");
		// Sets are looked up by the card's name, so a bare card with only a name gets its set
		// list.
		cards.loadSetsIntoCard(forest);
		assertEquals(Arrays.asList("Magic 2012"), forest.getCardSets());
		assertEquals("Innistrad", cards.getSetsForCard("226772"));
		// An id with no card gives an empty string, not null.
		assertEquals("", cards.getSetsForCard("1"));

		List<MTGCardSearchInfo> infos = Arrays.asList(new MTGCardSearchInfo("1", "Serra Angel", "265693", ""));
		// Empty fields of the search info are filled in from the card database.
		cards.populateMissingInfoFromDB(infos);
		assertEquals("3 W W", infos.get(0).getCardMana());
		assertEquals("Creature — Angel", infos.get(0).getCardType());
		assertEquals("U", infos.get(0).getRarity());
		assertEquals("4", infos.get(0).getCardPower());

		Cursor names2 = cards.getCardNamesCursor("Is");
		// The cursors take a search text: here "Is" matches one name and "Creature" matches five
		// type lines.
		assertEquals(1, names2.getCount());
		Cursor types = cards.getCardTypesCursor("Creature");
		assertEquals(5, types.getCount());
	}

	@Test
	public void cardDatabaseMovesToTheSDCard() {
		// Transfer fails while external storage is unmounted, the default state.
		assertFalse(cards.transferToSDCard());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 900000, 900000);
		// With storage mounted and free space registered, the file moves: the copy under databases
		// is deleted and the external copy exists.
		assertTrue(cards.transferToSDCard());
		assertFalse(new File(context.getApplicationInfo().dataDir + "/databases/" + MTGLocalDatabaseHelper.DB_NAME).exists());
		assertTrue(new File(context.getExternalFilesDir(null), MTGLocalDatabaseHelper.DB_NAME).exists());

		// A fresh helper opens the moved file and still finds cards in it.
		MTGLocalDatabaseHelper moved = new MTGLocalDatabaseHelper(context);
		moved.tryDBOpen();
		List<MTGCard> found = new ArrayList<MTGCard>();
		moved.getCardsByName(new String[] { "Shock" }, found);
		moved.close();
		assertEquals("245184", found.get(0).getMultiverseID());
	}
}
