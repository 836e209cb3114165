/*
 * Exercises the advanced search screen against the card database through static helpers that the
 * card view test also uses. A test opens the screen once name suggestions are ready, fills text
 * fields or picks spinner entries, clicks search, waits until the button is enabled again, and
 * then reads card names back from the result list. Tests cover queries by name, type, rules text
 * and colour, narrowing by set or format with bans applied, the mana fixer opening, and the buy
 * button.
 */
package gdg.mtg.mtgfinder.search;

import static gdg.mtg.mtgfinder.AppTestSupport.latestToast;
import static gdg.mtg.mtgfinder.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import gdg.mtg.mtgfinder.MTGFinderMainActivity;
import gdg.mtg.mtgfinder.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.adapters.CardNameCursorAdapter;
import mtg.pwc.utils.adapters.CardTypeCursorAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardSearchAdvancedTest {

	static CardSearchAdvanced open() {
		final CardSearchAdvanced activity = Robolectric.buildActivity(CardSearchAdvanced.class).setup().get();
		final AutoCompleteTextView name = (AutoCompleteTextView) activity.findViewById(R.id.quick_search_card_edit);
		// The name box gets its adapter some time after setup, so returning earlier would let a
		// test type before suggestions work.
		waitFor(() -> name.getAdapter() != null);
		return activity;
	}

	static List<String> search(final CardSearchAdvanced activity) {
		// Toasts are reset first, so latestToast afterwards reports this search's toast, or null
		// if it showed none.
		ShadowToast.reset();
		activity.findViewById(R.id.quick_search_card_button).performClick();
		final View button = activity.findViewById(R.id.quick_search_card_button);
		// The button becoming enabled again is the only signal this helper waits on before reading
		// the results.
		waitFor(() -> button.isEnabled());
		return results(activity);
	}

	static List<String> results(CardSearchAdvanced activity) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.sca_search_results)).getAdapter();
		// A null adapter, as before any search, gives an empty list instead of an error.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			names.add(((MTGCardSearchInfo) adapter.getItem(i)).getCardName());
		return names;
	}

	static void type(CardSearchAdvanced activity, int box, String text) {
		((AutoCompleteTextView) activity.findViewById(box)).setText(text);
	}

	/**
	 * The selection handler is called directly for each entry that matches, so the screen reacts
	 * as if the user picked it; an entry that matches nothing is ignored.
	 */
	static void choose(CardSearchAdvanced activity, int spinner, String entry) {
		Spinner view = (Spinner) activity.findViewById(spinner);
		for (int i = 0; i < view.getAdapter().getCount(); i++)
			if (entry.equals(view.getAdapter().getItem(i)))
				activity.onItemSelected(view, null, i, i);
	}

	@Test
	public void searchScreenFillsSpinnersAndSuggestions() {
		CardSearchAdvanced activity = open();
		// The set list starts with its prompt entry, and choosing that entry again removes the set
		// narrowing, as the set test does.
		assertEquals("Narrow by Set...", ((Spinner) activity.findViewById(R.id.sca_card_set_list)).getAdapter().getItem(0));
		assertEquals("Extended", ((Spinner) activity.findViewById(R.id.sca_card_block_list)).getAdapter().getItem(1));
		// The match-mode spinner has two entries; a later test picks "Any of these colors." from
		// it.
		assertEquals(2, ((Spinner) activity.findViewById(R.id.sca_mana_choices)).getAdapter().getCount());

		final AutoCompleteTextView name = (AutoCompleteTextView) activity.findViewById(R.id.quick_search_card_edit);
		name.setText("Is");
		// Suggestions are queried as the text changes and arrive later, so the wait is for the
		// single match to the prefix.
		waitFor(() -> name.getAdapter().getCount() == 1);
		assertEquals("Island", ((CardNameCursorAdapter) name.getAdapter()).convertToString((android.database.Cursor) name.getAdapter().getItem(0)));

		((ToggleButton) activity.findViewById(R.id.search_by_type)).setChecked(true);
		// Checking the toggle swaps the box's adapter to type suggestions, and unchecking it below
		// swaps it back.
		assertTrue(name.getAdapter() instanceof CardTypeCursorAdapter);
		((ToggleButton) activity.findViewById(R.id.search_by_type)).setChecked(false);
		assertTrue(name.getAdapter() instanceof CardNameCursorAdapter);
	}

	@Test
	public void searchesTheCardDatabase() {
		CardSearchAdvanced activity = open();
		type(activity, R.id.quick_search_card_edit, "Forest");
		assertEquals(Arrays.asList("Forest"), search(activity));

		type(activity, R.id.quick_search_card_edit, "el");
		// The name query matches anywhere in the name, not only at its start, and the results come
		// back sorted by name.
		assertEquals(Arrays.asList("Delver of Secrets", "Llanowar Elves", "Serra Angel"), search(activity));
		assertEquals("Cards Found: (3)", latestToast());
		// Each field is cleared after its case so it does not add to the next query.
		type(activity, R.id.quick_search_card_edit, "");

		type(activity, R.id.search_by_type_2, "Creature");
		assertEquals(Arrays.asList("Delver of Secrets", "Insectile Aberration", "Llanowar Elves", "Primeval Titan", "Serra Angel"), search(activity));
		type(activity, R.id.search_by_type_2, "");

		type(activity, R.id.search_by_text_2, "flying");
		assertEquals(Arrays.asList("Inkmoth Nexus", "Insectile Aberration", "Lingering Souls", "Serra Angel"), search(activity));
		type(activity, R.id.search_by_text_2, "");

		((ToggleButton) activity.findViewById(R.id.sca_mana_white)).setChecked(true);
		// A single white toggle gives the same two cards in the default mode and in the any-colour
		// mode.
		assertEquals(Arrays.asList("Lingering Souls", "Serra Angel"), search(activity));
		choose(activity, R.id.sca_mana_choices, "Any of these colors.");
		assertEquals(Arrays.asList("Lingering Souls", "Serra Angel"), search(activity));
		((ToggleButton) activity.findViewById(R.id.sca_mana_blue)).setChecked(true);
		// With blue added as well, the search finds nothing and reports that by toast.
		assertEquals(Arrays.asList(), search(activity));
		assertEquals("No Card(s) Found", latestToast());
	}

	@Test
	public void searchesOneSetOrOneFormat() {
		CardSearchAdvanced activity = open();
		choose(activity, R.id.sca_card_set_list, "Innistrad");
		assertEquals(Arrays.asList("Delver of Secrets", "Devil's Play", "Insectile Aberration"), search(activity));
		// Choosing the prompt entry clears the set, so the format alone narrows the next search.
		choose(activity, R.id.sca_card_set_list, "Narrow by Set...");

		// Lingering Souls is in the block's Dark Ascension but banned there.
		choose(activity, R.id.sca_card_block_list, "Innistrad Block");
		assertEquals(Arrays.asList("Delver of Secrets", "Devil's Play", "Insectile Aberration"), search(activity));
		assertEquals("Cards Found: (3)", latestToast());
	}

	@Test
	public void emptyFieldsStartNoSearch() {
		CardSearchAdvanced activity = open();
		ShadowToast.reset();
		// A click with every field empty must start nothing: the progress layout stays hidden and
		// no toast appears.
		activity.findViewById(R.id.quick_search_card_button).performClick();
		waitFor(() -> true);
		assertEquals(View.GONE, activity.findViewById(R.id.search_quick_progress_layout).getVisibility());
		assertNull(latestToast());
	}

	@Test
	public void manaFixerListsTheQueryAndNarrowsByFormat() {
		MTGFinderMainActivity main = Robolectric.buildActivity(MTGFinderMainActivity.class).setup().get();
		// The mana fixer opens the screen with a ready-made SQL condition instead of user fields;
		// this one matches lands whose printed rules contain {W} or {U}.
		CardSearchAdvanced.openSearchWindow(main, CardSearchAdvanced.SEARCH_TYPE.SEARCH_DUAL_LANDS,
				"cardTypePrinted LIKE '%Land%' AND cardRulesPrinted LIKE '%{W} or {U}%'");
		Intent intent = shadowOf(main).getNextStartedActivity();
		final CardSearchAdvanced activity = Robolectric.buildActivity(CardSearchAdvanced.class, intent).setup().get();
		// In this mode the search fields are hidden and the query runs by itself, so the test
		// waits for results instead of clicking search.
		assertEquals(View.GONE, activity.findViewById(R.id.search_cards_search_layout).getVisibility());
		waitFor(() -> results(activity).size() == 2);
		assertEquals(Arrays.asList("Glacial Fortress", "Hallowed Fountain"), results(activity));

		// Choosing a format reruns the fixed query narrowed to that format, which drops the card
		// outside it.
		choose(activity, R.id.sca_card_block_list, "Return to Ravnica Block");
		waitFor(() -> results(activity).size() == 1);
		assertEquals(Arrays.asList("Hallowed Fountain"), results(activity));

		// Back must also clear the search state kept in a static field of the class.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(CardSearchAdvanced.m_searchState);
	}

	@Test
	public void buyButtonOpensTheStorePage() {
		CardSearchAdvanced activity = open();
		// The buy button starts a view intent for a store page.
		activity.findViewById(R.id.ad_mtg_buy).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://market.android.com/details?id=gdg.mtg.mtgdoctor", store.getDataString());
	}
}
