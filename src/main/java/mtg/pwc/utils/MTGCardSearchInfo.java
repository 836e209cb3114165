/*
 * Holds the search data for one card, either given directly to a constructor or read lazily from
 * an XML DOM node. The id, rarity, set and artist getters each check a processed flag; when it is
 * unset and a node is held, they read a fixed child of the node, store the value and set the flag,
 * so later calls skip the DOM. The rarity checks call getRarity first so that a node-backed rarity
 * is loaded before it is compared. Equality and hash codes use the card name with case ignored.
 */
package mtg.pwc.utils;

import org.w3c.dom.Node;

public class MTGCardSearchInfo implements Comparable
{
	/**
	 * Default for most string fields, and the value getCardID returns when it finds no id.
	 */
	public static final String BLANK = "";
	private static final String RARITY_COMMON = "C";
	private static final String RARITY_UNCOMMON = "U";
	private static final String RARITY_RARE = "R";
	private static final String RARITY_MYTHIC_RARE = "M";
	private static final String RARITY_SPECIAL = "S";
	private static final String RARITY_LAND = "L";
	private String cardName = BLANK;
	private String cardNumber = BLANK;
	private String cardID = BLANK;
	private String cardRarity = BLANK;  //C = common,  U = Uncommon, R = Rare, M = Mythic, S= Special
	private String cardSetName = BLANK;
	/**
	 * Starts as null, unlike the other strings, so getSetCardArtist returns null when no artist
	 * was given and no node is held.
	 */
	private String cardArtist = null;
	private String cardText = BLANK;
	private String cardManaCost = BLANK;
	private String cardType = BLANK;
	private String cardPower = BLANK;
	private String cardToughness = BLANK; 
	private Node cardInfoNodeXML = null;
	/**
	 * A true flag means the field holds its final value and the XML node is not read for it again.
	 */
	private boolean processedId = false;
	private boolean processedRarity = false;
	private boolean processedSet = false;
	private boolean processedArtist = false;
	/**
	 * When the id is not yet processed, getID reads the multiverse id from this object.
	 */
	public MTGCard cardObject;

	/**
	 * Only the id is marked processed; the other getters return the stored fields because no node
	 * is held.
	 */
	public MTGCardSearchInfo(String number, String name, String id, String rarity)
	{
		cardName = name;
		cardID = id;
		cardNumber = number;
		cardRarity = rarity;
		cardObject = null;
		cardInfoNodeXML = null;
		processedId = true;
	}

	public MTGCardSearchInfo(String name, String id, String rarity, String artist, String set)
	{
		cardName = name;
		cardID = id;
		cardRarity = rarity;
		cardArtist = artist;
		cardSetName = set;
		cardObject = null;
		cardInfoNodeXML = null;
		processedId = true;
		processedArtist = true;
		processedSet = true;
		processedRarity = true;
	}

	/**
	 * Only the name and number are known here; id, rarity, set and artist are read from the node
	 * on first use.
	 */
	public MTGCardSearchInfo(String number, String name, Node cardXMLNode)
	{
		this.cardName = name;
		cardNumber = number;
		cardInfoNodeXML = cardXMLNode;
		processedId = false;
		processedRarity = false;
	}

	public MTGCardSearchInfo(String name, String id, String rarity, String artist, String set,
			String cardTex, String cardMana, String cardType, String power, String toughness)
	{
		// Delegating sets all four processed flags.
		this(name, id, rarity, artist, set);
		this.cardText = cardTex;
		this.cardManaCost = cardMana;		
		this.cardType = cardType;
		this.cardPower = power;
		this.cardToughness = toughness;
	}
	
	public String getCardName()
	{
		return(this.cardName );
	}

	@Override
	public int compareTo(Object other)
	{
		MTGCardSearchInfo temp = (MTGCardSearchInfo) other;
		return cardName.compareTo(temp.cardName);		
	}

	/**
	 * If both cardObject and a node are present, the node is read second and its id overwrites the
	 * object's. With neither, the flag stays false and the stored id is returned.
	 */
	public String getID()
	{
		if(processedId) {
			return(cardID);
		}

		// need to get the id, check to see if we have the card object yet
		if(cardObject != null) {
			this.cardID = cardObject.getMultiverseID();
			processedId = true;
		}

		// check to see if we have the xml for this card
		if(cardInfoNodeXML != null) {
			// The node needs a second child that has a first child, or this throws a
			// NullPointerException.
			Node cardNameNode = cardInfoNodeXML.getChildNodes().item(1).getFirstChild();
			this.cardID = getCardID(cardNameNode);
			processedId = true;					
		}

		return(cardID);
	}

