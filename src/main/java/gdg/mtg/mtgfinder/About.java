package gdg.mtg.mtgfinder;

import android.app.Activity;
import android.os.Bundle;

/**
 * The about screen opened from the main screen.
 */
public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
