package mtg.pwc.utils;

import java.util.ArrayList;

/**
 * Singleton class responsible for keeping track of the current active deck and
 * card. Also keeps track of cards that have special reasons for not having an
 * image available. The information about missing images can be retrieved from
 * MTGMissingCardInfo class. Information about missing cards needs to be
 * updated at constructor.
 * 
 *
 */
public class MTGDeckManager
{
	/**
	 * Deck, card and multiverse ID are static, so every caller sees the same values no matter
	 * which instance set them.
	 */
	private static MTGDeckManager m_Instance = null;
	private static MTGDeck m_currentDeck = null;
	private static MTGCard m_currentCard = null;
	private static String  m_currentMultiversID = "";
	
	/*
	 * Keeps track of cards that do not have an image available.
	 * Additional information about missing images can be found on MTGMissingCardInfo class
	 */
	private ArrayList<MTGMissingCardInfo> m_missingCards = null;
	
	/**
	 * Private so that getInstance is the only way in; the missing-card list is built once for each
	 * instance.
	 */
	private MTGDeckManager()
	{
		//create a list of cards that are missing images
		//follow the syntax when adding new cards to list
		//NOTE: the multiverseId must be placed first and followed by the name of the card
		m_missingCards = new ArrayList<MTGMissingCardInfo>();
		
		MTGMissingCardInfo mcInfo = null;
		
		mcInfo = new MTGMissingCardInfo("265715", "Unsummon");
		m_missingCards.add(mcInfo);

		mcInfo = new MTGMissingCardInfo("245184", "Shock");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("213731", "Inkmoth Nexus");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("249723", "Island");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("249728", "Mountain");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("249731", "Plains");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("249738", "Swamp");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("249721", "Forest");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("109755", "Pendelhaven");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("212635", "Mirari");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("23096", "Skizzik");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("212629", "Masticore");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("194980", "Tinker");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("83483", "Wildfire");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("4547", "Firestorm");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("159089", "Contagion");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("247315", "Earthquake");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("202501", "Balance");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("184597", "Reinforcements");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("243426", "White Knight");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("228262", "Armageddon");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("21149", "Pestilence");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("202486", "Terror");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("109725", "The Rack");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("129744", "Spirit Link");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("266274", "Clone");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("202472", "Stasis");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("201161", "Recall");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("202571", "Savannah");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("202424", "Tundra");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("600", "Black Lotus");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("247533", "Sol Ring");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("129578", "Goblin King");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("207906", "Heart Sliver");
		m_missingCards.add(mcInfo);
		
		mcInfo = new MTGMissingCardInfo("46078", "Crazed Goblin");
		m_missingCards.add(mcInfo);
	}
	
	/**
	 * Tries to match a name to a data about missing card. 
	 * 
	 * @param sCardName
	 * @return MTGMissingCardInfo if a card with that name is found on the missing card list
	 * NULL if no card with that name is found
	 */
	public MTGMissingCardInfo isMissingCardName(String sCardName)
	{
		// A linear scan where the first entry whose name matches, ignoring case, wins. A null name
		// matches nothing, because equalsIgnoreCase(null) is false, so the result is null.
		MTGMissingCardInfo mcInfo = null;
		
		for(int nCnt = 0; nCnt < m_missingCards.size(); nCnt++)
		{
			if(m_missingCards.get(nCnt).cardName.equalsIgnoreCase(sCardName))
			{
				mcInfo = m_missingCards.get(nCnt);
				break;
			}
		}
		
		return mcInfo;
	}
	
	/**
	 * Clearing m_Instance makes the next getInstance build a new manager and list. The active
	 * multiverse ID is not reset here, and a manager that was already replaced leaves the shared
	 * state of the new one alone.
	 */
	public void finalize()
	{
		m_missingCards = null;
		if(m_Instance != this)
			return;
		m_Instance = null;
		m_currentCard = null;
		m_currentDeck = null;
	}
	
	/**
	 * Creates the manager on the first call. Later calls return that same object until finalize
	 * clears it.
	 */
	public static MTGDeckManager getInstance()
	{
		if(m_Instance == null)
			m_Instance = new MTGDeckManager();
		
		return m_Instance;
	}
	
	public void setActiveDeck(MTGDeck activeDeck)
	{
		m_currentDeck = activeDeck;
	}
	
	public MTGDeck getActiveDeck()
	{
		return m_currentDeck;
	}
	
	public void setActiveCard(MTGCard activeCard)
	{
		m_currentCard = activeCard;
	}
	
	public MTGCard getActiveCard()
	{
		return m_currentCard;
	}
	
	/**
	 * Starts as an empty string, not null, until a value is set.
	 */
	public String getActiveMultiverseID()
	{
		return m_currentMultiversID;
	}
	
	public void setActiveMultiverseID(String multiverseID)
	{
		m_currentMultiversID = multiverseID;
	}
}
