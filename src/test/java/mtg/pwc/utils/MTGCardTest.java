/*
 * Pins how cards read mana strings, types, rarity and power text, and how a double-faced card
 * answers for whichever face is shown. Cards are built either bare or through the static card
 * helper of MTGDeckTest, which sets name, type, mana, rarity, power and toughness in turn. No
 * state is shared between the tests.
 */
package mtg.pwc.utils;

import static mtg.pwc.utils.MTGDeckTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MTGCardTest {

	@Test
	public void manaStringsGiveColoursAndConvertedCost() {
		MTGCard card = new MTGCard();
		card.populateMana("2 W U");
		// "2 W U" splits on spaces: the numeral goes to Colorless and each letter to its colour,
		// so the cost is 2 + 1 + 1 = 4.
		assertEquals(2, card.getManaAMount("Colorless"));
		assertEquals(1, card.getManaAMount("White"));
		assertEquals(1, card.getManaAMount("Blue"));
		assertEquals(4.0f, card.getConvertedManaCost(), 0);

		MTGCard hybrid = new MTGCard();
		hybrid.populateMana("WU X");
		// The expected cost of 1 means the hybrid "WU" token, which counts once for each of its
		// colours, and the X together add only 1.
		assertEquals(1, hybrid.getManaAMount("White"));
		assertEquals(1, hybrid.getManaAMount("Blue"));
		assertEquals(1.0f, hybrid.getConvertedManaCost(), 0);

		MTGCard online = new MTGCard();
		// addManaColor takes whole colour words: "Red or Green" adds one to each colour, and a
		// bare number sets the Colorless amount.
		online.addManaColor("Red or Green");
		online.addManaColor("3");
		assertEquals(1, online.getManaAMount("Red"));
		assertEquals(1, online.getManaAMount("Green"));
		assertEquals(3, online.getManaAMount("Colorless"));
		online.addManaColor("CCCCCC");
		assertEquals(-1, online.getManaAMount("Colorless"));

		online.setConvertedManaCost("2.5");
		assertEquals(3.0f, online.getConvertedManaCost(), 0);
		online.setConvertedManaCost("");
		assertEquals(3.0f, online.getConvertedManaCost(), 0);
	}

	@Test
	public void typeChecksRarityAndPowerText() {
		assertTrue(card("Golem", "Artifact Creature — Golem", "3", "C", "3", "3").isCardCreature());
		assertFalse(card("Golem", "Artifact Creature — Golem", "3", "C", "3", "3").isCardArtifact());
		assertTrue(card("Aura", "Enchant Creature", "W", "C", "", "").isCardEnchantment());
		assertTrue(card("Spirit", "Enchantment Creature — Spirit", "W", "C", "", "").isCardCreature());
		assertFalse(card("Wall", "Enchant Land", "G", "C", "", "").isCardLand());
		assertTrue(card("Forest", "Basic Land — Forest", "", "L", "", "").isCardLand());
		assertTrue(card("Goblin Grenade", "Sorcery — Goblin", "R", "U", "", "").isCardCreature());
		assertTrue(card("Bolt", "Instant", "R", "C", "", "").isCardInstant());
		assertTrue(card("Jace", "Planeswalker — Jace", "U", "M", "", "").isCardPlaneswalker());
		// Lower-case "mr" is accepted as mythic rare, as well as "M".
		assertTrue(card("Jace", "Planeswalker — Jace", "U", "mr", "", "").isMythicRare());
		assertTrue(card("Swamp", "Land", "", "L", "", "").isLandRarity());

		MTGCard tarmogoyf = card("Tarmogoyf", "Creature — Lhurgoyf", "1 G", "R", "*", "1+*");
		// Variable power and toughness such as "*" and "1+*" are read as 0.
		assertEquals(0.0f, tarmogoyf.getPower(), 0);
		assertEquals(0.0f, tarmogoyf.getToughness(), 0);
		tarmogoyf.setCardText("Add {G} to your mana pool.");
		assertTrue(tarmogoyf.isManaAccelerator());
		// equals ignores case in the card name and ignores the other fields, which are empty here.
		assertTrue(tarmogoyf.equals(card("TARMOGOYF", "", "", "", "", "")));
		assertTrue(tarmogoyf.compareTo(card("Zombie", "", "", "", "", "")) < 0);
	}

	@Test
	public void dualCardAnswersForTheFaceShown() {
		MTGCard back = card("Insectile Aberration", "Creature — Human Insect", "", "C", "3", "2");
		MTGDualCard delver = new MTGDualCard(back);
		// The back face is passed to the constructor and the front face is set afterwards; until
		// setFlipped(true), the front answers for type and cost.
		delver.setFronSide(card("Delver of Secrets", "Creature — Human Wizard", "U", "C", "1", "1"));
		assertEquals("Creature — Human Wizard", delver.getCardType());
		assertEquals(1.0f, delver.getConvertedManaCost(), 0);
		delver.setFlipped(true);
		assertEquals("Insectile Aberration", delver.getCardStatefulName());
		// getCardName keeps the front's name, while getCardStatefulName follows the face shown.
		assertEquals("Delver of Secrets", delver.getCardName());
		assertEquals("Creature — Human Insect", delver.getCardType());
		assertEquals(3.0f, delver.getPower(), 0);
		// The back face was built with an empty mana string, so the flipped cost is 0.
		assertEquals(0.0f, delver.getConvertedManaCost(), 0);
		delver.setCardText("Flying");
		// Text set on the flipped card lands on the same back-face object that was handed to the
		// constructor.
		assertEquals("Flying", back.getCardText());
	}
}
