/*
 * Keeps a deck's main cards, sideboard and in-play cards as sorted maps from card to copy count,
 * enforces copy limits when cards are added, and derives statistics and draw piles from the main
 * deck. Additions go through addCardsToStackofCards and setCardAmount, which both call
 * getSpacesLeftForCard; that check counts copies in main deck and sideboard together, so the
 * four-copy limit is shared between them. Basic lands and names in m_limitFreeCards skip that
 * limit. The sideboard also has a fifteen-card total, checked only by addCopiesToSideboard. Each
 * distribution and curve method builds a fresh map from m_deckCards, presets its keys to zero and
 * adds the copy count of every matching card.
 */
package mtg.pwc.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

import org.acra.ErrorReporter;

public class MTGDeck {

	private static final int MAX_CARDS_IN_SIDEBOARD = 15;
	private static final int MAX_CARD_COPIES_IN_DECK = 4;
	private String m_sDeckName;
	private String m_sDeckDescription;
	/**
	 * TreeMap with no comparator, so MTGCard must be Comparable; its ordering fixes the iteration
	 * order of every method below.
	 */
	private SortedMap<MTGCard, Integer> m_deckCards;
	private SortedMap<MTGCard, Integer> m_sideboardCards;
	/**
	 * Card names exempt from the copy limit; only the keys are read, the stored value is never
	 * used.
	 */
	private HashMap<String, Integer> m_limitFreeCards;
	/**
	 * Filled only through the live map returned by getCardInPlay; no method of this class adds to
	 * it.
	 */
	private SortedMap<MTGCard, Integer> m_cardsInPlay;

	public MTGDeck(String name, String description) {
		m_sDeckName = name;
		m_sDeckDescription = description;
		m_deckCards = new TreeMap<MTGCard, Integer>();
		m_sideboardCards = new TreeMap<MTGCard, Integer>();
		m_limitFreeCards = new HashMap<String, Integer>();
		m_limitFreeCards.put("Relentless Rats", 0);
		m_cardsInPlay = new TreeMap<MTGCard, Integer>();
	}
	

	/**
	 * Builds a new map, so changing the result never changes the deck; the other type getters
	 * below follow the same pattern.
	 */
	public TreeMap<MTGCard, Integer> getEnchantmentCards() {
		TreeMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
		for (MTGCard card : m_deckCards.keySet()) {
			if (card.isCardEnchantment()) {
				cards.put(card, m_deckCards.get(card));
			}
		}
		return cards;
	}

	/**
	 * Expands counts into one list element per copy, in map order; e.g. {A=2, B=1} gives [A, A,
	 * B].
	 */
	public ArrayList<MTGCard> getDeckAsCardPile() {
		ArrayList<MTGCard> cardList = new ArrayList<MTGCard>();
		for (MTGCard card : m_deckCards.keySet()) {
			int count = m_deckCards.get(card);
			for (int i = 0; i < count; i++) {
				cardList.add(card);
			}
		}
		return cardList;
	}

	/**
	 * Fisher-Yates shuffle over the expanded pile: index i swaps with a random index in 0..i, so
	 * every ordering of the copies is equally likely.
	 */
	public ArrayList<MTGCard> getShuffledDeck() {
		ArrayList<MTGCard> cardPile = getDeckAsCardPile();
		Random rand = new Random();
		for (int i = cardPile.size() - 1; i > 0; i--)
		{
		    // The bound i+1 lets position i keep its own card; using i instead would never leave a
		    // card in place.
		    int randomIndexJ = rand.nextInt(i+1);
		    MTGCard tempCard = cardPile.get(i);
		    cardPile.set(i, cardPile.get(randomIndexJ));
		    cardPile.set(randomIndexJ, tempCard);
		}
		return cardPile;
	}

	public int getAmountofNonLandCards() {
		int total = 0;
		for (MTGCard card : m_deckCards.keySet()) {
			if (!card.isCardLand()) {
				total += m_deckCards.get(card);
			}
		}
		return total;
	}

	public void removeCardFromDeck(MTGCard card){
		removeCardFromStack(card, m_deckCards);
	}
	
	public void removeCardFromSideBoard(MTGCard card){
		removeCardFromStack(card, m_sideboardCards);
	}
	
	/**
	 * Removes the entry with all its copies, not a single copy.
	 */
	private void removeCardFromStack(MTGCard card, SortedMap<MTGCard, Integer>cardStack){
		if(cardStack!=null){
			cardStack.remove(card);
		}
	}
	
