package mtg.pwc.utils.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

/**
 * Autocomplete adapter for card types. Only column 1 of each row is read.
 */
public class CardTypeCursorAdapter extends CursorAdapter 
{
	private MTGLocalDatabaseHelper localDB = null;
	
	public CardTypeCursorAdapter( Context context_, Cursor c_ )
	{
		super(context_, c_, true);	
		localDB = new MTGLocalDatabaseHelper( context_ );
		localDB.tryDBOpen();
	}
	
	/**
	 * MUST override do not change behavior, add requirement
	 * 
	 * change the bindView in order to translate the strings
	 */
	public void bindView( View view_, Context context_, Cursor cursor_ )
	{
		// The cast holds because newView inflates a layout whose root is the TextView itself.
		String mTitle = createItem( cursor_ );
		((TextView) view_).setText( mTitle );
	}
	
	/**
	 * Translate the stored placeholder characters back into quotes
	 * @param mTitle
	 * @return mTitle
	 */
	private String processName( String mTitle )
	{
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
	    final LayoutInflater inflater = LayoutInflater.from(context);
	    // The root of this platform layout is a single TextView, which bindView casts directly.
	    final TextView view = (TextView) inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
	    view.setBackgroundColor(Color.BLACK);
	    view.setTextColor(Color.WHITE);
	    String mTitle = createItem( cursor );
	    view.setText(mTitle);
	    return view;
	}
	
	/**
	 * Insure that the query is a valid String
	 * Default the String to "" if it is null
	 */
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) 
	{
		String query_string = "";
		if (constraint != null) {
			// A null constraint becomes "". Otherwise surrounding spaces are trimmed.
			query_string = constraint.toString().trim();
		}
		localDB.tryDBOpen();
		return localDB.getCardTypesCursor(query_string);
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
        // createItem has already translated the name, so no "@" or "_" remain and this second pass
        // returns the same text.
        String mTitle = createItem( cursor );
        return  processName( mTitle );
    }   
}
