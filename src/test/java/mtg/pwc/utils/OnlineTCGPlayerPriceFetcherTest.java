/*
 * Checks the price fetcher. It covers price data for a card in any set or in one named set, and
 * null for an unknown card or for a set the card is not listed in. It also checks the renaming of
 * set names to the form the price source uses. The fetcher is a shared singleton.
 */
package mtg.pwc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineTCGPlayerPriceFetcherTest {

	private final OnlineTCGPlayerPriceFetcher fetcher = OnlineTCGPlayerPriceFetcher.getInstance();

	@Test
	public void fetchesTheCardsPricesInAnySetOrOneSet() {
		MTGPriceData any = fetcher.getPriceInfoForCard("Serra Angel", null);
		// A null set asks for the card in any set; an empty set name gives the same average, 0.30.
		assertEquals(0.60, any.getHighPrice(), 0);
		assertEquals(0.10, any.getLowPrice(), 0);
		assertEquals(0.30, any.getAveragePrice(), 0);
		assertEquals(1.75, any.getAverageFoilPrice(), 0);
		assertEquals("http://store.tcgplayer.com/magic/Magic-2014-(M14)/Serra-Angel", any.getStoreLink());
		assertEquals(0.30, fetcher.getPriceInfoForCard("Serra Angel", "").getAveragePrice(), 0);
		// A named set gives that set's price: here 0.35, against 0.30 for any set.
		assertEquals(0.35, fetcher.getPriceInfoForCard("Serra Angel", "Magic 2013 (M13)").getAveragePrice(), 0);
		assertEquals(0.80, fetcher.getPriceInfoForCard("Devil's Play", "Innistrad").getAveragePrice(), 0);
	}

	@Test
	public void unknownCardOrSetGivesNoPrice() {
		assertNull(fetcher.getPriceInfoForCard("Llanowar Elves", null));
		assertNull(fetcher.getPriceInfoForCard("Serra Angel", "Innistrad"));
	}

	@Test
	public void setNamesThatDifferAreCorrected() {
		// Set names spelled differently by the price source are mapped, and a name it already uses
		// comes back unchanged.
		assertEquals("Magic 2013 (M13)", fetcher.correctSetForTCGPlayer("Magic 2013"));
		assertEquals("Ravnica", fetcher.correctSetForTCGPlayer("Ravnica: City of Guilds"));
		assertEquals("Innistrad", fetcher.correctSetForTCGPlayer("Innistrad"));
	}
}
