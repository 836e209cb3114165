/*
 * Holds one card's data parsed from text fields and classifies the card by substring tests on its
 * type line and rarity code. Mana is counted per color in a map keyed "White", "Black", "Red",
 * "Blue", "Green" and "Colorless". That map is filled either by populateMana from a
 * space-separated symbol string or by addManaColor from color words. The full image loads lazily:
 * getCardImage first asks the attached database helper, then downloads by multiverse id, and
 * setting the bitmap derives a cropped thumbnail. Equality and hashing use the name ignoring case,
 * while compareTo orders by the case-sensitive name.
 */
package mtg.pwc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mtg.pwc.utils.database.MTGDatabaseHelper;

import org.acra.ErrorReporter;

public class MTGCard implements Comparable {
	
	/**
	 * getCardImage uses this helper to try a local image before downloading. It is set by
	 * SetDBReference or getCardImage(dbHelper).
	 */
	protected MTGDatabaseHelper m_dbHelper;
	
	String m_sCardName;
	String m_sManaString;
	String m_sMultiverseId;
	
	float m_nCardConvertedCost;
	float m_nCardPower;
	float m_nCardToughness;
	
	String m_sCardType;
	String m_sCardText;
	String m_sCardFlavorText;
	String m_sCardArtist;
	String m_sCardRarity;
	
	Drawable m_cardDrawable;
	Bitmap m_CardBitmap;
	byte[] thumbnail;
	private ArrayList<String> m_SetsCardBelongsTo;
	
	private Drawable m_cardThumbnailDrawable;
	private Bitmap m_cardThumbnailBitmap;
	/**
	 * Set to true only when fetchCardImage decodes a downloaded image; isDirty and setDirty expose
	 * it.
	 */
	private boolean cardImageFetchOnline = false;
	
	/**
	 * isSpecialCreatureType matches these keys as substrings of a type line; the constructor adds
	 * only "Goblin".
	 */
	private HashMap<String, String> m_specialCreatureTypes;
	
	/**
	 * The rarity methods compare these codes ignoring case; mythic accepts both "M" and "MR".
	 */
	static private final String RARITY_MYTHIC_RARE_2 = "MR";
	static private final String RARITY_MYTHIC_RARE = "M";
	static private final String RARITY_SPECIAL = "S";
	static private final String RARITY_RARE = "R";
	static private final String RARITY_UNCOMMON = "U";
	static private final String RARITY_COMMON = "C";
	static private final String RARITY_LAND = "L";
	
	/**
	 * The constructor seeds all six keys with 0, which addManaColor relies on when it unboxes the
	 * current count of a color.
	 */
	Map<String, Integer> m_nManaCount = new HashMap<String, Integer>();
	
	
	/**
	 * Substring match, so a type line such as "Creature Goblin Warrior" matches the "Goblin" key;
	 * subtype must not be null.
	 */
	public boolean isSpecialCreatureType(String subtype)
	{
		// do a simple linear search for now
		for ( String key : m_specialCreatureTypes.keySet() )
		{
			// found a match so break
			if ( subtype.contains(key) )
				return true;
		}
		
		// we looped through the list with no match
		return false;
	}
	
	public void setManaCount(Map<String, Integer> manaCount)
	{
		// Replaces the map itself, so later counting writes into the caller's map.
		m_nManaCount = manaCount;
	}
	
	public Map<String, Integer> getManaCount()
	{
		return m_nManaCount;
	}
	
	public MTGCard()
	{
		// initialize hashes to 0
		m_nManaCount.put("White", 0);
		m_nManaCount.put("Black", 0);
		m_nManaCount.put("Red", 0);
		m_nManaCount.put("Blue", 0);
		m_nManaCount.put("Green", 0);
		m_nManaCount.put("Colorless", 0);
		
		// initialize the special card types
		m_specialCreatureTypes = new HashMap<String, String>();
		m_specialCreatureTypes.put("Goblin", "Goblin");
	}
	
	public void setMultiverseId(String _multiverseId)
	{
		m_sMultiverseId = _multiverseId;
		// Stored trimmed because the id is concatenated into the image request.
		m_sMultiverseId = m_sMultiverseId.trim();
	}
	
	public String getMultiverseID()
	{
		return m_sMultiverseId;
	}
	
	public void setCardName(String _cardName)
	{
		m_sCardName = _cardName;
	}
	
	public String getCardName()
	{
		return m_sCardName;
	}
	
	/**
	 * Returns 0 for a color name that is not in the map instead of unboxing a missing value.
	 */
	public int getManaAMount(String _color)
	{
		if ( !m_nManaCount.containsKey(_color) )
			return 0;
		return m_nManaCount.get(_color);
	}
	
