package mtg.pwc.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Singleton holding lookup tables for dual-faced card ids and split card names. Each table has a
 * reversed copy, so a card can be found from either of its halves.
 */
public class MTGCardInformationManager
{
	/**
	 * Created on the first getInstance call and kept for the life of the program.
	 */
	private static MTGCardInformationManager m_Instance = null;
	private Map<String, String> m_dual_face_cards             = null;
	/**
	 * Every entry added to a forward map needs its mirrored entry in the matching reversed map.
	 * Otherwise, lookups by the second half will miss.
	 */
	private Map<String, String> m_dual_face_cards_reversed    = null;
	private Map<String, String> m_split_cards                 = null;
	private Map<String, String> m_split_cards_reverse         = null;

	private MTGCardInformationManager()
	{
		// Create the lists for the cards
		m_dual_face_cards             = new HashMap<String, String>();
		m_dual_face_cards_reversed    = new HashMap<String, String>();
		// Split maps are TreeMaps, so looking up a null name throws a NullPointerException. The
		// HashMap-based dual-face lookups just return false for null.
		m_split_cards                 = new TreeMap<String, String>();
		m_split_cards_reverse         = new TreeMap<String, String>();
		
		// fill out the lists
		m_dual_face_cards.put("9780", "9844");
		m_dual_face_cards_reversed.put("9844","9780");
		m_dual_face_cards.put("244683","244687");
		m_dual_face_cards_reversed.put("244687","244683");
		m_dual_face_cards.put("227061","227072");
		m_dual_face_cards_reversed.put("227072","227061");
		m_dual_face_cards.put("221209","221185");
		m_dual_face_cards_reversed.put("221185","221209");
		m_dual_face_cards.put("221212","221222");
		m_dual_face_cards_reversed.put("221222","221212");
		m_dual_face_cards.put("222118","222114");
		m_dual_face_cards_reversed.put("222114","222118");
		m_dual_face_cards.put("226749","226755");
		m_dual_face_cards_reversed.put("226755","226749");
		m_dual_face_cards.put("245250","245251");
		m_dual_face_cards_reversed.put("245251","245250");
		m_dual_face_cards.put("227409","227290");
		m_dual_face_cards_reversed.put("227290","227409");
		m_dual_face_cards.put("222124","222123");
		m_dual_face_cards_reversed.put("222123","222124");
		m_dual_face_cards.put("222189","222183");
		m_dual_face_cards_reversed.put("222183","222189");
		m_dual_face_cards.put("222915","222906");
		m_dual_face_cards_reversed.put("222906","222915");
		m_dual_face_cards.put("227415","227419");
		m_dual_face_cards_reversed.put("227419","227415");
		m_dual_face_cards.put("222112","222107");
		m_dual_face_cards_reversed.put("222107","222112");
		m_dual_face_cards.put("227084","227090");
		m_dual_face_cards_reversed.put("227090","227084");
		m_dual_face_cards.put("221179","221173");
		m_dual_face_cards_reversed.put("221173","221179");
		m_dual_face_cards.put("222111","222115");
		m_dual_face_cards_reversed.put("222115","222111");
		m_dual_face_cards.put("222186","222117");
		m_dual_face_cards_reversed.put("222117","222186");
		m_dual_face_cards.put("221211","221215");
		m_dual_face_cards_reversed.put("221215","221211");
		m_dual_face_cards.put("222016","221190");
		m_dual_face_cards_reversed.put("221190","222016");
		m_dual_face_cards.put("222105","222108");
		m_dual_face_cards_reversed.put("222108","222105");
		m_dual_face_cards.put("262675","262698");
		m_dual_face_cards_reversed.put("262698","262675");
		m_dual_face_cards.put("227417","227405");
		m_dual_face_cards_reversed.put("227405","227417");
		m_dual_face_cards.put("226735","226721");
		m_dual_face_cards_reversed.put("226721","226735");
		m_dual_face_cards.put("243229","244712");
		m_dual_face_cards_reversed.put("244712","243229");
		m_dual_face_cards.put("244740","244738");
		m_dual_face_cards_reversed.put("244738","244740");
		m_dual_face_cards.put("222178","242498");
		m_dual_face_cards_reversed.put("242498","222178");
		m_dual_face_cards.put("247125","247122");
		m_dual_face_cards_reversed.put("247122","247125");
		m_dual_face_cards.put("262875","262699");
		m_dual_face_cards_reversed.put("262699","262875");
		m_dual_face_cards.put("253426","253431");
		m_dual_face_cards_reversed.put("253431","253426");
		m_dual_face_cards.put("242537","242509");
		m_dual_face_cards_reversed.put("242509","242537");
		m_dual_face_cards.put("244724","244734");
		m_dual_face_cards_reversed.put("244734","244724");
		m_dual_face_cards.put("253433","253429");
		m_dual_face_cards_reversed.put("253429","253433");
		m_dual_face_cards.put("262694","262659");
		m_dual_face_cards_reversed.put("262659","262694");
		
		// Split names are case-sensitive. "alive" is not found, only "Alive".
		m_split_cards.put("Alive","Well");
		m_split_cards_reverse.put("Well","Alive");
		m_split_cards.put("Armed","Dangerous");
		m_split_cards_reverse.put("Dangerous","Armed");
		m_split_cards.put("Far","Away");
		m_split_cards_reverse.put("Away","Far");
		m_split_cards.put("Beck","Call");
		m_split_cards_reverse.put("Call","Beck");
		m_split_cards.put("Catch","Release");
		m_split_cards_reverse.put("Release","Catch");
		m_split_cards.put("Down","Dirty");
		m_split_cards_reverse.put("Dirty","Down");
		m_split_cards.put("Flesh","Blood");
		m_split_cards_reverse.put("Blood","Flesh");
		m_split_cards.put("Give","Take");
		m_split_cards_reverse.put("Take","Give");
		m_split_cards.put("Breaking","Entering");
		m_split_cards_reverse.put("Entering","Breaking");
		m_split_cards.put("Turn","Burn");
		m_split_cards_reverse.put("Burn","Turn");
		m_split_cards.put("Profit","Loss");
		m_split_cards_reverse.put("Loss","Profit");
		m_split_cards.put("Protect","Serve");
		m_split_cards_reverse.put("Serve","Protect");
		m_split_cards.put("Ready","Willing");
		m_split_cards_reverse.put("Willing","Ready");
		m_split_cards.put("Toil","Trouble");
		m_split_cards_reverse.put("Trouble","Toil");
		m_split_cards.put("Wear","Tear");
		m_split_cards_reverse.put("Tear","Wear");
	}

