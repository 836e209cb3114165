/*
 * Exercises OnlineMTGCardBuilder: building a card by multiverse id or by name, building search
 * result lists, and fetching card images. It also covers the activity, loaders and booster pack
 * that fill the decks database. The builder is a singleton shared by every test, and buildCardList
 * needs its temporary search directory set first, which the context helper does. Results in the
 * database are checked through MTGDatabaseHelper, where isCardInDB returns 1 for a stored card.
 */
package mtg.pwc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.loaders.MTGPreBuiltDeckLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gdg.mtg.mtgfinder.MTGFinderMainActivity;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class OnlineMTGCardBuilderTest {

	/**
	 * getInstance returns one shared object, so settings such as the search directory carry across
	 * tests.
	 */
	private final OnlineMTGCardBuilder builder = OnlineMTGCardBuilder.getInstance();

	/**
	 * Points the builder's temporary search folder at the application data directory and returns
	 * the Robolectric application context for the database helpers.
	 */
	private Context context() {
		Context context = RuntimeEnvironment.getApplication();
		builder.setTempSerchDir(context.getApplicationInfo().dataDir);
		return context;
	}

	@Test
	public void buildsACardById() {
		// The built card fills its cost and colour counts from the card's mana: here 4 colorless
		// and 2 green, for a cost of 6.
		MTGCard titan = builder.buildCardById("221520");
		assertEquals("Primeval Titan", titan.getCardName());
		assertEquals("221520", titan.getMultiverseID());
		assertEquals(6.0f, titan.getConvertedManaCost(), 0);
		assertEquals(4, titan.getManaAMount("Colorless"));
		assertEquals(2, titan.getManaAMount("Green"));
		assertEquals("Creature — Giant", titan.getCardType());
		assertEquals(6.0f, titan.getPower(), 0);
		assertEquals(6.0f, titan.getToughness(), 0);
		assertTrue(titan.isCardCreature());
	}

	@Test
	public void buildsADoubleFacedCardAndNothingForAnUnknownId() {
		MTGCard card = builder.buildCardById("226749");
		// A double-faced card comes back as MTGDualCard, and the back face carries its own
		// multiverse id.
		assertTrue(card instanceof MTGDualCard);
		MTGDualCard delver = (MTGDualCard) card;
		assertEquals("Delver of Secrets", delver.getCardName());
		assertEquals("226749", delver.getMultiverseID());
		assertEquals(1, delver.getManaAMount("Blue"));
		assertEquals("Insectile Aberration", delver.getFlippedSide().getCardName());
		assertEquals("226755", delver.getFlippedSide().getMultiverseID());
		delver.setFlipped(true);
		assertEquals(3.0f, delver.getPower(), 0);
		assertEquals("Insectile Aberration", delver.getCardStatefulName());

		// An id the builder cannot resolve gives null rather than an exception.
		assertNull(builder.buildCardById("999999"));
	}

	@Test
	public void buildsByNameAndMissingNamesById() {
		// A name lookup returns a card whose multiverse id can be checked; an unknown name gives
		// null.
		assertEquals("221892", builder.buildCard("Llanowar Elves").getMultiverseID());
		// Forest is on the deck manager's missing list: it goes by its id, not by a name search.
		assertEquals("249721", builder.buildCard("Forest").getMultiverseID());
		assertNull(builder.buildCard("Black Lotus"));
	}

	@Test
	public void buildsAListOrTheOneCardFound() {
		// Sets the search directory before buildCardList is called.
		context();
		ArrayList<MTGCardSearchInfo> list = builder.buildCardList("&type=+[Creature]%7C%7Csubtype=+[Creature]&color=+[G]");
		// cardFoundWhileList stays null when the query yields several results.
		assertNull(builder.cardFoundWhileList);
		assertEquals(2, list.size());
		// Each result carries the id, set name and rarity checked here, in the order shown.
		MTGCardSearchInfo titan = list.get(0);
		assertEquals("Primeval Titan", titan.getCardName());
		assertEquals("221520", titan.getID());
		assertEquals("Aleksi Briclot", titan.getSetCardArtist());
		assertTrue(titan.isMythicRare());
		assertEquals("Magic 2012", titan.getSetName());
		assertEquals("221892", list.get(1).getID());

		assertTrue(builder.buildCardList("&format=%5B%22Innistrad+Block%22%5D&color=%7c%5bW%5d").isEmpty());
		// A query that matches a single card returns an empty list and leaves that card in
		// cardFoundWhileList instead, so callers must check both.
		assertTrue(builder.buildCardList("&name=+[Serra]").isEmpty());
		assertEquals("Serra Angel", builder.cardFoundWhileList.getCardName());
		// The temporary search.xml is gone once buildCardList returns.
		assertFalse(new java.io.File(context().getApplicationInfo().dataDir, "search.xml").exists());
	}

	@Test
	public void cardImageIsFetchedWithItsThumbnail() {
		MTGCard shock = builder.buildCardById("245184");
		// A freshly built card is not dirty; loading its image through getCardImage marks it
		// dirty.
		assertFalse(shock.isDirty());
		assertNotNull(shock.getCardImage());
		assertTrue(shock.isDirty());
		// The full image is 223 pixels wide, and the thumbnail made from it is 82.
		assertEquals(223, shock.getCardBitmap().getWidth());
		assertEquals(82, ((android.graphics.drawable.BitmapDrawable) shock.getThumbnailDrawable()).getBitmap().getWidth());
		assertNotNull(shock.getThumbnilInBytes());
	}

	@Test
	public void mainScreenStoresTheMissingCards() {
		// setup() runs the activity through its creation lifecycle before loadMissingCard stores
		// the listed cards in the decks database.
		MTGFinderMainActivity main = Robolectric.buildActivity(MTGFinderMainActivity.class).setup().get();
		main.loadMissingCard();
		MTGDatabaseHelper decks = new MTGDatabaseHelper(main);
		for (String id : new String[] { "265715", "245184", "213731" })
			assertEquals(1, decks.isCardInDB(id));
		assertEquals("Inkmoth Nexus", decks.loadCardByMultiverseID("213731").getCardName());
	}

	@Test
	public void sampleDeckIsStored() {
		MTGDatabaseHelper decks = new MTGDatabaseHelper(context());
		// LoadSample builds the sample deck's cards and stores the deck, so loadDeck can read it
		// back by name.
		MTGPreBuiltDeckLoader.getInstance().LoadSample(decks);
		MTGDeck sample = decks.loadDeck("Sample Deck");
		assertEquals(4, sample.getCopiesForCardInDeck(sample.findCardByName("Primeval Titan")));
		assertEquals(10, sample.getCopiesForCardInDeck(sample.findCardByName("Forest")));
		// The total is 4 titans + 10 forests = 14.
		assertEquals(14, sample.getTotalAmountOfCardsInDeck());
	}

	@Test
	public void championDecksLeaveOutCardsTheSiteLacks() {
		MTGDatabaseHelper decks = new MTGDatabaseHelper(context());
		MTGPreBuiltDeckLoader.getInstance().LoadAllChampionDecks(decks);
		assertTrue(MTGPreBuiltDeckLoader.getInstance().areDecksLoaded());
		// getDecksNames puts a "Select Deck..." prompt first, so this count is the stored decks
		// plus one.
		assertEquals(19, decks.getDecksNames().length);
		MTGDeck wolfRun = decks.loadDeck("Wolf Run Ramp");
		assertEquals(4, wolfRun.getCopiesForCardInDeck(wolfRun.findCardByName("Primeval Titan")));
		assertEquals(4, wolfRun.getCopiesForCardInDeck(wolfRun.findCardByName("Inkmoth Nexus")));
		assertEquals(6, wolfRun.getCopiesForCardInDeck(wolfRun.findCardByName("Mountain")));
		assertEquals(2, wolfRun.getCopiesForCardInDeck(wolfRun.findCardByName("Devil's Play")));
		// The card named "Birds of Paradise" is expected to be absent from the loaded deck, while
		// the others checked are present.
		assertNull(wolfRun.findCardByName("Birds of Paradise"));
		// The expected total is 4 + 2 + 1 + 5 + 4 + 6 = 22 copies.
		assertEquals(4 + 2 + 1 + 5 + 4 + 6, wolfRun.getTotalAmountOfCardsInDeck());
	}

	@Test
	public void boosterPackBuildsItsCardsFromTheDecksDatabaseElseTheSite() {
		MTGDatabaseHelper decks = new MTGDatabaseHelper(context());
		MTGCard stored = builder.buildCardById("249723");
		// The renamed copy shows whether the pack took the stored card or built a new one.
		stored.setCardName("Island (stored)");
		decks.storeCard(stored);
		List<MTGCardSearchInfo> infos = Arrays.asList(new MTGCardSearchInfo("Island", "249723", "L", "", "Magic 2012"),
				new MTGCardSearchInfo("Unsummon", "265715", "C", "", "Magic 2013"));
		MTGBoosterPack pack = new MTGBoosterPack("Magic 2012", infos, null);
		// The Island comes from the stored, renamed copy. The Unsummon, absent from the database,
		// is built and ends up stored there.
		pack.loadCardFromSearchInfo(decks);
		assertEquals("Island (stored)", pack.getCards().get(0).getCardName());
		assertEquals("Unsummon", pack.getCards().get(1).getCardName());
		assertEquals(1, decks.isCardInDB("265715"));
	}
}