	public void setManaOfColor(String _color, int _amount)
	{
		m_nManaCount.put(_color, _amount);
	}
	
	/**
	 * Each part of the text split on " or " that names a color adds one to that color's count; any
	 * other part sets Colorless. For example, "Red or Green" adds 1 to Red and 1 to Green.
	 */
	public void addManaColor(String _sMana)
	{
		// Keeps the whole original text, which the colorless branch parses as a number, so "3"
		// sets Colorless to 3.
		String check = _sMana;
		
		String[] cards = _sMana.split(" or ");
		for ( int i = 0; i < cards.length; ++i )
		{
			_sMana = cards[i].trim();
			int value = 0;
			
			// get the amount of mana to add
			if ( isManaColor(_sMana) )
			{
				_sMana = getColorFromString(_sMana);
				value = m_nManaCount.get(_sMana) + 1;
			}
			// this must be colorless mana we are setting
			else
			{
				// nothing to add if no mana was given
				if ( check.length() <= 0 )
					return;
				
				// colorless spell costs like: eldrazi titan: CCCCCC
				if ( _sMana.contains("Colorless") || _sMana.length() > 2 )
					check = "-1";
				
				// numeric colorless mana
				value = Integer.parseInt(check);
				
				// Colorless is overwritten, not added to its previous value.
				_sMana = "Colorless";
			}
			
			m_nManaCount.put(_sMana, value);
		}
	}
	
	public void setPower(String _sCardPower)
	{
		// Any "*" (as in "*" or "1+*") and empty strings become 0, so parseFloat always receives a
		// number.
		if ( _sCardPower.contains("*"))
			_sCardPower = "0";
		if ( _sCardPower.length() <= 0 )
			_sCardPower = "0";
		m_nCardPower = Float.parseFloat(_sCardPower);
	}
	
	public float getPower()
	{
		return m_nCardPower;
	}
	
	public void setToughness(String _sCardToughness)
	{
		if ( _sCardToughness.contains("*"))
			_sCardToughness = "0";
		if ( _sCardToughness.length() <= 0 )
			_sCardToughness = "0";
		m_nCardToughness = Float.parseFloat(_sCardToughness);
	}
	
	public float getToughness()
	{
		return m_nCardToughness;
	}
	
	/**
	 * Matches on the name alone, ignoring case, and also accepts the snow-covered variants.
	 */
	public boolean isBasicLand()
	{
		return m_sCardName.equalsIgnoreCase("Plains") || m_sCardName.equalsIgnoreCase("Mountain") ||
				m_sCardName.equalsIgnoreCase("Swamp") || m_sCardName.equalsIgnoreCase("Island") || 
				m_sCardName.equalsIgnoreCase("Forest") || isSnowCoveredBasicLand();
	}
	
	private boolean isSnowCoveredBasicLand()
	{
		return m_sCardName.equalsIgnoreCase("Snow-Covered Plains") || m_sCardName.equalsIgnoreCase("Snow-Covered Mountain") ||
				m_sCardName.equalsIgnoreCase("Snow-Covered Swamp") || m_sCardName.equalsIgnoreCase("Snow-Covered Island") || 
				m_sCardName.equalsIgnoreCase("Snow-Covered Forest");
	}
	
	private boolean isManaColor(String _sMana)
	{
		// getColorFromString matches substrings, so text such as "Blue/Red" counts as a color and
		// maps to Blue.
		return _sMana != null &&  ( "White".equals(getColorFromString(_sMana)) || "Black".equals(getColorFromString(_sMana)) || 
				"Red".equals(getColorFromString(_sMana)) || "Blue".equals(getColorFromString(_sMana)) || "Green".equals(getColorFromString(_sMana)) ); 
	}
	
	/**
	 * The first match wins in the order White, Blue, Green, Red, Black. No match gives "", which
	 * is not a key of the mana map.
	 */
	private String getColorFromString(String _sColor)
	{
		if ( _sColor == null )
			return "";
		if ( _sColor.contains("White") )
			return "White";
		if ( _sColor.contains("Blue") )
			return "Blue";
		if ( _sColor.contains("Green") )
			return "Green";
		if ( _sColor.contains("Red") )
			return "Red";
		if ( _sColor.contains("Black") )
			return "Black";
		return "";
	}
	
