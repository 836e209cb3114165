package mtg.pwc.utils.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gdg.mtg.mtgfinder.R;

import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

/**
 * Autocomplete adapter for card names. Column 1 of each row holds the name and column 2 the card
 * text, both stored with placeholder characters.
 */
public class CardNameCursorAdapter extends CursorAdapter 
{
	private MTGLocalDatabaseHelper localDB = null;
	
	public CardNameCursorAdapter( Context context_, Cursor c_ )
	{
		// true lets CursorAdapter requery itself when the cursor's content changes.
		super(context_, c_, true);	
		localDB = new MTGLocalDatabaseHelper( context_ );
		// The helper is opened here so the first filter query has a database. close() releases it.
		localDB.tryDBOpen();
	}
	
	/**
	 * MUST override do not change behavior, add requirement
	 * 
	 * change the bindView in order to translate the strings
	 */
	public void bindView( View view_, Context context_, Cursor cursor_ )
	{
		// Edit item at first place
		String column_name = cursor_.getString(1);
		
		// Edit card name
		TextView temp_TextView = (TextView) view_.findViewById(R.id.item);
		temp_TextView.setBackgroundColor(Color.BLACK);
		temp_TextView.setTextColor(Color.WHITE);
		temp_TextView.setText(processName( column_name ));
		
		// Edit card text
		temp_TextView = (TextView) view_.findViewById(R.id.card_text);
		temp_TextView.setBackgroundColor(Color.BLACK);
		temp_TextView.setTextColor(Color.WHITE);
		// The card text is limited to one line with a trailing ellipsis, so long rules text does
		// not make a row taller.
		temp_TextView.setSingleLine();
		temp_TextView.setEllipsize(TextUtils.TruncateAt.END);
		column_name = cursor_.getString(2);
		temp_TextView.setText(processName(column_name));
	}
	
	/**
	 * Translate the stored placeholder characters back into quotes
	 * @param mTitle
	 * @return mTitle
	 */
	private String processName( String mTitle )
	{
		// "@" becomes an apostrophe and "_" a double quote. For example, "Jace@s _Mind_" becomes
		// Jace's "Mind". The order of the two replacements does not matter because neither one
		// produces the other's source character.
		return mTitle.replace("@", "'").replace("_", "\"");
	}
	
	/**
	 * MUST Override do not change behavior, add requirement
	 * Called when the view needs to be creating
	 * 
	 * Inflate the view, and set the color
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.auto_complete_cards_item, parent, false);
		TextView temp_TextView = (TextView) v.findViewById(R.id.item);
		temp_TextView.setBackgroundColor(Color.BLACK);
		temp_TextView.setTextColor(Color.WHITE);
		
		temp_TextView = (TextView) v.findViewById(R.id.card_text);
		temp_TextView.setBackgroundColor(Color.BLACK);
		temp_TextView.setTextColor(Color.WHITE);
		
		// CursorAdapter runs bindView after newView, so these texts are set again there for every
		// row.
		String column_name = cursor.getString(1);
		temp_TextView = (TextView) v.findViewById(R.id.item);
		temp_TextView.setText(processName( column_name ));
		
		column_name = cursor.getString(2);
		temp_TextView = (TextView) v.findViewById(R.id.card_text);
		temp_TextView.setText(processName( column_name ));
		
		return v;
	}
	
	/**
	 * Insure that the query is a valid String
	 * Default the String to "" if it is null
	 */
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) 
	{
		String query_string = "";
		if (constraint != null) {
			// A null constraint becomes "". Otherwise surrounding spaces are trimmed so they do
			// not affect the match.
			query_string = constraint.toString().trim();
		}
		localDB.tryDBOpen();
		return localDB.getCardNamesCursor(query_string);
	}
	
	/**
	 * Create the string that holds all text to display, and translate it
	 * 
	 * @param cursor_
	 * @return mTitle
	 */
	public String createItem( Cursor cursor_ )
	{
		String mTitle = cursor_.getString(1);
		return processName( mTitle );
	}
	
	/**
	 * Create the string that holds all text to display, and translate it
	 * 
	 * @param cursor_
	 * @return mTitle
	 */
	public String createItem2( Cursor cursor_ )
	{
		String mTitle = cursor_.getString(1);
		// The result is "column1 - column2" plus a newline and column 3, translated as one string.
		mTitle = mTitle + " - " + cursor_.getString(2);
		mTitle = mTitle + "\n" + cursor_.getString(3);
		return processName( mTitle );
	}
	
	/**
	 * Close the local database
	 */
	public void close()
	{
		localDB.close();
	}
	
	/**
	 * MUST override do not change behavior, add requirement
	 * 
	 * set the result of clicking on an option back on the TextView
	 */
	public CharSequence convertToString(Cursor cursor) 
	{
		// Picking a suggestion puts only the translated name into the text field, without the card
		// text.
		return createItem( cursor );
	}
}