	/**
	 * Linear scan of the main deck only, exact case-sensitive name match; returns the first hit in
	 * map order or null.
	 */
	public MTGCard findCardByName(String name) {
		MTGCard card;
		for (Iterator<MTGCard> iterator = m_deckCards.keySet().iterator(); iterator
				.hasNext();) {
			card = iterator.next();
			if (card.getCardName().equals(name))
				return card;
		}
		return null;
	}

	public int getCopiesForCardInDeck(MTGCard card){
		return getCopiesForCardInStack(card, m_deckCards);
		
	}

	public int getCopiesForCardInPlay(MTGCard card){
		return getCopiesForCardInStack(card, m_cardsInPlay);
		
	}

	public int getCopiesForCardInSideboard(MTGCard card){
		return getCopiesForCardInStack(card, m_sideboardCards);
	}

	/**
	 * Absent cards yield 0 instead of a null unboxing.
	 */
	private int getCopiesForCardInStack(MTGCard card, SortedMap<MTGCard, Integer> cardStack) {
		if (!cardStack.containsKey(card))
			return 0;
		return cardStack.get(card);
	}

	public TreeMap<MTGCard, Integer> getSorceryCards() {
		TreeMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
		for (MTGCard card : m_deckCards.keySet()) {
			if (card.isCardSorcery()) {
				cards.put(card, m_deckCards.get(card));
			}
		}
		return cards;
	}

	public TreeMap<MTGCard, Integer> getInstantCards() {
		TreeMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
		for (MTGCard card : m_deckCards.keySet()) {
			if (card.isCardInstant()) {
				cards.put(card, m_deckCards.get(card));
			}
		}
		return cards;
	}

	public TreeMap<MTGCard, Integer> getArtifactCards() {
		TreeMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
		for (MTGCard card : m_deckCards.keySet()) {
			// Artifact lands are left out here and appear in getLandCards instead.
			if (card.isCardArtifact() && !card.isCardLand()) {
				cards.put(card, m_deckCards.get(card));
			}
		}
		return cards;
	}
	
	public TreeMap<MTGCard, Integer> getPlaneswalkerCards() {
		TreeMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
		for (MTGCard card : m_deckCards.keySet()) {
			if (card.isCardPlaneswalker()) {
				cards.put(card, m_deckCards.get(card));
			}
		}
		return cards;
	}

	public TreeMap<MTGCard, Integer> getLandCards() {
		TreeMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
		for (MTGCard card : m_deckCards.keySet()) {
			if (card.isCardLand()) {
				cards.put(card, m_deckCards.get(card));
			}
		}
		return cards;
	}

	public TreeMap<MTGCard, Integer> getCreatureCards() {
		TreeMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
		for (MTGCard card : m_deckCards.keySet()) {
			if (card.isCardCreature()) {
				cards.put(card, m_deckCards.get(card));
			}
		}
		return cards;
	}

	/**
	 * Anything that is not a creature, land or planeswalker counts as a spell, so artifacts and
	 * enchantments are included.
	 */
	public SortedMap<MTGCard, Integer> getSpellsCards() {
		SortedMap<MTGCard, Integer> cards = new TreeMap<MTGCard, Integer>();
		for (MTGCard card : m_deckCards.keySet()) {
			if (!card.isCardCreature() && !card.isCardLand() && !card.isCardPlaneswalker()) {
				cards.put(card, m_deckCards.get(card));
			}
		}
		return cards;
	}

	/**
	 * Returns the live map; changes made through it bypass every copy and sideboard limit.
	 */
	public SortedMap<MTGCard, Integer> getDeck() {
		return this.m_deckCards;
	}

	public SortedMap<MTGCard, Integer> getSideBoard() {
		return this.m_sideboardCards;
	}

	public String getName() {
		return m_sDeckName;
	}
	
	public void setName(String name) {
		m_sDeckName = name;
	}
	
	public void setDescription(String desc) {
		m_sDeckDescription = desc;
	}

	public String getDescription() {
		return m_sDeckDescription;
	}

	@Deprecated
	public void addCardToDeck(MTGCard card) {
		if (card != null) {
			if (!m_deckCards.containsKey(card)) {
				m_deckCards.put(card, 0);
			}
			int amount = m_deckCards.get(card);
			amount++;
			m_deckCards.put(card, amount);
		}
	}
	
	public void setDeckCardAmount(MTGCard card,int amount){
		setCardAmount(card, amount, m_deckCards);
	}
	
