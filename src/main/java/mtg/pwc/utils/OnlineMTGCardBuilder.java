/*
 * Fetches card pages from the card search site over HTTP and turns them into MTGCard objects or
 * lists of search results. Each request goes through getHTTPResponseFromServer. A line scanner
 * then cuts out the card details or checklist table, strips italic tags and parses the fragment as
 * XML into a DOM Document, which OnlineCardInfoParser or OnlineCardListInfoParser reads. The
 * scanners also store the first multiverse id seen on the page in a field that the Document-based
 * buildCard copies into the new card, so a scan must come before that build on the same instance.
 * A list search that lands on a single card page reports that card through the public
 * cardFoundWhileList field instead of the returned list.
 */
package mtg.pwc.utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.acra.ErrorReporter;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Single shared builder: getInstance creates it on first use and every caller then works on the
 * same fields, so the results of one request stay in those fields until the next request
 * overwrites them.
 */
public class OnlineMTGCardBuilder
{
	private static final String BLANK="";
	private static final char AMP = '&';
	private static final String QUOTE = "\"";
	private static final String SPACE = " ";
	private static final String MULTIVERSE_ID = "multiverseid";
	/**
	 * Multiverse id taken from the first page line containing multiverseid during the latest scan;
	 * buildCard(Document) stamps it on single-faced cards.
	 */
	private String m_sMultiverseID;
	private String m_sMultiverseID2;
	private static final String TABLE = "<table";
	private static final String TABLE2 = "/table>";
	private static final String TITLE = "<title>";
	private static final String CARD_SEARCH = "Card Search";
	private static final String CHECKLIST = "checklist";
	private static final String CARD_DETAILS_TEXT = "<!-- Card Details Table -->";
	private static final String CARD_DETAILS_END_TEXT = "<!-- End Card Details Table -->";
	private static final String MULTI_TEST = "multiverseid=";
	/**
	 * Length of MULTI_TEST, 13 characters, used to step past the prefix to the first character of
	 * the id.
	 */
	private static final int MULTI_TEST_LEN = 13;
	/**
	 * Marker whose first appearance inside the card details block makes createXMLDocForCard treat
	 * the page as a dual card.
	 */
	private static final String DUAL_ONE_CHECK = "_ctl05_componentWrapper";
	private static final String DUAL_ONE = "_ctl05";
	private static final String DUAL_TWO = "_ctl06";
	private static OnlineMTGCardBuilder m_Instance=null;
	private MTGCard m_foundCard;
	
	/**
	 * Temporary file that holds the checklist table while it is parsed; setTempSerchDir replaces
	 * the directory, and createXMLDocForCardList deletes the file before it returns.
	 */
	private String TEMP_SEARCH_OUT_FILE = "/data/data/gdg.mtg.mtgdoctordemo/search.xml";
	
	private OnlineMTGCardBuilder()
	{
		
	}
	

	public void setTempSerchDir(String dataDir)
	{
		// Only the directory comes from the caller and the file name stays search.xml; the path is
		// read when the temp file is opened, so this must run before a list search for it to
		// apply.
		TEMP_SEARCH_OUT_FILE = dataDir+"/search.xml";
	}
	public static OnlineMTGCardBuilder getInstance()
	{
		if(m_Instance==null)m_Instance=new OnlineMTGCardBuilder();
		return m_Instance;
	}
	
	
	public void setFoundCard(MTGCard aFoundCard)
	{
		m_foundCard=aFoundCard;
	}
	/**
	 * 
	 * @param cardName
	 * @return @see MTGCard
	 */
	
	public MTGCard buildCard(String cardName) 
	{
		try 
		{
			Document doc=null;
			// A card name recorded as missing by the deck manager carries a multiverse id, so its
			// details page is fetched directly instead of running a name search.
			MTGMissingCardInfo mcInfo = MTGDeckManager.getInstance().isMissingCardName(cardName);
			if(mcInfo!=null)
			{
				doc = this.createPostByMultiverse(mcInfo.multiverseID);
			}
			else
			{
				doc = this.createPost(cardName);
			}
			// A null document, from a failed request, makes buildCard return null as well.
			return buildCard(doc);
		} 
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} 
		catch (SAXException e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		///if something goes wrong return null for the card
		return null;
	}

	/**
	 * 
	 * @param searchQuery the search query as a string
	 * @return arraylist of resulting cards found
	 */
	
