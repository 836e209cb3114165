package mtg.pwc.utils.eventhandlers;

/**
 * An event passed by MTGActivityNotifier to its subscribers.
 */
public class MTGEvent {
}
