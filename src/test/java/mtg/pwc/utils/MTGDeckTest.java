/*
 * Checks deck bookkeeping: the four-copy cap shared by main deck and sideboard, the fifteen-card
 * sideboard, moves between the two stacks, the statistics maps built from copy counts, and
 * shuffling. Each test makes a fresh MTGDeck from the card fields. The static card helper is also
 * imported by the other card tests.
 */
package mtg.pwc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTGDeckTest {

	/**
	 * Builds a card through its setters. Mana goes through populateMana, so the string must use
	 * the space-separated form, such as "4 G G".
	 */
	static MTGCard card(String name, String type, String mana, String rarity, String power, String toughness) {
		MTGCard card = new MTGCard();
		card.setCardName(name);
		card.setCardType(type);
		card.populateMana(mana);
		card.setCardRarity(rarity);
		card.setPower(power);
		card.setToughness(toughness);
		return card;
	}

	/**
	 * JUnit creates a new test instance for each method, so these cards are rebuilt for every
	 * test.
	 */
	private final MTGCard shock = card("Shock", "Instant", "R", "C", "", "");
	private final MTGCard titan = card("Primeval Titan", "Creature — Giant", "4 G G", "M", "6", "6");
	private final MTGCard elves = card("Llanowar Elves", "Creature — Elf Druid", "G", "C", "1", "1");
	private final MTGCard forest = card("Forest", "Basic Land — Forest", "", "L", "", "");
	private final MTGCard rats = card("Relentless Rats", "Creature — Rat", "1 B B", "U", "2", "2");

	@Test
	public void fourCopiesCountAcrossDeckAndSideboardButBasicLandsAndRatsAreFree() {
		MTGDeck deck = new MTGDeck("Deck", "");
		assertTrue(deck.addCopiesToDeck(shock, 3));
		assertTrue(deck.addCopiesToSideboard(shock, 3));
		assertEquals(3, deck.getCopiesForCardInDeck(shock));
		// The cap counts both stacks: 3 in the deck leaves room for 1 in the sideboard.
		// addCopiesToSideboard still returns true after adding fewer copies than asked.
		assertEquals(1, deck.getCopiesForCardInSideboard(shock));
		assertFalse(deck.addCopiesToDeck(shock, 1));
		deck.setDeckCardAmount(titan, 9);
		// Setting an amount above the cap stores 4.
		assertEquals(4, deck.getCopiesForCardInDeck(titan));

		// A basic land and the card named "Relentless Rats" are exempt from the cap, so 20 and 12
		// copies are kept.
		assertTrue(deck.addCopiesToDeck(forest, 20));
		assertTrue(deck.addCopiesToDeck(rats, 12));
		assertEquals(20, deck.getCopiesForCardInDeck(forest));
		assertEquals(12, deck.getCopiesForCardInDeck(rats));
		deck.setDeckCardAmount(rats, 0);
		assertEquals(0, deck.getCopiesForCardInDeck(rats));
	}

	@Test
	public void sideboardHoldsFifteenAndTransfersMoveWithinTheLimit() {
		MTGDeck deck = new MTGDeck("Deck", "");
		deck.addCopiesToSideboard(forest, 13);
		assertTrue(deck.addCopiesToSideboard(elves, 4));
		// The 13 forests leave 2 of the 15 sideboard places, so only 2 of the 4 elves go in, and
		// true is still returned.
		assertEquals(2, deck.getCopiesForCardInSideboard(elves));
		assertEquals(0, deck.getSideDeckSpaceLeft());
		assertFalse(deck.addCopiesToSideboard(shock, 1));

		deck.addCopiesToDeck(elves, 4);
		// 2 elves already sit in the sideboard, so the cap lets only 2 into the deck.
		assertEquals(2, deck.getCopiesForCardInDeck(elves));
		deck.transferCardsFromStacks(elves, 5, deck.getSideBoard(), deck.getDeck());
		// Asking to move 5 moves the 2 the sideboard holds, which brings the deck to 4.
		assertEquals(4, deck.getCopiesForCardInDeck(elves));
		assertEquals(0, deck.getCopiesForCardInSideboard(elves));
		deck.removeCardFromSideBoard(forest);
		// removeCardFromSideBoard drops every copy, all 13 forests here.
		assertEquals(0, deck.getTotalCardAmountInSideboard());
	}

	@Test
	public void distributionsAndCurvesCountCopies() {
		MTGDeck deck = new MTGDeck("Deck", "");
		deck.addCopiesToDeck(shock, 4);
		deck.addCopiesToDeck(titan, 2);
		deck.addCopiesToDeck(elves, 3);
		deck.addCopiesToDeck(forest, 10);
		TreeMap<String, Integer> types = deck.getCardTypeDistribution();
		// Counts are per copy: 2 titans plus 3 elves give 5 creatures, and "Basic Land — Forest"
		// counts as Land.
		assertEquals(5, types.get("Creature").intValue());
		assertEquals(4, types.get("Instant").intValue());
		assertEquals(10, types.get("Land").intValue());
		TreeMap<String, Integer> rarity = deck.getCardRarityDistribution();
		assertEquals(2, rarity.get("Mythic Rare").intValue());
		// Common is 4 Shock + 3 elves + 10 forests = 17, so lands with rarity "L" are tallied as
		// Common.
		assertEquals(17, rarity.get("Common").intValue());
		TreeMap<String, Integer> mana = deck.getManaDistribution();
		// Each copy adds its symbols: 2 titans × 2 G = 4, plus 3 elves × 1 G = 3. Colorless is 2 ×
		// 4 = 8.
		assertEquals(4 + 3, mana.get("Green").intValue());
		assertEquals(4, mana.get("Red").intValue());
		assertEquals(8, mana.get("Colorless").intValue());
		// This map holds one entry per copy carrying the colour, so the four Shocks give 4.
		assertEquals(4, deck.getManaSymbolsCardDistribution().get("Red").size());
		assertEquals(10, deck.getBasicLandDistribution().get("Forest").intValue());
		// Basic land types with no copies are present with 0 rather than missing.
		assertEquals(0, deck.getBasicLandDistribution().get("Island").intValue());
		// Cost 1 holds 4 Shock + 3 elves. The 10 forests do not show up at cost 0, so lands stay
		// out of the curve.
		assertEquals(7, deck.getManaCurve().get(1).intValue());
		assertEquals(2, deck.getManaCurve().get(6).intValue());
		assertEquals(0, deck.getManaCurve().get(0).intValue());
		assertEquals(2, deck.getPowerCurve().get(6).intValue());
		assertEquals(3, deck.getToughnessCurve().get(1).intValue());
		assertEquals(9, deck.getAmountofNonLandCards());
		// These lists hold distinct cards, not copies: the titan and the elves, and Shock alone as
		// a spell.
		assertEquals(2, deck.getCreatureCards().size());
		assertEquals(1, deck.getSpellsCards().size());
	}

	@Test
	public void shuffleKeepsThePile() {
		MTGDeck deck = new MTGDeck("Deck", "");
		deck.addCopiesToDeck(shock, 4);
		deck.addCopiesToDeck(forest, 16);
		ArrayList<MTGCard> pile = deck.getDeckAsCardPile();
		ArrayList<MTGCard> shuffled = deck.getShuffledDeck();
		// The pile expands copies, so 4 + 16 = 20. Both lists are sorted with the cards' compareTo
		// before comparing, because shuffling only changes the order.
		assertEquals(20, shuffled.size());
		Collections.sort(pile);
		Collections.sort(shuffled);
		assertEquals(pile, shuffled);
	}
}
