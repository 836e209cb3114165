package mtg.pwc.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckHistory;
import mtg.pwc.utils.MTGDualCard;

import org.acra.ErrorReporter;

/**
 * SQLite helper for cards, dual-card flipped sides, decks with their main and sideboard contents,
 * set information and deck win/loss history. The database lives either in internal storage or on
 * the SD card, depending on a preference.
 */
public class MTGDatabaseHelper extends SQLiteOpenHelper {

	public final static String cardTable = "MTGCardTable";
	public final static String cardcolMultiverseID =  "MultiverseID";
	public final static String cardcolName = "CardName";
	public final static String cardcolCardImageBlob = "CardImage";
	public final static String cardcolConvertedCost = "ConvertedCost";
	public final static String cardcolBlackMana = "BlackM";
	public final static String cardcolWhiteMana = "WhiteM";
	public final static String cardcolRedMana = "RedM";
	public final static String cardcolBlueMana = "BlueM";
	public final static String cardcolGreenMana = "GreenM";
	public final static String cardcolColorlessMana = "ColorlessM";
	public final static String cardcolType = "CardType";
	public final static String cardcolPower = "Power";
	public final static String cardcolToughness = "Toughness";
	
	public final static String dbName			= "MGTDoctorDB";
	public final static String dualCardTable = "MTGDualCardTable";
	public final static String flippedCardcolMultiverseID = "MultiverseIDFlipped";
	
	public final static String deckTable = "MTGDeckTable";
	public final static String deckcolDeckName = "DeckName";
	public final static String deckcolDeckDescription = "DeckDescription";
	

	public final static String deckToCardTable = "MTGDeckHasCardTable";
	public final static String colCardAmount = "CardQuantity";
	public final static String sideBoardToCardTable = "MTGDeckSideBoardHasCardTable";
	
	public final static String setCardTable = "MTGSetTable";
	public final static String setcolName = "SetCardName";
	public final static String setcolCardNumber = "SetNumber";
	public final static String setcolArtist = "SetCardArtist";
	public final static String setcolSetName = "SetSetName";
	public final static String setcolRarity = "SetCardRarity";
	
	public final static String deckHistoryTable = "DeckHistory";
	public final static String dht_deckName = "DeckName";
	public final static String dht_wins = "DeckWins";
	public final static String dht_losses = "DecksLoss";
	public final static String dht_draws = "DeckDraws";
	
	
	/**
	 * A boolean preference that is true once the database has been moved to the SD card.
	 */
	public final static String PREF_KEY_DB = "DECKS_DB_SD";
	
	private Context m_context;
	public ArrayList<MTGCard> m_CardsToRestore = null;
	private DBTransferToSDListener m_transferListener = null;
	private OnLoadMTGDeckDBListener m_loadDeckListener;
	
	private static String DB_PATH = Environment.getDataDirectory()+"/data/gdg.mtg.mtgdoctordemo/databases/";
	
	public MTGDatabaseHelper(Context context) {
		// Schema version 6. onUpgrade only adds missing tables, so raising this number never
		// changes the columns of tables that already exist.
		super(context, getDatabaseName(context), null, 6);
		m_context = context;
	}
	
	/**
     * Returns the name of the database we will be using.
     * Depending on where the decks have been created it 
     * might be in the data folder of the app or in the extenal
     * SD card.
     * @param context The application Context
     * @return The name of the database
     */
    private static String getDatabaseName(Context context){
    	// The location is fixed when the helper is built. Changing PREF_KEY_DB later has no effect
    	// on an existing instance.
    	SharedPreferences settings = context.getSharedPreferences("MTG_DOCTOR_PREFS", 0);
        boolean isDbOnSD = settings.getBoolean(PREF_KEY_DB, false);
        // A bare name is resolved by SQLiteOpenHelper inside the app's databases folder. The SD
        // variant is an absolute path under the external files dir.
        if(!isDbOnSD){
        	return dbName;
        }
        // getExternalFilesDir returns null when external storage is unavailable, which would throw
        // here.
        return context.getExternalFilesDir(null).getAbsolutePath() + "/" + dbName;
        
    }
    
    /**
     * Returns if the SD card is visible to the application.
     * @return The state of the SD card if it is accesible.
     */
    public synchronized boolean isSDCardPresent(){
    	// getExternalFilesDir returns null when external storage is not available.
    	File sd_card = m_context.getExternalFilesDir(null);

    	if(sd_card == null)
    		return false;
    	else
    		return true;
    }
	

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The MultiverseID and CardName column names are written literally here and must stay
		// equal to cardcolMultiverseID and cardcolName. The NOCASE collation on names makes name
		// lookups case-insensitive.
		db.execSQL("CREATE TABLE "+ cardTable +" (MultiverseID TEXT PRIMARY KEY "+
			", CardName TEXT COLLATE NOCASE" +
			","+cardcolBlackMana +" INTEGER "+
			","+cardcolWhiteMana +" INTEGER "+
			","+cardcolRedMana +" INTEGER "+
			","+cardcolBlueMana +" INTEGER "+
			","+cardcolGreenMana +" INTEGER "+
			","+cardcolColorlessMana +" INTEGER "+
			","+cardcolConvertedCost+" INTEGER "+
			","+cardcolType+" TEXT"+
			","+cardcolPower+" INTEGER "+
			","+cardcolToughness+" INTEGER, "+
			cardcolCardImageBlob + " BLOB) ");
					
		db.execSQL("CREATE TABLE "+ dualCardTable +" ( MultiverseID TEXT PRIMARY KEY "+
				", "+ flippedCardcolMultiverseID+" TEXT"+
				", "+ cardcolName+" TEXT COLLATE NOCASE" +
				", "+cardcolType+" TEXT"+
				", "+cardcolPower+" INTEGER "+
				","+cardcolToughness+" INTEGER, "+
				cardcolCardImageBlob + " BLOB) ");
		
