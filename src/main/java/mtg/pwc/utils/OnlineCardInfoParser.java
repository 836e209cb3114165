/*
 * Reads card details out of an already parsed Document by looking up elements by fixed id
 * attributes. Each row element holds a child whose class attribute is "value", which
 * getValueDivFromId finds. The text getters return that child's whole text content, trimmed; the
 * mana cost joins the alt attributes of its children, and the flavor text takes only its second
 * child. The numbered getters read the two halves of a two-faced card, which use their own id
 * sets, and the multiverse IDs of those halves come from the src attribute of image elements. A
 * lookup that finds nothing yields an empty string rather than null.
 */
package mtg.pwc.utils;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * this class will parse the downloaded data
 * 
 *
 */
public class OnlineCardInfoParser
{
	/**
	 * The document every lookup searches; set once in the constructor.
	 */
	private Document parsedXMLInfo;

	private static final String SPACE = " ";
	private static final String EQUALS_SIGN = "=";
	private static final String EMPTY = "";
	
	/**
	 * Ids of the single-card row elements; each row must contain a child with class "value" for
	 * the getters to find anything.
	 */
	private static final String CARD_NAME_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_nameRow";
	private static final String CARD_MANA_COST_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_manaRow";
	private static final String CARD_CONVERTED_MANA_COST_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_cmcRow";
	private static final String CARD_TYPE_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_typeRow";
	private static final String CARD_POWER_TOUGHNESS_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ptRow";
	private static final String CARD_FLAVOR_TEXT_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_flavorRow";
	
	/*
	 * Used in DualCards - XML contains different ID values for the dual images
	 */
	private static final String CARD_NAME1_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl05_nameRow";
	/**
	 * The ctl05 ids hold the first half and the ctl06 ids the second; the getters ending in 1 and
	 * 2 read them in that order.
	 */
	private static final String CARD_NAME2_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl06_nameRow";
	
	private static final String CARD_MANA_COST1_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl05_manaRow";
	private static final String CARD_MANA_COST2_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl06_manaRow";
	
	private static final String CARD_CONVERTED_MANA_COST1_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl05_cmcRow";
	private static final String CARD_CONVERTED_MANA_COST2_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl06_cmcRow";
	
	private static final String CARD_TYPE1_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl05_typeRow";
	private static final String CARD_TYPE2_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl06_typeRow";
	
	private static final String CARD_POWER_TOUGHNESS1_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl05_ptRow";
	private static final String CARD_POWER_TOUGHNESS2_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl06_ptRow";
	
	/**
	 * These ids name image elements, not rows; the multiverse ID is cut from their src attribute
	 * rather than read from a value child.
	 */
	private static final String CARD_MULTIVERSE_ID1_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl05_cardImage";
	private static final String CARD_MULTIVERSE_ID2_DIV_ID = "ctl00_ctl00_ctl00_MainContent_SubContent_SubContent_ctl06_cardImage";
	
	//--------------- members functions ---------------
	//-------------------------------------------------
	
	public OnlineCardInfoParser(Document parsedInfo)
	{
		this.parsedXMLInfo = parsedInfo;
	}
	
	public String getCardName()
	{
		// trim is safe here because getValueFromValueDiv returns an empty string, not null, when
		// the row is missing.
		return getValueFromValueDiv(CARD_NAME_DIV_ID).trim();
	}
	
	public String getDualCardName1()
	{
		return getValueFromValueDiv(CARD_NAME1_DIV_ID).trim();
	}
	
	public String getDualCardName2()
	{
		return getValueFromValueDiv(CARD_NAME2_DIV_ID).trim();
	}
	
	public String getCardConvertedManaCost()
	{
		return getValueFromValueDiv(CARD_CONVERTED_MANA_COST_DIV_ID).trim();
	}
	
	public String getDualCardConvertedManaCost1()
	{
		return getValueFromValueDiv(CARD_CONVERTED_MANA_COST1_DIV_ID).trim();
	}
	
	public String getDualCardConvertedManaCost2()
	{
		return getValueFromValueDiv(CARD_CONVERTED_MANA_COST2_DIV_ID).trim();
	}
	
	public String getCardType()
	{
		return getValueFromValueDiv(CARD_TYPE_DIV_ID).trim();
	}
	
	public String getDualCardType1()
	{
		return getValueFromValueDiv(CARD_TYPE1_DIV_ID).trim();
	}
	
	public String getDualCardType2()
	{
		return getValueFromValueDiv(CARD_TYPE2_DIV_ID).trim();
	}
	
	public String getCardPowerToughness()
	{
		return getValueFromValueDiv(CARD_POWER_TOUGHNESS_DIV_ID).trim();
	}
	
	public String getDualCardPowerToughness1()
	{
		return getValueFromValueDiv(CARD_POWER_TOUGHNESS1_DIV_ID).trim();
	}
	
	public String getDualCardPowerToughness2()
	{
		return getValueFromValueDiv(CARD_POWER_TOUGHNESS2_DIV_ID).trim();
	}
	
	/**
	 * Not trimmed, unlike the text getters; the result is a comma-separated list built from image
	 * alt texts.
	 */
	public String getCardManaCost()
	{
		return getCardManaCost(CARD_MANA_COST_DIV_ID);
	}
	
	public String getDualCardManaCost1()
	{
		return getCardManaCost(CARD_MANA_COST1_DIV_ID);
	}
	
	public String getDualCardManaCost2()
	{
		return getCardManaCost(CARD_MANA_COST2_DIV_ID);
	}
	
	public String getDualCardMultiveseID1()
	{
		return getMultiverseID(CARD_MULTIVERSE_ID1_DIV_ID);
	}
	
