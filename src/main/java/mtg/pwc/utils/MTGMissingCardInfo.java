/*
 * Pairs a multiverse ID with a card name so a card can be looked up by name.
 */
package mtg.pwc.utils;

public class MTGMissingCardInfo
{
	public String multiverseID = "";
	public String cardName = "";
	
	public MTGMissingCardInfo(String multiverseID, String cardName)
	{
		this.cardName = cardName;
		this.multiverseID = multiverseID;
	}
}