	public void setSideBaordCardAmount(MTGCard card,int amount){
		setCardAmount(card, amount, m_sideboardCards);
	}
	
	/**
	 * Final cap applied by setCardAmount: limit-free cards keep the amount, others get at most
	 * four.
	 */
	private int correctAmountToMTGRules(MTGCard card, int amount) {
		if (IsLimitFreeCard(card))
			return amount;
		return Math.min(amount, MAX_CARD_COPIES_IN_DECK);
	}

	public boolean addCopiesToDeck(MTGCard card, int amount){
		return addCardsToStackofCards(card, amount, m_deckCards);
	}
	
	/**
	 * Returns false only when the card has no slots left across deck and sideboard; otherwise
	 * true, even when the amount is zero. Example: 2 copies in deck, add 3 gives slotsLeft 2,
	 * amount 2, and setCardAmount(card, 4) stores 4.
	 */
	private boolean addCardsToStackofCards(MTGCard card, int amount,
			SortedMap<MTGCard, Integer> stackOfCards) {
		boolean added;
		int slotsLeft = getSpacesLeftForCard(card);
		if (slotsLeft <= 0)
			return false;
		if (!IsLimitFreeCard(card)) {
			amount = Math.min(amount, slotsLeft);
		}
		// The slotsLeft check here always holds, since zero or fewer slots already returned; the
		// branch depends on presence alone.
		if (!stackOfCards.containsKey(card) && slotsLeft > 0) {
			setCardAmount(card, amount, stackOfCards);
			added = true;
		} else {
			// Safe to unbox: this branch runs only when the card is already a key.
			int currAmount = stackOfCards.get(card);
			currAmount += amount;
			setCardAmount(card, currAmount, stackOfCards);
			added = true;
		}
		return added;
	}
	
	/**
	 * Applies two limits: first the fifteen-card sideboard total, then the per-card limit inside
	 * addCardsToStackofCards. Example: sideboard holds 13, adding 4 copies of a card held nowhere
	 * passes min(2, 4) = 2, and 2 copies are added.
	 */
	public boolean addCopiesToSideboard(MTGCard card, int amount){
		boolean added;
		
		int totalSideBoardSize = getTotalCardAmountInSideboard();
		if ( totalSideBoardSize >= MAX_CARDS_IN_SIDEBOARD)
			return false;
		
		int slotsLeft = MAX_CARDS_IN_SIDEBOARD - totalSideBoardSize;
		
		added = addCardsToStackofCards(card,Math.min(slotsLeft, amount),m_sideboardCards);
		return added;	
	}

	/**
	 * Basic lands and any name in m_limitFreeCards are exempt from the four-copy limit.
	 */
	private boolean IsLimitFreeCard(MTGCard card) {
		return card.isBasicLand()
				|| m_limitFreeCards.containsKey(card.getCardName());
	}

	/**
	 * Zero or negative removes the card; a null card is ignored. An existing entry is capped at
	 * its current count plus free slots, then at four. Example: 1 in deck and 2 in sideboard
	 * leaves 1 slot, so setting the deck to 4 stores min(4, 1+1) = 2. A new entry is capped only
	 * at four.
	 */
	private void setCardAmount(MTGCard card, int amount,
			SortedMap<MTGCard, Integer> stackOfCards) {

		if (card != null) {
			if (amount <= 0) {
				stackOfCards.remove(card);
			} else {
				if (stackOfCards.containsKey(card)) {
					int currAmount = stackOfCards.get(card);
					int slots = getSpacesLeftForCard(card);
					System.out.println("Amount to add: " + amount);
					amount = Math.min(amount, currAmount + slots);
				}

				stackOfCards.put(card, correctAmountToMTGRules(card, amount));
			}
		}

	}

	private int getAmountInStack(MTGCard card, SortedMap<MTGCard, Integer> stack) {
		return (card != null && stack.containsKey(card)) ? stack.get(card) : 0;
	}
	
	/**
	 * Takes from the source before adding to the target so the copies leave the shared slot count
	 * first. Example: 4 in deck, move 2 to sideboard: deck drops to 2, slots become 2, and 2 are
	 * added; in the other order slots would be 0 and nothing added. Uses addCardsToStackofCards
	 * directly, so the fifteen-card sideboard total is not checked here.
	 */
	public void transferCardsFromStacks(MTGCard card,int amount,SortedMap<MTGCard, Integer> fromStack, 
			SortedMap<MTGCard, Integer> toStack){
		
		int amountInFrom = getAmountInStack(card, fromStack);
		// Clamps to what the source holds, so moving more than exists moves all of it.
		if(amount>amountInFrom){
			amount=amountInFrom;
		}
		int leftInFrom = amountInFrom-amount;
		setCardAmount(card, leftInFrom, fromStack);
		addCardsToStackofCards(card, amount, toStack);
	}