	/**
	 * Single-letter symbols are checked in the same order, with "U" for Blue; other letters give
	 * "".
	 */
	private String getColorFromSymbol(String _sColor)
	{
		if ( _sColor == null )
			return "";
		if ( _sColor.contains("W") )
			return "White";
		if ( _sColor.contains("U") )
			return "Blue";
		if ( _sColor.contains("G") )
			return "Green";
		if ( _sColor.contains("R") )
			return "Red";
		if ( _sColor.contains("B") )
			return "Black";
		return "";
	}
	
	/**
	 * Null or empty input leaves the previous cost in place. "2.5" rounds to 3 through Math.round,
	 * and "4" is parsed directly.
	 */
	public void setConvertedManaCost(String _nCardConvertedCost)
	{
		if ( _nCardConvertedCost != null && _nCardConvertedCost.length() > 0 )
		{
			// decimal converted costs are rounded to the nearest whole number
			if ( _nCardConvertedCost.contains(".") )
			{
				m_nCardConvertedCost = (int) Math.round(Double.parseDouble(_nCardConvertedCost));
			}
			else
				m_nCardConvertedCost = Integer.parseInt(_nCardConvertedCost);
		}
	}
	
	public float getConvertedManaCost()
	{
		return m_nCardConvertedCost;
	}
	
	public void setCardType(String _sCardType)
	{
		m_sCardType = _sCardType;
	}
	
	public String getCardType()
	{
		return m_sCardType;
	}
	
	/**
	 * Type-line substring tests; a card that isCardLand or isCardEnchantment also accepts is not
	 * treated as a creature.
	 */
	public boolean isCardCreature()
	{
		return (m_sCardType.contains("Creature") || m_sCardType.contains("Summon") || m_sCardType.contains("Biggest, Baddest") || 
				isSpecialCreatureType(m_sCardType) )
				&& !isCardLand() && !isCardEnchantment();
	}
	
	public boolean isCardPlaneswalker()
	{
		return m_sCardType.contains("Planeswalker");
	}
	
	public boolean isCardSorcery()
	{
		return m_sCardType.contains("Sorcery") && !m_sCardType.contains("Creature");
	}
	
	public boolean isCardInstant()
	{
		return (m_sCardType.contains("Instant") || m_sCardType.contains("Mana Source") || 
				m_sCardType.contains("Interrupt")) && !m_sCardType.contains("Creature");
	}
	
	public boolean isCardEnchantment()
	{
		// "Enchantment Creature" is excluded, but any type containing "Enchant " with a trailing
		// space matches, creature or not.
		return (m_sCardType.contains("Enchantment") && !m_sCardType.contains("Creature")) || m_sCardType.contains("Enchant ");
	}
	
	public boolean isCardArtifact()
	{
		return m_sCardType.contains("Artifact") && !m_sCardType.contains("Creature");
	}
	
	public boolean isCardLand()
	{
		// Enchantment is checked so that a type such as "Enchant Land" is not taken as a land.
		return isBasicLand() || (m_sCardType.contains("Land") && !isCardEnchantment());
	}
	
	/**
	 * Triggers the lazy load when no drawable exists, and can still return null if both the
	 * database and the download fail.
	 */
	public Bitmap getCardBitmap()
	{
		if ( m_cardDrawable == null )
			getCardImage();
		return m_CardBitmap;
	}
	
	public Drawable getCardImage(MTGDatabaseHelper dbHelper)
	{
		m_dbHelper = dbHelper;
		return getCardImage();
	}
	
	/**
	 * Synchronized together with fetchCardImage, so a second caller waits and then reuses the
	 * drawable the first one stored.
	 */
	public synchronized Drawable getCardImage()
	{
		if ( m_cardDrawable != null )
			return m_cardDrawable;
		
		// try to load it from the db for speed
		if ( m_dbHelper != null )
			m_dbHelper.loadCardImageFromDB(this);
		
		// if the db loading failed use online
		return m_cardDrawable != null ? m_cardDrawable : fetchCardImage();		
	}
	
	public synchronized Drawable fetchCardImage()
	{
		try{
			// Adds the id to ACRA crash reports, so a failure during the download can be tied to
			// this card.
			ErrorReporter.getInstance().putCustomData("Multiverse Id:", m_sMultiverseId + ">>>");
			// load the image to URL
			URL url = new URL("http://gatherer.wizards.com/Handlers/Image.ashx?multiverseid=" + m_sMultiverseId  + "&type=card");
			
			// setup convert stream to drawable
			InputStream content = (InputStream)url.getContent();
			// createFromStream returns null when the data cannot be decoded.
			m_cardDrawable = Drawable.createFromStream(content, "src");
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = false;
			opts.inPurgeable = true;
			
			// no image could be decoded from the stream
			if ( m_cardDrawable == null )
				return null;
			
			// set the image fetch flag
			cardImageFetchOnline = true;
			
			// setCardBitmap also builds the thumbnail if none exists yet.
			m_CardBitmap = ((BitmapDrawable)m_cardDrawable).getBitmap();
			setCardBitmap(m_CardBitmap);
			return m_cardDrawable;
		} catch ( MalformedURLException e )
		{
			// On URL or network errors the trace is printed and null is returned, leaving
			// needsToFetchCardImage true so a later call tries again.
			e.printStackTrace();
		} catch ( IOException e2 ) {
			e2.printStackTrace();
		}
		
		// failed to fetch image
		return null;
	}
	
