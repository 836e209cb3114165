/*
 * Holds one price record for a card id: a store link and low, average, high and average foil
 * prices, each with a getter and setter.
 */
package mtg.pwc.utils;

public class MTGPriceData
{
	private String m_sId = "";
	private String m_sStoreLink = "";
	
	/**
	 * -1.0 stays for any price that is never given. For example, the constructor without a foil
	 * price leaves m_dAvgFoilPrice at -1.0, which callers can tell apart from a real zero price.
	 */
	private double m_dLowPrice = -1.0;
	private double m_dAvgPrice = -1.0;
	private double m_dHighPrice = -1.0;
	private double m_dAvgFoilPrice = -1.0;
	
	public MTGPriceData(String id, double lowPrice, double avgPrice, double highPrice, double avgFoilPrice, String storeLink)
	{
		m_sId = id;
		m_dLowPrice = lowPrice;
		m_dAvgPrice = avgPrice;
		m_dHighPrice = highPrice;
		m_dAvgFoilPrice = avgFoilPrice;
		m_sStoreLink = storeLink;
	}
	
	/**
	 * Leaves the average foil price at its -1.0 default.
	 */
	public MTGPriceData(String id, double lowPrice, double avgPrice, double highPrice, String storeLink)
	{
		m_sId = id;
		m_dLowPrice = lowPrice;
		m_dAvgPrice = avgPrice;
		m_dHighPrice = highPrice;
		m_sStoreLink = storeLink;
	}
	
	public String getID()
	{
		return m_sId;
	}
	
	public double getLowPrice()
	{
		return m_dLowPrice;
	}
	
	public double getAveragePrice()
	{
		return m_dAvgPrice;
	}
	
	public double getAverageFoilPrice()
	{
		return m_dAvgFoilPrice;
	}
	
	public double getHighPrice()
	{
		return m_dHighPrice;
	}
	
	public String getStoreLink()
	{
		return m_sStoreLink;
	}
	
	public void setID(String sID)
	{
		m_sId = sID;
	}
	
	public void setLowPrice(double lowPrice)
	{
		m_dLowPrice = lowPrice;
	}
	
	public void setAveragePrice(double avgPrice)
	{
		m_dAvgPrice = avgPrice;
	}
	
	public void setHighPrice(double highPrice)
	{
		m_dHighPrice = highPrice;
	}
	
	public void setAverageFoilPrice(double avgFoilPrice)
	{
		m_dAvgFoilPrice = avgFoilPrice;
	}
	
	public void setStoreLink(String storeLink)
	{
		m_sStoreLink = storeLink;
	}
}