	/**
	 * The else-if chain counts each card under its first matching type, in this order: Creature,
	 * Enchantment, Instant, Sorcery, Artifact, Land, Planeswalker; an artifact creature counts
	 * only as Creature.
	 */
	public TreeMap<String, Integer> getCardTypeDistribution() {
		TreeMap<String, Integer> distribution = new TreeMap<String, Integer>();
		distribution.put("Creature", 0);
		distribution.put("Sorcery", 0);
		distribution.put("Enchantment", 0);
		distribution.put("Instant", 0);
		distribution.put("Artifact", 0);
		distribution.put("Land", 0);
		distribution.put("Planeswalker", 0);
		for (MTGCard card : m_deckCards.keySet()) {
			if (card.isCardCreature()) {
				int counter = distribution.get("Creature");
				distribution.put("Creature", counter
						+ (m_deckCards.get(card) * 1));
			} else if (card.isCardEnchantment()) {
				int counter = distribution.get("Enchantment");
				distribution.put("Enchantment", counter
						+ (m_deckCards.get(card) * 1));
			} else if (card.isCardInstant()) {
				int counter = distribution.get("Instant");
				distribution.put("Instant", counter
						+ (m_deckCards.get(card) * 1));

			} else if (card.isCardSorcery()) {
				int counter = distribution.get("Sorcery");
				distribution.put("Sorcery", counter
						+ (m_deckCards.get(card) * 1));

			} else if (card.isCardArtifact()) {
				int counter = distribution.get("Artifact");
				distribution.put("Artifact", counter
						+ (m_deckCards.get(card) * 1));

			} else if (card.isCardLand()) {
				int counter = distribution.get("Land");
				distribution.put("Land", counter + (m_deckCards.get(card) * 1));

			} else if (card.isCardPlaneswalker()) {
				int counter = distribution.get("Planeswalker");
				distribution.put("Planeswalker", counter
						+ (m_deckCards.get(card) * 1));

			}

		}
		return distribution;
	}

	/**
	 * Checked from highest rarity down; land rarity is counted as Common, and no branch adds to
	 * Timeshifted, so it stays 0.
	 */
	public TreeMap<String, Integer> getCardRarityDistribution() {
		TreeMap<String, Integer> distribution = new TreeMap<String, Integer>();
		distribution.put("Common", 0);
		distribution.put("Uncommon", 0);
		distribution.put("Rare", 0);
		distribution.put("Mythic Rare", 0);
		distribution.put("Timeshifted", 0);
		distribution.put("Unknown", 0);
		for (MTGCard card : m_deckCards.keySet()) {
			if (card.isMythicRare()) {

				increaseCountInMap(distribution, "Mythic Rare",
						m_deckCards.get(card));
			} else if (card.isRare()) {
				increaseCountInMap(distribution, "Rare", m_deckCards.get(card));
			} else if (card.isUnCommon()) {
				increaseCountInMap(distribution, "Uncommon",
						m_deckCards.get(card));
			} else if (card.isCommon() || card.isLandRarity()) {
				increaseCountInMap(distribution, "Common",
						m_deckCards.get(card));
			} else
				increaseCountInMap(distribution, "Unknown",
						m_deckCards.get(card));

		}
		return distribution;
	}

	/**
	 * Only updates keys already present; an unknown key is ignored and not inserted.
	 */
	private void increaseCountInMap(TreeMap<String, Integer> mMap, String key,
			int multiplier) {
		if (mMap.containsKey(key)) {
			int count = mMap.get(key);
			mMap.put(key, count + multiplier * 1);
		}

	}

	/**
	 * Expects each basic land's card name to be exactly one of the five preset keys, since the
	 * count is read from the map by that name.
	 */
	public TreeMap<String, Integer> getBasicLandDistribution() {
		TreeMap<String, Integer> distribution = new TreeMap<String, Integer>();
		distribution.put("Swamp", 0);
		distribution.put("Plains", 0);
		distribution.put("Mountain", 0);
		distribution.put("Island", 0);
		distribution.put("Forest", 0);
		for (MTGCard card : m_deckCards.keySet()) {
			if (card.isBasicLand()) {
				int counter = distribution.get(card.getCardName());
				counter += m_deckCards.get(card) * 1;
				distribution.put(card.getCardName(), counter);
			}
		}
		return distribution;
	}