	public String getRarity()
	{
		if(processedRarity) {
			return(this.cardRarity);
		}

		// check to see if we have the xml for this card
		if(cardInfoNodeXML != null) {
			// Rarity is the text of child 4; the set name (child 5) and artist (child 2) are read
			// the same way.
			this.cardRarity = cardInfoNodeXML.getChildNodes().item(4).getTextContent();
			processedRarity = true;		
		}
		return(this.cardRarity);
	}

	public String getSetName()
	{
		if(processedSet) {
			return(this.cardSetName );
		}
		
		// check to see if we have the xml for this card
		if(cardInfoNodeXML != null) {
			this.cardSetName = cardInfoNodeXML.getChildNodes().item(5).getTextContent();
			processedSet = true;					
		}
		return(this.cardSetName );
	}
	
	public String getSetCardArtist()
	{
		if(processedArtist) {
			return(this.cardArtist);
		}

		// check to see if we have the xml for this card
		if(cardInfoNodeXML != null) {
			this.cardArtist = cardInfoNodeXML.getChildNodes().item(2).getTextContent();
			processedArtist = true;				
		}

		return(this.cardArtist);
	}

	public void setCardArtist(String artist)
	{
		this.cardArtist = artist;
	}

	/**
	 * Takes the second attribute and returns the text after its first '='. For example "x=123"
	 * gives "123", and a value with no '=' gives BLANK.
	 */
	private String getCardID(Node cardNameNode)
	{

		if(cardNameNode.getAttributes() == null) {
			return(BLANK);
		}
		
		if(cardNameNode.getAttributes().getLength() < 2) {
			return(BLANK);
		}
		
		Node attNode = cardNameNode.getAttributes().item(1);
		if(attNode == null ) {
			return(BLANK);
		}

		String attValue = attNode.getNodeValue();
		int indexEquals = attValue.indexOf('=');
		if( indexEquals < 0 ) {
			return(BLANK);
		}
		
		return(attValue.substring(indexEquals+1));
	}

	public boolean isCommon()
	{
		// get the rarity and store the value
		this.getRarity();
		// The test ignores case, so "c" also counts as common.
		return(RARITY_COMMON.equalsIgnoreCase(cardRarity));
	}

	public boolean isUnCommon()
	{
		// get the rarity and store the value
		this.getRarity();
		return(RARITY_UNCOMMON.equalsIgnoreCase(cardRarity));
	}

	public boolean isRare()
	{
		// get the rarity and store the value
		this.getRarity();		
		return(RARITY_RARE.equalsIgnoreCase(cardRarity));
	}
	
	public boolean isMythicRare() {
		// get the rarity and store the value
		this.getRarity();		
		return(RARITY_MYTHIC_RARE.equalsIgnoreCase(cardRarity));
	}
	
	
	public boolean isSpecial() {
		// get the rarity and store the value
		this.getRarity();		
		return(RARITY_SPECIAL.equalsIgnoreCase(cardRarity));
	}

	
	/**
	 * The processed flag is not set, so on a node-backed instance a later getRarity call still
	 * replaces this value with the XML rarity.
	 */
	public void setCardRarity(String rarity)
	{
		this.cardRarity = rarity;
	}

	public boolean isLand()
	{
		// get the rarity and store the value
		this.getRarity();
		return(RARITY_LAND.equalsIgnoreCase(cardRarity));
	}	
	
	@Override
	public boolean equals(Object obj)
	{
		if( !(obj instanceof MTGCardSearchInfo)) {
			return false;
		}
		
		MTGCardSearchInfo testCard = (MTGCardSearchInfo) obj;
		// Case is ignored here, matching the lowercased name that hashCode uses.
		return (testCard.getCardName().equalsIgnoreCase(getCardName()));
	}

	@Override
	public int hashCode()
	{
		return getCardName().toLowerCase().hashCode();
	}

	public String getCardMana()
	{
		return(cardManaCost);
	}

	public void setCardMana(String mana)
	{
		this.cardManaCost = mana;		
	}

	public String getCardText() 
	{	
		return(cardText);
	}

	public void setCardText(String text)
	{
		this.cardText = text;
	}

	public String getCardType()
	{
		return(cardType);
	}

	public void setCardType(String type)
	{		
		this.cardType = type;
	}

	public String getCardPower()
	{
		return(cardPower);
	}

	public void setCardPower(String power)
	{
		this.cardPower = power;
	}

	public String getCardToughness()
	{
		return(this.cardToughness);
	}

	public void setCardToughness(String toughness)
	{
		this.cardToughness = toughness;
	}
}