	public void setCardBitmap(Bitmap cardBitmap)
	{
		m_CardBitmap = cardBitmap;	
		// The thumbnail is built only when one is missing, so a later bitmap does not replace an
		// existing thumbnail.
		if ( cardBitmap != null && ( m_cardThumbnailBitmap == null || m_cardThumbnailDrawable == null ) )
		{
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// JPEG at quality 100; these full-image bytes are what getThumbnilInBytes later
			// returns.
			m_CardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			// build the thumbnail from the full image
			setDBCardBitmapThumbnail(stream.toByteArray());
		}
	}
	
	public void setDBCardBitmapThumbnail(byte[] imageInByte)
	{
		thumbnail = imageInByte;		
		// setup thumbnail
		if ( imageInByte != null )
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither = false;
			opts.inPurgeable = true;
			int SampleSize = 2;
			// A sample size of 2 decodes at half width and height; for example, 200 by 280 becomes
			// 100 by 140.
			opts.inSampleSize = SampleSize;
					
			// The crop below starts at x 15, y 20 and is 82 wide by 60 tall, so the half-size
			// image must be at least 97 by 80 pixels.
			Bitmap b = BitmapFactory.decodeByteArray(imageInByte, 0, imageInByte.length, opts);
			
			// crop a fixed region of the half-size image as the thumbnail
			 m_cardThumbnailBitmap = Bitmap.createBitmap(b, 15, 20, 82, 60, null, false);
			 
			 m_cardThumbnailDrawable = new BitmapDrawable(m_cardThumbnailBitmap);
		}
	}
	
	public byte[] getThumbnilInBytes()
	{
		return thumbnail;
	}
	
	public Drawable getThumbnailDrawable()
	{
		return m_cardThumbnailDrawable;
	}
	
	@Override
	public String toString()
	{
		String out = "";
		out += "Card Name: " + m_sCardName + "\n";
		return out;
	}
	
	public void setImage(Drawable image)
	{
		m_cardDrawable = image;
	}
	
	@Override
	public boolean equals(Object compare)
	{
		// Names are compared ignoring case, matching the lower-casing in hashCode so that equal
		// cards hash alike.
		if ( !( compare instanceof MTGCard ) )
			return false;
		MTGCard c = (MTGCard) compare;
		return c.getCardName().equalsIgnoreCase(this.getCardName()); 
	}
	
	@Override
	public int hashCode()
	{
		return getCardName().toLowerCase().hashCode();
	}
	
	public boolean needsToFetchCardImage()
	{
		return m_cardDrawable == null;
	}

	@Override
	public int compareTo(Object compare) {
		
		// Null or non-card arguments compare as 0. The ordering is case-sensitive, unlike equals.
		if ( compare == null || !(compare instanceof MTGCard) )
			return 0;
		
		MTGCard c = (MTGCard) compare;
		
		return m_sCardName.compareTo(c.getCardName());
	}
	
	public void SetDBReference(MTGDatabaseHelper db)
	{
		m_dbHelper = db;
	}
	
	public MTGDatabaseHelper getDBReference()
	{
		return m_dbHelper;
	}

	public void setCardText(String _cardText) {
		m_sCardText = _cardText;
	}
	
	public void setCardFlavorText(String _cardFlavorText)
	{
		m_sCardFlavorText = _cardFlavorText;
	}

	public String getCardText()
	{
		return m_sCardText;
	}

	public String getCardFlavor()
	{
		return m_sCardFlavorText;
	}
	
	public String getCardRarity() {
		return m_sCardRarity;
	}
	
	public void setCardRarity(String _cardRarity)
	{
		m_sCardRarity = _cardRarity;
	}

	/**
	 * Splits the cost on spaces. For "2 W U", "2" sets Colorless to 2 and adds 2 to the cost, and
	 * "W" and "U" each add 1 to their color and 1 to the cost, giving a converted cost of 4.
	 */
	public void populateMana(String manaString) {
		
		manaString = manaString.trim();
		m_sManaString = manaString;
		String[] manaSplit = manaString.split(" ");
		String symbol;
		// The cost is recomputed from zero, but color counts accumulate onto whatever the map
		// already holds.
		m_nCardConvertedCost = 0;
		
		for ( int i = 0; i < manaSplit.length; ++i )
		{
			symbol = manaSplit[i];
			
			if ( symbol.length() <= 0 )
				continue;
			
			if ( isStringNumber(symbol) )
			{
				int temp = (int)Double.parseDouble(symbol);
				m_nCardConvertedCost += temp;
				// A later number replaces Colorless rather than summing with it.
				m_nManaCount.put("Colorless", temp);
			}
			
			// handle the hybrid cases and incrementing amount of a mana specified
			else if ( symbol.charAt(0) != 'X' )
			{
				// Every letter of a hybrid symbol counts, so "WU" adds 1 to White and 1 to Blue.
				// The cost rises only once below, since getColorFromSymbol returns one color for
				// the whole symbol.
				for ( int j = 0; j < symbol.length(); ++j )
				{
					String color = getColorFromSymbol(symbol.charAt(j) + "");
					if ( m_nManaCount.containsKey(color) )
					{
						int currMana = m_nManaCount.get(color);
						++currMana;
						m_nManaCount.put(color, currMana);
					}
				}
				
				// a colored symbol adds one to the converted mana cost
				String color = getColorFromSymbol(symbol);
				if ( m_nManaCount.containsKey(color) )
					m_nCardConvertedCost += 1;
			}
		}
	}
	
	public String getManaString()
	{
		return m_sManaString;
	}
	
	/**
	 * Digits only: empty strings, signs and decimal points fail, so "2.5" is not treated as a
	 * number here.
	 */
	private boolean isStringNumber(String numStr)
	{
		if ( numStr == null || numStr.length() <= 0 )
			return false;
		
		for ( int i = 0; i < numStr.length(); ++i )
		{
			if ( numStr.charAt(i) > '9' || numStr.charAt(i) < '0' )
				return false;
		}
		
		return true;
	}
	
	/**
	 * Returns -1 for non-digit input; otherwise it builds the value digit by digit, so "12" gives
	 * 1*10+2 = 12.
	 */
	private int stringToUnsignedInteger(String intStr)
	{
		int out = 0;
		
		if ( !isStringNumber(intStr) )
			return -1;
		
		for ( int i = 0; i < intStr.length(); ++i )
		{
			char ch = intStr.charAt(i);
			int curr = ch - '0';
			out *= 10;
			out += curr; 			
		}
		
		return out;
	}

	public boolean isCommon() {
		return MTGCard.RARITY_COMMON.equalsIgnoreCase(m_sCardRarity);
	}
	
	public boolean isUnCommon() {
		return MTGCard.RARITY_UNCOMMON.equalsIgnoreCase(m_sCardRarity);
	}
	
	public boolean isRare() {
		return MTGCard.RARITY_RARE.equalsIgnoreCase(m_sCardRarity);
	}
	
	public boolean isMythicRare() {
		return MTGCard.RARITY_MYTHIC_RARE.equalsIgnoreCase(m_sCardRarity) || MTGCard.RARITY_MYTHIC_RARE_2.equalsIgnoreCase(m_sCardRarity);
	}
	
	public boolean isSpecial() {
		return MTGCard.RARITY_SPECIAL.equalsIgnoreCase(m_sCardRarity);
	}
	
	public boolean isLandRarity() {
		return MTGCard.RARITY_LAND.equalsIgnoreCase(m_sCardRarity);
	}

	public boolean isDirty()
	{
		// True after fetchCardImage decodes a downloaded image, until setDirty(false) clears it.
		return cardImageFetchOnline;
	}
	
	public void setDirty(boolean isDirty)
	{
		cardImageFetchOnline = isDirty;
	}
	
	public boolean isManaAccelerator()
	{
		// Plain substring checks on the rules text; any one of the three phrases is enough.
		boolean addManaCheck = this.getCardText().contains("to your mana pool");
		boolean payLessCheck = this.getCardText().contains("less to cast");
		boolean addManaCheck2 = this.getCardText().contains("to his or her mana pool");
		return addManaCheck || addManaCheck2 || payLessCheck;
	}

	public ArrayList<String> getCardSets() {
		return m_SetsCardBelongsTo;
	}
	
	public void setCardSets(ArrayList<String> sets_card_belongs_to)
	{
		m_SetsCardBelongsTo = sets_card_belongs_to;
	}

}
