/*
 * Shows a single card, with its image and prices, and lets the user add copies of it to the active
 * deck's main deck or sideboard. onCreate starts a worker thread running FindAndDisplayCard. That
 * method takes the deck manager's active card, or else looks the active multiverse ID up in the
 * local database and then online, stores the card, and starts a price lookup. cleanupForSearch
 * then swaps the progress view for the card view through uiHandler. The static foundCard and the
 * shared m_drCardImageDrawable are written on worker threads and read on the UI thread. Pinch zoom
 * runs from onTouch through ScaleListener and setZoom into scaleCardImage, which onPreDraw also
 * calls while a rescale is pending.
 */
package gdg.mtg.mtgfinder.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import gdg.mtg.mtgfinder.R;

import java.util.ArrayList;
import java.util.List;

import mtg.pwc.utils.MTGCard;
import mtg.pwc.utils.MTGDeck;
import mtg.pwc.utils.MTGDeckManager;
import mtg.pwc.utils.MTGDualCard;
import mtg.pwc.utils.MTGPriceData;
import mtg.pwc.utils.OnlineMTGCardBuilder;
import mtg.pwc.utils.OnlineTCGPlayerPriceFetcher;
import android.view.ScaleGestureDetector;
import mtg.pwc.utils.database.MTGDatabaseHelper;
import mtg.pwc.utils.database.MTGLocalDatabaseHelper;

import org.acra.ErrorReporter;

/**
 * The activity is its own listener for clicks, long clicks, touches, focus changes and pre-draw
 * passes, so each callback checks the view id to tell which widget fired.
 */
public class CardSearchAddViewActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, View.OnFocusChangeListener, ViewTreeObserver.OnPreDrawListener {
	/**
	 * Used when the amount box is empty, so parseInt gets "0" and the add request is dropped
	 * instead of throwing.
	 */
	private static final String ZERO = "0";

	EditText cardNameEditBox;

	private Handler uiHandler;

	/**
	 * Set after any add attempt; onPause writes the active deck to the database only when this is
	 * true and the activity is finishing.
	 */
	private boolean isDirty = false;

	View m_progressLayout;
	View m_searchContenteLayout;
	ImageView m_cardImageView;
	Drawable m_drCardImageDrawable = null;
	View m_priceBar;
	View m_addControlBar;
	View m_searchBar;
	View m_searchBtn;

	/**
	 * Passed to the price fetcher with the card name; it is cleared to an empty string when a
	 * block name is supplied, and stays null when the intent has no extras.
	 */
	private String m_sSetName;
	private String blockName;
	private static final String SET_EXTRA = "SET";
	private static final String BLOCK_EXTRA = "BLOCK";

	// tracking pointers on-screen
	private int m_touchPointers = 0;

	// pinch gesture detection for zooming the card image
	private ScaleGestureDetector m_scaleListener;

	// These values used for indicating zoom constraints
	private static final double ZOOM_RATIO_MIN = 1.0;
	private static final double ZOOM_RATIO_MAX = 2.0;
	/**
	 * The zoom applied to the image, kept within ZOOM_RATIO_MIN..ZOOM_RATIO_MAX by setZoom.
	 */
	private double m_zoomRatio = ZOOM_RATIO_MIN;
	/**
	 * Accumulates the pinch scale factor across gesture events, so successive small pinches
	 * compound into one zoom value.
	 */
	private double tempRatio = ZOOM_RATIO_MIN;

	/**
	 * True while a rescale is pending; onPreDraw keeps calling scaleCardImage until it resets this
	 * flag once the size matches.
	 */
	private boolean m_bShouldScale = false;
	private View m_CardsHolder;

	/**
	 * Holder width captured on the first scale with a positive width; while the holder still
	 * reports 0 it stays non-positive and is read again next time.
	 */
	private double layoutStartWidth = -1;

	/**
	 * Static, so it is shared by worker threads and UI runnables and outlives a single activity
	 * instance.
	 */
	private static MTGCard foundCard;