	public  ArrayList<MTGCardSearchInfo> buildCardList(String searchQuery)
	{
		// Stays empty when the request fails, when parsing throws, or when the page is a single
		// card, so an empty list alone does not mean nothing matched; cardFoundWhileList must be
		// checked too.
		ArrayList<MTGCardSearchInfo> cardList = new ArrayList<MTGCardSearchInfo>();
		Document doc;
		try
		{
			// Cleared before the request, so a card from an earlier search is never reported for
			// this one, even when this request or its parse fails.
			cardFoundWhileList=null;
			doc = this.createMultiCardPost(searchQuery);
			if(doc==null)
			{
				return cardList;
			}
			// Set by createCardListPostHelper2 when the server answered with one card's details
			// page instead of a checklist; doc then holds card details, not a list.
			if(this.cardFoundWhenLookingForList==true)
			{
				cardFoundWhileList=this.buildCard(doc);
			}
			else
			{
				// The checklist Document is handed to OnlineCardListInfoParser, which supplies the
				// search info entries returned to the caller.
				OnlineCardListInfoParser cardParser = new OnlineCardListInfoParser(doc);
				cardList=cardParser.getResultCardInfoList();
			}
		} 
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} 
		catch (SAXException e)
		{
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return cardList;
	}
	
	/**
	 * Fetches the details page for the given multiverse id and builds the card from it; returns
	 * null when the fetch or the parse fails.
	 */
	public MTGCard buildCardById(String multiverseID)
	{
		Document doc;
		try
		{
			doc = this.createPostByMultiverse(multiverseID);
			return this.buildCard(doc);
		} catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		} catch (SAXException e) 
		{
			e.printStackTrace();
		}
		
		
		return null;
	}
	/**
	 * Builds a card, or a dual card with its flipped side, 
	 * from the parsed card details document
	 *
	 */
	private MTGCard buildCard(Document doc)
	{
		// The single-card path is taken when the parser finds a card name; otherwise the page must
		// hold a dual card's first name, or the method returns null.
		MTGCard card=null;
		if(doc==null)return card;
		OnlineCardInfoParser cardParser = new OnlineCardInfoParser(doc);
		card = new MTGCard();
		// m_sMultiverseID was set while the page behind doc was scanned, so this id is only
		// correct when buildCard runs right after that scan on this instance.
		card.setMultiverseId(m_sMultiverseID);
		if(cardParser.getCardName().length()>0)
		{
			buildCardName(cardParser,card);
			buildManaCost(cardParser,card);
			buildConvertedManaCost(cardParser,card);
			buildCardType(cardParser,card);
			buildCardPowerToughness(cardParser,card);
		}
		else
		{
			if(cardParser.getDualCardName1().length()<=0)
			{
				return null;
			}
			// The first face becomes the returned MTGDualCard and the second face is attached as
			// its flipped side. Each face takes its multiverse id from the parser rather than from
			// m_sMultiverseID, and only the first face gets a mana cost and a converted cost.
			MTGCard card1 = new MTGDualCard(null);
			buildDualCardMultiverseID1(cardParser,card1);
			MTGCard card2 = new MTGCard();
			buildDualCardMultiverseID2(cardParser,card2);
			buildDualCardName1(cardParser,card1);
			buildDualCardName2(cardParser,card2);
			buildDualCardManaCost1(cardParser,card1);
			buildDualCardConvertedManaCost(cardParser,card1);
			buildDualCardType1(cardParser,card1);
			buildDualCardType2(cardParser,card2);
			buildDualCardPowerToughness1(cardParser,card1);
			buildDualCardPowerToughness2(cardParser,card2);
			((MTGDualCard)card1).setFlippedSide(card2);
			card = card1;
		}
		
		return card;
	}

	
	
	public void buildCardName(OnlineCardInfoParser parser, MTGCard card)
	{
		String cardName = parser.getCardName();
		// The name is recorded as custom data for the crash reporter, so a later error report
		// shows which card was being built.
		ErrorReporter.getInstance().putCustomData("CardName:",cardName);
		card.setCardName(cardName);
	}
	public void buildDualCardName1(OnlineCardInfoParser parser, MTGCard card)
	{
		String cardName = parser.getDualCardName1();
		card.setCardName(cardName);
	}
	public void buildDualCardName2(OnlineCardInfoParser parser, MTGCard card)
	{
		String cardName = parser.getDualCardName2();
		card.setCardName(cardName);
	}
	public void buildManaCost(OnlineCardInfoParser parser, MTGCard card)
	{
		// The cost is split on commas, so a cost string of "2,G" adds "2" and then "G"; an empty
		// cost still adds one empty entry, because split returns a one-element array.
		String[] manaSplit = parser.getCardManaCost().split(",");
		for(int i=0;i<manaSplit.length;i++)
		{
			card.addManaColor(manaSplit[i]);
		}
	}
	public void buildDualCardManaCost1(OnlineCardInfoParser parser, MTGCard card)
	{
		// Same comma splitting as buildManaCost, applied to the dual card's first face.
		String[] manaSplit = parser.getDualCardManaCost1().split(",");
		for(int i=0;i<manaSplit.length;i++)
		{
			card.addManaColor(manaSplit[i]);
		}
	}
	public void buildConvertedManaCost(OnlineCardInfoParser parser, MTGCard card)
	{
		String convertedCost = parser.getCardConvertedManaCost();
		card.setConvertedManaCost(convertedCost);
	}
	public void buildDualCardConvertedManaCost(OnlineCardInfoParser parser, MTGCard card)
	{
		String convertedCost = parser.getDualCardConvertedManaCost1();
		card.setConvertedManaCost(convertedCost);
	}
	public void buildCardType(OnlineCardInfoParser parser, MTGCard card)
	{
		String cardType = parser.getCardType();
		card.setCardType(cardType);
	}
	public void buildDualCardType1(OnlineCardInfoParser parser, MTGCard card)
	{
		String cardType = parser.getDualCardType1();
		card.setCardType(cardType);
	}
	public void buildDualCardType2(OnlineCardInfoParser parser, MTGCard card)
	{
		String cardType = parser.getDualCardType2();
		card.setCardType(cardType);
	}
	public void buildCardPowerToughness(OnlineCardInfoParser parser, MTGCard card)
	{
		String cardPowerToughness = parser.getCardPowerToughness();
		// Brace-wrapped single-digit fractions such as {1/2} are removed first, so only the plain
		// power/toughness slash is left to split on.
		cardPowerToughness = cardPowerToughness.replaceAll("\\{[0-9]/[0-9]\\}", "");
		String[] pt = cardPowerToughness.split("/");
		ErrorReporter.getInstance().putCustomData("CardToughnessPowerLine",cardPowerToughness);
		// Text without a slash, such as an empty string, splits into one element and both values
		// become "0"; "3 / 4" gives power "3" and toughness "4" after trimming.
		if(pt.length<=1)
		{
			card.setPower("0");
			card.setToughness("0");
		}
		else
		{
			card.setPower(pt[0].trim());
			card.setToughness(pt[1].trim());
		}
	}
	public void buildDualCardPowerToughness1(OnlineCardInfoParser parser, MTGCard card)
	{
		// Splits on the slash as buildCardPowerToughness does, but without removing brace-wrapped
		// fractions first; text with no slash gives 0 and 0.
		String[] pt = parser.getDualCardPowerToughness1().split("/");
		if(pt.length<=1)
		{
			card.setPower("0");
			card.setToughness("0");
		}
		else
		{
			card.setPower(pt[0].trim());
			card.setToughness(pt[1].trim());
		}
	}
	public void buildDualCardPowerToughness2(OnlineCardInfoParser parser, MTGCard card)
	{
		// Same splitting for the second face of a dual card; text with no slash gives 0 and 0.
		String[] pt = parser.getDualCardPowerToughness2().split("/");
		if(pt.length<=1)
		{
			card.setPower("0");
			card.setToughness("0");
		}
		else
		{
			card.setPower(pt[0].trim());
			card.setToughness(pt[1].trim());
		}
	}

	public void buildDualCardMultiverseID1(OnlineCardInfoParser parser, MTGCard card)
	{
		String multiverseID = parser.getDualCardMultiveseID1();
		card.setMultiverseId(multiverseID);
	}
	public void buildDualCardMultiverseID2(OnlineCardInfoParser parser, MTGCard card)
	{
		String multiverseID = parser.getDualCardMultiveseID2();
		card.setMultiverseId(multiverseID);
	}
	
	/**
	 * Reset by createCardListPostHelper2 at the start of each list request and set to true when
	 * the page turned out to be a single card's details; buildCardList reads it right after.
	 */
	private boolean cardFoundWhenLookingForList=false;
	/**
	 * Creates the url and grabs the page doc, parses it in such a way that the parser
	 * won't choke
	 * @param cardName
	 */

	public Document createPost(String cardName) throws ParserConfigurationException, SAXException
	{
		// Each word of the name becomes a bracketed term through prepareSearchFromCardName, and
		// createXMLDocForCard cuts the response down to the card details block.
		String fullAddr="http://gatherer.wizards.com/Pages/Search/Default.aspx?name="+prepareSearchFromCardName(cardName);
		Document doc = null;
		InputStream is = getHTTPResponseFromServer(fullAddr);
		// No response stream means the request failed, which reaches the caller as a null
		// document.
		if(is==null)return doc;
		///parse the doc...
		doc=this.createXMLDocForCard(is);
		return doc;
	}

	public Document createMultiCardPost(String searchString) throws ParserConfigurationException, SAXException
	{
		// searchString is appended directly after the checklist value, so it must carry its own &
		// separators.
		String fullAddr="http://gatherer.wizards.com/Pages/Search/Default.aspx?output="+
		CHECKLIST+searchString;
		Document doc  = this.createCardListPostHelper2(fullAddr);
		return doc;
	}
	
	public Document createPostByMultiverse(String multiverseID) throws ParserConfigurationException, SAXException
	{
		// Goes straight to the details page, so no search result page has to be told apart here,
		// unlike the checklist path.
		String fullAddr="http://gatherer.wizards.com/Pages/Card/Details.aspx?multiverseid="+multiverseID;
		Document doc = null;
		InputStream is = this.getHTTPResponseFromServer(fullAddr);
		if(is==null)return doc;
		doc = this.createXMLDocForCard(is);
		
		return doc;
	}
		

	
	/**
	 * Fetches the page and keeps the lines from the cardDetails table through its balanced closing
	 * tag, then parses them as XML.
	 */
	private Document createPostHelper(String serverAddress) throws ParserConfigurationException, SAXException
	{
			HttpClient client= new DefaultHttpClient();
			HttpPost post = new HttpPost(serverAddress);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			
			try 
			{
				post.setEntity(new UrlEncodedFormEntity(pairs));
			} catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			
			HttpResponse response;
			try 
			{
				HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
				// Retries only while the attempt count is below 5 and the failure is a missing
				// response or a protocol error, so at most five attempts are made; other IO errors
				// fail at once.
				HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler()
				{
					public boolean retryRequest(IOException exception, int executionCount, HttpContext context)
					{
						return executionCount < 5 &&
								(exception instanceof NoHttpResponseException ||
								exception instanceof ClientProtocolException);
					}
				};
				((AbstractHttpClient)client).setHttpRequestRetryHandler(retryHandler);
				
				response = client.execute(post);
				
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				BufferedReader bis = new BufferedReader(new InputStreamReader(is));
				
				String line = null;
				///skip the header stuff until the card details table starts
				String allContent = "";
			
				boolean cardInfoFound = false;
				boolean multiverseIDFound = false;
				int tableCount = 0;
				while((line=bis.readLine())!=null)
				{
					if(line.contains(MULTIVERSE_ID) && multiverseIDFound == false)
					{
						m_sMultiverseID = this.getMultiverseId(line);
						multiverseIDFound = true;
					}
					// Collection starts at the line that opens the cardDetails table, and every
					// later line passes through removeHyphenIssue.
					if(line.contains("<table class=\"cardDetails\""))
					{
						cardInfoFound = true;
					}
					if(cardInfoFound)
					{
						//check for hyphen replacement issue
						line=removeHyphenIssue(line);
						// Lines keep their newline here, while createPostHelper2 and
						// createXMLDocForCard join lines directly.
						allContent+=line+"\n";
					}
					// Nesting depth of table tags. Each line counts at most one open and one
					// close, because contains ignores repeats, and reading stops when the depth
					// returns to zero.
					if(cardInfoFound && line.contains(TABLE))
					{
						tableCount++;
					}
					if(cardInfoFound && line.contains(TABLE2))
					{
						tableCount--;
						if(tableCount==0)break;
					}
				}
			
				//////Removes invalid char sequences in html that are hard coded 
				//////into the unicode values causing the xml parser to choke
						String cleansedString = allContent.replaceAll("&", "&amp;");
						cleansedString = cleansedString.replaceAll("<i>", "");
						cleansedString = cleansedString.replaceAll("</i>", "");
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setValidating(false);
				        factory.setNamespaceAware(true);
				        factory.setIgnoringComments(false);
				        factory.setIgnoringElementContentWhitespace(false);
				        factory.setExpandEntityReferences(false);
				        DocumentBuilder db = newDocumentBuilder(factory);
				        InputSource inStream = new InputSource();
				        inStream.setCharacterStream(new StringReader(cleansedString));
				        Document doc = db.parse(inStream);
				        return doc;
				
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return null;
	}
	private Document createPostHelper2(String serverAddress) throws ParserConfigurationException, SAXException
	{
			HttpClient client= new DefaultHttpClient();
			// The address is split on & into a base URL and name=value pairs sent as the form
			// body. A token without = is dropped, and a value that itself contains = is cut at
			// that second =.
			String[] tokens = serverAddress.split("&");
			HttpPost post = new HttpPost(tokens[0]);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for(int i=1;i<tokens.length;i++)
			{
				String[] params = tokens[i].split("=");
				if(params.length<2)continue;
				pairs.add(new BasicNameValuePair(params[0],params[1]));
			}
			try 
			{
				post.setEntity(new UrlEncodedFormEntity(pairs));
			} catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			
			HttpResponse response;
			try 
			{
				HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
				HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler()
				{
					public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
						return executionCount < 5 &&
								(exception instanceof NoHttpResponseException ||
								exception instanceof ClientProtocolException);
					}
				};
				((AbstractHttpClient)client).setHttpRequestRetryHandler(retryHandler);
				
				response = client.execute(post);
				
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				BufferedReader bis = new BufferedReader(new InputStreamReader(is));
				
				String line = null;
			
				boolean cardInfoFound = false;
				boolean multiverseIDFound = false;
				StringBuilder cardInfoBuilder = new StringBuilder();
				boolean dualCard = false;
				int dualPossibleTables=2;
				int cardTables=0;
				int tableCount = 0;
				while((line=bis.readLine())!=null)
				{
					if(line.contains(MULTIVERSE_ID) && multiverseIDFound == false)
					{
						m_sMultiverseID = this.getMultiverseId(line);
						multiverseIDFound = true;
					}
					
					if(line.contains(CARD_DETAILS_TEXT))
					{
						cardInfoFound = true;
					}
					// Any line inside the details block that contains _ctl05 marks the page as a
					// dual card.
					if(cardInfoFound && line.contains(DUAL_ONE)){dualCard = true;}
					if(cardInfoFound)
					{
						//check for hyphen replacement issue
						line=removeHyphenIssue(line);
						// Lines are appended without a newline, so markup split across lines is
						// joined directly.
						cardInfoBuilder.append(line);
					}
					if(cardInfoFound && line.contains(TABLE))
					{
						tableCount++;
					}
					if(cardInfoFound && line.contains(TABLE2))
					{
						tableCount--;
					}
					//a dual card keeps reading past further card details tables
					if((line.contains(CARD_DETAILS_END_TEXT)))
					{
						// A single card stops at its first end marker. A dual card counts end
						// markers and stops at the third, when cardTables reaches 3 and exceeds
						// dualPossibleTables.
						if(dualCard==false)break;
						cardTables++;
						if(cardTables>dualPossibleTables)break;
					}
				}
			
				//////Removes invalid char sequences in html that are hard coded 
				//////into the unicode values causing the xml parser to choke
						String cleansedString = cardInfoBuilder.toString();
						// Every ampersand is escaped, including one that already starts an entity,
						// so &nbsp; becomes &amp;nbsp; and parses as the literal text &nbsp;.
						cleansedString = cleansedString.replaceAll("&", "&amp;");
						cleansedString = cleansedString.replaceAll("<i>", "");
						cleansedString = cleansedString.replaceAll("</i>", "");
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setValidating(false);
				        factory.setNamespaceAware(true);
				        factory.setIgnoringComments(false);
				        factory.setIgnoringElementContentWhitespace(false);
				        factory.setExpandEntityReferences(false);
				        DocumentBuilder db = newDocumentBuilder(factory);
				        InputSource inStream = new InputSource();
				        inStream.setCharacterStream(new StringReader(cleansedString));
				        Document doc = db.parse(inStream);
				        return doc;
				
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			} catch (DOMException e) {
				e.printStackTrace();
			}
		
			return null;
	}
	
	private Document createXMLDocForCard(InputStream is)throws ParserConfigurationException, SAXException
	{
		Document doc =null;
		try 
		{
			// The raw stream passes through ReplacedInputStream and MTGBufferedReader before any
			// line is examined.
			MTGBufferedReader bis = new MTGBufferedReader(new InputStreamReader(new ReplacedInputStream(is)));
			String line = null;
		
			boolean cardInfoFound = false;
			boolean multiverseIDFound = false;
			StringBuilder cardInfoBuilder = new StringBuilder();
			boolean dualCard = false;
			int dualPossibleTables=2;
			int cardTables=0;
			boolean firstDualFound=true;
			while((line=bis.readLine())!=null)
			{
				// The first line anywhere on the page that contains multiverseid supplies the id,
				// even a line before the details block.
				if(line.contains(MULTIVERSE_ID) && multiverseIDFound == false)
				{
					m_sMultiverseID = this.getMultiverseId(line);
					multiverseIDFound = true;
				}
				
				if(line.contains(CARD_DETAILS_TEXT))
				{
					cardInfoFound = true;
				}
				//only the first dual card marker is checked
				if(firstDualFound&&cardInfoFound && line.contains(DUAL_ONE_CHECK))
				{
					dualCard = true;
					firstDualFound=false;
				}
				// Lines go in unchanged here: no hyphen cleanup and no ampersand escaping, unlike
				// createPostHelper2.
				if(cardInfoFound)
				{
					cardInfoBuilder.append(line);
				}
				//a dual card keeps reading past further card details tables
				if((line.contains(CARD_DETAILS_END_TEXT)))
				{
					// Without the dual marker the first end marker ends the read. With it, the end
					// markers are counted: 1 and 2 continue, and 3 exceeds dualPossibleTables and
					// stops.
					if(dualCard==false)break;
					cardTables++;
					if(cardTables>dualPossibleTables)break;
				}
			}
			// If no details marker appeared, the string is empty and parse throws SAXException,
			// which propagates to the caller.
			String cleansedString = cardInfoBuilder.toString();
			
			cleansedString = cleansedString.replaceAll("<i>", "");
			cleansedString = cleansedString.replaceAll("</i>", "");
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
	        factory.setNamespaceAware(true);
	        factory.setIgnoringComments(false);
	        factory.setIgnoringElementContentWhitespace(false);
	        factory.setExpandEntityReferences(false);
	        DocumentBuilder db = newDocumentBuilder(factory);
	        InputSource inStream = new InputSource();
	        inStream.setCharacterStream(new StringReader(cleansedString));
	        doc = db.parse(inStream);
	        return doc;
		} 
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	private Document createXMLDocForCardList(InputStream is)
	{
		Document doc =null;
		// A null stream still removes any leftover temp file before returning null.
		if(is==null)
		{
			File fDel = new File(TEMP_SEARCH_OUT_FILE);
			if(fDel.exists())fDel.delete();
			return doc;
		}
		FileInputStream parsedPage = null;
		try 
		{
			ReplacedInputStream isR = new ReplacedInputStream(is);
			MTGBufferedReader bis = new MTGBufferedReader(new InputStreamReader(isR));
			String line = null;
			
			boolean cardInfoNotFound = true;
			int tableCount = 0;
			///the checklist table is written to a temp file and parsed from there
			int linesSaved =0;
			// The temp file is flushed after every 2000 written lines.
			int maxLinesToSave = 2000;
			String outFileName = TEMP_SEARCH_OUT_FILE;
			FileOutputStream xmlOutFile = new FileOutputStream(outFileName);
			while((line=bis.readLine())!=null)
			{
				// Copying starts at the first line that holds both checklist and <table;
				// everything before that line is skipped.
				if(cardInfoNotFound && line.contains(CHECKLIST) && line.contains(TABLE))
				{
					cardInfoNotFound=false;
				}
				
				if(cardInfoNotFound)
				{
					continue;
				}
				// Lines are written without newlines, encoded with the platform default charset,
				// and the parser later reads the file back as bytes.
				xmlOutFile.write(line.getBytes());
				linesSaved++;
				if(linesSaved>=maxLinesToSave)
				{
					xmlOutFile.flush();
					linesSaved=0;
				}
				if(line.contains(TABLE))
				{
					tableCount++;
				}
				if(line.contains(TABLE2))
				{
					tableCount--;
					// Depth zero means the checklist table's own closing tag was reached, so
					// nothing after the table is copied.
					if(tableCount==0)
					{
						xmlOutFile.flush();
						break;
					}
				}
			}
			xmlOutFile.close();
			if(cardInfoNotFound==true)///means search didn't return a list
			{
				return doc;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
	        factory.setNamespaceAware(true);
	        factory.setIgnoringComments(false);
	        factory.setIgnoringElementContentWhitespace(false);
	        factory.setExpandEntityReferences(false);
	        DocumentBuilder db = newDocumentBuilder(factory);
	        InputSource inStream = new InputSource();
	        // The list is parsed from the file rather than from memory; the stream closed here is
	        // closed again in finally, which has no further effect on a FileInputStream.
	        parsedPage = new FileInputStream(outFileName);
	        inStream.setByteStream(parsedPage);
	        doc = db.parse(inStream);
	        parsedPage.close();
	        return doc;
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		} catch (DOMException e)
		{
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		finally
		{
			if(parsedPage!=null)
			{
				try 
				{
					parsedPage.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on every exit, including the successful return, so the temp file never outlives
			// the call; the returned Document already holds all the parsed content.
			String outFileName = TEMP_SEARCH_OUT_FILE;
			File f = new File(outFileName);
			if(f.exists())
			{
				f.delete();
			}
		}
		return null;
	}
	
	
	/**
	 * Marked deprecated; performs in one method the fetch, checklist extraction and temp-file
	 * parse that getHTTPResponseFromServer and createXMLDocForCardList perform in two steps.
	 */
	@Deprecated
	private Document createCardListPostHelper(String serverAddress) throws ParserConfigurationException, SAXException
	{
			HttpParams httpParamenters = new BasicHttpParams();
			// Connection timeout in milliseconds: 2,000,000 ms, about 33 minutes.
			int timeoutConnection = 2000000;
			HttpConnectionParams.setConnectionTimeout(httpParamenters, timeoutConnection);
			HttpClient client= new DefaultHttpClient(httpParamenters);
			HttpPost post = new HttpPost(serverAddress);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			
			try 
			{
				post.setEntity(new UrlEncodedFormEntity(pairs));
			} catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			
			HttpResponse response;
			FileInputStream parsedPage=null;
			try 
			{
				HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
				HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler()
				{
					public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
						return executionCount < 5 &&
								(exception instanceof NoHttpResponseException ||
								exception instanceof ClientProtocolException);
					}
				};
				((AbstractHttpClient)client).setHttpRequestRetryHandler(retryHandler);
				
				
				response = client.execute(post);
				
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				ReplacedInputStream isR = new ReplacedInputStream(is);
				MTGBufferedReader bis = new MTGBufferedReader(new InputStreamReader(isR));
				String line = null;
				StringBuilder sb = new StringBuilder();
				boolean cardInfoNotFound = true;
				int tableCount = 0;
				int linesSaved =0;
				int maxLinesToSave = 2000;
				String outFileName = TEMP_SEARCH_OUT_FILE;
				FileOutputStream xmlOutFile = new FileOutputStream(outFileName);
				while((line=bis.readLine())!=null)
				{
					if(cardInfoNotFound && line.contains(CHECKLIST) && line.contains(TABLE))
					{
						cardInfoNotFound=false;
					}
					if(cardInfoNotFound)continue;
					xmlOutFile.write(line.getBytes());
					linesSaved++;
					if(linesSaved>=maxLinesToSave)
					{
						xmlOutFile.flush();
						linesSaved=0;
					}
					if(line.contains(TABLE))
					{
						tableCount++;
					}
					if(line.contains(TABLE2))
					{
						tableCount--;
						if(tableCount==0)
						{
							xmlOutFile.flush();
							break;
						}
					}
				}
			
				bis.close();//closes faster version of replaced ReplacedInputStream
				xmlOutFile.close();
				
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setValidating(false);
				        factory.setNamespaceAware(true);
				        factory.setIgnoringComments(false);
				        factory.setIgnoringElementContentWhitespace(false);
				        factory.setExpandEntityReferences(false);
				        DocumentBuilder db = newDocumentBuilder(factory);
				        InputSource inStream = new InputSource();
				        parsedPage = new FileInputStream(outFileName);
				        inStream.setByteStream(parsedPage);
				        
				        Document doc = db.parse(inStream);
				        parsedPage.close();
				        return doc;
				
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			} catch (DOMException e) {
				e.printStackTrace();
			}
			finally
			{
				if(parsedPage!=null)
				{
					try {
						parsedPage.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				String outFileName = TEMP_SEARCH_OUT_FILE;
				File f = new File(outFileName);
				if(f.exists())
				{
					f.delete();
				}
			}
		
			return null;
	}
	private Document createCardListPostHelper2(String serverAddress) throws ParserConfigurationException, SAXException
	{
		// Reset for every request, so a single-card result from an earlier search does not carry
		// over.
		cardFoundWhenLookingForList=false;
			InputStream is = this.getHTTPResponseFromServer(serverAddress);
			if(is==null)
			{
				return null;
			}
			Document doc = null;
			try
			{
				is = new BufferedInputStream(is);
				// Marking with Integer.MAX_VALUE makes the buffered stream keep everything read so
				// far, so reset can rewind to the page start however far the title scan went.
				is.mark(Integer.MAX_VALUE);
				BufferedReader bf = new BufferedReader(new InputStreamReader(is));
				String line = "";
				//the line after the title tells a search list page from a single card page
				while((line=bf.readLine())!=null)
				{
					// The scan stops at the first <title> line; the line after it is the one
					// tested for Card Search.
					if(line.contains(TITLE))break;
				}
				// The reader reads ahead of the lines it returns, so the stream is reset and the page
				// parser that later receives is reads the page from its start.
				line = bf.readLine();
				is.reset();
				// A title followed by Card Search means a result list. Any other page, including
				// one with no title at all, is treated as a card details page.
				if(line!=null&&line.contains(CARD_SEARCH))
				{
					doc = this.createXMLDocForCardList(is);
				}
				else
				{
					doc = this.createXMLDocForCard(is);
					cardFoundWhenLookingForList=true;
				}
				// The stream is closed after the chosen parser has read it.
				is.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			return doc;
	}
	
	/**
	 * Public result slot for buildCardList: null unless the last list search landed on a single
	 * card page, in which case it holds that card.
	 */
	public MTGCard cardFoundWhileList=null;
	/**
	 * Returns the open response body of a POST sent with an empty form, or null when the request
	 * fails; the caller owns the stream and must close it.
	 */
	private InputStream getHTTPResponseFromServer(String serverAddress)
	{
			InputStream is =null;
			HttpParams httpParamenters = new BasicHttpParams();
			int timeoutConnection = 2000000;
			HttpConnectionParams.setConnectionTimeout(httpParamenters, timeoutConnection);
			// A new client is created for each call, with a 2,000,000 ms connection timeout, about
			// 33 minutes.
			HttpClient client= new DefaultHttpClient(httpParamenters);
			HttpPost post = new HttpPost(serverAddress);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			
			try 
			{
				post.setEntity(new UrlEncodedFormEntity(pairs));
			} catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
			
			HttpResponse response;
			try 
			{
				HttpProtocolParams.setUseExpectContinue(client.getParams(), false);
				// Same retry rule as the other fetches: up to five attempts, repeated only after a
				// missing response or a protocol error.
				HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler()
				{
					public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
						return executionCount < 5 &&
								(exception instanceof NoHttpResponseException ||
								exception instanceof ClientProtocolException);
					}
				};
				((AbstractHttpClient)client).setHttpRequestRetryHandler(retryHandler);
				
				response = client.execute(post);
				
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				
				return is;
				
			} 
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			} catch (DOMException e)
			{
				e.printStackTrace();
			}
		
			return null;
	}
	
	
	private DocumentBuilder newDocumentBuilder(DocumentBuilderFactory factory) throws ParserConfigurationException
	{
		DocumentBuilder db = factory.newDocumentBuilder();
		// Any DTD or external entity that the markup references resolves to empty content, so
		// parsing never loads anything from its system id.
		db.setEntityResolver(new EntityResolver()
		{
			public InputSource resolveEntity(String publicId, String systemId)
			{
				return new InputSource(new StringReader(BLANK));
			}
		});
		return db;
	}
	
	private String removeHyphenIssue(String in)
	{
		String cleanOutput=in;
		// Only the first "</i>—" on the line is handled, and a later "</i>" must follow it. For
		// "a</i>—b</i>c": index 1, nextpos 6, nextIndex 7, result "abc".
		int index = cleanOutput.indexOf("</i>—");
		if(index>=0)
		{
			int nextpos = index+"</i>—".length();
			int nextIndex = cleanOutput.indexOf("</i>", nextpos);
			cleanOutput=cleanOutput.substring(0,index)+cleanOutput.substring(nextpos, nextIndex)+cleanOutput.substring(nextIndex+"</i>".length());
			
		}
		return cleanOutput;
	}
	
	
	/**
	 * Replaces every occurrence of the token with a space, 
	 * using a naive byte-by-byte pass
	 * @param token
	 * @param in
	 * @return
	 */
	private byte[] removeAllToken(char token, String in)
	{
		// Works on the bytes of in, encoded with the platform default charset; each byte equal to
		// token becomes a space, so token '&' on "a&b" gives the bytes of "a b".
		byte inputChars[];
		if(in.indexOf(token)<0)
		{
			inputChars = in.getBytes();
		}
		else
		{
			inputChars=in.getBytes();
			for(int i=0;i<inputChars.length;i++)
			{
				if(inputChars[i]==token)
				{
					inputChars[i]=' ';
				}
			}
		}
		return inputChars;
	}
	
	private void removeAllToken(String token, StringBuilder in)
	{
		int start=0;
		if((start=in.indexOf(token))>0)
		{
			int i=0;
			while((i=in.indexOf(token))>0)
			{
				in.deleteCharAt(i);
			}
		}
		
	}

	
	
	private String removeToken(char token, String in)
	{
		String out = in;
			int tokIndex=-1;
			// Only the first occurrence is removed: removeToken('&', "a&b&c") returns "ab&c".
			if((tokIndex=in.indexOf(token))>=0)
			{
				out = out.substring(0, tokIndex)+out.substring(tokIndex+1);
			}
		return out;
	}
	
	public String prepareSearchFromCardName(String cardName)
	{
		String searchString="";
		// Each space-separated word is bracketed and prefixed with +, so "Giant Growth" becomes
		// "+[Giant]+[Growth]"; consecutive spaces produce an empty "+[]" term.
		String tokens[] = cardName.split(SPACE);
		for(int i=0;i<tokens.length;i++)
		{
			searchString+="+["+tokens[i]+"]";
		}
		return searchString;
	}
	
	public String getMultiverseId(String line)
	{
		// For a line holding multiverseid=12345" the prefix starts at multiversIndex, the id
		// starts 13 characters later, and the next quote ends it, giving "12345".
		int multiversIndex = line.indexOf(MULTI_TEST);
		int endIndex = line.indexOf(QUOTE, multiversIndex);
		// No quote after the prefix, so the id ends at the next space instead.
		if(endIndex<=0)
		{
			endIndex = line.indexOf(SPACE,multiversIndex);
			
		}
		String out ="";
		// An id that would be empty or would run backwards returns "" instead of calling
		// substring.
		if((multiversIndex+MULTI_TEST_LEN)>=endIndex)
		{
			return out;
		}
		try
		{
			out = line.substring(multiversIndex+MULTI_TEST_LEN, endIndex);
		}
		catch(StringIndexOutOfBoundsException e)
		{
			System.err.println(line+"\n"+e.getStackTrace());
		}
		return out;
	}
	
	
}
