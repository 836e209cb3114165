/*
 * Singleton holding one debug switch that starts off. printDebugMessage writes to standard output
 * only while the switch is on.
 */
package mtg.pwc.utils;

public class DebugManager {
	
	private static DebugManager m_Instance = null;
	public boolean m_bDebugOn = false;
	
	private DebugManager()
	{
		
	}
	
	public static DebugManager getInstance()
	{
		if ( m_Instance == null )
			m_Instance = new DebugManager();
		return m_Instance;
	}
	
	public boolean isDebugOn()
	{
		return m_bDebugOn;
	}
	
	public void setDebug(boolean onOrOff)
	{
		m_bDebugOn = onOrOff;
	}
	
	public void printDebugMessage(String mess)
	{
		if ( m_bDebugOn )
			System.out.println(mess);
	}
}