	private Toast m_myToast = null;
	private TextView m_myToastTextView = null;

	private LinearLayout m_vMainHolder;

	private double m_expectedWidth = -1;

	private static Context context;

	/**
	 * Set by the card overload of openSearchActivity and cleared in onStop; when non-null the
	 * screen is view-only, with the add bar hidden and prices fetched.
	 */
	private static MTGCard viewCard = null;

	/**
	 * Created by FindAndDisplayCard, attached to the card as its database reference, and closed in
	 * onDestroy.
	 */
	MTGDatabaseHelper helper;

	@Override
	public void onCreate(Bundle savedInstances){
		super.onCreate(savedInstances);
		setContentView(R.layout.deck_add_card);

		// Each new screen starts unzoomed.
		m_zoomRatio = 1;
		tempRatio = 1;

		m_scaleListener = new ScaleGestureDetector(this, new ScaleListener());
		uiHandler = new Handler();
		isDirty = false;

		m_CardsHolder = findViewById(R.id.deck_add_card_control_layout);
		m_CardsHolder = findViewById(R.id.card_holder);
		m_CardsHolder = findViewById(R.id.scrollView1);
		m_CardsHolder = findViewById(R.id.scrollView2);
		m_CardsHolder = findViewById(R.id.qsearch_price_layout);
		m_CardsHolder.setClickable(false);

		cardNameEditBox = (EditText) findViewById(R.id.deck_search_card_edit);

		m_vMainHolder = (LinearLayout) findViewById(R.id.main_holder);

		m_searchBar = findViewById(R.id.deck_search_bar);
		// The search bar, add bar and price bar stay hidden until cleanupForSearch has a card to
		// show.
		m_searchBar.setVisibility(View.GONE);

		m_addControlBar = findViewById(R.id.deck_amount_add_card_layout);
		m_addControlBar.setVisibility(View.GONE);

		m_priceBar = findViewById(R.id.qsearch_price_layout);
		m_priceBar.setVisibility(View.GONE);

		m_searchBtn = findViewById(R.id.deck_search_card_button);
		m_searchBtn.setOnClickListener(this);

		View addButton = findViewById(R.id.deck_add_card_button);
		addButton.setOnClickListener(this);
		View addSBButton = findViewById(R.id.deck_add_sb_button);
		addSBButton.setOnClickListener(this);

		m_progressLayout = findViewById(R.id.deck_add_card_progress_layout);

		m_cardImageView = (ImageView) findViewById(R.id.deck_add_card_image);
		m_cardImageView.setOnLongClickListener(this);
		m_cardImageView.setOnClickListener(this);
		m_cardImageView.setClickable(true);
		m_cardImageView.setOnTouchListener(this);
		m_cardImageView.setFocusableInTouchMode(true);
		// A pre-draw hook lets scaling run once the image view has been laid out and has real
		// sizes.
		ViewTreeObserver cardObserver = m_cardImageView.getViewTreeObserver();
		cardObserver.addOnPreDrawListener(this);
		m_bShouldScale = true;

		m_searchContenteLayout = findViewById(R.id.deck_add_card_control_layout);

		context = this;

		Intent thisIntent = getIntent();

		// Extras exist only when opened through the set/block overload; a non-empty block clears
		// the set name so the price lookup does not filter by set.
		if (thisIntent != null && thisIntent.getExtras() != null) {
			m_sSetName = thisIntent.getExtras().getString(SET_EXTRA);
			blockName = thisIntent.getExtras().getString(BLOCK_EXTRA);
			if (blockName != null && blockName.length() > 0) {
				m_sSetName = "";
			}
		}
		// Card lookup may hit the database and the network, so it runs off the UI thread; its view
		// changes are posted back through uiHandler.
		new Thread(new Runnable() {
			public void run() {
				CardSearchAddViewActivity.this.FindAndDisplayCard();
			}
		}).start();

	}