		// Deck names are a NOCASE primary key, so "Burn" and "burn" are the same deck.
		db.execSQL("CREATE TABLE "+deckTable +" ("+deckcolDeckName+" TEXT COLLATE NOCASE PRIMARY KEY,"+deckcolDeckDescription+" TEXT)");
		// The composite key (deck, card) makes INSERT OR REPLACE overwrite a card's quantity
		// instead of adding a duplicate row.
		db.execSQL("CREATE TABLE " + deckToCardTable + " ("+deckcolDeckName+" TEXT COLLATE NOCASE,"+ cardcolMultiverseID +" TEXT,"+colCardAmount +" INTEGER, PRIMARY KEY ( "+deckcolDeckName+","+cardcolMultiverseID+"))");
		db.execSQL("CREATE TABLE " + sideBoardToCardTable + " ("+deckcolDeckName+" TEXT COLLATE NOCASE,"+ cardcolMultiverseID +" TEXT,"+colCardAmount +" INTEGER, PRIMARY KEY ( "+deckcolDeckName+","+cardcolMultiverseID+"))");
		db.execSQL("CREATE TABLE "+ setCardTable +" ("+setcolName+" TEXT COLLATE NOCASE," +setcolCardNumber +" TEXT ,"+setcolArtist +" TEXT,"+setcolRarity +" TEXT,"+ setcolSetName +" TEXT,PRIMARY KEY ( "+setcolName+","+setcolSetName+"))");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + deckHistoryTable + " (" + dht_deckName + " TEXT COLLATE NOCASE,"+ dht_wins +" INTEGER,"+ dht_losses +" INTEGER,"+ dht_draws +" INTEGER, PRIMARY KEY ( "+dht_deckName+"))");
		
	}
	
	/**
	 * Opening a writable database forces onCreate or onUpgrade to run now instead of on first use.
	 */
	public void initDB(){
		SQLiteDatabase db = getWritableDatabase();
		db.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every statement uses IF NOT EXISTS, so this is safe from any older version. It creates
		// only the tables that were added later and keeps existing data.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + sideBoardToCardTable + " ("+deckcolDeckName+" TEXT COLLATE NOCASE,"+ cardcolMultiverseID +" TEXT,"+colCardAmount +" INTEGER, PRIMARY KEY ( "+deckcolDeckName+","+cardcolMultiverseID+"))");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+ setCardTable +" ("+setcolName+" TEXT COLLATE NOCASE," +setcolCardNumber +" TEXT ,"+setcolArtist +" TEXT,"+setcolRarity +" TEXT,"+ setcolSetName +" TEXT,PRIMARY KEY ( "+setcolName+","+setcolSetName+"))");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + deckHistoryTable + " (" + dht_deckName + " TEXT COLLATE NOCASE,"+ dht_wins +" INTEGER,"+ dht_losses +" INTEGER,"+ dht_draws +" INTEGER, PRIMARY KEY ( "+dht_deckName+"))");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
	/**
	 * Stores a card on the DB, and for a MTGDualCard also its flipped side.
	 * @param card The card to be stored on the database
	 */
	public void storeCard(MTGCard card){
		if(card==null)
			return;
		// Calls to storeCard are serialized with the other synchronized methods of this instance.
		synchronized(this){
			SQLiteDatabase db = getWritableDatabase();
			storeCardHelper(card, db);
			if(db.isOpen())
				db.close();
		}
		
		
	}
	
	private void storeCardOnCreate(MTGCard card, SQLiteDatabase db){
		
		if(card==null)
			return;
		storeCardHelper(card,db);
	}
	
	/**
	 * Writes one card as an insert or an update. This closes the passed handle before returning,
	 * so a caller must fetch a new one before using the database again.
	 */
	private void storeCardHelper(MTGCard card, SQLiteDatabase db){
		if(!db.isOpen()){
			db = getWritableDatabase();
		}
			
		ContentValues cv = new ContentValues();
		cv.put(cardcolMultiverseID, card.getMultiverseID());
		cv.put(cardcolName, dbSanetizeInputString(card.getCardName()));
		cv.put(cardcolBlackMana, card.getManaAMount("Black"));
		cv.put(cardcolWhiteMana, card.getManaAMount("White"));
		cv.put(cardcolRedMana, card.getManaAMount("Red"));
		cv.put(cardcolBlueMana, card.getManaAMount("Blue"));
		cv.put(cardcolGreenMana, card.getManaAMount("Green"));
		cv.put(cardcolColorlessMana, card.getManaAMount("Colorless"));
		cv.put(cardcolConvertedCost, card.getConvertedManaCost());
		cv.put(cardcolType, card.getCardType());
		// Power and toughness go into INTEGER columns, but SQLite keeps non-numeric text such as
		// "*" as TEXT there. They are read back with getString for that reason.
		cv.put(cardcolPower, card.getPower());
		cv.put(cardcolToughness, card.getToughness());
		
		Drawable d = card.getCardImage();
		byte[] imageInBytes;
		if(d != null){
			// The drawable must be a BitmapDrawable, otherwise this cast throws
			// ClassCastException. Images are always re-encoded as JPEG at quality 100 before
			// storage.
			BitmapDrawable bitDw = ((BitmapDrawable) d);
			Bitmap bitmap = bitDw.getBitmap();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			imageInBytes = stream.toByteArray();
			cv.put(cardcolCardImageBlob, imageInBytes);
		}
			
		// isCardInDB opens and closes the helper's own connection, so this handle is closed first
		// and a fresh one is taken on each branch below.
		db.close();
		// For a dual card that is already stored, only the flipped-side row in dualCardTable is
		// rewritten. The main row in cardTable keeps its earlier values.
		if(isCardInDB(card.getMultiverseID())>0){
			db = getWritableDatabase();
			if(card instanceof MTGDualCard)
				updateDualCard(card, db);
			else
				updateSimpleCard(card, db);
			db.close();
			return;
		}else{
			db = getWritableDatabase();
			db.insert(cardTable, cardcolMultiverseID, cv);
			// A new dual card gets two rows: the main side in cardTable and the flipped side in
			// dualCardTable. Both are keyed by the main card's MultiverseID, and the flipped
			// side's own ID goes in MultiverseIDFlipped.
			if(card instanceof MTGDualCard){
				MTGCard flippedCard = ((MTGDualCard) card).getFlippedSide();
				ContentValues cv1 = new ContentValues();
				cv1.put(cardcolMultiverseID, card.getMultiverseID());
				cv1.put(flippedCardcolMultiverseID, flippedCard.getMultiverseID());
				cv1.put(cardcolName, dbSanetizeInputString(flippedCard.getCardName()));
				cv1.put(cardcolType, flippedCard.getCardType());
				cv1.put(cardcolPower, flippedCard.getPower());
				cv1.put(cardcolToughness, flippedCard.getToughness());
				d = flippedCard.getCardImage();
				
				if(d != null){
					BitmapDrawable bitDw = ((BitmapDrawable) d);
					Bitmap bitmap = bitDw.getBitmap();
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					imageInBytes = stream.toByteArray();
					cv1.put(cardcolCardImageBlob, imageInBytes);
				}
				
				db.insert(dualCardTable, cardcolMultiverseID, cv1);
			}
			
			db.close();
			return;
		}
	}
	
	private void updateSimpleCard(MTGCard card, SQLiteDatabase db){
		ContentValues cv = new ContentValues();
		cv.put(cardcolMultiverseID, card.getMultiverseID());
		cv.put(cardcolName, dbSanetizeInputString(card.getCardName()));
		cv.put(cardcolBlackMana, card.getManaAMount("Black"));
		cv.put(cardcolWhiteMana, card.getManaAMount("White"));
		cv.put(cardcolRedMana, card.getManaAMount("Red"));
		cv.put(cardcolBlueMana, card.getManaAMount("Blue"));
		cv.put(cardcolGreenMana, card.getManaAMount("Green"));
		cv.put(cardcolColorlessMana, card.getManaAMount("Colorless"));
		cv.put(cardcolConvertedCost, card.getConvertedManaCost());
		cv.put(cardcolType, card.getCardType());
		cv.put(cardcolPower, card.getPower());
		cv.put(cardcolToughness, card.getToughness());
		
		Drawable d = card.getCardImage();
		byte[] imageInBytes;
		if(d != null){
			BitmapDrawable bitDw = ((BitmapDrawable) d);
			Bitmap bitmap = bitDw.getBitmap();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			imageInBytes = stream.toByteArray();
			cv.put(cardcolCardImageBlob, imageInBytes);
		}
		if (!db.isOpen())
			db = getWritableDatabase();
		db.update(cardTable, cv, cardcolMultiverseID+"=?", new String[] { card.getMultiverseID() } );
	}
	
	private void updateDualCard(MTGCard card, SQLiteDatabase db){
		MTGCard flippedCard = ((MTGDualCard) card).getFlippedSide();
		ContentValues cv = new ContentValues();
		cv.put(cardcolMultiverseID, card.getMultiverseID());
		cv.put(flippedCardcolMultiverseID, flippedCard.getMultiverseID());
		cv.put(cardcolName, dbSanetizeInputString(flippedCard.getCardName()));
		cv.put(cardcolType, flippedCard.getCardType());
		cv.put(cardcolPower, flippedCard.getPower());
		cv.put(cardcolToughness, flippedCard.getToughness());
		
		Drawable d = flippedCard.getCardImage();
		byte[] imageInBytes;
		if(d != null){
			BitmapDrawable bitDw = ((BitmapDrawable) d);
			Bitmap bitmap = bitDw.getBitmap();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			imageInBytes = stream.toByteArray();
			cv.put(cardcolCardImageBlob, imageInBytes);
		}
		db.update(dualCardTable, cv, cardcolMultiverseID+"=?", new String[] { card.getMultiverseID() });
		
	}
	
	/**
	 * Returns null, not an empty list, when the card table is empty.
	 */
	private ArrayList<MTGCard> loadCardsToRestore(SQLiteDatabase db){
		
		ArrayList<MTGCard> oldCards = new ArrayList<MTGCard>();
		String[] valuesToGet = new String[]{cardcolName};
		
		Cursor cursor = db.query(cardTable, valuesToGet, null, null, null, null, null);
		if(cursor.getCount()>0){
			while(cursor.moveToNext()){
				String cardName = dbSanetizeInputString(cursor.getString(0));
				MTGCard tempCard = loadCardHelper(db, cardcolName+"=?", new String[]{cardName});
				oldCards.add(tempCard);
			}
			cursor.close();
		}else{
			cursor.close();
			return null;
		}
		return oldCards;
	}
	
	
	private MTGCard loadCardHelper(SQLiteDatabase db, String whereClause, String[] valueToCheck){
		MTGCard cardOut = null;
		
		// The cursor reads below use indexes 0 to 12 in this exact order, with the image blob at
		// 12. Change this array and those indexes together.
		String[] columns = { cardcolMultiverseID, cardcolName, cardcolBlackMana, cardcolWhiteMana,
				cardcolRedMana, cardcolBlueMana, cardcolGreenMana, cardcolColorlessMana,
				cardcolConvertedCost,cardcolType, cardcolPower, cardcolToughness, cardcolCardImageBlob };
		
		String[] colunms2 = { cardcolMultiverseID, flippedCardcolMultiverseID, cardcolName, 
				cardcolType, cardcolPower, cardcolToughness, cardcolCardImageBlob };
		
		Cursor cursor = db.query(cardTable, columns, whereClause, valueToCheck, null, null, null);
		// This runs with the same arguments as the main query and compares them against
		// flipped-side IDs. It lets a lookup by a flipped side's ID resolve to the card that side
		// belongs to.
		Cursor cursor2 = db.query(dualCardTable, colunms2, flippedCardcolMultiverseID+"=?", valueToCheck, null, null, null);
		
		if(cursor.getCount()<=0){
			if(cursor2.getCount()<=0){
				cursor.close();
				cursor2.close();
				// Every exit from this helper closes the passed handle, except the redirect below.
				// That is why callers check isOpen before closing.
				db.close();
				return null;
			}else{
				// The value matched a flipped side, so load the main card
				// it belongs to.
				cursor.close();
				cursor2.moveToNext();
				String multiId = cursor2.getString(0);
				cursor2.close();
				// This redirects to the main card's ID, which loads it through a new readable
				// handle. The passed handle is not closed on this path.
				return loadCardByMultiverseID(multiId);
			}
		}else{
			// Now we check if the card is a dual card
			cursor2.close();
			boolean dualCard = true;
			cursor.moveToNext();
			String mainCardID = "" + cursor.getString(0);
			String[] flippedID = new String[]{mainCardID};
			cursor2 = db.query(dualCardTable, colunms2, cardcolMultiverseID+"=?", flippedID, null, null, null);
			
			if(cursor2.getCount()<=0){
				dualCard = false;
				cursor2.close();
			}
			if(dualCard)
				cardOut = new MTGDualCard();
			else
				cardOut = new MTGCard();
			
			cardOut.setMultiverseId(mainCardID);
			cardOut.setCardName(dbUnSanetizInputString(cursor.getString(1)));
			cardOut.setManaOfColor("Black", cursor.getInt(2));
			cardOut.setManaOfColor("White", cursor.getInt(3));
			cardOut.setManaOfColor("Red", cursor.getInt(4));
			cardOut.setManaOfColor("Blue", cursor.getInt(5));
			cardOut.setManaOfColor("Green", cursor.getInt(6));
			cardOut.setManaOfColor("Colorless", cursor.getInt(7));
			// The cost is stored as an integer and handed over as text, for example 3 becomes "3".
			cardOut.setConvertedManaCost(""+cursor.getInt(8));
			cardOut.setCardType(cursor.getString(9));
			cardOut.setPower(cursor.getString(10));
			cardOut.setToughness(cursor.getString(11));
			
			byte[] imageInByte=cursor.getBlob(12);
			if(imageInByte != null){
				cardOut.setDBCardBitmapThumbnail(imageInByte);
				cardOut.SetDBReference(this);
			}
			// PROCESS FLIPPED CARD
			if(dualCard){
				MTGCard flipped = new MTGCard();
				cursor2.moveToNext();
				flipped.setMultiverseId(cursor2.getString(1));
				flipped.setCardName(dbUnSanetizInputString(cursor2.getString(2)));
				flipped.setCardType(cursor2.getString(3));
				flipped.setPower(cursor2.getString(4));
				flipped.setToughness(cursor2.getString(5));
				
				imageInByte=cursor2.getBlob(6);
				if(imageInByte != null){
					flipped.setDBCardBitmapThumbnail(imageInByte);
					flipped.SetDBReference(this);
				}else
					flipped.setImage(null);
				
				((MTGDualCard) cardOut).setFlippedSide(flipped);
				cursor2.close();
			}
		}
		cursor.close();
		db.close();
		return cardOut;
	}
	
	
	private MTGCard loadCardImageFromDB(SQLiteDatabase db, String whereClause, String[] valueToCheck){
		MTGCard cardOut = null;
		
		String[] columns = { cardcolMultiverseID, cardcolName, cardcolBlackMana, cardcolWhiteMana,
				cardcolRedMana, cardcolBlueMana, cardcolGreenMana, cardcolColorlessMana,
				cardcolConvertedCost,cardcolType, cardcolPower, cardcolToughness, cardcolCardImageBlob };
		
		String[] colunms2 = { cardcolMultiverseID, flippedCardcolMultiverseID, cardcolName, 
				cardcolType, cardcolPower, cardcolToughness, cardcolCardImageBlob };
		
		Cursor cursor = db.query(cardTable, columns, whereClause, valueToCheck, null, null, null);
		Cursor cursor2 = db.query(dualCardTable, colunms2, flippedCardcolMultiverseID+"=?", valueToCheck, null, null, null);
		
		if(cursor.getCount()<=0){
			if(cursor2.getCount()<=0){
				cursor.close();
				cursor2.close();
				db.close();
				return null;
			}else{
				// The value matched a flipped side, so load the main card
				// it belongs to.
				cursor.close();
				cursor2.moveToNext();
				String multiId = cursor2.getString(0);
				cursor2.close();
				return loadCardByMultiverseID(multiId);
			}
		}else{
			// Now we check if the card is a dual card
			cursor2.close();
			boolean dualCard = true;
			cursor.moveToNext();
			String mainCardID = "" + cursor.getString(0);
			String[] flippedID = new String[]{mainCardID};
			cursor2 = db.query(dualCardTable, colunms2, cardcolMultiverseID+"=?", flippedID, null, null, null);
			
			if(cursor2.getCount()<=0){
				dualCard = false;
				cursor2.close();
			}
			if(dualCard)
				cardOut = new MTGDualCard();
			else
				cardOut = new MTGCard();
			
			cardOut.setMultiverseId(mainCardID);
			
			byte[] imageInByte=cursor.getBlob(12);
			if(imageInByte != null){
				// The full image is decoded here, unlike loadCardHelper, which keeps only the
				// compressed bytes. inPurgeable lets older Android versions reclaim the pixels
				// under memory pressure.
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inDither = false;
				opts.inPurgeable = true;
				Bitmap bitMapImage = BitmapFactory.decodeByteArray(imageInByte, 0, imageInByte.length, opts);
				Drawable d = new BitmapDrawable(bitMapImage);
				cardOut.setImage(d);
				cardOut.setCardBitmap(bitMapImage);
				cardOut.SetDBReference(this);
			}
			
			// PROCESS FLIPPED CARD
			if(dualCard){
				MTGCard flipped = new MTGCard();
				cursor2.moveToNext();
				flipped.setMultiverseId(cursor2.getString(1));
				
				imageInByte=cursor2.getBlob(6);
				if(imageInByte != null){
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inDither = false;
					opts.inPurgeable = true;
					Bitmap bitMapImage = BitmapFactory.decodeByteArray(imageInByte, 0, imageInByte.length, opts);
					Drawable d = new BitmapDrawable(bitMapImage);
					flipped.setImage(d);
					flipped.setCardBitmap(bitMapImage);
					flipped.SetDBReference(this);
				}else
					flipped.setImage(null);
				
				((MTGDualCard) cardOut).setFlippedSide(flipped);
				cursor2.close();
			}
		}
		cursor.close();
		db.close();
		return cardOut;
	}
	
	
	public MTGCard loadCard(String cardName){
		SQLiteDatabase db = getReadableDatabase();
		MTGCard cardOut = loadCardHelper(db,cardcolName+"=?", new String[]{dbSanetizeInputString(cardName)});
		if(db.isOpen())
			db.close();
		return cardOut;
	}
	
	public MTGCard loadCardByMultiverseID(String multiverseID){
		SQLiteDatabase db = getReadableDatabase();
		MTGCard cardOut = loadCardHelper(db, cardcolMultiverseID+"=?", new String[]{multiverseID});
		db.close();
		return cardOut;
	}
	
	/**
	 * Loads only the image of a card from the database and sets it on the given card.
	 * This is useful if Bitmap for the card is needed.
	 *
	 * @param card The simple object that is empty excepet for the MultiverseID.
	 * @return The card loaded from the database with its image, or null if it is not in the database.
	 */
	public synchronized MTGCard loadCardImageFromDB(MTGCard card){
		// Get all the information only if the card is in the DB.
		SQLiteDatabase db = getReadableDatabase();
		MTGCard cardOut = loadCardImageFromDB(db, cardcolMultiverseID + "=?", new String[] {card.getMultiverseID()} );
		if(cardOut != null){
			card.setImage(cardOut.getCardImage());
			card.setCardBitmap(cardOut.getCardBitmap());
			if(card instanceof MTGDualCard){
				Drawable img1 = cardOut.getCardImage();
				Drawable img2 = null;
				if(cardOut instanceof MTGDualCard){
					MTGDualCard tempDual = (MTGDualCard)cardOut;
					// The flip state is toggled around these calls so each side gets its own
					// image, and it is left false on return.
					tempDual.setFlipped(true);
					img2 = tempDual.getCardImage();
				}
				card.setImage(img1);
				card.SetDBReference(this);
				
				((MTGDualCard) card).setFlipped(true);
				((MTGDualCard) card).setImage(img2);
				((MTGDualCard) card).SetDBReference(this);
				((MTGDualCard) card).setFlipped(false);
			}
		}
		db.close();
		return cardOut;
	}
	
	public boolean isDeckByThisNameInDBAlready(String deckName) {
		SQLiteDatabase db = getReadableDatabase();
		
		String newDeckName = dbSanetizeInputString(deckName);
		Cursor cursor = db.query(deckTable, new String[] {deckcolDeckName}, deckcolDeckName+"=?", new String[]{newDeckName}, null, null, null);
		int result = cursor.getCount();
		cursor.close();
		db.close();
		if(result<1)
			return false;
		else 
			return true;
	}
	
	/**
	 * Returns 0 when the deck was inserted and -1 when a deck with that name already exists. The
	 * comparison ignores case because of the NOCASE key.
	 */
	public int insertDeck(MTGDeck deck){
		SQLiteDatabase db = getReadableDatabase();
		
		ContentValues cv = new ContentValues();
		
		String deckName = dbSanetizeInputString(deck.getName());
		
		cv.put(deckcolDeckName, deckName);
		cv.put(deckcolDeckDescription, deck.getDescription());
		
		Cursor cursor = db.query(deckTable, new String[] { deckcolDeckName }, deckcolDeckName+"=?",
				new String[] { deckName }, null, null, null);
		int result = 0;
		
		
		if(cursor.getCount()<=0){
			//No deck by that name inside the database.
			cursor.close();
			db.close();
			db = getWritableDatabase();
			
			db.insert(deckTable, deckcolDeckName, cv);
			db.close();
		}else{
			cursor.close();
			db.close();
			result = -1;
			//TODO: We might want to raise a popup toll the user that there is already a deck with that name
		}
		return result;
	}
	
	/**
	 * Stores the five basic lands by fixed MultiverseID with no image or mana. The passed handle
	 * ends up closed.
	 */
	public void insertBasicLands(SQLiteDatabase db){
		MTGCard basicLand = new MTGCard();
		basicLand.setCardName("Island");
		basicLand.setCardType("Land");
		basicLand.setMultiverseId("249723");
		storeCardHelper(basicLand, db);
					
		basicLand = new MTGCard();
		basicLand.setCardName("Mountain");
		basicLand.setCardType("Land");
		basicLand.setMultiverseId("249728");
		storeCardHelper(basicLand, db);				
					
		basicLand = new MTGCard();
		basicLand.setCardName("Plains");
		basicLand.setCardType("Land");
		basicLand.setMultiverseId("249731");
		storeCardHelper(basicLand, db);
					
		basicLand = new MTGCard();
		basicLand.setCardName("Swamp");
		basicLand.setCardType("Land");
		basicLand.setMultiverseId("249738");
		storeCardHelper(basicLand, db);
		
		
		basicLand = new MTGCard();
		basicLand.setCardName("Forest");
		basicLand.setCardType("Land");
		basicLand.setMultiverseId("249721");
		storeCardHelper(basicLand, db);
	}
	
	
	/**
	 * Updates a deck on the database with the deck information contained
	 * inside the object.
	 *
	 * @param deck The deck to be updated.
	 * @return could be 0 if the deck has been updated, -1 if the deck is not in the database or -2 for unspecified errors.
	 */
	public int updateDeck(MTGDeck deck){
		// First we will see if we have the deck by that name inside the database
		int result = 0;
		if( deck == null)
			result = -2;
		else{
			SQLiteDatabase db = getReadableDatabase();
			
			ContentValues cv = new ContentValues();
			
			String deckName = dbSanetizeInputString(deck.getName());
			
			cv.put(deckcolDeckName, deckName);
			cv.put(deckcolDeckDescription, deck.getDescription());
			
			Cursor cursor = db.query(deckTable, new String[] { deckcolDeckName }, deckcolDeckName+"=?",
					new String[] { deckName }, null, null, null);
			if(cursor.getCount()<=0){
				//No deck by that name inside the database.
				cursor.close();
				db.close();
				result = -1;
			}else{
				getWritableDatabase().update(deckTable, cv, deckcolDeckName+"=?", new String[] { deckName });
				upsertDeckCards(deck);
				cursor.close();
				db.close();
			}
		}
		return result;
	}
	
	public void deleteCardFromDeck(MTGDeck deck, MTGCard card){
		SQLiteDatabase db = getWritableDatabase();
		String deckName = dbSanetizeInputString(deck.getName());
		db.delete(deckToCardTable, deckcolDeckName+"=? AND "+ cardcolMultiverseID +"=?", new String[]{deckName,card.getMultiverseID()});
		db.close();
	}
	
	public void deleteCardFromSideBoard(MTGDeck deck, MTGCard card){
		SQLiteDatabase db = getWritableDatabase();
		String deckName = dbSanetizeInputString(deck.getName());
		db.delete(sideBoardToCardTable, deckcolDeckName+"=? AND "+ cardcolMultiverseID +"=?", new String[]{deckName,card.getMultiverseID()});
		db.close();
	}
	
	/**
	 * Insert or replaces a Magic card into the database,
	 * also specifies if the card to be added is in a deck or sideboard
	 * @param deck The deck to where the card belongs
	 * @param card The card that need to be added to the deck.
	 * @param isSideBoardCard A boolean variable that specifies if the card
	 * will be added to the deck or to the sideboard.
	 */
	public void upsertCardInDeck(MTGDeck deck, MTGCard card, boolean isSideBoardCard) {
		if(deck == null || card == null)
			return;
		SQLiteDatabase db = getWritableDatabase();
			String deckName = deck.getName();
			deckName = dbSanetizeInputString(deckName);
			String cardID = card.getMultiverseID();
			
			if(isSideBoardCard){
				// The card must already be a key in the sideboard map. A missing key unboxes null
				// and throws NullPointerException.
				int amount = deck.getSideBoard().get(card);
				db.execSQL("INSERT OR REPLACE INTO  " + sideBoardToCardTable 
						+ " ("
							+deckcolDeckName
							+", "
							+cardcolMultiverseID
							+", "
							+colCardAmount
						+") VALUES ( ?, ?, ? )",
						new Object[] { deckName, String.valueOf(cardID), String.valueOf(amount) });
			}else{
				// Same rule for the main deck map.
				int amount = deck.getDeck().get(card);
				db.execSQL("INSERT OR REPLACE INTO  " + deckToCardTable 
						+ " ("
							+deckcolDeckName
							+", "
							+cardcolMultiverseID
							+", "
							+colCardAmount
						+") VALUES ( ?, ?, ? )",
						new Object[] { deckName, String.valueOf(cardID), String.valueOf(amount) });
			}
		db.close();
	}
	
	/**
	 * Insert or replaces all the cards inside a deck into the database.
	 * @param deck The deck to which the cards will be added
	 */
	public void upsertDeckCards(MTGDeck deck) {
		if(deck == null)
			return;
		SortedMap<MTGCard, Integer> cardsInDeck = deck.getDeck();
		SQLiteDatabase db = getWritableDatabase();

		String deckName = deck.getName();
		deckName = dbSanetizeInputString(deckName);
		// This only inserts or replaces rows. Cards removed from the deck object keep their rows
		// until deleteCardFromDeck or deleteCardFromSideBoard is called.
		for(MTGCard card : cardsInDeck.keySet()){
			String cardID = card.getMultiverseID();
			int amount = cardsInDeck.get(card);
			db.execSQL("INSERT OR REPLACE INTO  " + deckToCardTable 
				+ " ("
					+deckcolDeckName
					+", "
					+cardcolMultiverseID
					+", "
					+colCardAmount
				+") VALUES ( ?, ?, ? )",
				new Object[] { deckName, String.valueOf(cardID), String.valueOf(amount) });
		}
		// Process the SideBoard cards
		Map<MTGCard, Integer> cardsInSideBoard = deck.getSideBoard();
		for(MTGCard card : cardsInSideBoard.keySet()){
			String cardID = card.getMultiverseID();
			int amount = cardsInSideBoard.get(card);
				db.execSQL("INSERT OR REPLACE INTO  " + sideBoardToCardTable 
						+ " ("
							+deckcolDeckName
							+", "
							+cardcolMultiverseID
							+", "
							+colCardAmount
						+") VALUES ( ?, ?, ? )",
						new Object[] { deckName, String.valueOf(cardID), String.valueOf(amount) });
		}
		db.close();
	}
	
	
	/**
	 * Returns a MTGDeck object from the database by a given deck name.
	 * @param deckName The name of the deck
	 * @return The deck if it was found or null if it was not.
	 */
	public MTGDeck loadDeck(String deckName){
		MTGDeck deck = null;
		synchronized(this){
			SQLiteDatabase db = getReadableDatabase();
			
			String storedName = dbSanetizeInputString(deckName);
			
			String[] columns = {deckcolDeckName, deckcolDeckDescription};
			Cursor cursor = db.query(deckTable, columns, deckcolDeckName+"=?", new String[] { storedName }, null, null, null);
			
			if(cursor.getCount()<=0){
				//No deck by that name inside the database.
				cursor.close();
				db.close();
			}else{
				cursor.moveToNext();
				//lets get the deck name
				String name = dbUnSanetizInputString(cursor.getString(0));
				String deckDesc = dbUnSanetizInputString(cursor.getString(1));
				deck = new MTGDeck(name, deckDesc);
				//Now that we have the deck name it's time to retrieve the cards associated with that deck
				cursor.close();
				db.close();
				loadCardsIntoDeck(deck);
			}
		}
		return deck;
	}
	/**
	 * Similar to load all decks except it only loads
	 * the name and description of the deck, doesn't load the cards 
	 * inside it.
	 * @return All the decks in the DB but only with name and description
	 */
	public ArrayList<MTGDeck> loadAllDecksInfoOnly(){
		ArrayList<MTGDeck> allDecks = null;
		synchronized(this){
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(deckTable, new String[] {deckcolDeckName,deckcolDeckDescription}, null, null, null, null, null);
			
			if(cursor.getCount()>=0){
				allDecks = new ArrayList<MTGDeck>();
				while(cursor.moveToNext()){
					String deckName = dbUnSanetizInputString(cursor.getString(0));
					String deckDesc = dbUnSanetizInputString(cursor.getString(1));
					MTGDeck tempDeck = new MTGDeck(deckName, deckDesc);
					allDecks.add(tempDeck);
				}
				cursor.close();
				db.close();
			}else{
				cursor.close();
				db.close();
			}
		}
		return allDecks;
	}
	
	/**
	 * Returns all of the decks on the database.
	 * @return All of the decks on the database.
	 */
	public ArrayList<MTGDeck> loadAllDecks(){
		ArrayList<MTGDeck> allDecks = null;
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = db.query(deckTable, new String[] {deckcolDeckName}, null, null, null, null, null);
		
		if(cursor.getCount()>=0){
			ArrayList<String> deckNames = new ArrayList<String>();
			while(cursor.moveToNext()){
				//lets get the deck names
				deckNames.add(dbUnSanetizInputString(cursor.getString(0)));
			}
			cursor.close();
			db.close();
			allDecks = new ArrayList<MTGDeck>();
			for(String name : deckNames){
				// The name was just unsanitized for the list and is sanitized again here. loadDeck
				// sanitizes once more, which changes nothing because sanitizing is idempotent.
				name = dbSanetizeInputString(name);
				MTGDeck tempDeck = loadDeck(name);
				allDecks.add(tempDeck);
			}
		}else{
			cursor.close();
			db.close();
		}
		return allDecks;
	}
	
	/**
	 * Loads all the cards inside a deck, 
	 * this function is only called from loadDeck method.
	 * @param deck The deck to which the cards are to be added.
	 */
	private void loadCardsIntoDeck(MTGDeck deck){
		if(deck==null)
			return;
		loadCardsIntoDeck(deck, deckToCardTable);
		loadCardsIntoDeck(deck, sideBoardToCardTable);
	}
	
	/**
	 * Loads all the card to the deck according to a specified table.
	 * @param deck The deck to which the cards will be added
	 * @param table The table to be loaded, deckTable for the cards inside the 
	 * deck or sideboard table for the sideboard cards inside the deck
	 */
	private void loadCardsIntoDeck(MTGDeck deck, String table){
		if(deck==null)
			return;
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = {deckcolDeckName, cardcolMultiverseID, colCardAmount };
		String deckName = dbSanetizeInputString(deck.getName());
		Cursor cursor = db.query(table, columns, deckcolDeckName+"=?", new String[] { deckName }, null, null, null);
		
		if(cursor.getCount()<=0){
			//No deck by that name inside the database.
			cursor.close();
			db.close();
		}else{
			// Lets get the cards inside the deck
			int currCard = 0;
			int totalCard = cursor.getCount();
			MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(m_context);
			localHelper.tryDBOpen();
			// The table name picks whether amounts go to the sideboard or to the main deck, and it
			// is also passed to the listener.
			boolean isSideDeck = sideBoardToCardTable.equalsIgnoreCase(table);
			while(cursor.moveToNext()){
				currCard++;
				int cardAmount = cursor.getInt(2);
				String cardID = cursor.getString(1);
				MTGCard card = null;
				List<MTGCard> cards = new ArrayList<MTGCard>();
				localHelper.getCardsByMultiverseID(new String[]{cardID},cards);
				
				// When the local card database has no entry for this ID, get(0) throws. The card
				// is reported silently and skipped, but currCard was already counted, so listener
				// progress includes skipped rows.
				try{
					card = cards.get(0);
				}catch(Exception e){
					//The card is not in the local database and will not be added to the deck 
					ErrorReporter.getInstance().putCustomData("CardID:", cardID);
					ErrorReporter.getInstance().handleSilentException(e);
					continue;
				}
				
				// The thumbnail comes from this database, while the rest of the card data comes
				// from the local card database.
				MTGCard tempCard = loadCardByMultiverseID(cardID);
				if(tempCard != null){
					card.setDBCardBitmapThumbnail(tempCard.getThumbnilInBytes());
					card.SetDBReference(this);
					if(card instanceof MTGDualCard){
						MTGDualCard dual = (MTGDualCard)tempCard;
						((MTGDualCard) card).setFlipped(true);
						((MTGDualCard) card).SetDBReference(this);
						dual.setFlipped(true);
						((MTGDualCard) card).setDBCardBitmapThumbnail(dual.getThumbnilInBytes());
						dual.setFlipped(false);
						((MTGDualCard) card).setFlipped(false);
					}
					
				}
				
				
				
				if(isSideDeck)
					deck.setSideBaordCardAmount(card, cardAmount);
				else
					deck.setDeckCardAmount(card, cardAmount);
				// This is called once per loaded card with currCard running from 1 to totalCard.
				if(m_loadDeckListener!=null)
					m_loadDeckListener.onLoadCard(isSideDeck, currCard, totalCard, card);
			}
			localHelper.close();
			cursor.close();
			db.close();
		}
	}
	
	/**
	 * Gets the amount of a card is in a deck
	 * @param deck The deck where we will check the card amount
	 * @param card The card to find
	 * @return The amount of cards, -1 if the card is not in the deck.
	 */
	public int getCardAmountInDeck(MTGDeck deck, MTGCard card) {
		// Only the main deck table is searched, not the sideboard.
		int result = -1;
		if(deck == null || card ==null)
			return -1;
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = {deckcolDeckName, cardcolMultiverseID, colCardAmount };
		String deckName = dbSanetizeInputString(deck.getName());
		Cursor cursor = db.query(deckToCardTable, columns, deckcolDeckName+"=? AND "+cardcolMultiverseID+"=?", new String[] { deckName, card.getMultiverseID() }, null, null, null);
		
		if(cursor.getCount()<=0){
			//No deck by that name inside the database.
			cursor.close();
		}else{
			//If we got this far it means the card is in the desired deck
			cursor.moveToNext();
			result = cursor.getInt(2);
			cursor.close();
			db.close();
		}
	
		
		return result;
	}
	
	/**
	 * Looks for a card in the database with the desired multiverse ID
	 * @param multiverseID The card to look in the database
	 * @return 1 if the card was found or -1 elsewhere.
	 */
	public int isCardInDB(String multiverseID) {
		SQLiteDatabase db = getReadableDatabase();
		String[] columns = {cardcolMultiverseID };
		Cursor cursor = db.query(cardTable, columns, cardcolMultiverseID+"=?", new String[] {multiverseID}, null, null, null);
		
		if(cursor.getCount()<=0){
			//No card with that ID inside the database.
			cursor.close();
			db.close();
			return -1;
		}else{
			cursor.close();
			db.close();
			return 1;
		}
		
	}

	/**
	 * Deletes a deck from the database
	 * @param deck The deck to be deleted
	 */
	public void deleteDeck(MTGDeck deck) {
		// Rows are removed from the deck table, the main-deck card table and the sideboard card table by name.
		SQLiteDatabase db = getWritableDatabase();
		String deckName = dbSanetizeInputString(deck.getName());
		db.delete(deckTable, deckcolDeckName + "=?", new String []{deckName});
		db.delete(deckToCardTable, deckcolDeckName + "=?", new String []{deckName});
		db.delete(sideBoardToCardTable, deckcolDeckName + "=?", new String []{deckName});
		db.close();
	}

	
	/**
	 * Renames and update description for a deck object on the DB
	 *
	 * @param deck The deck to be updated
	 * @param oldName The full name with which the deck is in the DB
	 * @return The number of deck card rows renamed, or -1 if the deck was not found
	 */
	public int updateDeckInformation(MTGDeck deck, String oldName) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		String deckName = dbSanetizeInputString(deck.getName());
		String deckDesc = dbSanetizeInputString(deck.getDescription());
		cv.put(deckcolDeckName, deckName);
		cv.put(deckcolDeckDescription, deckDesc);
		String oldDeckName = dbSanetizeInputString(oldName);
		int result = db.update(deckTable, cv, deckcolDeckName+"=?", new String[] { oldDeckName });
		// A deck that exists but has no main-deck cards still returns 0 here, because the result
		// becomes the count of card rows renamed.
		if(result<=0){
			db.close();
			result = -1;
		}else{
			ContentValues cv1 = new ContentValues();
			cv1.put(deckcolDeckName, deckName);
			result = db.update(deckToCardTable, cv1, deckcolDeckName+"=?", new String[] { oldDeckName });
			db.update(sideBoardToCardTable, cv1, deckcolDeckName+"=?", new String[] { oldDeckName });
			db.close();
		}
		return result;
	}

	/**
	 * This function will copy the initial database bundled
	 * in the assets of this application to DB_PATH.
	 * @return Boolean state if the operation was a sucess or not.
	 */
	public boolean loadDefaultDatabase(){
		// This overwrites any file at DB_PATH + dbName with the bundled asset. It ignores the SD
		// preference and uses the fixed DB_PATH.
		try{
			InputStream defaultDB = m_context.getAssets().open("data/MGTDoctorDB.db");
			if (defaultDB != null) {
				OutputStream out = new FileOutputStream(DB_PATH + dbName);
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of stream, so the loop stops there. The copy is done in 1
				// KB chunks.
				while ((length = defaultDB.read(buffer)) > 0){
					out.write(buffer, 0, length);
				}
				out.flush();
				defaultDB.close();
				out.close();
				return true;
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Gets the total size in bytes of the external storage.
	 * @return The size of the external storage, 0 if there is no SD card.
	 */
	private long getBytesInSD(){
		if(!isSDCardPresent())
			return 0;
		
	    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
	    // Both factors are widened to long before multiplying. For example, 4096-byte blocks times
	    // 1,048,576 blocks is 4 GiB, which would overflow an int.
	    long bytes = (long)stat.getBlockSize() * (long)stat.getBlockCount();
	    return bytes;
	}
	
	/**
	 * This function will move the DB from the internal memory to the external files dir.
	 * @return Boolean state if the operation was a success or not.
	 */
	public boolean exportDatabaseToSD(){
		if(!isSDCardPresent())
			return false;
		
		SharedPreferences settings = m_context.getSharedPreferences("MTG_DOCTOR_PREFS", 0);
        boolean isDbOnSD = settings.getBoolean(PREF_KEY_DB, false);
        // A database that is already on the SD card counts as a successful export.
        if(isDbOnSD)
        	return true;
		// Get the name of the internal memory DB.
        String currPath = m_context.getApplicationInfo().dataDir + "/databases/" + dbName;
        File currDb = new File(currPath);
        
        // The SD card has to be larger than the database
        if(getBytesInSD()<=currDb.length())
        	return false;
        File sb_Db_file = new File(m_context.getExternalFilesDir(null).getAbsolutePath() + "/" + dbName);
        
        if(currDb.exists()){
        	try {
				InputStream in = new FileInputStream(currDb);
				OutputStream out = new FileOutputStream(sb_Db_file);
				
				byte[] buffer = new byte[1024];
				int length;
				while ((length = in.read(buffer)) > 0){
					out.write(buffer, 0, length);
				}
				out.flush();
				out.close();
				in.close();
				
				// Update the setting flag to say we are using the SD card database now.
				SharedPreferences.Editor editor = settings.edit();
				// getDatabaseName reads this flag only when a helper is constructed, so the SD
				// path takes effect for helper instances created after this point.
				editor.putBoolean(PREF_KEY_DB, true);
				editor.commit();
				
				// Delete the internal DB
				currDb.delete();
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        return false;
	}
	
	
	/**
	 * @deprecated Does nothing.
	 * */
	@Deprecated
	public void transferDatabaseToSD(){
	}
	
	/**
	 * Turns an apostrophe into "@", a semicolon into "&#59" and a backslash into "&#92". For
	 * example "Urza's;Tower" becomes "Urza@s&#59Tower". The output never contains any of the three
	 * replaced characters, so sanitizing twice gives the same result as sanitizing once. Names are
	 * stored in this form, so every lookup by name must sanitize its argument first or it will not
	 * match. A null argument throws NullPointerException.
	 */
	public String dbSanetizeInputString(String stringText){
		String cleanText = stringText;
		cleanText = cleanText.replace("'", "@");
		cleanText = cleanText.replace(";", "&#59");
		cleanText = cleanText.replace("\\", "&#92");
		return cleanText;
	}
	
	/**
	 * Reverses dbSanetizeInputString in the same order. The round trip only restores the original
	 * text when it held no "@", "&#59" or "&#92" of its own, because those also decode to ', ; and
	 * \.
	 */
	public String dbUnSanetizInputString(String dbOutString){
		String cleanText = dbOutString;
		cleanText = cleanText.replace("@", "'");
		cleanText = cleanText.replace("&#59", ";");
		cleanText = cleanText.replace("&#92", "\\");
		return cleanText;
	}
	
	
	/**
	 * Set rows are keyed by (card name, set name), so storing the same card for the same set
	 * replaces its number, artist and rarity.
	 */
	private void storeCardSearch(MTGCardSearchInfo card, SQLiteDatabase db){
		if(!db.isOpen()){
			db = getWritableDatabase();
		}
		db.execSQL("INSERT OR REPLACE INTO  " + setCardTable 
				+ " ("
					+setcolName
					+", "
					+setcolCardNumber
					+", "
					+setcolArtist
					+", "
					+setcolRarity
					+", "
					+setcolSetName
				+") VALUES ( ?, ?, ?, ?, ? )",
				new Object[] {
					dbSanetizeInputString(card.getCardName()),
					String.valueOf(card.getID()),
					dbSanetizeInputString(card.getSetCardArtist()),
					String.valueOf(card.getRarity()),
					dbSanetizeInputString(card.getSetName()) });
	}
	
	public void storeSearchInfo(List<MTGCardSearchInfo> infoList){
		SQLiteDatabase db = getWritableDatabase();
		for(int i = 0;i<infoList.size(); i++){
			storeCardSearch(infoList.get(i), db);
		}
		if(db.isOpen())
			db.close();
	}
	
	
	/**
	 * Rows are matched on the sanitized set name and decoded back before being returned.
	 */
	public List<MTGCardSearchInfo> loadSetInformationFromDB(String setName){
		List<MTGCardSearchInfo> listOut = new ArrayList<MTGCardSearchInfo>();
		SQLiteDatabase db = getReadableDatabase();
		
		String[] colunms2 = { setcolName, setcolCardNumber, setcolArtist, 
				setcolRarity,
				setcolSetName };
		
		String[] valueToCheck = new String[]{ dbSanetizeInputString(setName) };
		
		Cursor cursor = db.query(setCardTable, colunms2, setcolSetName + "=?", valueToCheck, null, null, null);
		// Returns an empty list, never null, when the set has no stored rows.
		if(cursor.getCount()>0){
			// The search found information for the searched set
			cursor.moveToNext();
			boolean end = false;
			while(!end){
				String cardName = dbUnSanetizInputString(cursor.getString(0));
				String number = cursor.getString(1);
				String artist = dbUnSanetizInputString(cursor.getString(2));
				String rarity = cursor.getString(3);
				String nameSet = dbUnSanetizInputString(cursor.getString(4));
				MTGCardSearchInfo tempInfo = new MTGCardSearchInfo(cardName, number, rarity, artist, nameSet);
				listOut.add(tempInfo);
				if(!cursor.moveToNext())
					end = true;
			}
			if(!cursor.isClosed())
				cursor.close();
			if(db.isOpen())
				db.close();
		}else{
			cursor.close();
			if(db.isOpen())
				db.close();
		}
		return listOut;
	}
	
	
	public void setOnLoadDeckListner(OnLoadMTGDeckDBListener listner){
		m_loadDeckListener = listner;
	}
	
	public synchronized void upsertDeckHistory(MTGDeckHistory deckHistory) {
		if(deckHistory == null)
			return;
		SQLiteDatabase db = getWritableDatabase();
		String deckName = deckHistory.getDeckName();
		deckName = dbSanetizeInputString(deckName);
		int amountWins = deckHistory.getWins();
		int amountLoss = deckHistory.getLosses();
		int amountDraws = deckHistory.getDraws();
			
		// The whole row is replaced, so the values are totals for the deck, not increments.
		db.execSQL("INSERT OR REPLACE INTO  " + deckHistoryTable
			+ " ("
				+dht_deckName
				+", "
				+dht_wins
				+", "
				+dht_losses
				+", "
				+dht_draws
			+") VALUES ( ?, ?, ?, ? )",
			new Object[] { deckName, String.valueOf(amountWins), String.valueOf(amountLoss), String.valueOf(amountDraws) });
		db.close();
	}
	
	/**
	 * Returns all the decks names inside the application.
	 * @return All the decks names inside the application.
	 */
	public synchronized String[] getDecksNames(){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(deckTable, new String[]{deckcolDeckName}, null, null, null, null, null );
		
		// Index 0 holds a placeholder prompt, so the array is one longer than the deck count. For
		// example, 3 decks give 4 entries with the names at indexes 1 to 3.
		String[] decksName = new String[cursor.getCount()+1];
		decksName[0] = "Select Deck...";
		int i = 1;
		while(cursor.moveToNext()){
			decksName[i] = dbUnSanetizInputString(cursor.getString(0));
			i++;
		}
		cursor.close();
		db.close();
		return decksName;
	}
	
	public synchronized MTGDeckHistory loadDeckHistory(String deckName){
		MTGDeckHistory outHistory;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query(deckHistoryTable, new String[] { dht_deckName, dht_wins, dht_losses, dht_draws }, 
					dht_deckName+"=?", new String[] { dbSanetizeInputString(deckName) }, null, null, null);
		
		// A deck without history gets a record with all zeros instead of null.
		if(cursor.getCount()<=0){
			//No deck by that name inside the database.
			outHistory = new MTGDeckHistory(deckName, 0, 0, 0);
		}else{
			cursor.moveToNext();
			int wins = cursor.getInt(1);
			int losses = cursor.getInt(2);
			int draws = cursor.getInt(3);
			outHistory = new MTGDeckHistory(deckName, wins, losses, draws);
		}
		cursor.close();
		db.close();

		return outHistory;
	}
	
	public void setTransferToSDListener(DBTransferToSDListener listener){
		m_transferListener = listener;
	}
	
}
