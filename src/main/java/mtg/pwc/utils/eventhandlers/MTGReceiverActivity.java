/*
 * Activity base whose subclasses must implement handleEvent to receive MTGEvent objects.
 */
package mtg.pwc.utils.eventhandlers;

import android.app.Activity;

public abstract class MTGReceiverActivity extends Activity {
	public abstract void handleEvent(MTGEvent event);
}
