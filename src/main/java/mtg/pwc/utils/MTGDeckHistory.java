/*
 * Holds a deck's name with its win, loss and draw counts; all three counts can be changed after
 * construction, but the name cannot.
 */
package mtg.pwc.utils;

public class MTGDeckHistory {

	private int m_nLosses=0;
	private int m_nWins=0;
	private int m_nDraws=0;
	private String m_sDeckName;

	/**
	 * Argument order is wins, losses, draws, which differs from the order of the field
	 * declarations.
	 */
	public MTGDeckHistory(String deckName, int wins,int losses,int draws){
		m_nLosses = losses;
		m_nWins = wins;
		m_nDraws = draws;
		m_sDeckName = deckName;
	}

	public int getWins() {
		return m_nWins;
	}

	public void setWins(int wins) {
		this.m_nWins = wins;
	}

	public int getLosses() {
		return m_nLosses;
	}

	public void setLosses(int loss) {
		this.m_nLosses = loss;
	}
	
	public int getDraws() {
		return m_nDraws;
	}

	public void setDraws(int draws) {
		this.m_nDraws=draws;
	}
	public String getDeckName() {
		return m_sDeckName;
	}


}