	/**
	 * Adds copies times colour symbols for each of the six keys; e.g. 3 copies of a card with 2
	 * black symbols add 6 to Black. Putting an existing key during keySet iteration is not a
	 * structural change, so the loop does not throw ConcurrentModificationException.
	 */
	public TreeMap<String, Integer> getManaDistribution() {
		TreeMap<String, Integer> distribution = new TreeMap<String, Integer>();
		distribution.put("Black", 0);
		distribution.put("White", 0);
		distribution.put("Red", 0);
		distribution.put("Blue", 0);
		distribution.put("Green", 0);
		distribution.put("Colorless", 0);
		for (MTGCard card : m_deckCards.keySet()) {
			for (Iterator<String> i = distribution.keySet().iterator(); i
					.hasNext();) {
				String s = i.next();
				int counter = distribution.get(s);
				int newMana = card.getManaAMount(s);
				distribution
						.put(s, counter + m_deckCards.get(card) * newMana);
			}
		}
		return distribution;
	}

	/**
	 * A card goes into every colour list where it has at least one symbol, once per copy, so a
	 * multicolour card appears in several lists.
	 */
	public TreeMap<String, ArrayList<MTGCard>> getManaSymbolsCardDistribution() {
		TreeMap<String, ArrayList<MTGCard>> distribution = new TreeMap<String, ArrayList<MTGCard>>();
		distribution.put("Black", new ArrayList<MTGCard>());
		distribution.put("White", new ArrayList<MTGCard>());
		distribution.put("Red", new ArrayList<MTGCard>());
		distribution.put("Blue", new ArrayList<MTGCard>());
		distribution.put("Green", new ArrayList<MTGCard>());
		distribution.put("Colorless", new ArrayList<MTGCard>());
		for (MTGCard card : m_deckCards.keySet()) {
			for (Iterator<String> i = distribution.keySet().iterator(); i
					.hasNext();) {
				String s = i.next();
				int newMana = card.getManaAMount(s);
				if (newMana > 0) {
					ArrayList<MTGCard> cardsPerSymbol = distribution.get(s);
					int counter = m_deckCards.get(card);
					System.out.println(card.getManaString() + " x " + counter);
					for (int z = 0; z < counter; z++)
						cardsPerSymbol.add(card);
					distribution.put(s, cardsPerSymbol);
				}
			}
		}
		return distribution;
	}

	/**
	 * Buckets 0 to 99 are preset; lands are skipped and the converted cost is truncated to int, so
	 * each nonland card's cost must fall within 0 to 99.
	 */
	public TreeMap<Integer, Integer> getManaCurve() {
		TreeMap<Integer, Integer> manaCurve = new TreeMap<Integer, Integer>();
		for (int i = 0; i < 100; i++) {
			manaCurve.put(i, 0);
		}
		for (MTGCard card : m_deckCards.keySet()) {
			if (!card.isCardLand()) {
				int cardConvertedCost = (int) card.getConvertedManaCost();
				int counter = manaCurve.get(cardConvertedCost);
				counter += m_deckCards.get(card);
				manaCurve.put(cardConvertedCost, counter);
			}
		}
		return manaCurve;
	}

	/**
	 * Creature power is truncated to int; a value outside 0 to 99 is reported silently through the
	 * ACRA ErrorReporter and the card is skipped, e.g. power -1.
	 */
	public TreeMap<Integer, Integer> getPowerCurve() {
		TreeMap<Integer, Integer> powerCurve = new TreeMap<Integer, Integer>();
		for (int i = 0; i < 100; i++) {
			powerCurve.put(i, 0);
		}
		for (MTGCard card : m_deckCards.keySet()) {
			if (card.isCardCreature()) {
				int cardpPower = (int) card.getPower();
				if (!powerCurve.containsKey(cardpPower)) {

					ErrorReporter.getInstance().putCustomData("Card Power:",
							cardpPower + "");
					ErrorReporter.getInstance().handleSilentException(
							new Exception("Power Not Found: " + cardpPower));
					continue;
				}
				int counter = powerCurve.get(cardpPower);
				counter += m_deckCards.get(card);
				powerCurve.put(cardpPower, counter);
			}
		}
		return powerCurve;
	}

