package mtg.pwc.utils.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import mtg.pwc.utils.DebugManager;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.MTGDualCard;

import org.acra.ErrorReporter;

public class MTGLocalDatabaseHelper extends SQLiteOpenHelper{
	public static final String 	DB_NAME 		= "mtg_doctor_db.db";
	public static final String 	DB_NAME_INPUT 	= "mtg_doctor_db.jpg";
	public static final String PREF_KEY_DB						= "CARDS_DB_SD";

	private String DB_PATH;

	public static final String cards_tableName 		= "cards";
	public static final String cards_colMultiverseID 	= "_id";
	public static final String cards_colRarity 	= "cardRarity";
	public static final String cards_colMana 		= "mana";
	public static final String cards_colPower 		= "cardPower";
	public static final String cards_colToughness 	= "cardToughness";
	public static final String cards_CMC 			= "convertedManaCost";
	public static final String cards_colName 		= "cardName";
	public static final String cards_colType 		= "cardTypePrinted";
	public static final String cards_colFlavor 	= "cardFlavorText";
	public static final String cards_colRules 	= "cardRulesPrinted";
	public static final String cards_colArtistName 	= "artistName";

	public static final String sets_tableName = "sets";
	public static final String sets_colName = "set_name";
	public static final String sets_colShortName = "set_short_name";
	public static final String sets_colNumCards = "num_of_cards";
	public static final String sets_colDate = "date";

	public static final String setHasCard_tableName = "set_has_card";
	public static final String setHasCard_colCardID = "cardMultiverseID";
	public static final String setHasCard_colShortName = "set_short_name";

	private SQLiteDatabase myDataBase;

	private boolean 		m_bNeedsUpdate 			= false;
	private int 			m_nCurrVersion 			= 1;
	private int 			m_nPrevVersion 			= 0;
	private Map<String, String> m_dual_face_cards;
	private Map<String, String> m_dual_face_cards_reversed;

	public static final String[] query_cards_cols 	= new String[] {
											cards_colMultiverseID,
											cards_colName,
											cards_colRarity,
											cards_colMana,
											cards_colType,
											cards_colPower,
											cards_colToughness,
											cards_colRules, 
											cards_colFlavor,
											cards_CMC};


	public static final String[] query_sets_cols 	= new String[] {
											sets_colName,
											sets_colShortName,
											sets_colNumCards,
											sets_colDate};


	public static final String[] query_setHasCard_cols	= new String[] {
											setHasCard_colShortName,
											setHasCard_colCardID};

	private Context m_context;



	//*****************************************************************
	// CONSTRUCTORS
	//*****************************************************************

	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public MTGLocalDatabaseHelper(Context context) {
		super(context, DB_NAME, null, 18);
		this.m_context = context;
		SharedPreferences settings = context.getSharedPreferences("MTG_DOCTOR_PREFS", 0);

		boolean isDBOnSD = settings.getBoolean( PREF_KEY_DB, false );
		if( isDBOnSD && isSDCardPresent() )
			DB_PATH = context.getExternalFilesDir(null).getAbsolutePath() + "/";
		else
			DB_PATH = context.getApplicationInfo().dataDir + "/databases/";

		m_dual_face_cards = new HashMap<String, String>();
		m_dual_face_cards_reversed = new HashMap<String, String>();
		
		// Multiverse IDs of dual-faced cards: front -> back, and back -> front
		m_dual_face_cards.put("9780","9844");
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
	}

