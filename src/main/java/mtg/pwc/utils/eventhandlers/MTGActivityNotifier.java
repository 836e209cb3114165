package mtg.pwc.utils.eventhandlers;

import java.util.ArrayList;

/**
 * Singleton class used to pass events between activities.
 */
public class MTGActivityNotifier {
	/**
	 * Created lazily; subscribers stay referenced here until they are explicitly unregistered.
	 */
	private static MTGActivityNotifier m_Instance = null;
	private ArrayList<MTGReceiverActivity> m_subscribers;
	
	/**
	 * Private constructor used to create an instance with an list of subscribers.
	 */
	private MTGActivityNotifier(){
		m_subscribers = new ArrayList<MTGReceiverActivity>();
	}
	
	/**
	 * Retrieves the only instance of this class.
	 * @return The instance of this class.
	 */
	public static MTGActivityNotifier getInstance(){
		if(m_Instance == null)m_Instance = new MTGActivityNotifier();
		return m_Instance;
	}
	
	/**
	 * Registers an {@code MTGReceiverActivity} to this notifier to handle events.
	 * @param act The activity to be subscribed listening for events.
	 */
	public void registerActvity(MTGReceiverActivity act){
		if(m_subscribers == null)m_subscribers = new ArrayList<MTGReceiverActivity>();
		// Null is ignored, but duplicates are not: an activity registered twice gets every event
		// twice.
		if(act != null)m_subscribers.add(act);
	}
	
	/**
	 * Unregisters an {@code MTGReceiverActivity} from this notifier, removing it from a list of subscribers.
	 * @param act The activity to be removed from the list of subscribers.
	 */
	public void unregisterActivity(MTGReceiverActivity act){
		// remove drops only the first matching entry, so a twice-registered activity stays
		// subscribed once.
		if(m_subscribers != null)m_subscribers.remove(act);
	}
	
	/**
	 * Alerts all subscribers that an event has occurred.
	 * Sends {@code MTGEvent} to all subscribers to be read and handled.
	 * @param event The event that all activities must be aware of.
	 */
	public void notifyEvent(MTGEvent event){
		if(m_subscribers != null){
			// Size is re-read on each pass, so a subscriber added inside handleEvent is notified
			// in this same pass. When handleEvent removes the subscriber at i, or one before it,
			// the index steps back so the next one is not skipped.
			for (int i = 0; i < m_subscribers.size(); i++) {
				MTGReceiverActivity subscriber = m_subscribers.get(i);
				subscriber.handleEvent(event);
				if (i < m_subscribers.size() && m_subscribers.get(i) != subscriber) i--;
			}
		}
	}		
}
