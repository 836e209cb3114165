/*
 * Starts ACRA crash reporting first, then fetches the MTGDeckManager singleton and keeps a
 * reference to it in this Application for as long as the process runs.
 */
package gdg.mtg.mtgfinder;

import android.app.Application;

import mtg.pwc.utils.MTGDeckManager;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "ACRA_FORM_KEY_PLACEHOLDER")
public class MTFinderApplication extends Application {
    MTGDeckManager deckManInstance;
	@Override
	public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        deckManInstance = MTGDeckManager.getInstance();
        super.onCreate();
    }
}
