/*
 * Builds the home screen with Search and About buttons, reading a saved flag and opening the card
 * database in onCreate. Each onResume asks ConnectionCheckerManager whether a connection is active
 * and enables or disables Search to match. Clicking either button starts CardSearchAdvanced or
 * About. A separate helper fetches a fixed list of card ids from the online builder and stores the
 * ones the database lacks.
 */
package gdg.mtg.mtgfinder;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import gdg.mtg.mtgfinder.search.CardSearchAdvanced;

import mtg.pwc.utils.ConnectionCheckerManager;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.OnlineMTGCardBuilder;
import mtg.pwc.utils.database.MTGDatabaseHelper;

public class MTGFinderMainActivity extends Activity implements View.OnClickListener{

	
	private Bundle m_savedInstance;
	MTGDatabaseHelper deckDB;
	private Handler uiHandler;
	private boolean loadedDeck = false;
	private String SAMPLE_KEY = "SAMPLE";
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mtgdoctor_main);
		
		// Reads the flag from this activity's private preferences; it stays false until true is
		// stored under SAMPLE_KEY.
		loadedDeck = getPreferences(MODE_PRIVATE).getBoolean(SAMPLE_KEY, false);
		uiHandler = new Handler();
		
		//Get references so we can enable/disable buttons
		//based on internet connection. or Not
		View aboutBtn = findViewById(R.id.about_button);
		aboutBtn.setOnClickListener(this);
		View quickSearchButton = findViewById(R.id.search_card_button);
		quickSearchButton.setOnClickListener(this);
		deckDB = new MTGDatabaseHelper(this);
		// The helper is created and initialized once per activity instance, before any onResume
		// runs.
		deckDB.initDB();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		boolean enable = false;
		// While offline, Search is disabled and the toast is shown again on every resume.
		if( !ConnectionCheckerManager.getInstance().checkConnectionActive(this)){
			enable = false;
			
			View quickSearchButton = findViewById(R.id.search_card_button);
			quickSearchButton.setEnabled(enable);
			
        	Toast.makeText(this, "Wifi or Data Not Available. Enable Wifi or Data.", Toast.LENGTH_LONG).show();
        	
		}else{
			// Once online, both buttons are enabled, which undoes an earlier offline disable of
			// Search.
			enable = true;
			View aboutBtn = findViewById(R.id.about_button);
			aboutBtn.setEnabled(enable);
			View quickSearchButton = findViewById(R.id.search_card_button);
			quickSearchButton.setEnabled(enable);
		}
		
	}

	/**
	 * Returns true when the wifi or mobile network is connected, or when the active network is
	 * connected or still connecting.
	 */
	public boolean CheckInternet()
	{
		boolean connected = false;

		ConnectivityManager connec = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Devices without wifi or mobile hardware return null here
		connected = (networkInfo != null && networkInfo.isConnected())
				|| (mobile != null && mobile.isConnected());
	        
	        // A network that is still connecting counts as online, so this can return true before
	        // the link is usable.
	        if (null != connec.getActiveNetworkInfo()
	                        && connec.getActiveNetworkInfo().isConnectedOrConnecting())
	                        connected = true;

		return connected;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public void onClick(View src) {
		Intent i;
		// Clicks from any other view id fall through the switch and do nothing.
		switch (src.getId()) {
		case R.id.search_card_button:
			i = new Intent(this, CardSearchAdvanced.class);
			startActivity(i);
			break;
		case R.id.about_button:
			//Loads the about screen
			i = new Intent(this, About.class);
			startActivity(i);
			break;
		}
	}
	
	/**
	 * An id whose lookup returns a negative value is treated as absent, so it is built from the
	 * online source and stored; ids already present are skipped.
	 */
	public void loadMissingCard(){
		
		String[] missingCardIds = {"265715", "245184", "213731"};
		
		MTGDatabaseHelper db = new MTGDatabaseHelper(this);
		for(int i = 0; i < missingCardIds.length; i++){
			if(db.isCardInDB(missingCardIds[i]) < 0){
				MTGCard card = OnlineMTGCardBuilder.getInstance().buildCardById(missingCardIds[i]);
				db.storeCard(card);
			}
		}
		// This helper is local to the call, so it is closed here, separately from deckDB.
		db.close();
		
	}
	
}
