/*
 * Lazily created singleton that reports whether the device has network access. It combines the
 * Wi-Fi and mobile connection states with the connectivity service's active network, and returns
 * true if either check passes.
 */
package mtg.pwc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionCheckerManager {
	
	// instances
	private static ConnectionCheckerManager m_Instance = null;
	
	// constructors
	private ConnectionCheckerManager()
	{
		
	}
	
	// instance getter method
	public static ConnectionCheckerManager getInstance()
	{
		// The first call builds the only instance, and later calls return that same one.
		if ( m_Instance == null )
			m_Instance = new ConnectionCheckerManager();
		return m_Instance;
	}
	
	// connection checking methods
	public boolean checkConnectionActive(Context context)
	{
		final ConnectivityManager connec =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // if no network is available networkInfo will be null, otherwise check if we are connected
        boolean wifiResult = (wifi != null && wifi.isConnected() ) || (mobile != null && mobile.isConnected() );  
        // The active network also counts while it is still connecting, so this can return true
        // before Wi-Fi or mobile report a full connection.
        boolean activeNetworkResult = ( connec.getActiveNetworkInfo() != null && connec.getActiveNetworkInfo().isConnectedOrConnecting() );
        return wifiResult || activeNetworkResult;
	}
}
