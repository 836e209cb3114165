package gdg.mtg.mtgfinder;

public final class BuildConfig {
	  public final static boolean DEBUG = false;
	}
