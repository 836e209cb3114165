/*
 * Shows a randomly chosen crash message as a short Android toast. The message list of three
 * entries and the random generator are built once per instance, in the constructor.
 */
package mtg.pwc.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

public class FunnyCrashMessenger {

	private ArrayList<String> m_messageList;
	private Random m_rand;
	
	private void populateList()
	{
		m_messageList = new ArrayList<String>();
		m_messageList.add("Goblins in the machine are causing havoc!!! They shall be hunted.");
		m_messageList.add("New phyrexian assimilation prevented.");
		m_messageList.add("Uknown forces are at work here...");
		m_rand = new Random();
	}
	
	public FunnyCrashMessenger()
	{
		populateList();
	}
	
	public void toastErrorMessage(Context context)
	{
		// nextInt(size) gives an index from 0 to size-1, here 0 to 2, so any of the messages can
		// be picked.
		int index = m_rand.nextInt(m_messageList.size());
		String message = m_messageList.get(index);
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