	public static MTGCardInformationManager getInstance()
	{
		if(m_Instance == null) {
			m_Instance = new MTGCardInformationManager();
		}
		return(m_Instance);
	}

  /****
   * FUNCTION: isDualCard(String id)
   *
   * The id input is the id of the card the check to see if it is a dual card
   *
  
   *
   * The function verifies if the input card is a dual card, if so it returns a boolean of true
   * otherwise, it returns a boolean of false
   *
   */

	public boolean isDualCard(String id)
	{
		// True for either face: the key side or the value side of a pair.
		return(m_dual_face_cards.containsKey(id) || m_dual_face_cards_reversed.containsKey(id));
	}

  /****
   * FUNCTION: isSplitCard(String cardName)
   *
   * The cardName input is the name of the card the check to see if it is a split card
   *
   *
   *
   * The function verifies if the input card is a split card, if so it returns a boolean of true
   * otherwise, it returns a boolean of false
   *
   */
  
	public boolean isSplitCard(String cardName)
	{
		return (m_split_cards.containsKey(cardName) || m_split_cards_reverse.containsKey(cardName));
	}

  /****
   * FUNCTION: getSplitCardName(String cardName)
   *
   * The cardName input is the name of the card the check to get the split card name
   *
  
   *
   * The function gets the entire name of the split card and returns it as a string
   *
   */
  
	public String getSplitCardName(String cardName)
	{
		// Names that are not split halves come back unchanged.
		String fullName = cardName;
		
		// Either half yields the same full name. "Alive" and "Well" both give "Alive // Well".
		if(m_split_cards.containsKey(cardName)) {
			String part1 = cardName;
			String part2 = m_split_cards.get(cardName);
			fullName = part1 + " // " + part2;
		} else if(m_split_cards_reverse.containsKey(cardName)) {
			String part1 = m_split_cards_reverse.get(cardName);
			String part2 = cardName;
			fullName = part1 + " // " + part2;
		}
		
		// return the name
		return fullName;
	}

}
