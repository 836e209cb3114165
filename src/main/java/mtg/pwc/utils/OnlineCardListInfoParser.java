package mtg.pwc.utils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the rows of a checklist search page: one MTGCardSearchInfo per card row.
 */
public class OnlineCardListInfoParser
{
	private static final String CARD_ROW_CLASS = "cardItem";
	private Document parsedXMLInfo;

	public OnlineCardListInfoParser(Document parsedInfo)
	{
		this.parsedXMLInfo = parsedInfo;
	}

	/**
	 * Each row's child 0 holds the number and child 1 the name; the rest is read from the row by
	 * MTGCardSearchInfo.
	 */
	public ArrayList<MTGCardSearchInfo> getResultCardInfoList()
	{
		ArrayList<MTGCardSearchInfo> cardList = new ArrayList<MTGCardSearchInfo>();
		NodeList rows = parsedXMLInfo.getElementsByTagName("tr");
		for (int i = 0; i < rows.getLength(); i++)
		{
			Element row = (Element) rows.item(i);
			if (!CARD_ROW_CLASS.equals(row.getAttribute("class")))
				continue;
			NodeList cells = row.getChildNodes();
			String number = cells.item(0).getTextContent().trim();
			String name = cells.item(1).getTextContent().trim();
			cardList.add(new MTGCardSearchInfo(number, name, (Node) row));
		}
		return cardList;
	}
}
