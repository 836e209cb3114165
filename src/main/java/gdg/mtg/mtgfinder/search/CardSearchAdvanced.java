/*
 * Runs an Android screen that searches Magic cards by name, type, rules text, mana colors, card
 * set and format, and lists the matches. The same inputs are turned into two query forms: a SQL
 * condition for the local database (getDBSearchString with getManaSQLString and
 * getSetSearchString) and a URL-encoded parameter string for the online card builder
 * (searchStringNotReady gathers the parts). quickSearchHelper runs each search on a new worker
 * thread that fills m_searchResults and posts its UI changes through uiHandler: PrepareForSearch
 * shows progress, then refreshResultList and cleanUpSearch show the list again. openSearchWindow
 * sets static state before launch, and onCreate reads it to switch into a suggested-lands mode
 * that hides the inputs and runs the passed query at once. The back key clears that state, and the
 * spinner indices set on the UI thread are read by the worker thread.
 */
package gdg.mtg.mtgfinder.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import gdg.mtg.mtgfinder.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import mtg.pwc.utils.DebugManager;
import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGCardSearchInfo;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGDualCard;
import mtg.pwc.utils.MTGPriceData;
import mtg.pwc.utils.OnlineMTGCardBuilder;
import mtg.pwc.utils.OnlineTCGPlayerPriceFetcher;
import mtg.pwc.utils.adapters.CardNameCursorAdapter;
import mtg.pwc.utils.adapters.CardTypeCursorAdapter;
import mtg.pwc.utils.adapters.SearchAdvancedListAdapter;
import mtg.pwc.utils.comparators.MTGSearchInfoComparator;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

/**
 * One instance handles button clicks, spinner selections, result-list taps and toggle changes, and
 * each handler tells its sources apart by view id.
 */
public class CardSearchAdvanced extends Activity implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener
{

    /**
     * Shown by showNoCardFoundMessage when the local search finds nothing and the online builder
     * holds no fallback card.
     */
    private static final String NO_CARD_FOUND = "No Card(s) Found";
    private View mProgress;
    InputMethodManager imm;
    AutoCompleteTextView cardNameEditBox;
    AutoCompleteTextView cardTypeEditBox;
    private Button mSearchBtn;
    /**
     * Set to this activity in onCreate and set back to null in onDestroy.
     */
    private static Context context;
    private ToggleButton m_toggleName;
    private ToggleButton m_toggleType;
    private ToggleButton m_toggleMana;
    MTGLocalDatabaseHelper localHelper;
    private Handler uiHandler;
    private ImageView mCardImageView;
    private View m_priceLayout;
    private MTGPriceData m_currentCardPrice;

    private ArrayAdapter blockSetChoiceAdapter;
    private ArrayAdapter manaChoiceAdapter;
    private ArrayAdapter cardSetChoiceAdapter;

    private int mProgressStatus = 0;

    /**
     * Static field that the search thread shadows with its own local of the same name, so the
     * thread's results never go through it.
     */
    private static MTGCard foundCard;
    /**
     * Raw SQL condition given to openSearchWindow; onCreate and the format spinner handler hand it
     * to quickSearchHelper as the database query.
     */
    private static String m_searchQueryReceived;

    private boolean m_bFlipped = false;
    double low = 0.0;
    double mid = 0.0;
    double high = 0.0;

    private String[] m_cardSetChoices = null;
    private String[] m_blockChoices = null;

    /**
     * Position in the mana-mode spinner: 0 for exactly these colors, 1 for any of these colors;
     * manaColorSpecific reads it.
     */
    private int m_nManaSearchSelectedIndex = 0;
    /**
     * Position in the card-set spinner; 0 is treated as no set filter by every reader.
     */
    private int m_nCardSetSelectedIndex = 0;
    /**
     * Position in the format spinner; 0 means no format, and a value above 0 also disables the
     * name-only lookup in quickSearchHelper.
     */
    private int m_nBlockSelectecIndex = 0;
    private String m_sCardSetSelection = "";
    private Thread m_tSearchThread = null;
    /**
     * Online query string of the last search; searchStringNotReady compares against it and updates
     * it.
     */
    private String m_sLastSearchString = "";
    private Toast m_myToast = null;
    private TextView m_myToastTextView = null;
    /**
     * Written only by getSetSearchString, which sets it true when the selected format gave at
     * least one set or banned-card clause; quickSearchHelper searches online when a format is
     * chosen and this is false.
     */
    private boolean m_bBlockFound = false;

    /**
     * NORMAL_SEARCH is the plain search screen; SEARCH_DUAL_LANDS is the suggested-lands mode that
     * runs the received query directly.
     */
    public enum SEARCH_TYPE
    {
        NORMAL_SEARCH, SEARCH_DUAL_LANDS
    }

    /**
     * Static so openSearchWindow can set it before the activity exists; onKeyDown clears it on
     * back.
     */
    public static SEARCH_TYPE m_searchState;

