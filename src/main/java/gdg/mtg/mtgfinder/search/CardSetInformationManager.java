/*
 * Holds fixed lookup tables that map a format or block name to the card sets it allows, the cards
 * it bans and the cards it restricts, and answers membership questions against them. The
 * constructor fills all three tables before getInstance hands out the single shared instance. The
 * three getters return an empty array for an unknown name. The boolean checks scan those arrays
 * with exact, case-sensitive string equality. getFormatChoices and getCardSets return new literal
 * arrays whose first entry is a prompt string rather than a real format or set.
 */
package gdg.mtg.mtgfinder.search;

import java.util.ArrayList;
import java.util.TreeMap;

import mtg.pwc.utils.MTGCard;

/**
 * The constructor is private, so instances come only from getInstance; the three maps have package
 * access, so code in the same package can read or change them directly.
 */
public class CardSetInformationManager 
{
	/**
	 * Maps a format or block name to the set names it allows; one set can sit under several keys,
	 * e.g. "Innistrad" is listed under Innistrad Block, Standard, Extended and Modern.
	 */
	TreeMap<String,String[]> m_SetsInBlock;
	
	/**
	 * Maps a name to banned card names; only keys put in loadBannedCardsInSet exist, so "Standard"
	 * has no entry and gets an empty ban list.
	 */
	TreeMap<String, String[]> m_BannedInBlock;
	
	/**
	 * Maps a name to restricted card names; "Vintage" is the only key filled.
	 */
	TreeMap<String, String[]> m_RestritedInBlock;
	
	/**
	 * Stays null until the first getInstance call builds the instance.
	 */
	private static CardSetInformationManager m_Instance = null;
	
	private CardSetInformationManager()
	{
		m_SetsInBlock = new TreeMap<String,String[]>();
		m_BannedInBlock = new TreeMap<String,String[]>();
		m_RestritedInBlock = new TreeMap<String,String[]>();
		// The three loaders do not depend on each other; each fills only its own map.
		loadBlocks();
		loadBannedCardsInSet();
		loadRestrictedCardsInBlock();
		
	}
	
