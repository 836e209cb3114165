/*
 * Makes a two-sided card act as one MTGCard: the inherited fields hold the front side and a second
 * MTGCard holds the back side. The m_bCardFlipped flag decides, in each overridden getter and
 * setter, whether the call reads or writes the front fields or goes to the back side, so callers
 * see whichever side is showing. setFronSide copies another card's fields into the front, and
 * setFlippedSide or the one-argument constructor supplies the back. A back side must be set before
 * the flag is turned on, since every flipped branch dereferences it.
 */
package mtg.pwc.utils;

import android.graphics.drawable.Drawable;

import java.util.Map;

import mtg.pwc.utils.database.MTGDatabaseHelper;

/**
 * Class responsible for keeping track of "Flip" cards. Making them "act"
 * as one object. All properties from its super class are being switched
 * to the properties of the card being back/flipped side
 * 
 *
 */
public class MTGDualCard extends MTGCard
{
	/**
	 * The back side; null until given by the one-argument constructor or setFlippedSide.
	 */
	private MTGCard m_mtgFlippedSide = null;
	/**
	 * Starts false, so a new card reports its front side.
	 */
	private boolean m_bCardFlipped = false;
	
	public MTGDualCard()
	{
	}
	
	public MTGDualCard(MTGCard thisCard)
	{
		m_mtgFlippedSide = thisCard;
	}
	
	public MTGCard getFlippedSide()
	{
		return m_mtgFlippedSide;
	}
	
	/**
	 * Only switches which side later calls use; no field is copied or swapped.
	 */
	public void setFlipped(boolean bFlipCard)
	{
		m_bCardFlipped = bFlipCard;
	}
	
	public boolean getFlipped()
	{
		return m_bCardFlipped;
	}
	
	public void setFlippedSide(MTGCard thisCard)
	{
		m_mtgFlippedSide = thisCard;
	}
	
	/**
	 * Copies field references, not the objects behind them, so the front shares its mana map,
	 * bitmap and drawable with frontCard. The flip state and the back side are left as they were.
	 */
	public void setFronSide(MTGCard frontCard)
	{
		//front is always first version (non-flipped)
		super.m_CardBitmap = frontCard.m_CardBitmap;
		
		super.m_cardDrawable = frontCard.m_cardDrawable;
		super.m_nCardConvertedCost = frontCard.m_nCardConvertedCost;
		super.m_nCardPower = frontCard.m_nCardPower;
		super.m_nCardToughness = frontCard.m_nCardToughness;
		super.m_nManaCount = frontCard.m_nManaCount;
		super.m_sCardFlavorText = frontCard.m_sCardFlavorText;
		super.m_sCardName = frontCard.m_sCardName;
		super.m_sCardRarity = frontCard.m_sCardRarity;
		super.m_sCardText = frontCard.m_sCardText;
		super.m_sCardType = frontCard.m_sCardType;
		super.m_sMultiverseId = frontCard.m_sMultiverseId;
		super.m_dbHelper = frontCard.m_dbHelper;
		super.m_sManaString = frontCard.m_sManaString;
	}
	
	@Override
	public Drawable getCardImage()
	{
		return (m_bCardFlipped ? (m_mtgFlippedSide.getCardImage()) : super.getCardImage());
	}
	
	@Override
	public void SetDBReference(MTGDatabaseHelper dbRef)
	{
		if(m_bCardFlipped)
			m_mtgFlippedSide.SetDBReference(dbRef);
		else
			super.SetDBReference(dbRef);
	}
	
	/**
	 * getCardName is inherited unchanged and always gives the front name; this one follows the
	 * flip state.
	 */
	public String getCardStatefulName()
	{
		return (m_bCardFlipped ? (m_mtgFlippedSide.getCardName()) : super.getCardName());
	}
	
	@Override
	public Drawable getThumbnailDrawable()
	{
		return (m_bCardFlipped ? (m_mtgFlippedSide.getThumbnailDrawable()) : super.getThumbnailDrawable());
	}
	