    /**
     * Builds the view, wires the listeners, loads the autocomplete cursors off the UI thread,
     * fills the set and format spinners, and starts the search at once when launched through
     * openSearchWindow.
     */
    @Override
    public void onCreate(Bundle savedInstances)
    {
        super.onCreate(savedInstances);

        setContentView(R.layout.search_card_advanced);

        // Created on the UI thread, so the Runnables that worker threads post to it run on the
        // main thread where views may be touched.
        uiHandler = new Handler();

        localHelper = new MTGLocalDatabaseHelper(this);

        mProgress = findViewById(R.id.search_quick_progress_layout);
        mProgress.setFocusable(true);

        mProgress.setVisibility(View.GONE);

        imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // Keeps a static reference to this instance until onDestroy clears it.
        CardSearchAdvanced.context = CardSearchAdvanced.this;

        cardNameEditBox = (AutoCompleteTextView)findViewById(R.id.quick_search_card_edit);

        cardNameEditBox.setOnClickListener(this);
        // Picking a suggestion starts a search with the current contents of all fields, not just
        // the chosen name.
        cardNameEditBox.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Do search logic here.
                quickSearchHelper(getDBSearchString());
            }

        });

        cardNameEditBox.setHint("Enter Card Name...");

        cardTypeEditBox = (AutoCompleteTextView)findViewById(R.id.search_by_type_2);
        cardTypeEditBox.setHint("Card Type...");

        AutoCompleteTextView textEdit = (AutoCompleteTextView)findViewById(R.id.search_by_text_2);
        textEdit.setHint("Card Text...");

        mSearchBtn = (Button)findViewById(R.id.quick_search_card_button);
        mSearchBtn.setOnClickListener(this);
        mSearchBtn.setEnabled(true);

        View extraChoices = findViewById(R.id.search_extra_options);
        // The first extra-options panel is hidden while the second one, found below, is shown, so
        // the type and text fields in the second panel are the ones in use.
        extraChoices.setVisibility(View.GONE);

        Spinner colorSpinner = (Spinner)findViewById(R.id.sca_mana_choices);
        colorSpinner.setOnItemSelectedListener(this);

        // The order of these entries matters: position 0 maps to the exact-colors form and
        // position 1 to the any-color form in manaColorSpecific.
        String[] manaChoices = { "Exactly these colors.", "Any of these colors." };
        manaChoiceAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, manaChoices);
        colorSpinner.setAdapter(manaChoiceAdapter);

        m_SearchResultsListView = (ListView)findViewById(R.id.sca_search_results);
        m_SearchResultsListView.setOnItemClickListener(this);

        m_toggleName = (ToggleButton)findViewById(R.id.search_by_name);
        m_toggleName.setOnCheckedChangeListener(this);

        m_toggleType = (ToggleButton)findViewById(R.id.search_by_type);
        m_toggleType.setOnCheckedChangeListener(this);

        View extraChoicesDup = findViewById(R.id.search_extra_options_2);
        extraChoicesDup.setVisibility(View.VISIBLE);

        View adLayout = findViewById(R.id.ads_layout);
        adLayout.setVisibility(View.VISIBLE);

        View adButton = findViewById(R.id.ad_mtg_buy);
        adButton.setOnClickListener(this);

        ToggleButton manaW = (ToggleButton)findViewById(R.id.sca_mana_white);
        manaW.setBackgroundResource(R.drawable.nice_checkbox);
        manaW.setTextColor(Color.WHITE);

        ToggleButton manaU = (ToggleButton)findViewById(R.id.sca_mana_blue);
        manaU.setBackgroundResource(R.drawable.nice_checkbox);
        manaU.setTextColor(Color.WHITE);

        ToggleButton manaB = (ToggleButton)findViewById(R.id.sca_mana_black);
        manaB.setBackgroundResource(R.drawable.nice_checkbox);
        manaB.setTextColor(Color.WHITE);

        ToggleButton manaR = (ToggleButton)findViewById(R.id.sca_mana_red);
        manaR.setBackgroundResource(R.drawable.nice_checkbox);
        manaR.setTextColor(Color.WHITE);

        ToggleButton manaG = (ToggleButton)findViewById(R.id.sca_mana_green);
        manaG.setBackgroundResource(R.drawable.nice_checkbox);
        manaG.setTextColor(Color.WHITE);

        // Loads every card name and type with an empty filter on a background thread, then posts
        // the adapter setup back to the UI thread, because views may only be changed there.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                localHelper.tryDBOpen();
            
                final Cursor initialCursor = localHelper.getCardNamesCursor("");
                final Cursor typeCursor = localHelper.getCardTypesCursor("");

                localHelper.close();

                uiHandler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        CardNameCursorAdapter adapter = new CardNameCursorAdapter( getApplicationContext(), initialCursor );
                        cardNameEditBox.setAdapter( adapter );
                        // Suggestions appear after two typed characters; onCheckedChanged later
                        // lowers this to one.
                        cardNameEditBox.setThreshold(2);

                        CardTypeCursorAdapter typeAdapter = new CardTypeCursorAdapter( getApplicationContext(), typeCursor );
                        cardTypeEditBox.setAdapter( typeAdapter );
                        cardTypeEditBox.setThreshold(2);
                    }
                });
            }
        }).start();

        // Both spinners must be loaded before the launch search below, since getSetSearchString
        // indexes into their choice arrays.
        loadSetChoices();

        loadBlockChoices();

        // If a search was requested on launch, hide the search inputs and start it.
        if( m_searchState != null && m_searchQueryReceived != null )
        {
            // In suggested-lands mode only the format spinner stays visible, so the user can
            // narrow the passed query by format.
            View searchLayout = findViewById(R.id.search_cards_search_layout);
            searchLayout.setVisibility(View.GONE);

            extraChoices = findViewById(R.id.search_extra_options);
            extraChoices.setVisibility(View.GONE);
            extraChoices = findViewById(R.id.search_extra_options_2);
            extraChoices.setVisibility(View.GONE);

            // Hide Set Choices
            Spinner cardSetSpinner = (Spinner)findViewById(R.id.sca_card_set_list);
            cardSetSpinner.setVisibility(View.GONE);

            // Show Block choices
            Spinner cardBlockSpinner = (Spinner)findViewById(R.id.sca_card_block_list);
            cardBlockSpinner.setVisibility(View.VISIBLE);
            cardBlockSpinner.setBackgroundResource(R.drawable.nice_button);

            // Hide mana choices
            View manaChoice = findViewById(R.id.sca_mana_choices_layout);
            manaChoice.setVisibility(View.GONE);

            CardSearchAdvanced.this.setTitle("Mana Fixer - Suggested Lands");
            // The received string is already a SQL condition, so it bypasses getDBSearchString;
            // the dual-lands branch of quickSearchHelper uses it as-is while the format index is
            // 0.
            quickSearchHelper( m_searchQueryReceived );
        }
    }

    /**
     * Stores the mode and query in static fields before starting the activity, because onCreate
     * reads them; they stay set until the back key clears them.
     */
    public static void openSearchWindow(Activity caller, SEARCH_TYPE type, String searchQuery)
    {
        m_searchState = type;
        m_searchQueryReceived = searchQuery;

        Intent i = new Intent(caller, CardSearchAdvanced.class);
        caller.startActivity(i);
    }

    private void loadSetChoices()
    {
        Spinner colorSpinner = (Spinner)findViewById(R.id.sca_card_set_list);
        colorSpinner.setOnItemSelectedListener(this);

        // Load list of sets
        m_cardSetChoices = CardSetInformationManager.getInstance().getCardSets();

        cardSetChoiceAdapter = new ArrayAdapter(this, R.layout.simple_list_item_single_choice, m_cardSetChoices);

        cardSetChoiceAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
        colorSpinner.setBackgroundResource(R.drawable.nice_button);
        colorSpinner.setAdapter(cardSetChoiceAdapter);
    }

    /**
     * Fills the format spinner; m_blockChoices keeps the raw array so getSetSearchString can look
     * up the sets and banned cards of the selected format.
     */
    private void loadBlockChoices()
    {
        Spinner blockSpinner = (Spinner)findViewById(R.id.sca_card_block_list);
        blockSpinner.setVisibility(View.VISIBLE);
        blockSpinner.setOnItemSelectedListener(this);

        String[] blockChoices = CardSetInformationManager.getInstance().getFormatChoices();
        m_blockChoices = blockChoices;

        blockSetChoiceAdapter = new ArrayAdapter(this, R.layout.simple_list_item_single_choice, blockChoices);

        blockSetChoiceAdapter.setDropDownViewResource(R.layout.black_spinner_drop_down_item);
        blockSpinner.setAdapter(blockSetChoiceAdapter);
        blockSpinner.setBackgroundResource(R.drawable.nice_button);
    }

    /**
     * Posted to the UI thread so it can be called from any thread; disabling the button stops it
     * from starting another search until cleanUpSearch enables it again.
     */
    private void PrepareForSearch()
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Show Progress
                m_SearchResultsListView.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
                imm.hideSoftInputFromWindow(cardNameEditBox.getWindowToken(), 0);
                mSearchBtn.setEnabled(false);
            }
        });

    }

    /**
     * Builds the full online query from the text, mana, format and set parts and returns true when
     * it equals the previous one; otherwise it stores the new string and returns false. Calling it
     * twice with unchanged inputs returns false and then true, so the caller must call it only
     * once per search.
     */
    public boolean searchStringNotReady()
    {
        String searchString = prepareExtraInfoSearchString() + getManaSearchString() + getFormatSearchString() + getCardSetSearchString();

        if (searchString.equals(m_sLastSearchString)) return true;

        m_sLastSearchString = searchString;

        return false;
    }

    /**
     * Posted to the UI thread; it hides the progress view, shows the list and enables the search
     * button again.
     */
    public void cleanUpSearch()
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                mProgress.setVisibility(View.GONE);
                m_SearchResultsListView.setVisibility(View.VISIBLE);
                mSearchBtn.setEnabled(true);
                if (m_searchResults == null)
                {
                    // TODO Clear list and show results found.
                }
            }
        });

    }

    /**
     * Replaces the result list at once on the calling thread, so later appends go into a fresh
     * non-null list, but detaches the adapter only once the posted Runnable runs.
     */
    public void clearList()
    {
        m_searchResults = new ArrayList<>();

        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                m_SearchResultsListView.setAdapter(null);
            }
        });
    }

    /**
     * Converts one card into a list row; power and toughness above zero are shown truncated to int
     * (2.0 becomes "2"), and zero or negative values become empty strings.
     */
    private void addCardInfoToResultList(MTGCard foundCard)
    {
        if (foundCard != null)
        {

            if (m_searchResults == null) m_searchResults = new ArrayList<>();

            m_searchResults.add(new MTGCardSearchInfo(foundCard.getCardName(), foundCard.getMultiverseID(), foundCard.getCardRarity(), "", "", foundCard.getCardText(), foundCard
                    .getManaString(), foundCard.getCardType(), (foundCard.getPower() > 0.0f) ? "" + (int)foundCard.getPower() : "", (foundCard.getToughness() > 0.0f) ? ""
                    + (int)foundCard.getToughness() : ""));

        }
    }

    /**
     * Hands the card to the shared deck manager singleton; quickSearchHelper passes null before
     * each search.
     */
    private void setCardForTransfer(MTGCard foundCard)
    {
        MTGDeckManager deckMan = MTGDeckManager.getInstance();

        if (deckMan != null)
        {
            deckMan.setActiveCard(foundCard);
        }
    }

    /**
     * Stores the chosen row's id in the deck manager just before onItemClick starts the card view.
     */
    private void setMultiverseIDForTransfer(String id)
    {
        MTGDeckManager deckMan = MTGDeckManager.getInstance();

        if (deckMan != null)
        {
            deckMan.setActiveMultiverseID(id);
        }
    }

    @SuppressWarnings("unused")
    private MTGCard getActiveCard()
    {
        MTGDeckManager deckMan = MTGDeckManager.getInstance();

        if (deckMan == null)
        {
            return null;
        }
        else
        {
            return deckMan.getActiveCard();
        }
    }

    /**
     * Posts a new adapter over the current m_searchResults, so a list that clearList replaced
     * earlier is the one shown.
     */
    private void refreshResultList()
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                m_SearchResultsListView.setAdapter(new SearchAdvancedListAdapter(CardSearchAdvanced.this, m_searchResults));
            }
        });
    }

    /**
     * Posted because it is called from the search thread, while displayTextToast touches views.
     */
    private void showNoCardFoundMessage()
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CardSearchAdvanced.this.displayTextToast(NO_CARD_FOUND);
            }
        });
    }

    /**
     * For a count of 12 this shows "Cards Found: (12)".
     */
    private void showAmountOfCardFoundMessage(final int cardAmount)
    {
        uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                CardSearchAdvanced.this.displayTextToast("Cards Found: (" + cardAmount + ")");
            }
        });
    }

    /**
     * The two ids are checked separately, and each matching id runs its own branch.
     */
    @Override
    public void onClick(View v)
    {

        if (v.getId() == R.id.ad_mtg_buy)
        {
            // Launch in browser
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=gdg.mtg.mtgdoctor"));
            startActivity(browserIntent);
        }

        if (v.getId() == R.id.quick_search_card_button)
        {

            quickSearchHelper(getDBSearchString());
        }
    }

    /**
     * Runs a search when given a non-empty SQL condition; an empty or null string does nothing,
     * not even the progress view. On the worker thread it first tries an exact name lookup when no
     * set or format is chosen. Then it tries an online search when a format was chosen but gave no
     * database filter, and otherwise a local query. If nothing matched, it falls back to the
     * online builder's leftover card, and it ends with a toast, a list refresh and cleanup.
     */
    private void quickSearchHelper(final String search)
    {
        if (search != null && search.length() > 0)
        {
            setCardForTransfer(null);

            PrepareForSearch();
            m_tSearchThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {

                    // Must come first, so m_searchResults is a new empty list before the database
                    // helpers append to it.
                    clearList();

                    MTGDatabaseHelper dbHelper = new MTGDatabaseHelper(CardSearchAdvanced.this);

                    MTGCard foundCard = null;

                    ArrayList<MTGCard> outCards = new ArrayList<>();

                    // Search by name only when neither a set nor a format is selected.
                    if (cardNameEditBox.getText().toString().length() > 0 && m_nCardSetSelectedIndex <= 0 && m_nBlockSelectecIndex <= 0)
                    {
                        // Search by Name!
                        MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(CardSearchAdvanced.this);
                        // Uses the raw field text rather than the built SQL condition, so only
                        // name matches are found here.
                        localHelper.tryDBOpen();
                        localHelper.getCardsByName(new String[] { cardNameEditBox.getText().toString() }, outCards);
                        localHelper.close();
                    }

                    // Get first card from cards found and add them to the list
                    if (outCards.size() > 0)
                        foundCard = outCards.get(0);

                    // A name match lists only the first card and skips the online, local, fallback
                    // and toast steps below.
                    if (foundCard != null)
                    {
                        addCardInfoToResultList(foundCard);
                        refreshResultList();
                        cleanUpSearch();
                    }
                    else
                    {

                        // A format is selected but no database filter was built for it: search online.
                        if (m_nBlockSelectecIndex > 0 && !m_bBlockFound)
                        {
                            // Only search online when the query changed since the last search;
                            // otherwise the last online results are listed again.
                            if (!searchStringNotReady())
                            {
                                // m_bBlockFound above reflects the getSetSearchString call made
                                // while getDBSearchString built the search string; the online
                                // builder receives the URL query that searchStringNotReady just
                                // stored.
                                m_searchResults = OnlineMTGCardBuilder.getInstance().buildCardList(m_sLastSearchString);
                                // Fill in missing data from the local database.
                                MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(CardSearchAdvanced.this);
                                localHelper.tryDBOpen();
                                localHelper.populateMissingInfoFromDB(m_searchResults);
                                localHelper.close();
                                // Cached so an unchanged query lists these results again without
                                // going online.
                                m_lastOnlineResults = m_searchResults;

                            }
                            else
                            {
                                // The query matched the last one, so the cached online results are
                                // reused.
                                m_searchResults = m_lastOnlineResults;
                            }
                        }
                        else
                        {

                            // Local database path; the helpers append into m_searchResults, which
                            // clearList made empty.
                            MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(CardSearchAdvanced.this);
                            localHelper.tryDBOpen();

                            if (m_searchState != null && m_searchState.equals(SEARCH_TYPE.SEARCH_DUAL_LANDS))
                            {
                                if (m_nBlockSelectecIndex == 0)
                                {
                                    // In suggested-lands mode with no format chosen, the received
                                    // condition is run as a query of its own.
                                    localHelper.getCardsFromDBByQuery(search, m_searchResults);
                                }
                                else
                                {
                                    // With a format chosen, the search string carries the set
                                    // filter appended by onItemSelected; the flag is true whenever
                                    // a set or format is selected.
                                    localHelper.getCardsFromDB(search, m_searchResults, (m_nCardSetSelectedIndex > 0 || m_nBlockSelectecIndex > 0));
                                }
                                // Results are sorted with MTGSearchInfoComparator before display.
                                Collections.sort(m_searchResults, new MTGSearchInfoComparator());
                            }
                            else
                            {
                                localHelper.getCardsFromDB(search, m_searchResults, (m_nCardSetSelectedIndex > 0 || m_nBlockSelectecIndex > 0));
                                System.out.println("Done Searching...");
                                Collections.sort(m_searchResults, new MTGSearchInfoComparator());
                            }

                            localHelper.close();
                        }

                        if (m_searchResults.size() <= 0)
                        {
                            // Reads whichever card the online builder singleton currently holds in
                            // cardFoundWhileList; this code never sets that field.
                            foundCard = OnlineMTGCardBuilder.getInstance().cardFoundWhileList;

                            if (foundCard != null)
                            {
                                addCardInfoToResultList(foundCard);
                                MTGDatabaseHelper helper = new MTGDatabaseHelper(CardSearchAdvanced.this);
                                foundCard.SetDBReference(helper);
                                // For a double-faced card, the image of each face is fetched by
                                // flipping it, with the database reference set again before each
                                // fetch. The card is left unflipped before it is stored.
                                if (foundCard instanceof MTGDualCard)
                                {
                                    // Load the images of both faces before storing the card.
                                    MTGDualCard tempDual = (MTGDualCard)foundCard;

                                    tempDual.getCardImage();
                                    tempDual.SetDBReference(helper);
                                    tempDual.setFlipped(true);
                                    tempDual.getCardImage();
                                    tempDual.SetDBReference(helper);
                                    tempDual.setFlipped(false);
                                }
                                // Stores the fallback card in the local database, and the helper
                                // is closed right after.
                                helper.storeCard(foundCard);
                                helper.close();
                            }
                            else
                            {
                                showNoCardFoundMessage();
                            }
                        }
                        else
                        {
                            // A fallback card gives no toast; only a non-empty result list reports
                            // its count.
                            showAmountOfCardFoundMessage(m_searchResults.size());
                        }

                        // Both the empty and non-empty outcomes end by showing the list and
                        // enabling the search button again.
                        refreshResultList();
                        cleanUpSearch();
                    }
                }
            });

            if (m_tSearchThread != null)
            {
                m_tSearchThread.start();
            }
        }
    }

    /**
     * Returning false leaves long presses unconsumed, so default handling still runs.
     */
    @Override
    public boolean onLongClick(View v)
    {
        return false;
    }

    private String splitSearchTermIntoTokens(String searchTerm)
    {

        // Each space-separated word becomes its own bracketed term, URL-encoded, so "Grizzly Bears"
        // becomes "+[Grizzly]+[Bears]". Callers check for empty input themselves and return "" in
        // that case.
        String[] tokens = searchTerm.trim().split(" ");
        String term = "";

        // Splitting on a single space keeps empty tokens, so "a  b" gives "+[a]+[]+[b]", and an
        // empty input gives "+[]".
        for (int i = 0; i < tokens.length; i++)
        {
            try
            {
                term += "+[" + URLEncoder.encode(tokens[i], "UTF-8") + "]";
            }
            catch (UnsupportedEncodingException e)
            {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run; if it did, the token would simply be left out.
                e.printStackTrace();
            }
        }

        return term;
    }

    /**
     * Counts the non-empty text fields only to test for zero. Each getter also returns "" for its
     * own empty field, so the result is the joined name, type and text parts.
     */
    private String prepareExtraInfoSearchString()
    {

        int selectedExtras = 0;

        AutoCompleteTextView nameEdit = (AutoCompleteTextView)findViewById(R.id.quick_search_card_edit);
        if (nameEdit.getText().toString().length() > 0) selectedExtras++;

        AutoCompleteTextView typeEdit = (AutoCompleteTextView)findViewById(R.id.search_by_type_2);
        if (typeEdit.getText().toString().length() > 0) selectedExtras++;

        AutoCompleteTextView textEdit = (AutoCompleteTextView)findViewById(R.id.search_by_text_2);
        if (textEdit.getText().toString().length() > 0) selectedExtras++;

        return (selectedExtras == 0) ? "" : getNameSearchString() + getTypeSearchString() + getTextSearchString();
    }

    /**
     * For "Lightning Bolt" this returns "&name=+[Lightning]+[Bolt]", and for an empty field it
     * returns "".
     */
    public String getNameSearchString()
    {

        String searchTerm = cardNameEditBox.getText().toString();
        String search;

        String term = splitSearchTermIntoTokens(searchTerm);

        if (searchTerm.length() <= 0)
            search = "";
        else
        {
            search = "&name=" + term;
        }

        return search;
    }

    /**
     * Keeps only the text after the last dash, so "Creature - Elf" gives "Elf" and
     * "&type=+[Elf]%7C%7Csubtype=+[Elf]", where %7C%7C is the percent-encoded "||". A dash at
     * index 0 is not stripped.
     */
    public String getTypeSearchString()
    {

        AutoCompleteTextView typeEdit = (AutoCompleteTextView)findViewById(R.id.search_by_type_2);
        String searchTerm = typeEdit.getText().toString();

        int dashIndex = searchTerm.lastIndexOf('-');
        if (dashIndex > 0)
        {
            searchTerm = searchTerm.substring(dashIndex + 1).trim();
        }

        String search;

        String term = splitSearchTermIntoTokens(searchTerm);

        if (searchTerm.length() <= 0)
            search = "";
        else
        {
            search = "&type=" + term + "%7C%7C" + "subtype=" + term;
        }

        return search;
    }

    /**
     * Same pattern as the name part: "deal damage" gives "&text=+[deal]+[damage]".
     */
    public String getTextSearchString()
    {

        AutoCompleteTextView textEdit = (AutoCompleteTextView)findViewById(R.id.search_by_text_2);
        String searchTerm = textEdit.getText().toString();
        String search;

        String term = splitSearchTermIntoTokens(searchTerm);

        if (searchTerm.length() <= 0)
            search = "";
        else
        {
            search = "&text=" + term;
        }

        return search;
    }

    /**
     * Adds the checked colors in W, U, B, R, G order. With white and green checked, mode 0 gives
     * "&color=+[W]+[G]" and mode 1 gives "&color=%7c%5bW%5d%7c%5bG%5d".
     */
    private String getManaSearchString()
    {
        String colorString = "";

        ToggleButton manaW = (ToggleButton)findViewById(R.id.sca_mana_white);
        colorString += (manaW.isChecked() ? manaColorSpecific("W", m_nManaSearchSelectedIndex) : "");

        ToggleButton manaU = (ToggleButton)findViewById(R.id.sca_mana_blue);
        colorString += (manaU.isChecked() ? manaColorSpecific("U", m_nManaSearchSelectedIndex) : "");

        ToggleButton manaB = (ToggleButton)findViewById(R.id.sca_mana_black);
        colorString += (manaB.isChecked() ? manaColorSpecific("B", m_nManaSearchSelectedIndex) : "");

        ToggleButton manaR = (ToggleButton)findViewById(R.id.sca_mana_red);
        colorString += (manaR.isChecked() ? manaColorSpecific("R", m_nManaSearchSelectedIndex) : "");

        ToggleButton manaG = (ToggleButton)findViewById(R.id.sca_mana_green);
        colorString += (manaG.isChecked() ? manaColorSpecific("G", m_nManaSearchSelectedIndex) : "");

        if (colorString.length() <= 0)
            colorString = "";
        else
        {
            colorString = "&color=" + colorString;
        }

        return colorString;
    }

    /**
     * Builds the local SQL condition as mana clauses, then the grouped name, type and text
     * clauses, then the set or format filter, joined with " AND ". Single quotes become @ and
     * double quotes become _ before the text goes between the quotes of each LIKE pattern. Only
     * the name is lowercased.
     */
    public String getDBSearchString()
    {
        String search = "";

        String inputText = cardNameEditBox.getText().toString().toLowerCase().replace("'", "@").replace("\"", "_");
        search += inputText.length() > 0 ? "AND cardName LIKE '%" + inputText + "%'" : "";

        AutoCompleteTextView typeEdit = (AutoCompleteTextView)findViewById(R.id.search_by_type_2);
        String typeInput = typeEdit.getText().toString().replace("'", "@").replace("\"", "_");
        search += (typeInput.length() > 0 ? "AND cardTypePrinted LIKE '%" + typeInput + "%'" : "");

        AutoCompleteTextView textEdit = (AutoCompleteTextView)findViewById(R.id.search_by_text_2);
        String textInput = textEdit.getText().toString().replace("'", "@").replace("\"", "_");
        search += (textInput.length() > 0 ? "AND cardRulesPrinted LIKE '%" + textInput + "%'" : "");

        // Each clause begins with "AND", so removing three characters drops the first one: name
        // "elf" alone gives "( cardName LIKE '%elf%')". An empty string skips this step.
        if (search.length() > 3)
            // Drop the leading "AND" and group the conditions
            search = "(" + search.substring(3) + ")";

        String manaSeString = getManaSQLString();
        if (manaSeString.length() > 0)
        {
            // Mana goes first, for example " mana LIKE '%B%' AND ( cardName LIKE '%elf%')".
            search = (search.length() > 0 ? manaSeString + " AND " + search : manaSeString);
        }

        String setSearchString = getSetSearchString();
        if (setSearchString.length() > 0)
        {
            search = (search.length() > 0 ? search + " AND " + setSearchString : setSearchString);
        }

        return search;
    }

    /**
     * Requires every checked color to appear in the mana string, whichever mode the mana spinner
     * shows. With black and green checked it returns " mana LIKE '%B%'AND mana LIKE '%G%'", the
     * first three characters having dropped the leading "AND".
     */
    private String getManaSQLString()
    {
        String search = "";

        ToggleButton manaB = (ToggleButton)findViewById(R.id.sca_mana_black);
        search += (manaB.isChecked() ? "AND mana LIKE '%B%'" : "");

        ToggleButton manaU = (ToggleButton)findViewById(R.id.sca_mana_blue);
        search += (manaU.isChecked() ? "AND mana LIKE '%U%'" : "");

        ToggleButton manaG = (ToggleButton)findViewById(R.id.sca_mana_green);
        search += (manaG.isChecked() ? "AND mana LIKE '%G%'" : "");

        ToggleButton manaW = (ToggleButton)findViewById(R.id.sca_mana_white);
        search += (manaW.isChecked() ? "AND mana LIKE '%W%'" : "");

        ToggleButton manaR = (ToggleButton)findViewById(R.id.sca_mana_red);
        search += (manaR.isChecked() ? "AND mana LIKE '%R%'" : "");

        if (search.length() >= 3)
            search = search.substring(3);

        return search;
    }

    /**
     * Returns "" when neither spinner is past 0. A set alone gives "( sets.set_name = 'X')". A
     * format ORs its sets and ANDs a != clause per banned card, ignoring the set spinner. With
     * sets A and B and banned C and D it gives "(( sets.set_name = 'A') OR ( sets.set_name = 'B'))
     * AND (( cards.cardName != 'C') AND ( cards.cardName != 'D'))". It resets m_bBlockFound on
     * each call.
     */
    public String getSetSearchString()
    {
        m_bBlockFound = false;
        if (m_nCardSetSelectedIndex > 0 || m_nBlockSelectecIndex > 0)
        {
            // Computed for both branches but used only in the set-only branch; the format branch
            // overwrites it.
            String setName = localHelper.sanetizeString(m_cardSetChoices[m_nCardSetSelectedIndex]);
            if (m_nBlockSelectecIndex > 0)
            {
                String[] sets = CardSetInformationManager.getInstance().getSetsInFormat(m_blockChoices[m_nBlockSelectecIndex]);
                StringBuilder filterString = new StringBuilder();
                double start = System.currentTimeMillis();
                String dbSetConstant = "sets.set_name = '";
                if (sets.length > 0)
                {
                    setName = localHelper.sanetizeString(sets[0]);
                    filterString.append("( " + dbSetConstant + setName + "')");
                    m_bBlockFound = true;
                }
                for (int i = 1; i < sets.length; i++)
                {
                    setName = localHelper.sanetizeString(sets[i]);
                    filterString.append(" OR ( " + dbSetConstant + setName + "')");
                }

                // Parentheses are added only for two or more sets, so the OR chain stays grouped
                // before banned-card clauses are ANDed on.
                if (sets.length > 1)
                {
                    filterString.insert(0, "(");
                    filterString.append(")");
                }

                if (DebugManager.getInstance().isDebugOn())
                {
                    System.out.println("Time Taken To Build Set Filter: " + (System.currentTimeMillis() - start));
                }
                // The timer is reset so the banned-card timing below is measured apart from the
                // set filter.
                start = System.currentTimeMillis();

                // Get Banned Cards;
                String[] bannedCards = CardSetInformationManager.getInstance().getBannedCardsInFormat(m_blockChoices[m_nBlockSelectecIndex]);

                String dbBannedCardConstant = "cards.cardName != '";

                // When a format has no sets and no banned cards, nothing is appended; the result
                // is "" and m_bBlockFound stays false, which sends quickSearchHelper online.
                if (bannedCards.length > 0)
                {
                    String bannedCardName = localHelper.sanetizeString(bannedCards[0]);
                    if (bannedCards.length > 1)
                    {
                        if (sets.length > 0)
                            filterString.append(" AND (");
                        else
                            filterString.append(" (");
                    }
                    else
                    {
                        filterString.append(" AND ");
                    }
                    filterString.append("( " + dbBannedCardConstant + bannedCardName + "')");
                    m_bBlockFound = true;
                }
                for (int i = 1; i < bannedCards.length; i++)
                {
                    String bannedCardName = localHelper.sanetizeString(bannedCards[i]);
                    filterString.append(" AND ( " + dbBannedCardConstant + bannedCardName + "')");
                }
                if (bannedCards.length > 1)
                    filterString.append(")");
                if (DebugManager.getInstance().isDebugOn())
                {
                    System.out.println("Time Taken To Create Banned Cards Filter: " + (System.currentTimeMillis() - start));
                }

                return filterString.toString();
            }
            else
            {
                m_bBlockFound = false;
                return "( sets.set_name = '" + setName + "')";
            }
        }
        else
        {
            return "";
        }
    }

    /**
     * Mode 0 gives "+[W]" for white, while any other mode gives "%7c%5bW%5d", the percent-encoded
     * "|[W]".
     */
    private String manaColorSpecific(String sym, int searchType)
    {
        if (searchType == 0)
            return "+[" + sym + "]";

        return "%7c%5b" + sym + "%5d";
    }

    private ArrayList<MTGCardSearchInfo> m_searchResults;
    /**
     * Online results kept for reuse when searchStringNotReady reports an unchanged query.
     */
    private ArrayList<MTGCardSearchInfo> m_lastOnlineResults;
    private ListView m_SearchResultsListView;
    private MTGPriceData foundCardPrice;

    /**
     * The format name is wrapped as ["name"] and URL-encoded, so format X gives
     * "&format=%5B%22X%22%5D"; position 0 gives "".
     */
    private String getFormatSearchString()
    {
        if (m_nBlockSelectecIndex == 0)
        {
            return "";
        }
        else
        {
            String name = (String)blockSetChoiceAdapter.getItem(m_nBlockSelectecIndex);
            String search;

            try
            {
                search = "&" + URLEncoder.encode("format", "UTF-8") + "=" + URLEncoder.encode("[\"" + name + "\"]", "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                search = "";
            }

            return search;
        }
    }

    /**
     * Same encoding as the format part, under the key "set", for the selected card set.
     */
    private String getCardSetSearchString()
    {
        if (m_nCardSetSelectedIndex == 0)
        {
            return "";
        }
        else
        {
            String name = (String)cardSetChoiceAdapter.getItem(m_nCardSetSelectedIndex);
            String search;

            try
            {
                search = "&" + URLEncoder.encode("set", "UTF-8") + "=" + URLEncoder.encode("[\"" + name + "\"]", "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                search = "";
            }

            return search;
        }
    }

    /**
     * Records the selection of whichever spinner fired, using its view id.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent.getId() == R.id.sca_mana_choices)
        {
            m_nManaSearchSelectedIndex = position;
        }
        else if (parent.getId() == R.id.sca_card_set_list)
        {
            // The list is cleared only when the set really changes, so the first callback, which
            // arrives with position 0, leaves it alone.
            if (position != m_nCardSetSelectedIndex)
            {
                // Clear the list
                m_SearchResultsListView.setAdapter(new SearchAdvancedListAdapter(this, new ArrayList<MTGCardSearchInfo>()));
            }

            m_nCardSetSelectedIndex = position;
            m_sCardSetSelection = (String)cardSetChoiceAdapter.getItem(m_nCardSetSelectedIndex);
        }
        else if (parent.getId() == R.id.sca_card_block_list)
        {
            m_nBlockSelectecIndex = position;

            if (m_searchState != null && m_searchState.equals(SEARCH_TYPE.SEARCH_DUAL_LANDS) && m_searchQueryReceived != null && m_nBlockSelectecIndex != 0)
            {
                // In suggested-lands mode, choosing a format past 0 runs the received query again
                // with the format's set and banned-card filter appended.
                quickSearchHelper(m_searchQueryReceived + " AND " + getSetSearchString());
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    /**
     * Taps on the result list open the card view. Without a set, it starts the view activity
     * directly. With a set, the set name is first corrected through the online price fetcher, and
     * the format name, or null when none is chosen, goes along with it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {

        if (parent.getId() == R.id.sca_search_results)
        {
            // Launch activity for edition of a card from results

            if (m_nCardSetSelectedIndex <= 0)
            {
                MTGCardSearchInfo info = (MTGCardSearchInfo)parent.getItemAtPosition(position);
                setMultiverseIDForTransfer(info.getID());
                Intent i = new Intent(this, CardSearchAddViewActivity.class);

                startActivity(i);
            }
            else
            {
                String setName = (String)cardSetChoiceAdapter.getItem(m_nCardSetSelectedIndex);
                String blockName = m_nBlockSelectecIndex <= 0 ? null : (String)blockSetChoiceAdapter.getItem(m_nBlockSelectecIndex);
                setName = OnlineTCGPlayerPriceFetcher.getInstance().correctSetForTCGPlayer(setName);

                MTGCardSearchInfo info = (MTGCardSearchInfo)parent.getItemAtPosition(position);
                setMultiverseIDForTransfer(info.getID());
                CardSearchAddViewActivity.openSearchActivity(setName, blockName, CardSearchAdvanced.this);
            }
        }
    }

    /**
     * Cancels the reused toast so its message does not stay on screen after leaving this activity.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        if (m_myToast != null)
        {
            m_myToast.cancel();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops the static reference to this activity that onCreate stored.
        context = null;
    }

    /**
     * Back clears the static launch state, so a later plain launch opens the normal search screen
     * instead of suggested-lands mode.
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
    {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Reset search params when clicking back button.
            m_searchState = null;
            m_searchQueryReceived = null;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Rebuilds the suggestion adapter of the name field synchronously on the calling thread. The
     * name toggle wins over the type toggle; with type checked, the name field suggests card
     * types. With neither checked it returns to names, and all three paths set a one-character
     * threshold.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (m_toggleName.isChecked())
        {
            // Update Adapter
            MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(CardSearchAdvanced.this);
            localHelper.tryDBOpen();

            final Cursor initialCursor = localHelper.getCardNamesCursor("");
            localHelper.close();

            CardNameCursorAdapter adapter = new CardNameCursorAdapter( getApplicationContext(), initialCursor );
            cardNameEditBox.setAdapter( adapter );
            cardNameEditBox.setThreshold(1);
        }
        else if (m_toggleType.isChecked())
        {
            // Update Adapter
            MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(CardSearchAdvanced.this);
            localHelper.tryDBOpen();

            final Cursor initialCursor = localHelper.getCardTypesCursor("");
            localHelper.close();

            CardTypeCursorAdapter adapter = new CardTypeCursorAdapter( getApplicationContext(), initialCursor );
            cardNameEditBox.setAdapter( adapter );
            cardNameEditBox.setThreshold(1);
        }
        else
        {
            MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(CardSearchAdvanced.this);
            localHelper.tryDBOpen();

            final Cursor initialCursor = localHelper.getCardNamesCursor("");
            localHelper.close();

            CardNameCursorAdapter adapter = new CardNameCursorAdapter( getApplicationContext(), initialCursor );
            cardNameEditBox.setAdapter( adapter );
            cardNameEditBox.setThreshold(1);
        }
    }

    /**
     * Builds one toast with the custom layout on first use and then reuses it, changing only its
     * text. It touches views, so it must run on the UI thread, which is why the worker-thread
     * callers post to uiHandler.
     */
    public void displayTextToast(CharSequence text)
    {
        if (m_myToast == null)
        {
            m_myToast = new Toast(this.getApplicationContext());
            m_myToast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);

            LayoutInflater inflator = (LayoutInflater)this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View thisView = inflator.inflate(R.layout.mtg_toast, (ViewGroup)findViewById(R.id.toast_layout_root));

            m_myToastTextView = (TextView)thisView.findViewById(R.id.toast_text);
            m_myToast.setView(thisView);
        }

        m_myToastTextView.setText(text);
        m_myToast.show();
    }
}