	private void loadBlocks()
	{
		// TreeMap.put replaces the value for a key that is already present, so putting the same
		// key twice keeps only the later list.
		m_SetsInBlock.put("Return to Ravnica Block", new String[]{"Return to Ravnica","Gatecrash", "Dragon's Maze"});
		m_SetsInBlock.put("Innistrad Block", new String[]{"Innistrad", "Dark Ascension", "Avacyn Restored"});
		m_SetsInBlock.put("Scars of Mirrodin Block", new String[]{"Scars of Mirrodin", "Mirrodin Besieged", "New Phyrexia"});
		m_SetsInBlock.put("Zendikar Block", new String[]{"Zendikar","Worldwake","Rise of the Eldrazi"});
		m_SetsInBlock.put("Shards of Alara Block", new String[]{"Shards of Alara", "Conflux", "Alara Reborn"});
		m_SetsInBlock.put("Lorwyn-Shadowmoor Block", new String[]{"Lorwyn", "Morningtide", "Shadowmoor", "Eventide"});
		m_SetsInBlock.put("Time Spiral Block", new String[]{"Time Spiral", "Planar Chaos","Future Sight"});
		m_SetsInBlock.put("Ravnica Block", new String[]{"Ravnica: City of Guilds", "Guildpact","Dissension"});
		m_SetsInBlock.put("Kamigawa Block", new String[]{"Champions of Kamigawa","Betrayers of Kamigawa","Saviors of Kamigawa"});
		m_SetsInBlock.put("Mirrodin Block", new String[]{"Mirrodin", "Darksteel", "Fifth Dawn"});
		m_SetsInBlock.put("Onslaught Block", new String[]{"Onslaught","Legions","Scourge"});
		m_SetsInBlock.put("Odyssey Block", new String[]{"Odyssey", "Torment", "Judgment"});
		m_SetsInBlock.put("Invasion Block", new String[]{"Invasion", "Planeshift", "Apocalypse"});
		m_SetsInBlock.put("Masques Block", new String[]{"Mercadian Masques", "Nemesis", "Prophecy"});
		m_SetsInBlock.put("Urza Block", new String[]{"Urza's Saga", "Urza's Legacy","Urza's Destiny"});
		m_SetsInBlock.put("Tempest Block", new String[]{"Tempest","Stronghold","Exodus"});
		m_SetsInBlock.put("Mirage Block", new String[]{"Mirage","Visions","Weatherlight"});
		m_SetsInBlock.put("Ice Age Block", new String[]{"Ice Age","Alliances","Coldsnap"});
		m_SetsInBlock.put("Un-Sets", new String[]{"Unglued", "Unhinged"});
		m_SetsInBlock.put("Standard", new String[]{"Innistrad","Dark Ascension","Avacyn Restored","Magic 2013", "Return to Ravnica", "Gatecrash", "Dragon's Maze","Magic 2014"});
		m_SetsInBlock.put("Extended", new String[]{"Zendikar","Worldwake", "Rise of the Eldrazi", "Magic 2011" ,"Scars of Mirrodin","Mirrodin Besieged", "New Phyrexia","Magic 2012", "Innistrad","Dark Ascension","Avacyn Restored","Magic 2013", "Return to Ravnica","Gatecrash","Dragon's Maze", "Magic 2014"});
		
		m_SetsInBlock.put("Modern", new String[]{"Eighth Edition", "Mirrodin", "Darksteel", "Fifth Dawn","Champions of Kamigawa","Betrayers of Kamigawa","Saviors of Kamigawa", "Ninth Edition", "Ravnica: City of Guilds","Guildpact","Dissension","Coldsnap","Time Spiral", "Planar Chaos","Future Sight","Tenth Edition","Lorwyn","Morningtide","Shadowmoor", "Eventide","Shards of Alara","Conflux","Alara Reborn","Magic 2010","Zendikar","Worldwake", "Rise of the Eldrazi", "Magic 2011", "Scars of Mirrodin","Mirrodin Besieged","New Phyrexia", "Magic 2012" , "Innistrad","Dark Ascension","Avacyn Restored","Magic 2013", "Return to Ravnica", "Gatecrash", "Dragon's Maze","Magic 2014"});
		
	}
	
