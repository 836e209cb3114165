/*
 * Seeds the database with hard-coded World Championship decks and a small sample deck. A single
 * shared instance is reached through getInstance. LoadAllChampionDecks runs one loader per year
 * from 2011 down to 1994. Each loader builds a deck name, a description and a flat array of
 * alternating copy counts and card names, and passes them to loadDeckHelper. loadDeckHelper skips
 * any deck whose name is already stored, resolves each card from the database first and the online
 * builder second, and then inserts the deck. LoadSample uses the same helper for a two-entry deck
 * and is not called by LoadAllChampionDecks.
 */
package mtg.pwc.utils.loaders;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.OnlineMTGCardBuilder;
import mtg.pwc.utils.database.MTGDatabaseHelper;

public class MTGPreBuiltDeckLoader {
	/**
	 * Created lazily on the first getInstance call and shared by every later caller.
	 */
	private static MTGPreBuiltDeckLoader m_Instance = null;
	/**
	 * Starts true, so areDecksLoaded reports true even before any loading has run. It is false
	 * only while LoadAllChampionDecks is executing, or after one of its loaders threw and left it
	 * unreset.
	 */
	private boolean m_bFinishedLoading = true;
	private boolean m_bSampleLoaded = true;
	
	private MTGPreBuiltDeckLoader() {
		
	}
	
	/**
	 * Builds the instance on the first call only. Every later call returns that same object, so
	 * the two flags persist across callers.
	 */
	public static MTGPreBuiltDeckLoader getInstance(){
		if(m_Instance == null)m_Instance = new MTGPreBuiltDeckLoader();
		return m_Instance;
	}
	
	/**
	 * The flag is cleared before the loaders run and set again after them. A call that finds it
	 * false, such as one made while another load is in progress, returns without doing anything.
	 * Loaders run in sequence on the caller's thread, and each may wait on the online card
	 * builder, so this method returns only after every deck has been processed.
	 */
	public void LoadAllChampionDecks(MTGDatabaseHelper db){
		if(m_bFinishedLoading){
			m_bFinishedLoading = false;
			Load2011ChampionsDeck(db);
			Load2010ChampionsDeck(db);
			Load2009ChampionsDeck(db);
			Load2008ChampionsDeck(db);
			Load2007ChampionsDeck(db);
			Load2006ChampionsDeck(db);
			Load2005ChampionsDeck(db);
			Load2004ChampionsDeck(db);
			Load2003ChampionsDeck(db);
			Load2002ChampionsDeck(db);
			Load2001ChampionsDeck(db);
			Load2000ChampionsDeck(db);
			Load1999ChampionsDeck(db);
			Load1998ChampionsDeck(db);
			Load1997ChampionsDeck(db);
			Load1996ChampionsDeck(db);
			Load1995ChampionsDeck(db);
			Load1994ChampionsDeck(db);
			// Reached only if every loader returns normally. If one throws, for example on a bad
			// count string, the flag stays false, areDecksLoaded keeps returning false, and later
			// calls to this method do nothing.
			m_bFinishedLoading = true;
		}
	}
	
	/**
	 * Reports the loading flag, not the database contents. It returns true both before the first
	 * load and after a completed one.
	 */
	public boolean areDecksLoaded(){
		return m_bFinishedLoading;
	}
	