	/**
	 * Our implementation of SQLiteOpenHelper's method onCreate.
	 * As we always open a database already created, doesn't have to do anything.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		return;
	}

	/**
	 * Force the creation of the database if it isn't created.
	 */
	public void initDB() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.close();
	}

	/**
	 * Implementation of SQLiteOpenHelper's onUpgrade, flags that we need to update the database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		m_bNeedsUpdate = true;
	}
	
        /**
        * Opens a database connection, creating one if not already available.
        */
	public synchronized boolean tryDBOpen() {
		try 
		{
			createDataBase();
		}
		catch (IOException ioe) 
		{
			ErrorReporter.getInstance().putCustomData("Unable To Copy Data Base: ", this.DB_PATH);
			ErrorReporter.getInstance().handleSilentException(ioe);
			throw new Error("Unable to create database");
		}

		try 
		{
			openDataBase();
			return true;
		}
		catch(SQLException sqle)
		{
			throw sqle;
		}
	}

	//===============================================
	// Database Access Functions
	//===============================================
	/**
	 * Returns if the database needs to be updated. We open the database before checking, to call the onUpgrade method, if needed
	 * @return
	 */
	private synchronized boolean needsUpdate() {
		this.getReadableDatabase();
		this.close();
		return m_bNeedsUpdate;
	}

	/**
	 * Creates an empty database on the system and rewrites it with your own database.
	 * If it needs an update, deletes the local database file and recreates one
	 * */
	public void createDataBase() throws IOException{
		if( this.needsUpdate() )
		{
			System.out.println("Database needs update. Deleting old database...");
			File oldDB = new File(DB_PATH + DB_NAME);
			if(oldDB.exists()){
				boolean deleted = oldDB.delete();
				System.out.println("File Deleted ? "+deleted);
			}
		}
		boolean dbExist = checkDataBase();

		if(dbExist){

			if(DebugManager.getInstance().isDebugOn())
				System.out.println("DB Already Exists");    		// do nothing - database already exist

		} 
		else 
		{
			if(DebugManager.getInstance().isDebugOn())
				System.out.println("Transfering Database");

			//By calling this method and empty database will be created into the default system path               
			//of your application so we are gonna be able to overwrite that database with our database.
			this.getReadableDatabase().close();

			try {
				copyDataBase();
				m_bNeedsUpdate = false;
			} 
			catch (IOException e) 
			{
				throw e;
			}
			finally
			{
				this.close();
			}
		}
	}

	/**
	 * Check if there is an sd card on the device phone.
	 * @return bool : yes or no
	 */
	public synchronized boolean isSDCardPresent(){
		File sdcDir = m_context.getExternalFilesDir(null);
		String state = android.os.Environment.getExternalStorageState();
		return sdcDir != null && android.os.Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Get the Number of bytes inside the SD Card
	 * @return
	 */
	private long getBytesInSD()
	{
		long bytes = 0;
		if( !isSDCardPresent() )
			return bytes;

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long bytesAvailable = (long)stat.getBlockSize() * (long)stat.getAvailableBlocks();

		return bytesAvailable;
	}


	public synchronized boolean transferToSDCard()
	{
		boolean success = false;

		if( !isSDCardPresent() )
			return success;

		String sdcard_path = m_context.getExternalFilesDir(null).getAbsolutePath() + "/";

		File sdcarddb = new File(sdcard_path + DB_NAME);
		if(sdcarddb.exists()){
			sdcarddb.delete();
		}

		String internal_path = m_context.getApplicationInfo().dataDir + "/databases/";
		File internaldb = new File(internal_path + DB_NAME);
		if( getBytesInSD() > internaldb.length() )//If we have enough space on sd transfer the db to sd
		{
			SharedPreferences settings = m_context.getSharedPreferences("MTG_DOCTOR_PREFS", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(PREF_KEY_DB, true);
			editor.commit();

			DB_PATH = sdcard_path;
			success = tryDBOpen();
			if( success )
			{
				//Try to delete the db from main memory
				if(internaldb.exists())
					internaldb.delete();
			}
			else
			{
				SharedPreferences.Editor editor2 = settings.edit();
				editor2.putBoolean(PREF_KEY_DB, false);
				editor2.commit();
			}
		}
		return success;
	}


	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private synchronized boolean checkDataBase(){

		SQLiteDatabase checkDB 	= null;
		int num_tables				= 0;

		try{
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY); 
			
			// Get Number of tables in the Database
			String SQL_GET_ALL_TABLES = "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name != 'android_metadata' AND name != 'sqlite_sequence'";
			Cursor cursor = checkDB.rawQuery(SQL_GET_ALL_TABLES, null);
			cursor.moveToNext();
			num_tables = cursor.getInt(0);
			cursor.close();

		}
		catch(SQLiteException e)
		{
			//database doesn't exist yet.
		}

		if(checkDB != null)
			checkDB.close();


		return (checkDB != null && num_tables > 0) ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 * */
	private synchronized void copyDataBase() throws IOException
	{
		//Open your local db as the input stream
		InputStream myInput = m_context.getAssets().open("data/"+DB_NAME_INPUT);
		BufferedInputStream in = new BufferedInputStream(myInput);
		//create the zip input stream
		ZipInputStream zip = new ZipInputStream(in);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;
		//Open the empty db as the output stream
		OutputStream myOutput;
		myOutput = new FileOutputStream(outFileName);
		//transfer byte to inputfile to outputfile
		byte[] buffer = new byte[1024];
		int length;
		int kbsWritten = 0;
		ZipEntry ze=null;

		while ((ze = zip.getNextEntry()) != null)
	    {
	        String filename = ze.getName();

	        if(ze.isDirectory())
	        {
	        	File fmd = new File(DB_PATH + filename);
	        	fmd.mkdirs();
	        	continue;
	        }

	        while ((length = zip.read(buffer)) > 0)
	        {
	        	++kbsWritten;
	            myOutput.write(buffer, 0, length);
	            if( kbsWritten % 100 == 0 )
	            	myOutput.flush();
	        }
	        zip.closeEntry();
	    }
		
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
		zip.close();
	}

	/**
	 * Open the local database in read-only mode
	 * @throws SQLException
	 */
	public synchronized void openDataBase() throws SQLException
	{
		//Open the database
		String myPath = DB_PATH + DB_NAME;
		if( myDataBase == null || !myDataBase.isOpen())
			myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	}

	@Override
	public synchronized void close() {
		if(myDataBase != null)
			myDataBase.close();

		super.close();
	}

	//*****************************************************************
	// GETTERS
	//*****************************************************************
        /**
        * Retrieve the list of cards from sets
        * @params setNames An array of sets
        * @return List of MTGCard 's
        */
	public synchronized List<MTGCard> getCardsFromSets(String[] setNames) {
		List<MTGCard>   setCards	 	= new ArrayList<MTGCard>();
		Cursor 			cursor 			= null;
		String[] 		selectionArgs 	= new String[]{""};
		SQLiteDatabase 	db 				= myDataBase;

		List<String>	cardMultiverseIDs = new ArrayList<String>();

		for(int set = 0; set < setNames.length; ++set)
		{	
			//Get the Set's Short Name
			selectionArgs[0] = sanetizeString(setNames[set]);
			System.out.println(selectionArgs[0]);
			if( cursor != null && !cursor.isClosed()  ) 
				cursor.close();
			cursor = db.query(sets_tableName, query_sets_cols, 
					sets_colName + "=?", selectionArgs , null, null, null); 
			cursor.moveToNext();
			String setShortName = cursor.getString(1);

			selectionArgs[0] = setShortName;
			if( cursor != null && !cursor.isClosed()  ) 
				cursor.close();
			
			//Get the cards MultiVerseIDs
			cursor = db.query(setHasCard_tableName, query_setHasCard_cols, 
					setHasCard_colShortName + "=?", selectionArgs , null, null, null);
			
			//GetAllCards MultiverseIDs
			while(cursor.moveToNext()) {
				String multiverseID = cursor.getString(1);
				
				if( multiverseID != null && multiverseID.length() > 0)
					cardMultiverseIDs.add(multiverseID);
			}
			
			if( cursor != null && !cursor.isClosed()  ) 
				cursor.close();

			
		}
		
		//Get the cards from an Array of MultiverseIDs
		String[] multiverseIDs = new String[cardMultiverseIDs.size()];
		getCardsByMultiverseID(cardMultiverseIDs.toArray(multiverseIDs),setCards);
		return setCards;
	
	}
	
        /**
        * Populates an MTGCard from a cursor (result set)
        * @param cursor The cursor to use to retrieve the card information
        * @return MTGCard The card object populated from the cursor
        */
	private synchronized MTGCard getCardFromCursor( Cursor cursor )
	{
			MTGCard cardOut = new MTGCard();
			cardOut.setMultiverseId(cursor.getString(0));
			cardOut.setCardName(unSanetizeString(cursor.getString(1)));
			cardOut.setCardRarity(cursor.getString(2));
			cardOut.populateMana(cursor.getString(3));
			cardOut.setCardType(cursor.getString(4));
			cardOut.setPower(""+cursor.getFloat(5));
			cardOut.setToughness(""+cursor.getFloat(6));
			cardOut.setCardText(unSanetizeString(cursor.getString(7)));
			cardOut.setCardFlavorText(cursor.getString(8));
			return cardOut;
	}
	
	/**
	 * Retrieve a list of cards from the database by their multiverseID's
	 * @param multiverseIDs[] : Array of MultiverseIDs to search for cards for
	 * @param cardsOutList : The Resulting List of cards
	 */
	public synchronized void getCardsByMultiverseID(String[] multiverseIDs, List<MTGCard> cardsOutList) {


		SQLiteDatabase 	db 				= myDataBase;
		String[] 		selectionArgs 	= new String[]{""};
		Cursor 			cursor 			= null;
		for(int i = 0 ; i < multiverseIDs.length; ++i)
		{
			if( cursor != null && !cursor.isClosed()  ) 
				cursor.close();
			
			selectionArgs[0] = multiverseIDs[i]; 

			cursor = db.query(cards_tableName, query_cards_cols, 
					cards_colMultiverseID + "=?", selectionArgs , null, null, cards_colName); 

			if( cursor.getCount() > 0 )
			{
				cursor.moveToNext();
				MTGCard cardOut = getCardFromCursor(cursor);
				
				if( m_dual_face_cards.containsKey(selectionArgs[0])  )
				{
					String half2ID = m_dual_face_cards.get(selectionArgs[0]);
					List<MTGCard> tempList = new ArrayList<MTGCard>();
					getCardsByMultiverseID(half2ID, tempList);
					MTGCard flipperSide = tempList.get(0);
					MTGDualCard tempOut = new MTGDualCard();
					tempOut.setFlippedSide(flipperSide);
					tempOut.setFronSide(cardOut);
					cardOut = tempOut;
				}
				else if( m_dual_face_cards_reversed.containsKey(selectionArgs[0])  )
				{
					String half2ID = m_dual_face_cards_reversed.get(selectionArgs[0]);
					List<MTGCard> tempList = new ArrayList<MTGCard>();
					getCardsByMultiverseID(half2ID, tempList);
					MTGCard frontSide = tempList.get(0);
					MTGDualCard tempOut = new MTGDualCard();
					tempOut.setFlippedSide(cardOut);
					tempOut.setFronSide(frontSide);
					cardOut = tempOut;
				}
				cardsOutList.add(cardOut);

			}
		}

		if( cursor != null && !cursor.isClosed()  ) 
			cursor.close();
	}

	/**
	 * Retrieve the list of cards from the database based on an SQL Query 
	 * @param searchQuery : The SQL query for searching
	 * @param cardsOutList : list that holds the results from the query
	 */
	public synchronized void getCardsFromDBByQuery(String searchQuery, List<MTGCardSearchInfo> cardsOutList)
	{
		List<MTGCard>	cardsOutMTG	= new ArrayList<MTGCard>();

		getCardsByQuery(searchQuery, cardsOutMTG);

		for(MTGCard cardOut : cardsOutMTG)
		{
			MTGCardSearchInfo cardOutInfo = new MTGCardSearchInfo
											(
												cardOut.getCardName(),
												cardOut.getMultiverseID(),
												cardOut.getCardRarity(),
												"",
												"",
												cardOut.getCardText(),
												cardOut.getManaString(),
												cardOut.getCardType(),
												""+ ( cardOut.isCardCreature() ? cardOut.getPower() : ""),
												""+ ( cardOut.isCardCreature() ? cardOut.getToughness() : "")
											);

			cardsOutList.add(cardOutInfo);
		}
	}

        /**
        * Retrieve a list of card info ( not full card objects ) using an SQL query
        * @param searchQuery : The SQL Query String
        * @param cardsOutList,: A reference to the list of results that will be found.
        * @param setSelected : A flag that changes how the query/data is shaped ( it produces a slightly slower query if a set has been selected )
        */
		public synchronized void getCardsFromDB(String searchQuery, List<MTGCardSearchInfo> cardsOutList, boolean setSelected)
		{
			Cursor 			cursor 			= null;

			//Execute the Appropriate Queries
			if( setSelected )
			{
				if(DebugManager.getInstance().isDebugOn())
					System.out.println("Query: "+searchQuery);
				
				cursor = getCardInfoCursorWithSet(searchQuery);
			}
			else
			{
				cursor = getCardInfoCursor(searchQuery);
			}
			
			//Populate the list of Card Results
			if( cursor != null && cursor.getCount() > 0 )
			{
				double start = System.currentTimeMillis();
				System.out.println("Start Of Information Parsing: " + start);
				while(cursor.moveToNext())
				{
					MTGCardSearchInfo cardOutInfo;
					if(setSelected)
						cardOutInfo = new MTGCardSearchInfo
						(
							unSanetizeString(cursor.getString(1)),
							cursor.getString(0),
							cursor.getString(10),
							cursor.getString(9),
							unSanetizeString(cursor.getString(2)),
							unSanetizeString(cursor.getString(3)),
							cursor.getString(6),
							cursor.getString(5),
							cursor.getString(7),
							cursor.getString(8)
							);
					else
						cardOutInfo = new MTGCardSearchInfo
						(
							unSanetizeString(cursor.getString(1)),
							cursor.getString(0),
							cursor.getString(8),
							cursor.getString(7),
							"",
							unSanetizeString(cursor.getString(2)),
							cursor.getString(4),
							cursor.getString(3),
							cursor.getString(5),
							cursor.getString(6)
						);
					
					//Filter out Same Cards
					if(!cardsOutList.contains(cardOutInfo)){
						cardsOutList.add(cardOutInfo);
					}
				}
				System.out.println("End of Info Parsing " + (System.currentTimeMillis() - start));
			}
			else
			{
				return;
			}
			if( cursor != null && !cursor.isClosed()  ) 
					cursor.close();
		}

        /**
        * Fills in the missing cards' information using the database
        * @param cardsOutList : A list of CardsInfo objects to fill in the missing data for.
        */
	public synchronized void populateMissingInfoFromDB(List<MTGCardSearchInfo> cardsOutList){
		Cursor cursor = null;

		for(MTGCardSearchInfo searchInfo : cardsOutList){
				cursor = getCardInfoCursor("cards.cardName ='"+sanetizeString(searchInfo.getCardName())+"'");
				if(cursor !=null && cursor.getCount() >0){
					while(cursor.moveToNext()){
						searchInfo.setCardRarity(cursor.getString(8));
						searchInfo.setCardArtist(cursor.getString(7));
						searchInfo.setCardText(unSanetizeString(cursor.getString(2)));
						searchInfo.setCardMana(cursor.getString(4));
						searchInfo.setCardType(cursor.getString(3));
						searchInfo.setCardPower(cursor.getString(5));
						searchInfo.setCardToughness(cursor.getString(6));
					}
					if( cursor != null && !cursor.isClosed()  ) 
						cursor.close();
				}
		}
	}

        /**
        * Get the cards of a set from the db using a search term
        * @param set : The name of the set to search in
        * @param searchQuery : Extra SQL condition for the cards, may be empty
        * @param cardsOutList : A reference to the results stored in a cardsInfo object.
        */
	public synchronized void getCardsFromDBNarrowed(String set, String searchQuery, List<MTGCardSearchInfo> cardsOutList)
	{

		SQLiteDatabase 	db 				= myDataBase;
		Cursor 			cursor 			= null;
		Cursor 			cursorCards		= null;

		//Get the Set's Short Name
		cursor = db.query( sets_tableName, query_sets_cols, 
				sets_colName + " = ?", new String[]{set.replace("'","")}, null, null, null );

		if( cursor.getCount() > 0 )
		{
			cursor.moveToNext();
			String shortName = cursor.getString(1);

			if( cursor != null && !cursor.isClosed()  ) 
				cursor.close();

			//Get the cards MultiVerseIDs
			cursor = db.query(setHasCard_tableName, query_setHasCard_cols, 
					setHasCard_colShortName + "=?", new String[] {shortName} , null, null, null);

			if( cursor.getCount() > 0 )
			{
				while(cursor.moveToNext())
				{
					String multiverseID = cursor.getString(1);

					if( cursorCards != null && !cursorCards.isClosed() )
						cursorCards.close();
					cursorCards = db.query( cards_tableName, query_cards_cols,
							cards_colMultiverseID +" ='" + multiverseID + "' " + (searchQuery.length() <= 0 ? ""                     : " AND " + searchQuery ),
							null,
							null,
							null,
							null);
					
					if( cursorCards.getCount() <= 0 )
					{
						continue;
					}
					else if( !cursorCards.moveToNext() )
					{
						break;
					}
					MTGCard cardOut = getCardFromCursor(cursorCards);
					MTGCardSearchInfo cardOutInfo = new MTGCardSearchInfo
							( 
									cardOut.getCardName(), cardOut.getMultiverseID(), cardOut.getCardRarity(), "", ""
									);

					cardsOutList.add(cardOutInfo);


				}
				if( cursorCards != null && !cursorCards.isClosed()  ) 
					cursorCards.close();

				if( cursor != null && !cursor.isClosed()  ) 
					cursor.close();

				return;
			}
			else
			{
				cursor.close();
			}
		}
		else
		{
			cursor.close();
		}

	}

	//*****************************************************************
	// PRIVATE METHODS
	//*****************************************************************
        /**
        * Get a card by its MultiverseID
        */
	private synchronized void getCardsByMultiverseID(String multiverseIDs, List<MTGCard> cardsOutList) {

		SQLiteDatabase 	db 				= myDataBase;
		String[] 		selectionArgs 	= new String[]{""};
		Cursor 			cursor 			= null;

		selectionArgs[0] = multiverseIDs; 

		cursor = db.query(cards_tableName, query_cards_cols, 
				cards_colMultiverseID + "=?", selectionArgs , null, null, null); 
		if( cursor.getCount() > 0 )
		{
			cursor.moveToNext();
			MTGCard cardOut = getCardFromCursor(cursor);
			cardsOutList.add(cardOut);
			if( cursor != null && !cursor.isClosed()  ) 
				cursor.close();

			return;
		}
		cursor.close();
	}

	//*****************************************************************
	// GETTERS
	//*****************************************************************
        /**
        * Get Cards matching an SQL selection
        * @param cardTextQuery : SQL Query
        * @param cardsOutList : Reference to list to fill with results
        */
	public synchronized void getCardsByQuery(String cardTextQuery, List<MTGCard> cardsOutList) {

		SQLiteDatabase 	db 				= myDataBase;
		Cursor 			cursor 			= null;

		cursor = db.query(cards_tableName, query_cards_cols, 
				cardTextQuery, null, null, null, null);

		if( cursor.getCount() > 0 )
		{
			while(cursor.moveToNext())
			{
				MTGCard cardOut = getCardFromCursor(cursor);
				
				if(!cardsOutList.contains(cardOut))
					cardsOutList.add(cardOut);

			}
			if( cursor != null && !cursor.isClosed()  ) 
				cursor.close();

			return;
		}
		cursor.close();
	}	

	/**
	 * Get Cards by Name
	 * @param cardNames : list of card names to search and retrieve
	 * @param cardsOutList : Reference where the results will be stored
	 */
	public synchronized void getCardsByName(String[] cardNames, List<MTGCard> cardsOutList) {


		SQLiteDatabase 	db 				= myDataBase;
		String[] 		selectionArgs 	= new String[]{""};
		Cursor 			cursor 			= null;

		List<String> 	cardsMultiverseID = new ArrayList<String>();

		for(int i = 0 ; i < cardNames.length; ++i)
		{
			if( cursor != null && !cursor.isClosed()  ) 
				cursor.close();

			selectionArgs[0] = sanetizeString(cardNames[i]); 

			//Get Multiverse IDs
			cursor = db.query(cards_tableName, query_cards_cols, 
					cards_colName + "=?", selectionArgs , null, null, null); 

			if( cursor.getCount() > 0 )
			{
				cursor.moveToNext();
				String multiverseID	= cursor.getString(0);
				cardsMultiverseID.add(multiverseID);
			}
		}

		if( cursor != null && !cursor.isClosed()  ) 
			cursor.close();

		String[] ids = new String[0];

		//Get the cards From The List of Multiverse IDs
		getCardsByMultiverseID(cardsMultiverseID.toArray(ids),cardsOutList);	

	}

	//*****************************************************************
	// SANETIZERS : Convert quotes to and from the database's encoding
	//*****************************************************************
        /**
        * Get unsanitized string
        * @param str : The string to unsanitize
        * @return String : unsanitized string
        */
	public String unSanetizeString(String str)
	{
		return str.replaceAll("_", "\"").replaceAll("@", "'");

	}
        /**
       * Sanitize a string
       * @param str : The string to sanitize
       * @return String : sanitized string
       */
	public String sanetizeString(String str)
	{
		return str.replaceAll("\"","_").replaceAll("'","@");

	}


	//*****************************************************************
	// TOOLS : Used to extract Data from database.
	//*****************************************************************
        /**
        * Get All Core Card Names ( names unique to a card )
        * @return array of Strings describing card names
        */
	public synchronized String[] getCardNames() {

		SQLiteDatabase 	db 				= myDataBase;
		SortedMap<String, Integer>    cardNames		= new TreeMap<String, Integer>();

		Cursor cursor = db.query(cards_tableName, query_cards_cols, "", null, null, null, null);

		while(cursor.moveToNext()){
			String name = cursor.getString(1).replace("@","'").replace("_", "\"");

			if(!cardNames.containsKey(name) )
			{
				cardNames.put(name,1);
			}
		}

		if( cursor != null && !cursor.isClosed()  ) 
			cursor.close();

		String[] names = new String[0];

		return cardNames.keySet().toArray(names);
	}

	/**
	 * Get All Core Card Names cursor ( names unique to a card along with unique description. Used for auto suggest names. Faster than a from set info )
	 * @param args : Partial card name to search
	 * @return Cursor for the SQL query/results;
	 */
	public synchronized Cursor getCardNamesCursor(String args) {

		SQLiteDatabase 	db 				= myDataBase;
		args							= sanetizeString(args);

		Cursor cursor = db.query(cards_tableName,
									new String[]{cards_colMultiverseID, cards_colName, cards_colRules},
									cards_colName+" LIKE '"+args+"%' ", null, null, null, null, null);
		
		return cursor;
	}
	
	/**
	 * Get Card's All Core Card Names Cursor with set Addition ( still unique )
	 * @param args Partial card name to use in the SQL query.
	 * @return Cursor for the users query.
	 */
	public synchronized Cursor getCardNamesCursorSlow(String args) {

		SQLiteDatabase 	db 				= myDataBase;
		args							= sanetizeString(args);

		Cursor cursor = db.rawQuery("SELECT "+
										"cards."		+cards_colMultiverseID	+", "+
										"cards."		+cards_colName			+", "+ 
										"sets."			+sets_colName			+", "+
										"cards."		+cards_colRules			+", "+
										"set_has_card."	+setHasCard_colShortName +" "+
									"FROM cards, sets, set_has_card WHERE"+
									" cards."+cards_colMultiverseID  	+" = set_has_card."+ setHasCard_colCardID 	+ 
									" AND sets."+sets_colShortName		+" = set_has_card." + setHasCard_colShortName+		
									" AND cards."+cards_colName			+" LIKE '"+args+"%' ",null);
		
		return cursor;
	}
	
        /**
        * This is slower for some things
        * @param args Card Name to search
        * @return Cursor for the users query
        */
	public synchronized Cursor getCardCursorByNameSlow(String args) {

		SQLiteDatabase 	db 				= myDataBase;
		args							= sanetizeString(args);

		Cursor cursor = db.rawQuery("SELECT "+
										"cards."		+cards_colMultiverseID	+", "+
										"cards."		+cards_colName			+", "+ 
										"sets."			+sets_colName			+", "+
										"cards."		+cards_colRules			+", "+
										"set_has_card."	+setHasCard_colShortName +" "+
									"FROM cards, sets, set_has_card WHERE"+
									" cards."+cards_colMultiverseID  	+" = set_has_card."+ setHasCard_colCardID 	+ 
									" AND sets."+sets_colShortName		+" = set_has_card." + setHasCard_colShortName+		
									" AND cards."+cards_colName			+" = '"+args+"' ",null);
		
		return cursor;
	}
	
	 /**
	  * Get Card's Set Names and load them into the Card.
	  * @param cardToLoadSetsFor : The card object to add the sets to
	  */
	public synchronized void loadSetsIntoCard(MTGCard cardToLoadSetsFor)
	{
		if(cardToLoadSetsFor != null)
		{
			Cursor cardCur = getCardCursorByNameSlow(sanetizeString(cardToLoadSetsFor.getCardName()));
			if(cardCur.getCount() > 0)
			{
				ArrayList<String> cardSetNames = new ArrayList<String>();
				while( cardCur.moveToNext())
				{
					cardSetNames.add(unSanetizeString(cardCur.getString(2)));
				}
				if(cardSetNames.size() <= 0)
					cardSetNames = null;
				cardToLoadSetsFor.setCardSets(cardSetNames);
			}
			cardCur.close();
		}
	}

	/**
	 * Card Information Query ( These are the only columns got from the database )
	 * @param searchQuery : SQL query to use for database
	 * @return Cursor for the results, or null if there are none
	 */
	public synchronized Cursor getCardInfoCursor(String searchQuery) {

		SQLiteDatabase 	db 				= myDataBase;

		Cursor cursor = db.rawQuery("SELECT "+
										"cards."		+cards_colMultiverseID	+", "+
										"cards."		+cards_colName			+", "+ 
										"cards."		+cards_colRules			+", "+
										"cards."		+cards_colType			+", "+
										"cards."		+cards_colMana			+", "+
										"cards."		+cards_colPower			+", "+
										"cards."		+cards_colToughness		+", "+
										"cards."		+cards_colArtistName	+", "+
										"cards."		+cards_colRarity	    +" "+
									"FROM cards "+								
									"WHERE "+
										 searchQuery		+
									" ORDER BY "+
									" cards."+cards_colName+" ASC",
									null);

		if(cursor.getCount() <= 0){
			cursor.close();
			cursor = null;
		}
		return cursor;
	}
	
	
	/**
	 * Get Card Information Cursor for card query with a set cursor added. ( The Same as above but with set data )
	 * @param searchQuery : SQL query to use for the data
	 * @return Cursor for the results, or null if there are none
	 */
	public synchronized Cursor getCardInfoCursorWithSet(String searchQuery) 
	{
		SQLiteDatabase 	db 				= myDataBase;

		Cursor cursor = db.rawQuery("SELECT "+
										"cards."		+cards_colMultiverseID	+", "+
										"cards."		+cards_colName			+", "+ 
										"sets."			+sets_colName			+", "+
										"cards."		+cards_colRules			+", "+
										"set_has_card."	+setHasCard_colShortName +", "+
										"cards."		+cards_colType			+", "+
										"cards."		+cards_colMana			+", "+
										"cards."		+cards_colPower			+", "+
										"cards."		+cards_colToughness		+", "+
										"cards."		+cards_colArtistName	+", "+
										"cards."		+cards_colRarity	    +", "+
										"cards."		+cards_colPower 	    +", "+
										"cards."		+cards_colToughness	    +" "+		
									"FROM cards, sets, set_has_card WHERE"+
									" cards."+cards_colMultiverseID  	+" = set_has_card."+ setHasCard_colCardID 	+ 
									" AND sets."+sets_colShortName		+" = set_has_card." + setHasCard_colShortName+
									" AND "+	searchQuery 
									,null);

		if(cursor.getCount() <= 0){
			cursor.close();
			cursor = null;
		}
		return cursor;
	}
	
        /**
        * Get the name of the first set found that a card is a part of
        * @param cardMultiverser : the MultiverseID of the card to search for
        * @return String with the set name, or an empty string if none is found
        */
	public synchronized String getSetsForCard(String cardMultiverser) 
	{
		SQLiteDatabase 	db 				= myDataBase;
		
		Cursor cursor = db.query(setHasCard_tableName, 
			       					new String[] { setHasCard_colShortName}, 
			       				    setHasCard_colCardID+" = ? ", 
			       					new String[] { cardMultiverser }, null, null, null);

		while(cursor.moveToNext())
		{
			Cursor setsCursor = db.query(sets_tableName,
									   	new String[] { sets_colName}, 
									   	sets_colShortName + " = '"+cursor.getString(0)+"' ", null, null, null, null);
			if(setsCursor.getCount() > 0)
			{
				setsCursor.moveToNext();
				String setName = setsCursor.getString(0);
				setsCursor.close();
				cursor.close();
				return setName;
			}
			setsCursor.close();
		}
		cursor.close();
		return "";
	}

        /**
        * Get a list of valid card Types
        * @param args : Partial card type check for
        * @return Cursor of results
        */
	public synchronized Cursor getCardTypesCursor(String args) {

		SQLiteDatabase 	db 				= myDataBase;

		Cursor cursor = db.query(true,cards_tableName,
									new String[]{cards_colMultiverseID, cards_colType},
									cards_colType+" LIKE ? ", 
									new String[]{"%"+args+"%"}, cards_colType, 
									null, cards_colType, null);

		return cursor;
	}

	/**
	 * Get all card types in the database
	 * @return Array of strings of all valid card types
	 */
	public synchronized String[] getCardTypes() 
	{
		SQLiteDatabase 	db 				= myDataBase;
		HashMap<String, Integer> types		= new HashMap<String, Integer>();

		Cursor cursor = db.query(cards_tableName,
									query_cards_cols, 
									"", 
									null, null, null, null);

		while(cursor.moveToNext()){
			String type = cursor.getString(4);

			if(!types.containsKey(type) )
			{
				types.put(type,1);

			}
		}

		if( cursor != null && !cursor.isClosed()  ) 
			cursor.close();

		String[] names = new String[0];

		return types.keySet().toArray(names);
	}

	/**
	 * Set for the transfer to sd event
	 * @param listener : TransferToSD Listener
	 */
	public void setTransferToSDListener(DBTransferToSDListener listener) {
		this.m_transferListener = listener;
	}

	private DBTransferToSDListener m_transferListener = null;

}