	private void loadBannedCardsInSet()
	{
		
		
		// Block keys here must match the keys in m_SetsInBlock exactly to refer to the same block;
		// "Vintage" and "Legacy" have ban lists but no set list, so isCardInFormat treats them as
		// having no set limit.
		m_BannedInBlock.put("Innistrad Block", new String[]{"Intangible Virtue", "Lingering Souls"});
		m_BannedInBlock.put("Mirrodin Block", new String[]{"AEther Vial","Ancient Den","Arcbound Ravager","Darksteel Citadel","Disciple of the Vault","Great Furnace", "Seat of the Synod", "Tree of Tales", "Vault of Whispers","Skullclamp"});
		m_BannedInBlock.put("Masques Block", new String[]{"Lin Sivvi, Defiant Hero","Rishadan Port"});
		m_BannedInBlock.put("Urza Block", new String[]{"Gaea\u2019s Cradle","Memory Jar","Serra\u2019s Sanctum","Time Spiral","Tolarian Academy", "Voltaic Key", "Windfall"});
		m_BannedInBlock.put("Tempest Block", new String[]{"Cursed Scroll"});
		m_BannedInBlock.put("Mirage Block", new String[]{"Squandered Resources"});
		m_BannedInBlock.put("Ice Age Block", new String[]{"Amulet of Quoz","Thawing Glaciers", "Zuran Orb"});
		
		
		m_BannedInBlock.put("Extended", new String[] {"Jace, the Mind Sculptor","Mental Misstep", "Ponder", "Preordain","Stoneforge Mystic"});
		m_BannedInBlock.put("Modern", new String[] {"Ancestral Visions", "Ancient Den", "Bitterblossom", "Blazing Shoal", "Bloodbraid Elf", "Chrome Mox", "Cloudpost", "Dark Depths", "Dread Return", "Glimpse of Nature", "Golgari Grave-Troll", "Great Furnace", "Green Sun's Zenith", "Hypergenesis", "Jace, the Mind Sculptor","Mental Misstep", "Ponder", "Preordain", "Punishing Fire","Rite of Flame", "Seat of the Synod", "Second Sunrise", "Seething Song", "Sensei's Divining Top", "Stoneforge Mystic", "Skullclamp", "Sword of the Meek", "Tree of Tales", "Umezawa's Jitte", "Vault of Whispers", "Wild Nacatl"});
		m_BannedInBlock.put("Vintage", new String[] {"Amulet of Quoz", "Bronze Tablet", "Chaos Orb", "Contract from Below", "Darkpact", "Demonic Attorney", "Falling Star", "Jeweled Bird", "Rebirth", "Shahrazad", "Tempest Efreet", "Timmerian Fiends"});
		m_BannedInBlock.put("Legacy", new String[] {"Amulet of Quoz", "Ancestral Recall", "Balance", "Bazaar of Baghdad", "Black Lotus", "Black Vise", "Bronze Tablet", "Channel", "Chaos Orb", "Contract from Below", "Darkpact", "Demonic Attorney", "Demonic Consultation", "Demonic Tutor", "Earthcraft", "Falling Star", "Fastbond", "Flash", "Frantic Search", "Goblin Recruiter", "Gush", "Hermit Druid", "Imperial Seal", "Jeweled Bird", "Library of Alexandria", "Mana Crypt", "Mana Drain", "Mana Vault", "Memory Jar", "Mental Misstep", "Mind Twist", "Mind's Desire", "Mishra's Workshop", "Mox Emerald", "Mox Jet", "Mox Pearl", "Mox Ruby", "Mox Sapphire", "Mystical Tutor", "Necropotence", "Oath of Druids", "Rebirth", "Shahrazad", "Skullclamp","Sol Ring", "Strip Mine", "Survival of the Fittest", "Tempest Efreet", "Time Vault", "Time Walk", "Timetwister", "Timmerian Fiends", "Tinker", "Tolarian Academy", "Vampiric Tutor", "Wheel of Fortune", "Windfall", "Worldgorger Dragon", "Yawgmoth's Bargain", "Yawgmoth's Will"});
	}
	
	private void loadRestrictedCardsInBlock()
	{
		m_RestritedInBlock.put("Vintage", new String[]{"Ancestral Recall", "Balance", "Black Lotus", "Brainstorm", "Channel", "Demonic Consultation", "Demonic Tutor", "Fastbond", "Flash", "Gifts Ungiven", "Imperial Seal", "Library of Alexandria", "Lion\u2019s Eye Diamond", "Lotus Petal", "Mana Crypt", "Mana Vault", "Memory Jar", "Merchant Scroll", "Mind\u2019s Desire", "Mox Emerald", "Mox Jet", "Mox Pearl", "Mox Ruby", "Mox Sapphire", "Mystical Tutor", "Necropotence", "Ponder", "Sol Ring", "Strip Mine", "Thirst for Knowledge", "Time Vault", "Time Walk", "Timetwister", "Tinker", "Tolarian Academy", "Trinisphere", "Vampiric Tutor", "Wheel of Fortune", "Windfall", "Yawgmoth\u2019s Bargain", "Yawgmoth\u2019s Will"});
	}
	
	public String[] getSetsInFormat(String blockName)
	{
		// An unknown name gives an empty array, not null, so callers can loop over the result
		// without a null check.
		String[] retSet = new String[0];
		if(!m_SetsInBlock.containsKey(blockName))
			return retSet;
		else return m_SetsInBlock.get(blockName);
	}
	
	public String[] getBannedCardsInFormat(String formatName)
	{
		String[] retSet = new String[0];
		// TreeMap with natural ordering throws NullPointerException on a null key, so formatName
		// must not be null here; the boolean checks test for null before calling this.
		if(!m_BannedInBlock.containsKey(formatName))
			return retSet;
		else return m_BannedInBlock.get(formatName);
	}
	