	/**
	 * Same scheme as getPowerCurve, applied to toughness.
	 */
	public TreeMap<Integer, Integer> getToughnessCurve() {
		TreeMap<Integer, Integer> toughnessCurve = new TreeMap<Integer, Integer>();
		for (int i = 0; i < 100; i++) {
			toughnessCurve.put(i, 0);
		}
		for (MTGCard card : m_deckCards.keySet()) {
			if (card.isCardCreature()) {
				int cardToughness = (int) card.getToughness();
				if (!toughnessCurve.containsKey(cardToughness)) {

					ErrorReporter.getInstance().putCustomData(
							"Card Toughness:", cardToughness + "");
					ErrorReporter.getInstance().handleSilentException(
							new Exception("Toughness Not Found: "
									+ cardToughness));
					continue;
				}
				int counter = toughnessCurve.get(cardToughness);
				counter += m_deckCards.get(card);
				toughnessCurve.put(cardToughness, counter);
			}
		}
		return toughnessCurve;
	}

	/**
	 * The result of getCardImage is discarded; it is called only for cards where
	 * needsToFetchCardImage returns true.
	 */
	public void fecthMissingImages() {
		for (MTGCard card : m_deckCards.keySet()) {
			if (card != null && card.needsToFetchCardImage())
				card.getCardImage();

		}
	}
	/**
	 * Free slots are four minus the copies in deck and sideboard combined, never below 0; e.g. 3
	 * in deck and 1 in sideboard gives 0.
	 */
	private int getSpacesLeftForCard(MTGCard card) {
		// limit-free cards get a practically unlimited number of slots
		if (card.isBasicLand() || IsLimitFreeCard(card))
			return 20000;
		int amountInDeck = !m_deckCards.containsKey(card) ? 0 : m_deckCards.get(card);
		int amountInSB = !m_sideboardCards.containsKey(card) ? 0 : m_sideboardCards.get(card);
		int totalCardAmount = amountInDeck+amountInSB;
		return totalCardAmount>=MAX_CARD_COPIES_IN_DECK?0:Math.abs(MAX_CARD_COPIES_IN_DECK-(totalCardAmount));
	}

	/**
	 * Fifteen minus the copies currently in the sideboard.
	 */
	public int getSideDeckSpaceLeft() {
		int totalCards = getTotalCardAmountInSideboard();
		return (MAX_CARDS_IN_SIDEBOARD - totalCards);
	}

	public int getTotalCardAmountInSideboard() {
		int totalCards = 0;
		for (MTGCard card : getSideBoard().keySet()) {
			totalCards += getSideBoard().get(card);
		}
		return totalCards;
	}

	public int getTotalAmountOfCardsInDeck() {
		int totalCards = 0;
		for (MTGCard card : getDeck().keySet()) {
			totalCards += getDeck().get(card);
		}
		return totalCards;
	}
	
	public int getTotalAmountOfCardsInPlay() {
		int totalCards = 0;
		for (MTGCard card : getCardInPlay().keySet()) {
			totalCards += getCardInPlay().get(card);
		}
		return totalCards;
	}
	
	public SortedMap<MTGCard, Integer> getCardInPlay() {
		return m_cardsInPlay;
	}
	
	/**
	 * Treats a null stack or an absent card as 0.
	 */
	public int getAmountInCardStack(MTGCard card,SortedMap<MTGCard, Integer> cardStack){
		int amount = (cardStack!=null&&cardStack.containsKey(card))?cardStack.get(card):0;
		return amount;
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	Map sortByValue(Map map) {
		List list = new LinkedList(map.entrySet());
		Collections.sort(list, new Comparator() {
			@SuppressWarnings("unchecked")
			@Override
			public int compare(Object o1, Object o2) {
				return ((Comparable) ((Map.Entry) (o2)).getValue())
						.compareTo(((Map.Entry) (o1)).getValue());
			}
		});

		Map result = new LinkedHashMap();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	private int getTotalAmountsInStack(SortedMap<MTGCard, Integer> stack) {
		int totalCards = 0;
		for (MTGCard card : stack.keySet()) {
			totalCards += stack.get(card);
		}
		return totalCards;
	}
	
	/**
	 * Sets every count to 0 but keeps the keys; overwriting existing keys during iteration is not
	 * a structural change, so the loop is safe from ConcurrentModificationException.
	 */
	public void resetInPlayCount(){
		for (MTGCard card : m_cardsInPlay.keySet()) {
			m_cardsInPlay.put(card, 0);
		}
	}

}
