package mtg.pwc.utils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Asks TCGPlayer's partner price lookup for the prices of a card, optionally in one set.
 */
public class OnlineTCGPlayerPriceFetcher
{
	private static final String PARTNER_KEY = "TCGPLAYER_PARTNER_KEY_PLACEHOLDER";
	private static final String PRICE_URL = "http://partner.tcgplayer.com/x3/phl.asmx/p?pk=";
	private static OnlineTCGPlayerPriceFetcher m_Instance = null;

	/**
	 * Sets whose name on TCGPlayer differs from the card database's.
	 */
	private Map<String, String> m_tcgSetNames;

	private OnlineTCGPlayerPriceFetcher()
	{
		m_tcgSetNames = new HashMap<String, String>();
		m_tcgSetNames.put("Limited Edition Alpha", "Alpha Edition");
		m_tcgSetNames.put("Limited Edition Beta", "Beta Edition");
		m_tcgSetNames.put("Ravnica: City of Guilds", "Ravnica");
		m_tcgSetNames.put("Time Spiral \"Timeshifted\"", "Timeshifted");
		m_tcgSetNames.put("Fourth Edition", "4th Edition");
		m_tcgSetNames.put("Fifth Edition", "5th Edition");
		m_tcgSetNames.put("Seventh Edition", "7th Edition");
		m_tcgSetNames.put("Eighth Edition", "8th Edition");
		m_tcgSetNames.put("Ninth Edition", "9th Edition");
		m_tcgSetNames.put("Tenth Edition", "10th Edition");
		m_tcgSetNames.put("Magic 2010", "Magic 2010 (M10)");
		m_tcgSetNames.put("Magic 2011", "Magic 2011 (M11)");
		m_tcgSetNames.put("Magic 2012", "Magic 2012 (M12)");
		m_tcgSetNames.put("Magic 2013", "Magic 2013 (M13)");
		m_tcgSetNames.put("Magic 2014", "Magic 2014 (M14)");
	}

	public static OnlineTCGPlayerPriceFetcher getInstance()
	{
		if (m_Instance == null)
			m_Instance = new OnlineTCGPlayerPriceFetcher();
		return m_Instance;
	}

	/**
	 * TCGPlayer's name for the set; names that do not differ come back as they are.
	 */
	public String correctSetForTCGPlayer(String setName)
	{
		String tcgName = m_tcgSetNames.get(setName);
		return tcgName == null ? setName : tcgName;
	}

	/**
	 * An empty or null set asks for the card in any set. Returns null when the service cannot be
	 * reached or knows no such card.
	 */
	public MTGPriceData getPriceInfoForCard(String cardName, String setName)
	{
		try
		{
			String address = PRICE_URL + PARTNER_KEY + "&s=" + URLEncoder.encode(setName == null ? "" : setName, "UTF-8")
					+ "&p=" + URLEncoder.encode(cardName, "UTF-8");
			InputStream is = new URL(address).openStream();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			is.close();

			NodeList products = doc.getElementsByTagName("product");
			if (products.getLength() <= 0)
				return null;
			Element product = (Element) products.item(0);
			return new MTGPriceData(getField(product, "id"), getPrice(product, "lowprice"), getPrice(product, "avgprice"),
					getPrice(product, "hiprice"), getPrice(product, "foilavgprice"), getField(product, "link"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	private String getField(Element product, String field)
	{
		NodeList nodes = product.getElementsByTagName(field);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
	}

	private double getPrice(Element product, String field)
	{
		String price = getField(product, field);
		return price.length() > 0 ? Double.parseDouble(price) : -1.0;
	}
}
