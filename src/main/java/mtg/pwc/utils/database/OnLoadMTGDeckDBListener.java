/*
 * Callback receiving each card's load result together with loaded and total counts.
 */
package mtg.pwc.utils.database;

import mtg.pwc.utils.MTGCard;

public interface OnLoadMTGDeckDBListener {
	public void onLoadCard(boolean success, int itemsLoaded, int total, MTGCard cardLoaded);
}