	/**
	 * Each yearly loader follows one pattern: deck name, description and an array of count/name
	 * pairs, handed to loadDeckHelper. The card names must match what db.loadCard and the online
	 * builder look up.
	 */
	public void Load2011ChampionsDeck(MTGDatabaseHelper db){
		// The deck name is the only key loadDeckHelper checks for duplicates. Renaming it would
		// make the next run store the deck again under the new name, alongside the old entry.
		String deckName = "Wolf Run Ramp";
		String deckDesc = "Jun'ya Iyanaga – 2011 World Championship";
		// Holds 18 count/name pairs in 36 elements. The counts sum to 60:
		// 1+4+4+4+1+2+4+2+4+1+3+4+4+5+4+3+6+4. The array length must stay even and every
		// even-indexed entry must parse as an int.
		String[] deckCards = new String[]{"1", "Birds of Paradise", "4", "Inferno Titan", "4", "Primeval Titan", "4", "Solemn Simulacrum", "1", "Thrun, the Last Troll", "2", "Devil's Play", "4", "Galvanic Blast", "2", "Green Sun's Zenith", "4", "Rampant Growth", "1", "Shock", "3", "Slagstorm", "4", "Sphere of the Suns", "4", "Copperline Gorge", "5", "Forest", "4", "Inkmoth Nexus", "3", "Kessig Wolf Run", "6", "Mountain", "4", "Rootbound Crag"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load2010ChampionsDeck(MTGDatabaseHelper db){
		String deckName = "Blue-Black Control";
		String deckDesc = "Guillaume Matignon – 2010 World Championship";
		String[] deckCards = new String[]{"2", "Grave Titan", "3", "Sea Gate Oracle", "1", "Cancel", "2", "Consume the Meek", "2", "Disfigure", "2", "Doom Blade", "1", "Duress", "3", "Inquisition of Kozilek", "2", "Jace Beleren", "4", "Jace, the Mind Sculptor", "4", "Mana Leak", "4", "Preordain", "4", "Spreading Seas", "4", "Creeping Tar Pit", "4", "Darkslick Shores", "4", "Drowned Catacomb", "5", "Island", "1", "Misty Rainforest", "3", "Swamp", "4", "Tectonic Edge", "1", "Verdant Catacombs"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load2009ChampionsDeck(MTGDatabaseHelper db){
		String deckName = "Naya Lightsaber";
		String deckDesc = "André Coimbra – 2009 World Championship";
		String[] deckCards = new String[]{"4", "Baneslayer Angel", "4", "Bloodbraid Elf", "4", "Noble Hierarch", "4", "Ranger of Eos", "1", "Scute Mob", "4", "Wild Nacatl", "4", "Woolly Thoctar", "3", "Ajani Vengeant", "4", "Lightning Bolt", "4", "Path to Exile", "4", "Arid Mesa", "4", "Forest", "3", "Mountain", "1", "Oran-Rief, the Vastwood", "4", "Plains", "4", "Rootbound Crag", "4", "Sunpetal Grove"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load2008ChampionsDeck(MTGDatabaseHelper db){
		String deckName = "Faeries";
		String deckDesc = "Antti Malin – 2008 World Championship";
		String[] deckCards = new String[]{"4", "Mistbind Clique", "2", "Sower of Temptation", "4", "Spellstutter Sprite", "2", "Vendilion Clique", "4", "Agony Warp", "4", "Bitterblossom", "3", "Broken Ambitions", "4", "Cryptic Command", "3", "Remove Soul", "1", "Terror", "4", "Thoughtseize", "1", "Faerie Conclave", "6", "Island", "4", "Mutavault", "4", "Secluded Glen", "4", "Sunken Ruins", "2", "Swamp", "4", "Underground River"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load2007ChampionsDeck(MTGDatabaseHelper db){
		String deckName = "Doran Rock";
		String deckDesc = "Uri Peleg – 2007 World Championship";
		String[] deckCards = new String[]{"4", "Birds of Paradise", "4", "Doran, the Siege Tower", "1", "Hypnotic Specter", "3", "Llanowar Elves", "4", "Ohran Viper", "3", "Shriekmaw", "4", "Tarmogoyf", "2", "Eyeblight's Ending", "3", "Garruk Wildspeaker", "1", "Liliana Vess", "2", "Nameless Inversion", "2", "Profane Command", "4", "Thoughtseize", "1", "Brushland", "3", "Caves of Koilos", "1", "Forest", "2", "Gemstone Mine", "4", "Gilt-Leaf Palace", "1", "Horizon Canopy", "4", "Llanowar Wastes", "1", "Pendelhaven", "4", "Treetop Village", "2", "Urborg, Tomb of Yawgmoth"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load2006ChampionsDeck(MTGDatabaseHelper db){
		String deckName = "Dragonstorm";
		String deckDesc = "Makihito Mihara – 2006 World Championship";
		String[] deckCards = new String[]{"4", "Bogardan Hellkite", "2", "Hunted Dragon", "4", "Dragonstorm", "4", "Lotus Bloom", "4", "Telling Time", "4", "Seething Song", "4", "Sleight of Hand", "4", "Rite of Flame", "4", "Gigadrowse", "4", "Remand", "1", "Dreadship Reef", "1", "Calciform Pools", "8", "Island", "4", "Steam Vents", "4", "Mountain", "4", "Shivan Reef"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load2005ChampionsDeck(MTGDatabaseHelper db){
		String deckName = "Ghazi Glare";
		String deckDesc = "Katsuhiro Mori – 2005 World Championship";
		String[] deckCards = new String[]{"2", "Yosei, The Morning Star", "3", "Arashi the Sky Asunder", "1", "Birds of Paradise", "4", "Selesnya Guildmage", "4", "Wood Elves", "4", "Loxodon Hierarch", "3", "Kodama of the North Tree", "3", "Llanowar Elves", "3", "Pithing Needle", "3", "Umezawa's Jitte", "2", "Congregation at Dawn", "3", "Glare of Subdual", "2", "Seed Spark", "4", "Vitu-Ghazi, The City Tree", "4", "Selesnya Sanctuary", "1", "Okina, Temple to the Grandfathers", "4", "Brushland", "5", "Forest", "4", "Temple Garden", "1", "Plains"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load2004ChampionsDeck(MTGDatabaseHelper db){
		String deckName = "W/G Astral Slide";
		String deckDesc = "Julien Nuijten – 2004 World Championship";
		String[] deckCards = new String[]{"4", "Viridian Shaman", "4", "Eternal Witness", "4", "Eternal Dragon", "4", "Wrath of God", "4", "Renewed Faith", "4", "Astral Slide", "2", "Akroma's Vengeance", "2", "Decree of Justice", "1", "Plow Under", "2", "Wing Shards", "4", "Rampant Growth", "4", "Secluded Steppe", "4", "Tranquil Thicket", "4", "Windswept Heath", "6", "Plains", "7", "Forest"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load2003ChampionsDeck(MTGDatabaseHelper db){
		String deckName = "Wake";
		String deckDesc = "Daniel Zink – 2003 World Championship";
		String[] deckCards = new String[]{"4", "Mana Leak", "1", "Circular Logic", "4", "Wrath of God", "2", "Vengeful Dreams", "3", "Moment's Peace", "3", "Renewed Faith", "3", "Mirari's Wake", "1", "Mirari", "4", "Deep Analysis", "3", "Compulsion", "3", "Cunning Wish", "2", "Decree of Justice", "4", "Krosan Verge", "4", "Skycloud Expanse", "4", "Forest", "4", "Plains", "7", "Island", "2", "Flooded Strand", "2", "Elfhame Palace"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load2002ChampionsDeck(MTGDatabaseHelper db){
		String deckName = "Psychatog";
		String deckDesc = "Carlos Romão – 2002 World Championship";
		String[] deckCards = new String[]{"4", "Nightscape Familiar", "4", "Psychatog", "3", "Chainer's Edict", "3", "Circular Logic", "4", "Counterspell", "3", "Cunning Wish", "3", "Deep Analysis", "3", "Fact or Fiction", "3", "Memory Lapse", "4", "Repulse", "2", "Upheaval", "10", "Island", "2", "Cephalid Coliseum", "1", "Darkwater Catacombs", "4", "Salt Marsh", "3", "Swamp", "4", "Underground River"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load2001ChampionsDeck(MTGDatabaseHelper db){
		String deckName = "Machine Head";
		String deckDesc = "Tom van de Logt – 2001 World Championship";
		String[] deckCards = new String[]{"4", "Plague Spitter", "3", "Phyrexian Scuta", "3", "Skizzik", "2", "Flametongue Kavu", "2", "Crypt Angel", "4", "Blazing Specter", "4", "Duress", "4", "Dark Ritual", "4", "Terminate", "3", "Vendetta", "3", "Urza's Rage", "6", "Swamp", "6", "Mountain", "4", "Rishadan Port", "4", "Urborg Volcano", "4", "Sulfurous Springs"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load2000ChampionsDeck(MTGDatabaseHelper db){
		String deckName = "Tinker";
		String deckDesc = "Jon Finkel – 2000 World Championship";
		String[] deckCards = new String[]{"1", "Crumbling Sanctuary", "4", "Grim Monolith", "4", "Masticore", "4", "Metalworker", "1", "Mishra's Helix", "1", "Phyrexian Colossus", "4", "Phyrexian Processor", "4", "Tangle Wire", "4", "Thran Dynamo", "4", "Voltaic Key", "4", "Brainstorm", "4", "Tinker", "4", "Crystal Vein", "9", "Island", "4", "Rishadan Port", "4", "Saprazzan Skerry"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load1999ChampionsDeck(MTGDatabaseHelper db){
		String deckName = "Wildfire";
		String deckDesc = "Kai Budde – 1999 World Championship";
		String[] deckCards = new String[]{"4", "Cursed Scroll", "4", "Fire Diamond", "4", "Grim Monolith", "3", "Masticore", "1", "Karn, Silver Golem", "2", "Mishra's Helix", "4", "Temporal Aperture", "4", "Thran Dynamo", "4", "Voltaic Key", "2", "Worn Powerstone", "4", "Covetous Dragon", "4", "Wildfire", "3", "Ancient Tomb", "4", "City of Traitors", "13", "Mountain"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load1998ChampionsDeck(MTGDatabaseHelper db){
		String deckName = "RecSur";
		String deckDesc = "Brian Selden – 1998 World Championship";
		// The longest list here, with many one- and two-copy entries. Each entry still costs a
		// database lookup, plus an online lookup if the card is not stored yet.
		String[] deckCards = new String[]{"2", "Scroll Rack", "2", "Lobotomy", "2", "Nekrataal", "4", "Recurring Nightmare", "1", "Spirit of the Night", "1", "Thrull Surgeon", "1", "Man-o'-War", "1", "Tradewind Rider", "4", "Birds of Paradise", "2", "Spike Feeder", "1", "Spike Weaver", "4", "Survival of the Fittest", "2", "Uktabi Orangutan", "1", "Verdant Force", "4", "Wall of Blossoms", "2", "Wall of Roots", "2", "Firestorm", "1", "Orcish Settlers", "1", "Cloudchaser Eagle", "3", "City of Brass", "8", "Forest", "1", "Gemstone Mine", "2", "Karplusan Forest", "2", "Reflecting Pool", "1", "Swamp", "2", "Underground River", "2", "Undiscovered Paradise", "1", "Volrath's Stronghold"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load1997ChampionsDeck(MTGDatabaseHelper db){
		// Here the deck name is built from the player and year rather than a deck archetype. It
		// still acts as the duplicate-check key, so it must stay unchanged once stored.
		String deckName = "Jakub Slemr – 1997";
		String deckDesc = "Jakub Slemr – 1997 World Championship";
		String[] deckCards = new String[]{"4", "Black Knight", "4", "Choking Sands", "4", "Contagion", "4", "Fallen Askari", "4", "Knight of Stromgald", "1", "Necratog", "4", "Nekrataal", "2", "Shadow Guildmage", "4", "Man-o'-War", "2", "Uktabi Orangutan", "2", "Earthquake", "4", "Incinerate", "3", "City of Brass", "3", "Gemstone Mine", "2", "Sulfurous Springs", "10", "Swamp", "1", "Underground River", "3", "Undiscovered Paradise"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load1996ChampionsDeck(MTGDatabaseHelper db){
		String deckName = "White Weenie";
		String deckDesc = "Tom Chanpheng – 1996 World Championship";
		String[] deckCards = new String[]{"1", "Lodestone Bauble", "2", "Phyrexian War Beast", "1", "Zuran Orb", "1", "Sleight of Mind", "1", "Armageddon", "1", "Balance", "4", "Disenchant", "1", "Land Tax", "4", "Order of Leitbur", "4", "Order of the White Shield", "1", "Reinforcements", "1", "Reprisal", "4", "Savannah Lions", "2", "Serra Angel", "4", "Swords to Plowshares", "4", "White Knight", "1", "Kjeldoran Outpost", "4", "Mishra's Factory", "15", "Plains", "4", "Strip Mine"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load1995ChampionsDeck(MTGDatabaseHelper db){
		String deckName = "Rack Control";
		String deckDesc = "Alexander Blumke – 1995 World Championship";
		String[] deckCards = new String[]{"1", "Disrupting Scepter", "2", "Icy Manipulator", "3", "The Rack", "2", "Zuran Orb", "3", "Dance of the Dead", "1", "Dark Banishing", "4", "Dark Ritual", "4", "Hymn to Tourach", "3", "Hypnotic Specter", "1", "Mind Twist", "1", "Pestilence", "1", "Royal Assassin", "2", "Sengir Vampire", "2", "Terror", "1", "Power Sink", "1", "Balance", "3", "Disenchant", "1", "Land Tax", "1", "Spirit Link", "1", "Swords to Plowshares", "3", "Adarkar Wastes", "1", "Bottomless Vault", "4", "Mishra's Factory", "3", "Plains", "1", "Strip Mine", "12", "Swamp", "1", "Underground River"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	public void Load1994ChampionsDeck(MTGDatabaseHelper db){
		String deckName = "Angel Stasis";
		String deckDesc = "Zak Dolan – 1994 World Championship";
		// Many entries hold a single copy. Every name is resolved separately, so one unresolved
		// name drops only that entry, not the deck.
		String[] deckCards = new String[]{"1", "Black Vise", "1", "Howling Mine", "1", "Icy Manipulator", "1", "Ivory Tower", "2", "Meekstone", "1", "Winter Orb", "1", "Ancestral Recall", "1", "Clone", "1", "Control Magic", "1", "Mana Drain", "2", "Old Man of the Sea", "1", "Recall", "1", "Siren's Call", "2", "Stasis", "1", "Time Elemental", "1", "Timetwister", "1", "Time Walk", "1", "Vesuvan Doppelganger", "1", "Birds of Paradise", "1", "Ley Druid", "1", "Regrowth", "1", "Armageddon", "2", "Disenchant", "1", "Kismet", "4", "Serra Angel", "4", "Swords to Plowshares", "1", "Wrath of God", "1", "Library of Alexandria", "4", "Savannah", "2", "Strip Mine", "4", "Tropical Island", "4", "Tundra", "1", "Black Lotus", "1", "Mox Emerald", "1", "Mox Ruby", "1", "Mox Pearl", "1", "Mox Sapphire", "1", "Mox Jet", "1", "Sol Ring", "1", "Mana Vault"};
		loadDeckHelper(db, deckName, deckDesc, deckCards);
	}
	
	/**
	 * Separate from LoadAllChampionDecks and never called by it. Repeated calls store the sample
	 * only once, because loadDeckHelper skips a deck name that is already in the database.
	 */
	public void LoadSample(MTGDatabaseHelper db){
		if(m_bSampleLoaded){
			String deckName = "Sample Deck";
			String deckDesc = "Deck contaning only a few cards.";
			// Two pairs give 4 Primeval Titan and 10 Forest, 14 cards in total.
			String[] deckCards = new String[]{"4", "Primeval Titan", "10", "Forest"};
			loadDeckHelper(db, deckName, deckDesc, deckCards);
			m_bSampleLoaded = true;
		}
	}
	
	// deckCards holds pairs of (amount, card name); cards missing locally are fetched online and stored.
	private void loadDeckHelper(MTGDatabaseHelper db, String deckName, String deckDesc, String[] deckCards){
		// If a deck with this name exists, the whole call does nothing, even if the stored deck
		// has different cards. No card lookups or online requests happen in that case.
		if(!db.isDeckByThisNameInDBAlready(deckName)){
			MTGDeck deck = new MTGDeck(deckName, deckDesc);
			// Steps two elements at a time: index i holds the count and i+1 the card name. For the
			// sample array, i=0 gives 4 Primeval Titan, i=2 gives 10 Forest, and the loop stops at
			// i=4.
			for(int i = 0; i < deckCards.length; i += 2) {
				// A count that is not a valid int throws NumberFormatException. This aborts the
				// deck before insertDeck, although cards already stored by earlier iterations stay
				// in the database.
				int amount = Integer.parseInt(deckCards[i]);
				// The local lookup comes first, so the online builder is used only for cards not
				// yet stored.
				MTGCard card = db.loadCard(deckCards[i+1]);
				if(card == null){
					// The online fallback result is stored right away, so later pairs, later decks
					// and later runs can find it through db.loadCard.
					card = OnlineMTGCardBuilder.getInstance().buildCard(deckCards[i+1]);
					if(card != null){
						db.storeCard(card);
					}
				}
				// A card that neither source resolves is skipped without error. The deck is still
				// inserted with fewer entries; for example, if Forest cannot be resolved, the
				// sample deck holds only the 4 Primeval Titan.
				if(card != null){
					System.out.println();
					deck.setDeckCardAmount(card, amount);
				}
			}
			// Runs only after every pair has been handled, so the deck is written with all
			// resolved amounts already set. If anything in the loop throws, the deck is not
			// written at all.
			db.insertDeck(deck);
			db.updateDeck(deck);
		}
	}
	
}