	public boolean isCardBannedInFormat(String cardName, String formatName)
	{
		boolean result = false;
		// A null card or format name counts as not banned rather than an error.
		if(cardName == null || formatName == null)
			return result;
		String[] bannedCards = this.getBannedCardsInFormat(formatName);
		// Linear scan that stops at the first exact match; e.g. ("Ponder", "Modern") finds it and
		// gives true, while ("Ponder", "Standard") scans an empty array and gives false.
		for(int i = 0; i < bannedCards.length; i++)
		{
			if(cardName.equals(bannedCards[i]))
				return true;
		}
		return result;
	}
	
	public String[] getRestrictedCardsInFormat(String blockName)
	{
		String[] retSet = new String[0];
		if(!m_RestritedInBlock.containsKey(blockName))
			return retSet;
		else return m_RestritedInBlock.get(blockName);
	}
	
	public boolean isCardRestrictedInFormat(String cardName, String formatName)
	{
		boolean result = false;
		// A null card or format name counts as not restricted.
		if(cardName == null || formatName == null)
			return result;
		// Only "Vintage" has entries, so ("Brainstorm", "Vintage") is true but ("Brainstorm",
		// "Legacy") is false, because Legacy has no restricted list.
		String[] restricedCards = this.getRestrictedCardsInFormat(formatName);
		for(int i = 0; i < restricedCards.length; i++)
		{
			if(cardName.equals(restricedCards[i]))
				return true;
		}
		return result;
	}
	
	/**
	 * Gives true when any set of the card appears in the format's set list, or when the format has
	 * no set list at all; formatName must not be null, because it reaches the TreeMap lookup
	 * unchecked.
	 */
	public boolean isCardInFormat(MTGCard card, String formatName)
	{
		
		boolean result = false;
		if(card == null) return result;
		
		// This test runs before the format lookup, so a card with no sets is never in any format,
		// even one with no set list such as "Vintage".
		if(card.getCardSets() == null || card.getCardSets().size() <= 0)
			return result;
		String[] setsInFormat = this.getSetsInFormat(formatName);
		// Example: a card printed in "Tempest" and "Magic 2014" checked against "Standard" fails
		// on Tempest, then matches Magic 2014 and returns true; checked against "Vintage" the set
		// list is empty and it returns true at once.
		if(setsInFormat.length > 0)
		{
			ArrayList<String> cardSets = card.getCardSets();
			// Outer loop over the card's sets and inner loop over the format's sets, so the cost
			// is their product, and it returns on the first match.
			for(String set : cardSets)
			{
				for(int i = 0; i < setsInFormat.length; i++)
				{
					if(set.equals(setsInFormat[i]))
					{
						return true;
					}
				}
			}
		}
		else
		{
			// Unknown format: no restriction on sets.
			return true;
		}
		
		return result;
	}
	
	public static CardSetInformationManager getInstance()
	{
		// The first call builds the instance and fills all tables; later calls return that same
		// object.
		if(m_Instance == null)
		{
			m_Instance = new CardSetInformationManager();
		}
		return m_Instance;
	}
	
	public String[] getFormatChoices()
	{
		// The first entry is a prompt, not a map key; passed to the lookups it finds nothing, so
		// isCardInFormat returns true and the ban and restriction checks return false. The other
		// names match map keys exactly. Each call builds a new array, so callers may change it
		// freely.
		String[] blockChoices = {
				"Narrow by Format...",
				"Extended",
				"Ice Age Block",
				"Innistrad Block",
				"Invasion Block",
				"Kamigawa Block",
				"Legacy",
				"Lorwyn-Shadowmoor Block",
				"Masques Block",
				"Mirage Block",
				"Mirrodin Block",
				"Modern",
				"Odyssey Block",
				"Onslaught Block",
				"Ravnica Block",
				"Return to Ravnica Block",
				"Scars of Mirrodin Block",
				"Shards of Alara Block",
				"Standard",
				"Tempest Block",
				"Time Spiral Block",
				"Un-Sets",
				"Urza Block",
				"Vintage",
				"Zendikar Block"
				
		};
		// Covers every key in m_SetsInBlock and m_BannedInBlock; new map keys need to be added
		// here too, or users cannot select them.
		return blockChoices;
	}
	
