package mtg.pwc.utils;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.database.MTGDatabaseHelper;

public class MTGBoosterPack {
		
	private String m_SetName = "";
	private List<MTGCard> m_boosterCards;
	private List<MTGCardSearchInfo> m_boosterCardInfo;
	private boolean m_isBoosterOpen = false;
	
	public MTGBoosterPack(String setName, List<MTGCard> boosterCards)
	{
		m_SetName = setName;
		m_boosterCards = boosterCards;
		m_boosterCardInfo = new ArrayList<MTGCardSearchInfo>();
	}
	
	/**
	 * Null lists become empty lists, so loadCardFromSearchInfo can read sizes without null checks.
	 */
	public MTGBoosterPack(String setName, List<MTGCardSearchInfo> search_info, List<MTGCard> boosterCards)
	{
		// the lists are assigned by reference
		m_SetName = setName;
		m_boosterCards = boosterCards;
		if ( m_boosterCards == null )
			m_boosterCards = new ArrayList<MTGCard>(); 
		m_boosterCardInfo = search_info;
		if ( m_boosterCardInfo == null )
			m_boosterCardInfo = new ArrayList<MTGCardSearchInfo>();
	}
	
	public List<MTGCard> getCards()
	{
		return m_boosterCards;
	}
	
	public String getSetName()
	{
		return m_SetName;
	}
	
	public void setBoosterOpen(boolean isOpen)
	{
		m_isBoosterOpen = isOpen;
	}
	
	public boolean isBoosterOpen()
	{
		return m_isBoosterOpen;
	}
	
	/**
	 * Builds cards only when the card list is empty, taking one per search info entry in list
	 * order. With no search info, the card list stays empty.
	 */
	public void loadCardFromSearchInfo(MTGDatabaseHelper dbHelper)
	{
		if ( m_boosterCards == null )
			m_boosterCards = new ArrayList<MTGCard>();
		
		// only build the cards if the actual cards were not already passed in
		if ( m_boosterCards.size() > 0 )
			return;
		
		if ( m_boosterCardInfo == null )
			m_boosterCardInfo = new ArrayList<MTGCardSearchInfo>();
		
		for ( int i = 0; i < m_boosterCardInfo.size(); ++i )
		{
			MTGCardSearchInfo tempInfo = m_boosterCardInfo.get(i);
			MTGCard tempCard = buildCardFromSearch(tempInfo, dbHelper);
			m_boosterCards.add(tempCard);
		}
	}

	/**
	 * Lookup order is local database by multiverse id, then local database by name, then online by
	 * id. A card built online is written to the database so the next load finds it locally. With a
	 * null helper, only the online path runs.
	 */
	private MTGCard buildCardFromSearch(MTGCardSearchInfo searchInfo, MTGDatabaseHelper dbHelper)
	{
		MTGCard cardOut = null;
		
		// load via multiverse id first
		if ( dbHelper != null )
			cardOut = dbHelper.loadCardByMultiverseID(searchInfo.getID());
		
		// if that fails, load via name
		if ( cardOut == null && dbHelper != null )
			cardOut = dbHelper.loadCard(searchInfo.getCardName());
		
		// if loading from local db fails, create from online
		if ( cardOut == null )
		{
			cardOut = OnlineMTGCardBuilder.getInstance().buildCardById(searchInfo.getID());
			
			// store the online built card locally
			if ( dbHelper != null )
				dbHelper.storeCard(cardOut);
		}
		
		return cardOut;
	}
}