	public String getDualCardMultiveseID2()
	{
		return getMultiverseID(CARD_MULTIVERSE_ID2_DIV_ID);
	}
	
	/**
	 * Takes the text between the first "=" in the src and the next space after it. For example, a
	 * src of "img?id=123 x" gives startOfId 4 and endOfId 8, so "123" is returned. If no space
	 * follows, endOfId is -1 and the result stays empty. With no "=", startOfId is -1, so the
	 * space search starts at 0 and the text before the first space is returned.
	 */
	private String getMultiverseID(String divId)
	{
		String id = "";
		
		String sImageIdPath = getCardImageFromDivId(divId);
		
		if(sImageIdPath != null && sImageIdPath.length() > 0)
		{
			int startOfId = sImageIdPath.indexOf(EQUALS_SIGN);
			int endOfId = sImageIdPath.indexOf(SPACE, startOfId);
			if(endOfId > 0)
			{
				id = sImageIdPath.substring(startOfId+1, endOfId);
			}
		}
		
		return id;
	}
	
	/**
	 * Each child of the value div that has an alt attribute adds that text and a comma; children
	 * without one, such as text nodes, are skipped. Alts "3", "Blue", "Blue" give "3,Blue,Blue"
	 * once the last comma is dropped. A missing or empty value div, or no alt attributes, yields
	 * an empty string.
	 */
	private String getCardManaCost(String divId)
	{
		String sConstructedMana = "";
		
		Node valueDiv = getValueDivFromId(divId);
		
		if(valueDiv == null)
			return sConstructedMana;
		
		if(valueDiv.hasChildNodes())
		{
			NodeList manaChildNodes = valueDiv.getChildNodes();
			for(int nCnt=0; nCnt<manaChildNodes.getLength(); nCnt++)
			{
				Node nodeImgAttribute = getAttributeByName("alt", manaChildNodes.item(nCnt));
				if(nodeImgAttribute != null)
				{
					sConstructedMana += nodeImgAttribute.getTextContent() + ",";
				}
			}
			
			//remove last ","
			if(sConstructedMana.length() > 0)
				sConstructedMana = sConstructedMana.substring(0, sConstructedMana.length()-1);
		}
		
		return sConstructedMana;
	}
	
	public String getCardFlavorText()
    {
		//the result is trimmed of surrounding whitespace
        return (getCardFlavorText(CARD_FLAVOR_TEXT_DIV_ID).trim());
    }
	
	/**
	 * Uses only the child at index 1 of the value div, so with fewer than two children the result
	 * is empty and any later children are ignored. Which node sits at index 1 depends on whether
	 * whitespace text nodes were kept when the document was parsed.
	 */
	private String getCardFlavorText(String divId)
	{
		String text = "";

		Node valueDiv = getValueDivFromId(divId);
		
		if(valueDiv == null)
			return text;
		
		if(valueDiv.hasChildNodes())
		{
			NodeList nodes = valueDiv.getChildNodes();
			if(nodes.getLength() > 1)
			{
				Node item = nodes.item(1);
				text = item.getTextContent();
			}
		}
		
		return text;
	}
	
	//---------- helper routines ---------------
	//------------------------------------------
	
	private String getValueFromValueDiv(String divId)
	{
		String value = "";
		
		Node valueDiv = getValueDivFromId(divId);
		
		if(valueDiv == null)
			return value;

		value = valueDiv.getTextContent();
		
		return value;
	}
	
	/**
	 * Searches only the direct children of the element with the given id and returns the first
	 * whose class attribute equals exactly "value"; a class list such as "value extra" does not
	 * match. Returns null if the id is absent or no child matches.
	 */
	private Node getValueDivFromId(String divId)
	{
		//get a root div that holds the info we need
		Element cardNameElem = parsedXMLInfo.getElementById(divId);
		
		if(cardNameElem == null)
				return null;
		
		//get a div child that holds the actual value 
		NodeList nodes = cardNameElem.getChildNodes();
		
		for(int nCountNodes = 0; nCountNodes < nodes.getLength(); nCountNodes ++)
		{
			Node node = nodes.item(nCountNodes);
			if(node.hasAttributes())
			{
				Node classAtt = getAttributeByName("class", node);
				
				if(classAtt != null && "value".equals(classAtt.getTextContent()))
				{
					return node;
				}
			}
		}
			
		return null;
	}
	
	/**
	 * Returns null, not an empty string, when the element or its src attribute is absent;
	 * getMultiverseID checks for both.
	 */
	private String getCardImageFromDivId(String divId)
	{
		String sImageLink = null;
		
		Element cardImgElem = this.parsedXMLInfo.getElementById(divId);
		
		if(cardImgElem == null)
			return sImageLink;

		if(cardImgElem.hasAttribute("src"))
		{
			Attr attributeItem = cardImgElem.getAttributeNode("src");
			sImageLink = attributeItem.getNodeValue();
		}
		
		return sImageLink;
	}
	
	/**
	 * Compares attribute names exactly, case included, and returns the attribute node itself,
	 * whose text content callers use as the value. A null name or a node without attributes yields
	 * null.
	 */
	private Node getAttributeByName(String attName, Node node)
	{
		Node attResult = null;
		if(attName == null)
			return attResult;
		
		if(node.hasAttributes() == false)
			return attResult;
		
		for(int nItemCnt=0; nItemCnt < node.getAttributes().getLength(); nItemCnt++)
		{
			if(attName.equals(node.getAttributes().item(nItemCnt).getNodeName()) )
			{
				return node.getAttributes().item(nItemCnt);
			}
		}
		
		return attResult;
	}
}
