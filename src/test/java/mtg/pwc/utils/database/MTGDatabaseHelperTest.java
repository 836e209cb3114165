/*
 * Tests MTGDatabaseHelper, the decks database. It covers deck insert, update, load, rename and
 * delete, and per-card rows for deck and sideboard. It also covers the card cache with images and
 * double-faced cards, basic lands, deck history, set information, and moving the database file to
 * external storage. Cards come from the card database through MTGLocalDatabaseHelper. Several
 * methods return -1 for a missing deck or card or for a name already taken.
 */
package mtg.pwc.utils.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckHistory;
import mtg.pwc.utils.MTGDualCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MTGDatabaseHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The tests expect this decks database to start empty for each test.
	 */
	private final MTGDatabaseHelper decks = new MTGDatabaseHelper(context);

	/** A card of the card database, with a plain image of its own. */
	static MTGCard card(Context context, String id) {
		// Reads the card by id from the card database. The id must be present there, since get(0)
		// on an empty list throws.
		MTGLocalDatabaseHelper local = new MTGLocalDatabaseHelper(context);
		local.tryDBOpen();
		List<MTGCard> cards = new ArrayList<MTGCard>();
		local.getCardsByMultiverseID(new String[] { id }, cards);
		local.close();
		MTGCard card = cards.get(0);
		// A solid blue 223 × 310 image gives later tests a known pixel colour to check after
		// storage.
		Bitmap image = Bitmap.createBitmap(223, 310, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		card.setImage(new BitmapDrawable(image));
		// A double-faced card keeps one image per face, so the card is flipped, given the same
		// image for its back, and flipped back, leaving it showing its front.
		if (card instanceof MTGDualCard) {
			((MTGDualCard) card).setFlipped(true);
			card.setImage(new BitmapDrawable(image));
			((MTGDualCard) card).setFlipped(false);
		}
		return card;
	}

	@Test
	public void decksAreInsertedUpdatedLoadedRenamedAndDeleted() {
		MTGCard shock = card(context, "245184");
		MTGCard forest = card(context, "249721");
		decks.storeCard(shock);
		MTGDeck deck = new MTGDeck("Red Deck", "Burn");
		deck.addCopiesToDeck(shock, 4);
		deck.addCopiesToDeck(forest, 2);
		deck.addCopiesToSideboard(forest, 3);
		// insertDeck returns 0 on success and -1 for a name that differs only in case, so deck
		// names are unique regardless of case.
		assertEquals(0, decks.insertDeck(deck));
		assertEquals(-1, decks.insertDeck(new MTGDeck("RED DECK", "")));
		assertEquals(0, decks.updateDeck(deck));
		// updateDeck also returns -1 for a deck name that is not stored.
		assertEquals(-1, decks.updateDeck(new MTGDeck("Unknown", "")));
		assertEquals(4, decks.getCardAmountInDeck(deck, shock));
		// A card with no row in the deck gives -1 rather than 0.
		assertEquals(-1, decks.getCardAmountInDeck(deck, card(context, "265715")));

		final List<String> heard = new ArrayList<String>();
		// As a deck loads, the listener is called once per card row. Each call says whether the
		// row is in the sideboard, how many rows of that stack are loaded so far, and the stack's
		// total.
		decks.setOnLoadDeckListner(new OnLoadMTGDeckDBListener() {
			public void onLoadCard(boolean sideboard, int loaded, int total, MTGCard card) {
				heard.add(sideboard + " " + loaded + "/" + total + " " + card.getCardName());
			}
		});
		// Lookup by name ignores case.
		MTGDeck loaded = decks.loadDeck("red deck");
		// The calls are sorted before comparing, so the test does not depend on the order rows
		// come back. "false" sorts before "true", so deck rows come before the sideboard row.
		assertEquals(Arrays.asList("false 1/2 Shock", "false 2/2 Forest", "true 1/1 Forest"), sortedByTable(heard));
		assertEquals(6, loaded.getTotalAmountOfCardsInDeck());
		assertEquals(3, loaded.getTotalCardAmountInSideboard());
		// Only cards stored with storeCard get a thumbnail on load: Shock was stored, while the
		// Forest only sits in the deck.
		assertNotNull(loaded.findCardByName("Shock").getThumbnailDrawable());
		assertNull(loaded.findCardByName("Forest").getThumbnailDrawable());

		decks.insertDeck(new MTGDeck("Blue Deck", ""));
		// The list starts with a "Select Deck..." prompt, and the names are not in insertion
		// order: Blue Deck was added after Red Deck but comes first.
		assertArrayEquals(new String[] { "Select Deck...", "Blue Deck", "Red Deck" }, decks.getDecksNames());
		// Neither loader counts the prompt.
		assertEquals(2, decks.loadAllDecks().size());
		assertEquals(2, decks.loadAllDecksInfoOnly().size());

		deck.setName("Burn Deck");
		// updateDeckInformation renames the deck, taking the old name as its second argument, and
		// the card and sideboard rows follow the new name.
		assertEquals(2, decks.updateDeckInformation(deck, "Red Deck"));
		assertNull(decks.loadDeck("Red Deck"));
		assertEquals(4, decks.loadDeck("Burn Deck").getCopiesForCardInDeck(shock));
		assertEquals(3, decks.loadDeck("Burn Deck").getCopiesForCardInSideboard(forest));
		decks.insertDeck(new MTGDeck("Red Deck", ""));
		// A new deck reusing the old name starts with an empty sideboard, so the rename left no
		// rows under that name.
		assertEquals(0, decks.loadDeck("Red Deck").getTotalCardAmountInSideboard());

		decks.deleteCardFromDeck(deck, shock);
		// After deleteCardFromDeck the card reads as absent, -1.
		assertEquals(-1, decks.getCardAmountInDeck(deck, shock));
		deck.setSideBaordCardAmount(shock, 1);
		// The boolean picks the stack: true writes the sideboard row from the deck's sideboard
		// count, and false writes the main-deck row.
		decks.upsertCardInDeck(deck, shock, true);
		decks.upsertCardInDeck(deck, forest, false);
		assertEquals(1, decks.loadDeck("Burn Deck").getCopiesForCardInSideboard(shock));
		decks.deleteCardFromSideBoard(deck, shock);
		assertEquals(0, decks.loadDeck("Burn Deck").getCopiesForCardInSideboard(shock));

		decks.deleteDeck(deck);
		// deleteDeck removes the deck by its current name, leaving Blue Deck and Red Deck.
		assertFalse(decks.isDeckByThisNameInDBAlready("Burn Deck"));
		assertEquals(2, decks.loadAllDecks().size());
		decks.insertDeck(new MTGDeck("Burn Deck", ""));
		// The new deck's empty sideboard shows that deleteDeck removed the old sideboard rows too.
		assertEquals(0, decks.loadDeck("Burn Deck").getTotalCardAmountInSideboard());
	}

	/**
	 * Returns a sorted copy, so the listener's calls can be compared without relying on call
	 * order.
	 */
	private static List<String> sortedByTable(List<String> heard) {
		List<String> sorted = new ArrayList<String>(heard);
		java.util.Collections.sort(sorted);
		return sorted;
	}

	@Test
	public void cardsAreCachedWithTheirImagesAndFlippedSides() {
		// isCardInDB returns -1 for an absent card and 1 once storeCard has written it.
		assertEquals(-1, decks.isCardInDB("226749"));
		MTGCard delver = card(context, "226749");
		decks.storeCard(delver);
		assertEquals(1, decks.isCardInDB("226749"));

		// A stored double-faced card loads back as MTGDualCard with its flipped side.
		MTGCard loaded = decks.loadCardByMultiverseID("226749");
		assertTrue(loaded instanceof MTGDualCard);
		assertEquals("Delver of Secrets", loaded.getCardName());
		assertEquals(1, loaded.getManaAMount("Blue"));
		assertEquals("Insectile Aberration", ((MTGDualCard) loaded).getFlippedSide().getCardName());
		assertNotNull(loaded.getThumbnailDrawable());
		// Loading by the back face's id returns the whole card under the front's name.
		assertEquals("Delver of Secrets", decks.loadCardByMultiverseID("226755").getCardName());
		// Name lookup ignores case, and an unknown name gives null.
		assertEquals("226749", decks.loadCard("DELVER OF SECRETS").getMultiverseID());
		assertNull(decks.loadCard("Black Lotus"));

		MTGDualCard empty = new MTGDualCard(new MTGCard());
		empty.setMultiverseId("226749");
		// loadCardImageFromDB fills in the image of a card that carries only its multiverse id.
		assertNotNull(decks.loadCardImageFromDB(empty));
		// The pixel check, with some tolerance, confirms the stored image is the blue one the
		// helper set.
		assertTrue(Color.blue(empty.getCardBitmap().getPixel(5, 5)) > 240 && Color.red(empty.getCardBitmap().getPixel(5, 5)) < 15);
		empty.setFlipped(true);
		// The back face's image is filled in as well.
		assertNotNull(empty.getCardImage());

		MTGCard devil = card(context, "226772");
		decks.storeCard(devil);
		// A name containing an apostrophe is stored and found again by name.
		assertEquals("Devil's Play", decks.loadCard("Devil's Play").getCardName());
	}

	@Test
	public void basicLandsAreInserted() {
		// insertBasicLands takes an open writable database and adds the cards whose ids are
		// checked below.
		decks.insertBasicLands(decks.getWritableDatabase());
		for (String id : new String[] { "249723", "249728", "249731", "249738", "249721" })
			assertEquals(1, decks.isCardInDB(id));
		assertTrue(decks.loadCard("Swamp").isBasicLand());
	}

	@Test
	public void deckHistoryAndSetInformationAreStored() {
		// An unknown deck's history loads as an all-zero record, not null.
		MTGDeckHistory none = decks.loadDeckHistory("Red Deck");
		assertEquals(0, none.getWins() + none.getLosses() + none.getDraws());
		decks.upsertDeckHistory(new MTGDeckHistory("Red Deck", 3, 2, 1));
		// Upserting under the same deck name replaces the record: wins read 4, not 3 + 4.
		decks.upsertDeckHistory(new MTGDeckHistory("Red Deck", 4, 2, 1));
		MTGDeckHistory history = decks.loadDeckHistory("Red Deck");
		assertEquals(4, history.getWins());
		assertEquals(2, history.getLosses());
		assertEquals(1, history.getDraws());
		decks.upsertDeckHistory(new MTGDeckHistory("Jace's Deck", 1, 0, 0));
		assertEquals(1, decks.loadDeckHistory("Jace's Deck").getWins());

		// Search infos are stored with their set name and loaded back by set; a set with none
		// gives an empty list.
		decks.storeSearchInfo(Arrays.asList(new MTGCardSearchInfo("Devil's Play", "226772", "R", "Austin Hsu", "Innistrad"),
				new MTGCardSearchInfo("Shock", "245184", "C", "Jon Foster", "Magic 2013")));
		List<MTGCardSearchInfo> innistrad = decks.loadSetInformationFromDB("Innistrad");
		assertEquals(1, innistrad.size());
		assertEquals("Devil's Play", innistrad.get(0).getCardName());
		assertEquals("Austin Hsu", innistrad.get(0).getSetCardArtist());
		assertTrue(decks.loadSetInformationFromDB("Zendikar").isEmpty());
	}

	@Test
	public void databaseMovesToTheSDCard() {
		decks.insertDeck(new MTGDeck("Moved Deck", ""));
		// Export fails while external storage is not mounted, which is the default state here.
		assertFalse(decks.exportDatabaseToSD());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounting external storage and registering free space on it lets the export go ahead.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 900000, 900000);
		assertTrue(decks.exportDatabaseToSD());
		// Export moves the file: the internal copy is gone and the external one exists.
		assertFalse(context.getDatabasePath(MTGDatabaseHelper.dbName).exists());
		assertTrue(new File(context.getExternalFilesDir(null), MTGDatabaseHelper.dbName).exists());
		// A new helper opens the moved database and still finds the deck inserted before the
		// export.
		assertTrue(new MTGDatabaseHelper(context).isDeckByThisNameInDBAlready("Moved Deck"));
	}
}