	public String[] getCardSets()
	{
		// Also starts with a prompt entry; it lists sets such as "Arabian Nights" that no format
		// list names, so cards from them pass isCardInFormat only for formats without a set list.
		String[] setChoices = {
				"Narrow by Set...",
				"Alara Reborn",
				"Alliances",
				"Antiquities",
				"Apocalypse",
				"Arabian Nights",
				"Archenemy",
				"Avacyn Restored",
				"Battle Royale Box Set",
				"Beatdown Box Set",
				"Betrayers of Kamigawa",
				"Champions of Kamigawa",
				"Chronicles",
				"Classic Sixth Edition",
				"Coldsnap",
				"Commander's Arsenal",
				"Conflux",
				"Dark Ascension",
				"Darksteel",
				"Dissension",
				"Dragon's Maze",
				"Duel Decks: Ajani vs. Nicol Bolas",
				"Duel Decks: Divine vs. Demonic",
				"Duel Decks: Elspeth vs. Tezzeret",
				"Duel Decks: Elves vs. Goblins",
				"Duel Decks: Garruk vs. Liliana",
				"Duel Decks: Izzet vs. Golgari",
				"Duel Decks: Jace vs. Chandra",
				"Duel Decks: Knights vs. Dragons",
				"Duel Decks: Phyrexia vs. the Coalition",
				"Duel Decks: Sorin vs. Tibalt",
				"Duel Decks: Venser vs. Koth",
				"Eighth Edition",
				"Eventide",
				"Exodus",
				"Fallen Empires",
				"Fifth Dawn",
				"Fifth Edition",
				"Fourth Edition",
				"From the Vault: Dragons",
				"From the Vault: Exiled",
				"From the Vault: Legends",
				"From the Vault: Realms",
				"From the Vault: Relics",
				"Future Sight",
				"Gatecrash",
				"Guildpact",
				"Homelands",
				"Ice Age",
				"Innistrad",
				"Invasion",
				"Judgment",
				"Legends",
				"Legions",
				"Limited Edition Alpha",
				"Limited Edition Beta",
				"Lorwyn",
				"Magic 2010",
				"Magic 2011",
				"Magic 2012",
				"Magic 2013",
				"Magic 2014",
				"Masters Edition",
				"Masters Edition II",
				"Masters Edition III",
				"Masters Edition IV",
				"Mercadian Masques",
				"Mirage",
				"Mirrodin",
				"Mirrodin Besieged",
				"Modern Masters",
				"Morningtide",
				"Nemesis",
				"New Phyrexia",
				"Ninth Edition",
				"Odyssey",
				"Onslaught",
				"Planar Chaos",
				"Planechase",
				"Planechase 2012 Edition",
				"Planeshift",
				"Portal",
				"Portal Second Age",
				"Portal Three Kingdoms",
				"Premium Deck Series: Fire and Lightning",
				"Premium Deck Series: Graveborn",
				"Premium Deck Series: Slivers",
				"Promo set for Gatherer",
				"Prophecy",
				"Ravnica: City of Guilds",
				"Return to Ravnica",
				"Revised Edition",
				"Rise of the Eldrazi",
				"Saviors of Kamigawa",
				"Scars of Mirrodin",
				"Scourge",
				"Seventh Edition",
				"Shadowmoor",
				"Shards of Alara",
				"Starter 1999",
				"Starter 2000",
				"Stronghold",
				"Tempest",
				"Tenth Edition",
				"The Dark",
				"Time Spiral",
				"Time Spiral \"Timeshifted\"",
				"Torment",
				"Unglued",
				"Unhinged",
				"Unlimited Edition",
				"Urza's Destiny",
				"Urza's Legacy",
				"Urza's Saga",
				"Vanguard",
				"Visions",
				"Weatherlight",
				"Worldwake",
				"Zendikar"
				
		};
		// A new array is built on each call, so it can be sorted or changed without affecting
		// later calls.
		return setChoices;
	}
}
