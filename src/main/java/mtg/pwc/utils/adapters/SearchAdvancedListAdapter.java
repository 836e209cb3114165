/*
 * Turns a list of card search results into rows for a list view, one inflated row per position
 * showing set, name, mana cost, type, rules text and power/toughness. The adapter holds the
 * caller's list by reference, so changes to that list show up on the next redraw.
 */
package mtg.pwc.utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gdg.mtg.mtgfinder.R;

import java.util.ArrayList;

import mtg.pwc.utils.MTGCardSearchInfo;

public class SearchAdvancedListAdapter extends BaseAdapter 
{
	private final Context context;
	private ArrayList<MTGCardSearchInfo> m_searchResults;
	
	public SearchAdvancedListAdapter( Context context_, ArrayList<MTGCardSearchInfo> results_ )
	{
		this.context = context_;
		m_searchResults = results_;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getCount() {
		// A null result list counts as zero rows, so the list view shows nothing instead of
		// failing.
		return m_searchResults == null ? 0 : m_searchResults.size();
	}

	@Override
	public Object getItem(int position) {
		return m_searchResults == null ? null : m_searchResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, which fits hasStableIds returning false.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View rowView = null;
		// A null list or a position past the end returns a null row; convertView is never reused,
		// so a new row is inflated on each call.
		if ( m_searchResults != null && m_searchResults.size() > position )
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.search_card_advanced_list_item, parent, false);
	
		    MTGCardSearchInfo cardInfo = m_searchResults.get(position);
	    	TextView cardSet = (TextView) rowView.findViewById(R.id.sca_list_item_card_set);
	    	cardSet.setText(cardInfo.getSetName());
	    	
	    	// The set label is hidden when the set name is null or empty, leaving no blank line
	    	// for it.
	    	if ( cardInfo.getSetName() == null || cardInfo.getSetName().length() <= 0 )
	    	{
	    		cardSet.setVisibility(View.GONE);
	    	}
		    
			TextView cardName = (TextView) rowView.findViewById(R.id.sca_list_item_card_name);
			cardName.setText(m_searchResults.get(position).getCardName());
			
	    	TextView cardMana = (TextView) rowView.findViewById(R.id.sca_list_item_card_mana);
	    	cardMana.setText(cardInfo.getCardMana());
	    	
	    	TextView cardType = (TextView) rowView.findViewById(R.id.sca_list_item_card_type);
	    	cardType.setText(cardInfo.getCardType());
	    	
	    	TextView cardText = (TextView) rowView.findViewById(R.id.sca_list_item_card_text);
	    	if ( cardInfo.getCardText() == null )
	    	{
	    		// The text always starts with a newline to leave a blank line above it; null text
	    		// leaves only that blank line.
	    		cardText.setText("\n");
	    	}
	    	else
	    	{
	    		cardText.setText("\n" + cardInfo.getCardText());
	    	}
	    	
	    	TextView cardPowTough = (TextView) rowView.findViewById(R.id.sca_list_item_card_power);
	    	// Power/toughness shows only when power is non-empty, e.g. power "2" and toughness "3"
	    	// give "2/3"; otherwise the view is hidden.
	    	if ( cardInfo.getCardPower() != null && cardInfo.getCardPower().length() > 0 )
	    	{
	    		cardPowTough.setText(cardInfo.getCardPower() + "/" + cardInfo.getCardToughness());
	    	}
	    	else
	    	{
	    		cardPowTough.setVisibility(View.GONE);
	    	}
		}
	    
		return rowView;
	}
}
