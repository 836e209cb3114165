/*
 * Drives the card view screen the way a user reaches it: a search on the advanced search screen, a
 * tap on a result, and then the intent that tap starts. The helper reuses the search test's static
 * helpers and runs the main looper until the title and the card image have arrived from background
 * work. The tests then check prices, the stored card data, the swap between the two faces of a
 * card, the long-press page, and adding copies to the active deck and sideboard, whose limits are
 * reported by toast. The active deck lives in a singleton manager that outlives each test, so it
 * is cleared after every test.
 */
package gdg.mtg.mtgfinder.search;

import static gdg.mtg.mtgfinder.AppTestSupport.latestToast;
import static gdg.mtg.mtgfinder.AppTestSupport.waitFor;
import static gdg.mtg.mtgfinder.search.CardSearchAdvancedTest.choose;
import static gdg.mtg.mtgfinder.search.CardSearchAdvancedTest.open;
import static gdg.mtg.mtgfinder.search.CardSearchAdvancedTest.results;
import static gdg.mtg.mtgfinder.search.CardSearchAdvancedTest.search;
import static gdg.mtg.mtgfinder.search.CardSearchAdvancedTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import gdg.mtg.mtgfinder.R;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CardSearchAddViewActivityTest {

	@After
	public void clearActiveDeck() {
		MTGDeckManager.getInstance().setActiveDeck(null);
	}

	/** Searches the card database for the name and opens the card view from the result. */
	static ActivityController<CardSearchAddViewActivity> openFromSearch(String name, String set, String format) {
		CardSearchAdvanced search = open();
		if (set != null)
			choose(search, R.id.sca_card_set_list, set);
		if (format != null)
			choose(search, R.id.sca_card_block_list, format);
		// With a set or a format chosen, the name box is left empty and the card is picked from
		// everything in that set or format; with neither chosen, the name itself is the query.
		type(search, R.id.quick_search_card_edit, set == null && format == null ? name : "");
		search(search);
		ListView list = (ListView) search.findViewById(R.id.sca_search_results);
		// The item handler is called directly with the row whose name matches, instead of a real
		// list click, so no laid-out list row is needed.
		search.onItemClick(list, null, results(search).indexOf(name), 0);
		Intent intent = shadowOf(search).getNextStartedActivity();
		// The card view is built from the exact intent the search screen started, so its extras
		// are the ones that screen sent.
		final ActivityController<CardSearchAddViewActivity> view = Robolectric.buildActivity(CardSearchAddViewActivity.class, intent).setup();
		// The title and the image background are both filled in asynchronously; waiting for both
		// ensures the card data and its image have loaded before any test reads them.
		waitFor(() -> name.equals(view.get().getTitle().toString()) && view.get().findViewById(R.id.deck_add_card_image).getBackground() != null);
		return view;
	}

	static String text(CardSearchAddViewActivity view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int imageColor(CardSearchAddViewActivity view) {
		ImageView image = (ImageView) view.findViewById(R.id.deck_add_card_image);
		// Samples a single pixel at (100, 150) of the background bitmap, and tests compare these
		// colours instead of whole images. The point must lie inside the bitmap, or getPixel
		// throws.
		return ((BitmapDrawable) image.getBackground()).getBitmap().getPixel(100, 150);
	}

	@Test
	public void cardViewShowsTheCardImageAndPrices() {
		final CardSearchAddViewActivity view = openFromSearch("Serra Angel", null, null).get();
		// Prices arrive after the card, so the test first waits on a price field. The texts show
		// the raw value after a dollar sign, as $0.6 rather than $0.60, and the foil average
		// carries an F: prefix.
		waitFor(() -> text(view, R.id.qsearch_priceHigh).equals("$0.6"));
		assertEquals("$0.1", text(view, R.id.qsearch_priceLow));
		assertEquals("$0.3", text(view, R.id.qsearch_priceMid));
		assertEquals("F:$1.75", text(view, R.id.qsearch_priceFoilAvg));
		int color = imageColor(view);
		// The check is a loose colour range, red above 200 and blue below 220, which tolerates
		// small differences in image decoding.
		assertTrue(android.graphics.Color.red(color) > 200 && android.graphics.Color.blue(color) < 220);

		MTGDatabaseHelper decks = new MTGDatabaseHelper(view);
		// Viewing the card stores it in the decks database; the stored copy must have a thumbnail
		// and a full image and must not be flagged dirty.
		MTGCard stored = decks.loadCardByMultiverseID("265693");
		assertNotNull(stored.getThumbnailDrawable());
		assertNotNull(decks.loadCardImageFromDB(stored));
		assertFalse(stored.isDirty());
	}

	@Test
	public void aSetChosenAsksThatSetsPriceAndAFormatAsksWithoutSet() {
		final CardSearchAddViewActivity inSet = openFromSearch("Serra Angel", "Magic 2013", null).get();
		// The chosen set is passed on in the SET extra under the name the price fetcher maps it
		// to, here with the set code added in brackets.
		assertEquals("Magic 2013 (M13)", inSet.getIntent().getStringExtra("SET"));
		// This mid price differs from the one the first test gets without a set, which shows that
		// the set went into the price request.
		waitFor(() -> text(inSet, R.id.qsearch_priceMid).equals("$0.35"));

		// With a format chosen as well, the expected mid price is the no-set one again, so a
		// format drops the set from the price request.
		final CardSearchAddViewActivity inFormat = openFromSearch("Serra Angel", "Magic 2013", "Standard").get();
		waitFor(() -> text(inFormat, R.id.qsearch_priceMid).equals("$0.3"));
	}

	@Test
	public void unknownCardLeavesThePriceBar() {
		CardSearchAddViewActivity view = openFromSearch("Llanowar Elves", null, null).get();
		// lookUpPrice is called again by hand; waitFor with a condition that is already true just
		// runs the main looper once, so posted results are applied.
		view.lookUpPrice();
		waitFor(() -> true);
		// An unknown card leaves each price field at its bare prefix, with no number after it.
		assertEquals("$", text(view, R.id.qsearch_priceHigh));
		assertEquals("F:$", text(view, R.id.qsearch_priceFoilAvg));
	}

	@Test
	public void aCardMissingFromTheCardDatabaseIsBuiltFromTheSite() {
		// The helper is opened and closed first so that the card database file is in place for the
		// direct open below.
		MTGLocalDatabaseHelper cards = new MTGLocalDatabaseHelper(RuntimeEnvironment.getApplication());
		cards.tryDBOpen();
		cards.close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(MTGLocalDatabaseHelper.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Deleting the row makes the card unknown to the local card database, so the screen has to
		// build it some other way.
		db.delete("cards", "_id=?", new String[] { "221520" });
		db.close();
		// The screen is started without an intent and takes its card from the deck manager, where
		// the active card is cleared and only the ID is left.
		MTGDeckManager.getInstance().setActiveCard(null);
		MTGDeckManager.getInstance().setActiveMultiverseID("221520");
		final CardSearchAddViewActivity view = Robolectric.buildActivity(CardSearchAddViewActivity.class).setup().get();
		waitFor(() -> "Primeval Titan".equals(view.getTitle().toString()) && view.findViewById(R.id.deck_add_card_image).getBackground() != null);
		// After the build, the card is expected in the decks database with a result of 1, so
		// building it also stored it.
		assertEquals(1, new MTGDatabaseHelper(view).isCardInDB("221520"));
	}

	@Test
	public void touchOutsideCloses() {
		CardSearchAddViewActivity view = openFromSearch("Forest", null, null).get();
		// ACTION_OUTSIDE is the event a window receives for touches beyond its bounds, and
		// handling it must finish the screen.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertTrue(view.isFinishing());
	}

	@Test
	public void tapShowsTheOtherFaceAndLongPressOpensTheCardPage() {
		final CardSearchAddViewActivity view = openFromSearch("Delver of Secrets", null, null).get();
		// The front colour is kept so the wait can tell when the background has been replaced by
		// the other face.
		final int front = imageColor(view);
		view.findViewById(R.id.deck_add_card_image).performClick();
		// The other face loads asynchronously, so the wait needs both a background and a colour
		// that differs from the front.
		waitFor(() -> view.findViewById(R.id.deck_add_card_image).getBackground() != null && imageColor(view) != front);
		assertNotEquals(front, imageColor(view));

		view.findViewById(R.id.deck_add_card_image).performLongClick();
		// A long press starts a view intent whose data is the card's page address with a card ID
		// in its query.
		Intent page = shadowOf(view).getNextStartedActivity();
		assertEquals("http://gatherer.wizards.com/Pages/Card/Details.aspx?multiverseid=226749", page.getDataString());
	}

	@Test
	public void addsCopiesToTheActiveDeckAndSavesItOnClose() {
		MTGDatabaseHelper decks = new MTGDatabaseHelper(org.robolectric.RuntimeEnvironment.getApplication());
		MTGDeck deck = new MTGDeck("Burn", "");
		decks.insertDeck(deck);
		MTGDeckManager.getInstance().setActiveDeck(deck);

		ActivityController<CardSearchAddViewActivity> controller = openFromSearch("Shock", null, null);
		CardSearchAddViewActivity view = controller.get();
		EditText amount = (EditText) view.findViewById(R.id.deck_amount_add_card_edit);
		amount.setText("3");
		// Three copies go into the main deck first.
		view.findViewById(R.id.deck_add_card_button).performClick();
		assertEquals("Card(s) Added To Main Deck", latestToast());
		amount.setText("2");
		// With 3 already in the main deck, the 2 sideboard copies asked for end as a sideboard
		// total of 1, so the copies across both add up to 4; the next main deck request is then
		// refused.
		view.findViewById(R.id.deck_add_sb_button).performClick();
		assertEquals("Card(s) Added To Sideboard", latestToast());
		view.findViewById(R.id.deck_add_card_button).performClick();
		assertEquals("Not Added - Card Limit Reached", latestToast());
		// An amount of zero and an empty amount must add nothing, as the unchanged totals of 3 and
		// 1 below show.
		amount.setText("0");
		view.findViewById(R.id.deck_add_card_button).performClick();
		amount.setText("");
		view.findViewById(R.id.deck_add_card_button).performClick();
		assertEquals(3, deck.getDeck().get(deck.findCardByName("Shock")).intValue());
		assertEquals(1, deck.getTotalCardAmountInSideboard());

		// Finishing and then pausing makes the screen save the active deck, which is read back
		// from the database by its name.
		view.finish();
		controller.pause();
		MTGDeck saved = decks.loadDeck("Burn");
		assertEquals(3, saved.getTotalAmountOfCardsInDeck());
		assertEquals(1, saved.getTotalCardAmountInSideboard());
	}

	@Test
	public void fullSideboardIsReported() {
		MTGDeck deck = new MTGDeck("Lands", "");
		MTGCard island = new MTGCard();
		island.setCardName("Island");
		// Fifteen copies of one card fill the sideboard, so a further sideboard add is refused
		// whatever the card is.
		deck.addCopiesToSideboard(island, 15);
		MTGDeckManager.getInstance().setActiveDeck(deck);
		CardSearchAddViewActivity view = openFromSearch("Forest", null, null).get();
		view.findViewById(R.id.deck_add_sb_button).performClick();
		assertEquals("Sideboard is Maxed. No More Cards Can Be Added.", latestToast());
	}
}