	/**
	 * Only the set and block names travel in the intent; the card itself is taken from the deck
	 * manager's active card or multiverse ID.
	 */
	public static void openSearchActivity(String setName, String blockName, Activity callerActivity) {
		Intent i = new Intent(callerActivity, CardSearchAddViewActivity.class);
		i.putExtra(SET_EXTRA, setName);
		i.putExtra(BLOCK_EXTRA, blockName);
		callerActivity.startActivity(i);
	}

	/**
	 * The card goes into the static viewCard, not the intent, so this launch has no extras and
	 * m_sSetName stays null.
	 */
	public static void openSearchActivity(MTGCard card, Activity callerActivity) {
		Intent i = new Intent(callerActivity, CardSearchAddViewActivity.class);
		viewCard = card;
		callerActivity.startActivity(i);
	}

	/**
	 * Posted because it is called from the worker thread, which may not touch views.
	 */
	public void prepareForSearch() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				m_progressLayout.setVisibility(View.VISIBLE);
				m_searchContenteLayout.setVisibility(View.GONE);
				m_addControlBar.setVisibility(View.GONE);
				m_priceBar.setVisibility(View.GONE);
			}
		});
	}

	private void setWindowCardTitle(String title) {
		final String fTitle = title;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				setTitle(fTitle);
			}
		});
	}

	/**
	 * The card image is read on the calling thread before posting, so the UI runnable only assigns
	 * a drawable; a missing image falls back to the not-found drawable.
	 */
	public void cleanupForSearch() {
		if (foundCard != null) {
			m_drCardImageDrawable = foundCard.getCardImage();
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				m_progressLayout.setVisibility(View.GONE);

				m_cardImageView.setVisibility(View.INVISIBLE);
				if (m_drCardImageDrawable == null) {
					m_drCardImageDrawable = CardImageManager.getInstance().getImageNotFoundDrawable(CardSearchAddViewActivity.this);
				}
				m_cardImageView.setBackgroundDrawable(m_drCardImageDrawable);

				m_cardImageView.setVisibility(View.VISIBLE);
				m_cardImageView.setOnFocusChangeListener(CardSearchAddViewActivity.this);

				m_searchContenteLayout.setVisibility(View.VISIBLE);
				m_addControlBar.setVisibility(View.VISIBLE);
				m_priceBar.setVisibility(View.VISIBLE);
				// Without an active deck there is nowhere to add to, so the add bar is hidden.
				if (getActiveDeck() == null) {
					m_addControlBar.setVisibility(View.GONE);
				}

				// When the card came straight from the active card, FindAndDisplayCard started no
				// price lookup, so view-only mode starts one here.
				if (viewCard != null) {
					threadedFetchPrice();
					m_addControlBar.setVisibility(View.GONE);
					m_priceBar.setVisibility(View.VISIBLE);

					setTitle(foundCard.getCardName());
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Resolution order is active card, then the local database by multiverse ID, then an online
	 * build; a missing ID or a failed online build closes the screen before cleanupForSearch runs.
	 */
	private void FindAndDisplayCard() {
		m_bShouldScale = true;
		prepareForSearch();
		foundCard = getActiveCard();
		helper = new MTGDatabaseHelper(this);
		if (foundCard == null) {

			String multiverseID = this.getActiveMultiverseID();
			if (multiverseID == null) {
				finish();
				return;
			}

			MTGLocalDatabaseHelper localHelper = new MTGLocalDatabaseHelper(this);
			localHelper.tryDBOpen();
			List<MTGCard> cardsFound = new ArrayList<MTGCard>();
			localHelper.getCardsByMultiverseID(new String[] { multiverseID }, cardsFound);
			localHelper.close();

			try {
				// An empty result makes get(0) throw. A non-empty ID is reported silently, and the
				// card is then built online below.
				foundCard = cardsFound.get(0);
			} catch (Exception e) {
				if (multiverseID != null && multiverseID.length() > 0) {
					ErrorReporter.getInstance().putCustomData("CardID:", multiverseID);
					ErrorReporter.getInstance().handleSilentException(e);
				}
			}

			if (foundCard == null) {
				// The online builder is pointed at the app's data directory before it builds the
				// card.
				OnlineMTGCardBuilder.getInstance().setTempSerchDir(getApplicationContext().getApplicationInfo().dataDir);
				foundCard = OnlineMTGCardBuilder.getInstance().buildCardById(multiverseID);
				if (foundCard == null) {
					finish();
					return;
				}
				// For a dual card, both faces are loaded by flipping, fetching, and flipping back,
				// so the front face is shown first.
				if (foundCard instanceof MTGDualCard) {
					MTGDualCard dual = (MTGDualCard) foundCard;
					dual.SetDBReference(helper);
					dual.getCardImage();
					dual.setFlipped(true);
					dual.SetDBReference(helper);
					dual.getCardImage();
					dual.setFlipped(false);
				}

				if (foundCard != null) {
					foundCard.SetDBReference(helper);
					foundCard.getCardImage();
					if (foundCard.isDirty()) {
						helper.storeCard(foundCard);
					}
				}
				helper.storeCard(foundCard);
			}

			// Whichever source supplied the card, its image is loaded; a dirty card is stored and
			// then marked clean so it is not saved again.
			if (foundCard != null) {
				foundCard.SetDBReference(helper);
				foundCard.getCardImage();
				if (foundCard.isDirty()) {
					if (helper == null) {
						helper = new MTGDatabaseHelper(this);
						foundCard.SetDBReference(helper);
					}
					helper.storeCard(foundCard);
					foundCard.setDirty(false);
				}
			}

			// Prices load on their own thread so the card can appear without waiting for the
			// network.
			new Thread(new Runnable() {
				public void run() {
					CardSearchAddViewActivity.this.lookUpPrice();
				}
			}).start();

			if (foundCard != null) {
				setWindowCardTitle(foundCard.getCardName());
			}
		}
		// A card taken from the active card skips the branch above, so it gets its database
		// reference here.
		if (foundCard != null) {
			foundCard.SetDBReference(helper);
		}
		cleanupForSearch();
	}

	/**
	 * Wraps lookUpPrice in a new thread so UI runnables can start a price fetch without blocking.
	 */
	public void threadedFetchPrice() {
		new Thread(new Runnable() {
			public void run() {
				CardSearchAddViewActivity.this.lookUpPrice();
			}
		}).start();
	}

	/**
	 * These three helpers return null when no deck manager instance exists, so callers treat that
	 * as no active card, deck or ID.
	 */
	private MTGCard getActiveCard() {
		MTGDeckManager deckMan = MTGDeckManager.getInstance();
		return deckMan == null ? null : deckMan.getActiveCard();
	}

	private MTGDeck getActiveDeck() {
		MTGDeckManager deckMan = MTGDeckManager.getInstance();
		return deckMan == null ? null : deckMan.getActiveDeck();
	}

	private String getActiveMultiverseID() {
		MTGDeckManager deckMan = MTGDeckManager.getInstance();
		return deckMan == null ? null : deckMan.getActiveMultiverseID();
	}

	@Override
	public void onClick(View v) {
		if ((v.getId() == R.id.deck_add_card_button) || (v.getId() == R.id.deck_add_sb_button)) {
			if (foundCard == null) {
				return;
			}
			TextView amountToAdd = (TextView) findViewById(R.id.deck_amount_add_card_edit);
			// An empty box gives 0 and text such as "3" gives 3.
			int amount = Integer.parseInt(amountToAdd.getText().toString().length() <= 0 ? ZERO : amountToAdd.getText().toString());
			// Zero or negative amounts, or no active deck, leave the deck unchanged.
			if (amount <= 0 || getActiveDeck() == null) {
				return;
			}
			if (v.getId() == R.id.deck_add_card_button) {
				boolean cardAdded = MTGDeckManager.getInstance().getActiveDeck().addCopiesToDeck(foundCard, amount);
				if (cardAdded) {
					displayTextToast("Card(s) Added To Main Deck");
				} else {
					displayTextToast("Not Added - Card Limit Reached");
				}
			} else if (v.getId() == R.id.deck_add_sb_button) {
				// The sideboard is checked for remaining space first; when it has room,
				// addCopiesToSideboard can still refuse, which shows the card-limit message.
				if (MTGDeckManager.getInstance().getActiveDeck().getSideDeckSpaceLeft() <= 0) {
					displayTextToast("Sideboard is Maxed. No More Cards Can Be Added.");
				} else {
					boolean cardAdded = MTGDeckManager.getInstance().getActiveDeck().addCopiesToSideboard(foundCard, amount);
					if (cardAdded) {
						displayTextToast("Card(s) Added To Sideboard");
					} else {
						displayTextToast("Not Added - Card Limit Reached");
					}
				}
			}
			// Focus returns to the amount box so the user can enter another count.
			isDirty = true;
			EditText text = (EditText) findViewById(R.id.deck_amount_add_card_edit);
			text.requestFocus();
		}
		// Tapping a dual card's image toggles its face; the view's size is captured before its
		// background is cleared so the new face keeps the same footprint.
		if (v.getId() == R.id.deck_add_card_image && foundCard != null && foundCard instanceof MTGDualCard) {
			final int width = m_cardImageView.getWidth();
			final int height = m_cardImageView.getHeight();
			final MTGDualCard dual = (MTGDualCard) foundCard;
			dual.setFlipped(!dual.getFlipped());
			m_cardImageView.setBackgroundDrawable(null);
			// The other face's image is fetched off the UI thread and then posted back.
			new Thread(new Runnable() {
				public void run() {
					m_drCardImageDrawable = dual.getCardImage();
					if (m_drCardImageDrawable == null) {
						m_drCardImageDrawable = CardImageManager.getInstance().getImageNotFoundDrawable(getApplicationContext());
						scaleCardImage();
					}
					uiHandler.post(new Runnable() {
						public void run() {
							m_cardImageView.setBackgroundDrawable(m_drCardImageDrawable);
							m_cardImageView.setMinimumWidth(width);
							m_cardImageView.setMinimumHeight(height);
						}
					});
				}
			}).start();
		}

	}

	/**
	 * Each frame multiplies tempRatio by the frame's factor and clamps it to 1..2, e.g. 1.2 × 1.25
	 * = 1.5 is applied, while 1.8 × 1.25 = 2.25 becomes 2.0.
	 */
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			tempRatio *= detector.getScaleFactor();
			tempRatio = Math.max(ZOOM_RATIO_MIN, Math.min(tempRatio, ZOOM_RATIO_MAX));
			setZoom(tempRatio);
			return true;
		}
	}

	// Sets zoom level
	public void setZoom(double zoom) {
		// Repeated equal values are ignored, so a pinch held at a bound does not trigger
		// rescaling.
		if (zoom != m_zoomRatio) {
			m_zoomRatio = zoom;
			if (zoom <= ZOOM_RATIO_MIN) {
				m_zoomRatio = ZOOM_RATIO_MIN;
			}
			if (zoom >= ZOOM_RATIO_MAX) {
				m_zoomRatio = ZOOM_RATIO_MAX;
			}
			m_bShouldScale = true;
			scaleCardImage();
		}
	}

	// This actually does the scaling of the image, using the
	// predetermined zoom value set above
	private void scaleCardImage() {
		// Sizes the image so that at zoom 1 it fills the holder's width, e.g. holder 480,
		// intrinsic 240×340, zoom 1.5: start ratio 2, ratio 3, giving 720×1020.
		if (m_bShouldScale && m_drCardImageDrawable != null && m_cardImageView != null) {
			int width = m_drCardImageDrawable.getIntrinsicWidth();
			int height = m_drCardImageDrawable.getIntrinsicHeight();
			if (layoutStartWidth <= 0) {
				layoutStartWidth = m_CardsHolder.getWidth();
			}
			double startRatio = layoutStartWidth / width;
			double ratio = startRatio * m_zoomRatio;

			double oldWidth = m_cardImageView.getWidth();
			double targetWidthSpace = width * ratio;

			// A zero target means the holder has no width yet, so the flag stays set and the next
			// pre-draw retries.
			if (targetWidthSpace == 0) {
				m_bShouldScale = true;
			} else if ((int) targetWidthSpace == oldWidth && targetWidthSpace != 0) {
				m_bShouldScale = false;
				return;
			} else {
				m_vMainHolder.setMinimumWidth((int) targetWidthSpace);
				// The view is hidden while its bounds change and shown again after, with
				// invalidate forcing a redraw at the new size.
				m_cardImageView.setVisibility(View.GONE);
				m_cardImageView.setMinimumWidth((int) (width * ratio));
				m_cardImageView.setMaxWidth((int) (width * ratio));
				m_cardImageView.setMinimumHeight((int) (height * ratio));
				m_cardImageView.setMaxHeight((int) (height * ratio));
				m_cardImageView.invalidate();

				m_cardImageView.setVisibility(View.VISIBLE);
				m_cardImageView.invalidate();

				m_bShouldScale = false;
			}
		}
	}

	public void showMessageFloat(String s) {
		displayTextToast(s);

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (m_myToast != null) {
			m_myToast.cancel();
		}
		if (isDirty && isFinishing() && this.getActiveDeck() != null) {

			MTGDatabaseHelper db = new MTGDatabaseHelper(this);
			db.updateDeck(MTGDeckManager.getInstance().getActiveDeck());
			db.close();
		}
	}

	@Override
	protected void onStop() {
		// Clearing the static viewCard keeps a later set/block launch from being treated as
		// view-only.
		super.onStop();
		viewCard = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		context = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static context reference is dropped along with the activity, and the database helper
		// is closed.
		context = null;
		if (helper != null) {
			helper.close();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v.getId() == R.id.deck_search_card_edit && hasFocus) {
			m_searchContenteLayout.setVisibility(View.GONE);
			EditText et = (EditText) findViewById(R.id.deck_amount_add_card_edit);
			et.setText("1");
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Long press opens the card's details page for its multiverse ID in a browser. It is
		// skipped during multi-touch, so a pinch does not open it. Returning true means the same
		// press does not also flip a dual card.
		if (v.getId() == R.id.deck_add_card_image && foundCard != null && m_touchPointers <= 1) {
			String gathererLink = "http://gatherer.wizards.com/Pages/Card/Details.aspx?multiverseid=" + foundCard.getMultiverseID();
			Intent gathererCard = new Intent(Intent.ACTION_VIEW, Uri.parse(gathererLink));
			startActivity(gathererCard);
			return true;
		}
		return false;
	}

	/**
	 * Runs on a worker thread and fetches prices by card name and m_sSetName, which is empty when
	 * a block was given.
	 */
	public void lookUpPrice() {
		if (foundCard == null) {
			return;
		}

		MTGPriceData foundCardPrice = OnlineTCGPlayerPriceFetcher.getInstance().getPriceInfoForCard(foundCard.getCardName(), m_sSetName);

		setPriceInformationOnScreen(foundCardPrice);
	}

	/**
	 * A null result leaves the price fields as they were; otherwise the prices are posted to the
	 * UI, each prefixed with "$", and the foil average with "F:$".
	 */
	public void setPriceInformationOnScreen(MTGPriceData cardPrice) {
		if (cardPrice != null) {
			final MTGPriceData priceFinal = cardPrice;
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					TextView tempText = (TextView) findViewById(R.id.qsearch_priceHigh);
					tempText.setText("$" + priceFinal.getHighPrice());
					tempText = (TextView) findViewById(R.id.qsearch_priceLow);
					tempText.setText("$" + priceFinal.getLowPrice());
					tempText = (TextView) findViewById(R.id.qsearch_priceMid);
					tempText.setText("$" + priceFinal.getAveragePrice());
					tempText = (TextView) findViewById(R.id.qsearch_priceFoilAvg);
					tempText.setText("F:$" + priceFinal.getAverageFoilPrice());
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			finish();
		}

		// close when touched outside the window bounds
		Rect dialogBounds = new Rect();
		getWindow().getDecorView().getHitRect(dialogBounds);

		if (!dialogBounds.contains((int) event.getX(), (int) event.getY())) {
			finish();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onPreDraw() {
		if (m_bShouldScale) {
			scaleCardImage();
		}
		return true;
	}

	/**
	 * Reloads the image behind the progress view; a fresh image is fetched only when the card is
	 * clean and already has one, otherwise the current or not-found image is kept.
	 */
	private void refreshCardImageToLatest() {
		m_progressLayout.setVisibility(View.VISIBLE);
		m_searchContenteLayout.setVisibility(View.GONE);

		new Thread(new Runnable() {
			public void run() {
				if (foundCard != null) {
					final Drawable initialImage = foundCard.getCardImage();

					// When the card is dirty or has no image this is null, so the UI runnable
					// falls back to initialImage or to the not-found drawable.
					final Drawable drawable = (foundCard.isDirty() || initialImage == null) ? null : foundCard.fetchCardImage();

					uiHandler.post(new Runnable() {
						public void run() {
							m_drCardImageDrawable = drawable;
							if (m_drCardImageDrawable == null) {
								if (initialImage == null) {
									m_drCardImageDrawable = CardImageManager.getInstance().getImageNotFoundDrawable(CardSearchAddViewActivity.this);

								} else {
									if (drawable != null) {
										m_drCardImageDrawable = drawable;
									} else {
										m_drCardImageDrawable = initialImage;
									}
								}
							}

							m_cardImageView.setBackgroundDrawable(m_drCardImageDrawable);
							m_progressLayout.setVisibility(View.GONE);
							m_searchContenteLayout.setVisibility(View.VISIBLE);
							m_priceBar.setVisibility(View.VISIBLE);
							if (getActiveDeck() == null) {
								m_addControlBar.setVisibility(View.GONE);
							}

							if (viewCard != null) {
								threadedFetchPrice();
								m_addControlBar.setVisibility(View.GONE);
								m_priceBar.setVisibility(View.VISIBLE);
							}
						}
					});
					// A rescale is attempted half a second after the new image is posted.
					uiHandler.postDelayed(new Runnable() {
						public void run() {
							scaleCardImage();
						}
					}, 500);
				}

			}
		}).start();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean bHandled = false;
		m_touchPointers = event.getPointerCount();
		System.out.println("POints: " + m_touchPointers);
		if (event.getPointerCount() > 1) {
			m_cardImageView.getParent().requestDisallowInterceptTouchEvent(true);
			m_scaleListener.onTouchEvent(event);
			bHandled = true;
		}
		return bHandled;
	}

	/**
	 * One toast with a custom layout is built lazily and reused; each call replaces its text and
	 * shows it again rather than stacking toasts.
	 */
	public void displayTextToast(CharSequence text) {
		if (m_myToast == null) {
			m_myToast = new Toast(getApplicationContext());
			m_myToast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			View layoutView = inflater.inflate(R.layout.mtg_toast, (ViewGroup) findViewById(R.id.toast_layout_root));
			m_myToastTextView = (TextView) layoutView.findViewById(R.id.toast_text);
			m_myToast.setView(layoutView);
		}

		m_myToastTextView.setText(text);
		m_myToast.show();
	}

}