	/**
	 * When flipped, this writes the back side's field directly rather than calling that card's
	 * setImage, so any override on that card is not used.
	 */
	@Override
	public void setImage(Drawable thisImage)
	{
		if(m_bCardFlipped)
			m_mtgFlippedSide.m_cardDrawable = thisImage;
		else
			m_cardDrawable = thisImage;
	}
	
	@Override
	public void setCardText(String thisString)
	{
		if(m_bCardFlipped)
			m_mtgFlippedSide.m_sCardText = thisString;
		else
			m_sCardText = thisString;
	}
	
	@Override
	public void setCardFlavorText(String thisString)
	{
		if(m_bCardFlipped)
			m_mtgFlippedSide.m_sCardFlavorText = thisString;
		else
			m_sCardFlavorText = thisString;
	}
	
	@Override
	public String getCardText()
	{
		return (m_bCardFlipped ? (m_mtgFlippedSide.m_sCardText) : m_sCardText);
	}
	
	@Override
	public String getCardFlavor()
	{
		return (m_bCardFlipped ? (m_mtgFlippedSide.m_sCardFlavorText) : m_sCardFlavorText);
	}
	
	@Override
	public String getCardRarity()
	{
		return (m_bCardFlipped ? (m_mtgFlippedSide.m_sCardRarity) : m_sCardRarity);
	}
	
	@Override
	public void setCardRarity(String newRarity)
	{
		if(m_bCardFlipped)
			m_mtgFlippedSide.m_sCardRarity = newRarity;
		else
			m_sCardRarity = newRarity;
	}
	
	@Override
	public void setManaCount(Map<String, Integer> manaCount)
	{
		if(m_bCardFlipped)
			m_mtgFlippedSide.m_nManaCount = manaCount;
		else
			m_nManaCount = manaCount;
	}
	
	@Override
	public Map<String, Integer> getManaCount()
	{
		return (m_bCardFlipped ? (m_mtgFlippedSide.m_nManaCount) : m_nManaCount);
	}

	/**
	 * Reads the back side's field directly, so any getter override on that card is not used.
	 */
	@Override
	public float getConvertedManaCost()
	{
		return (m_bCardFlipped ? (m_mtgFlippedSide.m_nCardConvertedCost) : m_nCardConvertedCost);
	}
	
	@Override
	public void setCardType(String newCardType)
	{
		if(m_bCardFlipped)
			m_mtgFlippedSide.m_sCardType = newCardType;
		else
			m_sCardType = newCardType;
	}
	
	@Override
	public String getCardType()
	{
		return (m_bCardFlipped ? (m_mtgFlippedSide.m_sCardType) : m_sCardType);
	}
	
	@Override
	public float getPower()
	{
		return (m_bCardFlipped ? (m_mtgFlippedSide.m_nCardPower) : m_nCardPower);
	}
	
	@Override
	public float getToughness()
	{
		return (m_bCardFlipped ? (m_mtgFlippedSide.m_nCardToughness) : m_nCardToughness);
	}
	
	@Override
	public void setDBCardBitmapThumbnail(byte[] image)
	{
		if(m_bCardFlipped)
			m_mtgFlippedSide.setDBCardBitmapThumbnail(image);
		else
			super.setDBCardBitmapThumbnail(image);
	}
	
	@Override
	public byte[] getThumbnilInBytes()
	{
		return (m_bCardFlipped ? (m_mtgFlippedSide.getThumbnilInBytes()) : super.getThumbnilInBytes());
	}
	
	/**
	 * Reports both names whatever the flip state; the back side's name is read every time, so it
	 * must be set.
	 */
	@Override
	public String toString()
	{
		String sOut = "";
		sOut += "Front Name: " + m_sCardName;
		sOut += "\nBack Name: " + m_mtgFlippedSide.m_sCardName;
		return sOut;
	}
	
	@Override
	public String getManaString()
	{
		return (m_bCardFlipped ? (m_mtgFlippedSide.getManaString()) : super.getManaString());
	}
}
