package telsanix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.codeslap.dateslider.AlternativeDateSlider;
import com.codeslap.dateslider.CustomDateSlider;
import com.codeslap.dateslider.DateSlider;
import com.codeslap.dateslider.DateTimeSlider;
import com.codeslap.dateslider.DefaultDateSlider;
import com.codeslap.dateslider.MonthYearDateSlider;
import com.codeslap.dateslider.TimeSlider;

import java.util.Arrays;
import java.util.Calendar;

import unnamed.DateOnlyDateSetListener;
import unnamed.RemoveItemClickListener;
import unnamed.KudaLayoutClickListener;
import unnamed.PlaceholderClickListener;
import unnamed.SessionStartThread;
import unnamed.ClearTextClickListener;
import unnamed.SaveTextClickListener;
import unnamed.MainActionOneClickListener;
import unnamed.MainActionTwoClickListener;
import unnamed.MonthYearDateSetListener;
import unnamed.DismissAfterResetClickListener;
import unnamed.SetDateAndDismissClickListener;
import unnamed.MainActionOneClickListenerAlt;
import unnamed.MainActionTwoClickListenerAlt;
import unnamed.DismissAfterResetClickListenerAlt;
import unnamed.ResetBackKeyListener;
import unnamed.ConfirmOrderDialogListener;
import unnamed.IgnoreMainDialogListener;
import unnamed.TimeOnlyDateSetListener;
import unnamed.LocationSendThread;
import unnamed.SetRouteClickListener;
import unnamed.MainActionThreeClickListener;
import unnamed.MainActionFourClickListener;
import unnamed.ResetRouteClickListener;
import unnamed.ResetRouteBackKeyListener;
import unnamed.DismissClickListener;
import unnamed.DateTimeSetListener;
import unnamed.DismissBackKeyListener;
import unnamed.PhoneNumberSaveListener;
import unnamed.IgnoreNumberDialogListener;
import unnamed.SaveNameListener;
import unnamed.IgnoreNameDialogListener;
import unnamed.ScaleTargetAnimationRunnable;
import unnamed.SessionStopThread;
import unnamed.BonusFetchThread;
import unnamed.MainLocationListener;
import unnamed.ExitYesListener;
import unnamed.ExitNoListener;
import unnamed.AlertOkListener;
import unnamed.OrderSendThread;

import telsanix.grand.R;
import telsanix.grand.myApp;

public class MainActivity extends Activity {
	/**
	 * Set to this in onCreate and copied to app.mainActivity, so it points at the most recently
	 * created instance; several methods start activities through it instead of this.
	 */
	public static MainActivity	activeInstance;

	/**
	 * Working balance inside the bonus dialog: filled from app.bonusTotal when the dialog opens,
	 * moved by app.bonusStep in increaseBonus and decreaseBonus, and read by the static
	 * getBonusBalance.
	 */
	private double				bonusBalance;
	/**
	 * Bonus amount chosen in the dialog; sendOrder copies it into app.bonusAmount before handing
	 * the order to OrderSendThread.
	 */
	public double				bonusSpent;
	private TextView			bonusText;
	private TextView			commentText;
	public Context				appContext;

	/**
	 * Working counter for the surcharge dialog, seeded from app.priceText in fixed mode or from
	 * app.surcharge otherwise, changed by increaseSurcharge and decreaseSurcharge, and zeroed by
	 * resetSurcharge.
	 */
	private int					surcharge;
	/**
	 * Holds whichever custom dialog was opened last (surcharge, bonus or summary);
	 * updateSurchargeDisplay and the bonus helpers look up views through it, so calling them while
	 * it holds another layout finds the wrong views.
	 */
	public Dialog				dialog;
	/**
	 * Assigned only when onCreateDialog builds dialog id 5.
	 */
	DateTimeSlider				dateTimeSlider;

	private TableRow			otkudaRow;
	public TextView				otkudaText;
	public TextView				optionText;
	public TextView				kogdaText;
	public TextView				statusText;
	public Button				orderButton;
	/**
	 * isRecentlyActive compares this with the current time against a 12000 ms window; with the
	 * initial 0 the difference is far larger, so the check is false until something stores a touch
	 * time.
	 */
	public long					lastTouchTime	= 0;
	public AlertDialog			alertDialog		= null;

	public myApp				app;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * activity; refreshAll posts its runnable through it.
	 */
	public Handler				uiHandler		= new Handler();
	public double				extraAmount;
	public String				logTag;
	/**
	 * Gates updateFromLocation: onResume clears it once a pickup text exists, and onClickTarget
	 * sets it again.
	 */
	public boolean				autoUpdateLocation	= true;
	String						pendingText		= "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws when
		// adding content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main2);

		app = (myApp) this.getApplication();
		// Publishing the instance here, before any view work, lets listener and thread classes
		// reach this activity through the static field or through the application object.
		activeInstance = this;
		app.mainActivity = activeInstance;
		appContext = this.getApplicationContext();

		myApp.getDisplayMetrics(this);
		orderButton = (Button) findViewById(R.id.buttonMakeOrderMain);
		commentText = (TextView) findViewById(R.id.commentTextView);

		otkudaRow = (TableRow) findViewById(R.id.TableRowOtkuda);

		otkudaText = (TextView) findViewById(R.id.otkudaTextView);
		optionText = (TextView) findViewById(R.id.optionTextView);
		kogdaText = (TextView) findViewById(R.id.kogdaTextView);
		statusText = (TextView) findViewById(R.id.statusTextView);
		bonusText = (TextView) findViewById(R.id.bonusTextView);

		// An empty list_options setting means nothing is stored, so server options are applied
		// only when the setting has content.
		String servOptions = app.lunchScreen.getSetting("list_options");

		if (!servOptions.equals("")) {
			app.applyServerOptions(servOptions);
		}

		app.loadPhone();
		// When app.getCountAdd() reports 0, slot 0 is inflated so the screen starts with one
		// destination row; onResume adds later rows itself.
		if (app.getCountAdd() == 0)
			addItemView(0);

		// The extra-requirements block starts collapsed; dopTrebOnClick toggles it.
		LinearLayout DopLayout = (LinearLayout) findViewById(R.id.LinearLayoutDop);
		DopLayout.setVisibility(View.GONE);
	}

	public void dopTrebOnClick(View v) {
		ImageView imageView = (ImageView) findViewById(R.id.dop_plus);

		// String.valueOf turns a null tag into "null", which is not "plus", so a view without a
		// tag is treated as expanded and the first tap collapses the block.
		String tag = String.valueOf(imageView.getTag());
		LinearLayout DopLayout = (LinearLayout) findViewById(R.id.LinearLayoutDop);

		if (tag.equals("plus")) {
			DopLayout.setVisibility(View.VISIBLE);
			imageView.setTag("minus");
			imageView.setImageResource(R.drawable.minus2);
		} else {
			DopLayout.setVisibility(View.GONE);
			imageView.setTag("plus");
			imageView.setImageResource(R.drawable.plus2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume registers both listeners again
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(gpsListener);
		locationManager.removeUpdates(networkListener);
	}

	public final void showMessageDialog(String title, String mes) {
		// The dialog is not cancelable, so only the positive button, labelled with the yes string,
		// closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String button = getResources().getString(R.string.yes);

		builder.setTitle(title).setMessage(mes).setCancelable(false)
				.setPositiveButton(button, new AlertOkListener(this));
		builder.setInverseBackgroundForced(true);
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so back does not finish the activity here; the two
		// exit listeners decide what happens.
		String title = getResources().getString(R.string.exit);
		String mes = getResources().getString(R.string.mes_exit);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String button1 = getResources().getString(R.string.yes);
		String button2 = getResources().getString(R.string.not);

		builder.setTitle(title).setMessage(mes).setCancelable(false)
				.setPositiveButton(button1, new ExitYesListener(this))
				.setNegativeButton(button2, new ExitNoListener(this));
		builder.setInverseBackgroundForced(true);
		builder.create().show();
	}

	/**
	 * Static bridge so listener classes can append a destination row for a given slot.
	 */
	public static void addItem(MainActivity activity, int slot) {
		activity.addItemView(slot);
	}

	/**
	 * Inflates one destination row. The row's root gets the slot index as its id, and onResume
	 * relies on that to find it again with findViewById(app.countAdd). Slot 0 always shows the
	 * "kuda / po taxometru" texts. Other slots change layout only while str_to_name for that slot is
	 * empty. Every call clears app.priceText and app.Last_DD_DATA, which hides the fixed-price
	 * surcharge row in updateSurchargeView.
	 */
	private void addItemView(final int slot) {
		String text2 = "";

		LayoutInflater ltInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout main = (LinearLayout) findViewById(R.id.itemlist);
		View item = ltInflater.inflate(R.layout.kudaitem, null);
		LinearLayout linearLayout = (LinearLayout) item
				.findViewById(R.id.itemMainLinearLayout);

		// Both this listener and the placeholder listener below capture slot, so each row knows
		// which destination index it edits.
		linearLayout.setOnClickListener(new KudaLayoutClickListener(this,
				slot));

		linearLayout.setId(slot);

		ImageView imageView = (ImageView) item
				.findViewById(R.id.ImageViewLeft);
		// Slot 0 keeps its texts whatever str_to_name holds; for other slots an empty name shows
		// the add-address row and hides the second row, and a filled name leaves the inflated
		// layout untouched.
		if (slot == 0) {
			imageView.setImageResource(R.drawable.pointb);
			TextView textView = (TextView) item
					.findViewById(R.id.itemkudaTextView1);
			text2 = getResources().getString(R.string.kuda);
			textView.setText(text2);

			textView = (TextView) item.findViewById(R.id.itemkudaTextView2);
			text2 = getResources().getString(R.string.po_taxometru);
			textView.setText(text2);
		} else {

			if (app.str_to_name[slot].equals("")) {
				imageView.setImageResource(R.drawable.pointb);

				TableRow tr1 = (TableRow) linearLayout
						.findViewById(R.id.itemkudaRow1_1);
				TableRow tr2 = (TableRow) linearLayout
						.findViewById(R.id.itemkudaRow1_2);
				tr1.setVisibility(View.VISIBLE);
				tr2.setVisibility(View.GONE);

				text2 = getResources().getString(R.string.add_adress);
				TextView textView = (TextView) item
						.findViewById(R.id.itemkudaTextView1);
				textView.setText(text2);
			}
		}

		ImageView imageView2 = (ImageView) item
				.findViewById(R.id.itemimage_placeholder2);

		imageView2.setOnClickListener(new PlaceholderClickListener(this,
				slot));
		// Clearing these here, on every new row, means any change to the route drops the typed
		// fixed price until it is entered again.
		app.priceText = "";
		app.Last_DD_DATA = "";

		main.addView(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);		
        // Updates are requested on every resume with a 1000 ms minimum interval and a 0 m minimum
        // distance.
        try {
	        locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
        } catch (IllegalArgumentException e) {
            Log.d(logTag, "GPS location provider not available");
        }
        
        try {
	        locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER,  1000, 0, networkListener );
        } catch (IllegalArgumentException e) {
            Log.d(logTag, "Network location provider not available");
        }  

		Intent intent;
		// Routing runs only when a client name is known, and the else-if chain starts at most one
		// screen: service setup first, then registration when compulsory_registration is "1" and
		// number or name is missing, then the referral screen when approw is set and phoneRef,
		// pozRef and pcode are all empty.
		if (app.name_client != null && !app.name_client.equals("")) {
			if (app.lunchScreen.getSetting("slugbaname").equals("")) {
				intent = new Intent(this, SlugbaActivity.class);
				// startActivity does not stop this method; the rest of onResume still runs and
				// fills the views.
				this.startActivity(intent);
			} else if (app.lunchScreen.getSetting("compulsory_registration")
					.equals("1")
					&& (app.REM_NOMERZAKAZ.equals("") || app.REM_NAMEZAKAZ.equals(""))) {

				intent = new Intent(this, AuthenticationActivity.class);
				activeInstance.startActivity(intent);

			} else if (!app.lunchScreen.getSetting("approw").equals("")
					&& app.lunchScreen.getSetting("phoneRef").equals("")
					&& app.lunchScreen.getSetting("pozRef").equals("")
					&& app.lunchScreen.getSetting("pcode").equals("")) {

				intent = new Intent(activeInstance, RefActivity.class);
				activeInstance.startActivity(intent);
			}
		}

		LinearLayout LinearLayoutPhoneClient = (LinearLayout) findViewById(R.id.LinearLayoutPhoneClient);
		View view = findViewById(R.id.ViewPhoneClient);

		// Only the exact value "t" for adm shows the client phone row.
		if (app.lunchScreen.getSetting("adm").equals("t")) {
			LinearLayoutPhoneClient.setVisibility(View.VISIBLE);
			view.setVisibility(View.VISIBLE);

		} else {

			LinearLayoutPhoneClient.setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
		// Called whatever the row visibility, so app.clientPhone is refreshed from settings on
		// every resume.
		showClientPhone();

		// In fixed-price mode ("0") with a typed value, the text is set by updateSurchargeView
		// from app.Last_DD_DATA instead of from the counter.
		if (!(app.lunchScreen.getSetting("fix_or_regulyator").equals("0"))
				|| app.priceText.equals("")) {

			setNakrutkaValue(app.surcharge);
		}

		LinearLayout linearLayoutBonus = (LinearLayout) findViewById(R.id.bonusLayout);
		View viewBonus = findViewById(R.id.bonusView);

		if (!app.zakaz_text) {
			// In non-SMS mode a resume can trigger a price request through checkOrderState, so it
			// runs before the rest of the screen is refreshed.
			checkOrderState();
			viewBonus.setVisibility(View.VISIBLE);
			linearLayoutBonus.setVisibility(View.VISIBLE);
		} else {
			viewBonus.setVisibility(View.GONE);
			linearLayoutBonus.setVisibility(View.GONE);
		}

		String comment;
		// An empty comment is replaced by the not_set text and stored back; sendOrder and
		// commentOnClick compare against that same text to treat it as no comment.
		if (app.pod_comment_from.equals("")) {
			comment = getResources().getString(R.string.not_set);
			app.pod_comment_from = comment;
		}

		commentText.setText(app.pod_comment_from);

		TableLayout limit = (TableLayout) findViewById(R.id.otkudaLayoutTable);

		// Before the first layout pass getWidth returns 0, and that value is what both address
		// formatters receive.
		int width = limit.getWidth();

		String from = app.formatFromAddress(width, otkudaText);

		// A non-empty pickup stops location-driven pickup updates and the target animation; an
		// empty one also clears priceText and Last_DD_DATA, which makes updateSurchargeView hide
		// the fixed-price row.
		if (from.length() > 0) {
			otkudaText.setText(from);
			autoUpdateLocation = false;
			clearTargetAnimation();
		} else {
			String text = getResources().getString(R.string.not_set);
			app.priceText = "";
			app.Last_DD_DATA = "";
			otkudaText.setText(text);
		}
		// Counted before any row is added below, so the four-row limit uses the number of filled
		// slots at this moment.
		int filledCount = app.getCountAdd();

		// list of "kuda" addresses
		if (!app.str_to_name[app.countAdd].equals("")) {

			LinearLayout parent = (LinearLayout) findViewById(app.countAdd);

			TextView textView = (TextView) parent
					.findViewById(R.id.itemkudaTextView2);
			String to = app.formatToAddress(width, textView);
			textView.setText(to);

			ImageView image = (ImageView) parent
					.findViewById(R.id.ImageViewLeft);
			// A filled row gets the minus image, and its listener removes this row's parent
			// layout.
			image.setImageResource(R.drawable.minus);
			image.setOnClickListener(new RemoveItemClickListener(this, parent));

			TableRow tr1 = (TableRow) parent.findViewById(R.id.itemkudaRow1_1);
			TableRow tr2 = (TableRow) parent.findViewById(R.id.itemkudaRow1_2);

			tr2.setVisibility(View.VISIBLE);
			tr1.setVisibility(View.GONE);

			otkudaRow.setVisibility(View.GONE);

			// A new empty row is added only when filledCount + 1 is at most 4, the next slot has
			// no name, and no view already carries that id; the last test stops a repeated resume
			// from inflating the same slot twice. Example: slots 0 and 1 filled, countAdd 1,
			// filledCount 2: 3 <= 4 and slot 2 is empty with no view, so addItemView(2) runs.
			if (filledCount + 1 <= 4
					&& app.str_to_name[app.countAdd + 1].equals("")
					&& (findViewById(app.countAdd + 1) == null)) {
				addItemView(app.countAdd + 1);
			}

		}

		// vibor_aktif picks rebuilding the option list over loading the stored one. It is cleared
		// right after, so later resumes load.
		if (!app.vibor_aktif) {

			// Both branches show app.select_option, falling back to the not_set text when it is
			// empty.
			app.loadSelectedOptions();
			if (app.select_option.length() > 0) {
				optionText.setText(app.select_option);
			} else {
				String text = getResources().getString(R.string.not_set);
				optionText.setText(text);
			}
		} else {
			app.buildSelectedOptions();

			if (app.select_option.length() > 0) {
				optionText.setText(app.select_option);
			} else {
				String text = getResources().getString(R.string.not_set);
				optionText.setText(text);
			}
		}

		app.vibor_aktif = false;
		if (!app.zakaz_text) {
			// The session thread is started only in non-SMS mode, matching the bonus row shown
			// above.
			new SessionStartThread(this).start();
		}

		// Runs last, after priceText may have been cleared for an empty pickup, so the surcharge
		// row matches the final state.
		updateSurchargeView();
	}

	private void updateSurchargeView() {
		LinearLayout LinearLayoutNakrutka = (LinearLayout) findViewById(R.id.nakrutkaLayout);
		View viewNakrutka = findViewById(R.id.nakrutkaView);

		// fix_or_regulyator picks the mode: "0" is the typed fixed price, "" hides the row, and
		// any other value shows the srochnost counter row.
		if (app.lunchScreen.getSetting("fix_or_regulyator").equals("0")) {
			if (app.priceText.equals("")) {
				viewNakrutka.setVisibility(View.GONE);
				LinearLayoutNakrutka.setVisibility(View.GONE);
			} else {
				// With priceText set but Last_DD_DATA empty, the surcharge text keeps whatever it
				// showed before.
				if (!app.Last_DD_DATA.equals("")) {
					setNakrutkaText(app.Last_DD_DATA + " " + app.valuta);
				}
				TextView TextViewSrochnost2 = (TextView) findViewById(R.id.TextViewSrochnost);
				String txtService = getResources()
						.getString(R.string.set_your_price);
				TextViewSrochnost2.setText(txtService);
				viewNakrutka.setVisibility(View.VISIBLE);

				// Slides the row in from 400 px to the left over 500 ms each time this path runs.
				Animation animate1 = new TranslateAnimation(-400f, 0f, 0f, 0f);
				animate1.setDuration(500);

				LinearLayoutNakrutka.startAnimation(animate1);
				LinearLayoutNakrutka.setVisibility(View.VISIBLE);
			}
		} else {

			if (app.lunchScreen.getSetting("fix_or_regulyator").equals("")) {
				viewNakrutka.setVisibility(View.GONE);
				LinearLayoutNakrutka.setVisibility(View.GONE);
			} else {

				TextView TextViewSrochnost2 = (TextView) findViewById(R.id.TextViewSrochnost);
				String txtService = getResources()
						.getString(R.string.srochnost);
				TextViewSrochnost2.setText(txtService);

				LinearLayoutNakrutka.setVisibility(View.VISIBLE);
				viewNakrutka.setVisibility(View.VISIBLE);
			}
		}
	}

	public void otkudaLayoutOnClick(View v) {
		Intent intent;
		// Address editing needs both slugbaname and tiptaxometra; if either is empty the service
		// setup screen opens instead.
		if (app.lunchScreen.getSetting("slugbaname").equals("")
				|| app.lunchScreen.getSetting("tiptaxometra").equals("")) {

			intent = new Intent(this, SlugbaActivity.class);
			this.startActivity(intent);
		} else {
			intent = new Intent(this, AdressActivity.class);
			// adress_direct is written before the start so the shared state records that "otkuda"
			// is being edited.
			app.adress_direct = "otkuda";
			activeInstance.startActivity(intent);
		}
	}

	public void kudaLayoutOnClick(View v) {
		Intent intent;
		if (app.lunchScreen.getSetting("slugbaname").equals("")
				|| app.lunchScreen.getSetting("tiptaxometra").equals("")) {

			intent = new Intent(this, SlugbaActivity.class);
			this.startActivity(intent);

		} else {

			intent = new Intent(this, AdressActivity.class);
			app.adress_direct = "kuda";
			// The fixed first-row handler always edits slot 0; kudaLayoutOnClick2 takes the slot
			// from the row that was tapped.
			app.countAdd = 0;
			this.startActivity(intent);
		}
	}

	public void kudaLayoutOnClick2(int slot) {
		Intent intent;
		if (app.lunchScreen.getSetting("slugbaname").equals("")
				|| app.lunchScreen.getSetting("tiptaxometra").equals("")) {

			intent = new Intent(this, SlugbaActivity.class);
			this.startActivity(intent);
		} else {

			intent = new Intent(this, AdressActivity.class);
			app.adress_direct = "kuda";
			app.countAdd = slot;
			this.startActivity(intent);

		}
	}

	public void nakrutkaOnClick(View view) {

		// Fixed mode opens fix_dialog with an editable number; any other value opens
		// doplata_dialog with a counter; both dialogs use the same nakrutka id, which
		// updateSurchargeDisplay relies on.
		if (app.lunchScreen.getSetting("fix_or_regulyator").equals("0")) {

			dialog = new Dialog(this);
			dialog.setContentView(R.layout.fix_dialog);
			String text = getResources().getString(R.string.srochnost);
			dialog.setTitle(text);

			// Last_DD_STATUS is shown only when Last_DD_TIME is set; otherwise the warning text
			// takes its place.
			if (!app.Last_DD_TIME.equals("")) {
				TextView TextViewTekSlognost = (TextView) dialog
						.findViewById(R.id.TextViewTekSlognost);

				TextViewTekSlognost.setText(app.Last_DD_STATUS);
			} else {
				String text2 = getResources().getString(R.string.preduprejdenie);
				TextView TextViewTekSlognost = (TextView) dialog
						.findViewById(R.id.TextViewTekSlognost);
				TextViewTekSlognost.setText(text2);
			}

			final EditText nakrutkaText = (EditText) dialog
					.findViewById(R.id.nakrutka);

			nakrutkaText
					.setOnClickListener(new ClearTextClickListener(this,
							nakrutkaText));

			nakrutkaText.setText(String.valueOf(app.priceText));

			// Parsing fails for an empty or non-numeric priceText and the counter then starts at
			// 0. Example: "" gives NumberFormatException, so surcharge becomes 0, while "120"
			// gives 120.
			try {
				surcharge = Integer.valueOf(app.priceText);
			} catch (Exception e) {
				surcharge = 0;
				e.printStackTrace();
			}

			Button ok = (Button) dialog.findViewById(R.id.dialogButtonOK);

			ok.setOnClickListener(new SaveTextClickListener(this, nakrutkaText));

			ImageView minus = (ImageView) dialog.findViewById(R.id.imageMinus);
			minus.setOnClickListener(new MainActionOneClickListener(this));
			ImageView plus = (ImageView) dialog.findViewById(R.id.imagePlus);
			plus.setOnClickListener(new MainActionTwoClickListener(this));

			Button cancel = (Button) dialog
					.findViewById(R.id.dialogButtonCancel);
			cancel.setOnClickListener(new DismissAfterResetClickListener(this));
			// Both modes install the same back-key listener, so back in either dialog goes through
			// the same reset handling.
			dialog.setOnKeyListener(new ResetBackKeyListener(this));
			dialog.show();

		} else {
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.doplata_dialog);
			String text = getResources().getString(R.string.srochnost);
			dialog.setTitle(text);

			// A granica of exactly "0" hides the info block about the lower limit.
			if (app.lunchScreen.getSetting("granica").equals("0")) {
				LinearLayout infoLayout = (LinearLayout) dialog
						.findViewById(R.id.infoLayout);
				infoLayout.setVisibility(View.GONE);
			}

			TextView textView = (TextView) dialog.findViewById(R.id.nakrutka);

			textView.setText(String.valueOf(app.surcharge));
			// The counter starts from the stored app.surcharge, so cancelling leaves the stored
			// value as it was unless a listener writes it.
			surcharge = app.surcharge;

			Button ok = (Button) dialog.findViewById(R.id.dialogButtonOK);

			ok.setOnClickListener(new SetDateAndDismissClickListener(this));

			ImageView minus = (ImageView) dialog.findViewById(R.id.imageMinus);
			minus.setOnClickListener(new MainActionOneClickListenerAlt(this));
			ImageView plus = (ImageView) dialog.findViewById(R.id.imagePlus);
			plus.setOnClickListener(new MainActionTwoClickListenerAlt(this));

			Button cancel = (Button) dialog
					.findViewById(R.id.dialogButtonCancel);
			cancel.setOnClickListener(new DismissAfterResetClickListenerAlt(
					this));
			dialog.setOnKeyListener(new ResetBackKeyListener(this));
			dialog.show();
		}
	}

	private void updateSurchargeDisplay(int value) {
		// The cast follows the same setting that chose the layout in nakrutkaOnClick: an EditText
		// in fix_dialog, a TextView in doplata_dialog.
		if (app.lunchScreen.getSetting("fix_or_regulyator").equals("0")) {
			EditText nakrutka = (EditText) dialog.findViewById(R.id.nakrutka);
			nakrutka.setText(String.valueOf(value));

		} else {
			TextView nakrutka2 = (TextView) dialog.findViewById(R.id.nakrutka);
			nakrutka2.setText(String.valueOf(value));
		}
	}

	public final void setNakrutkaText(final String value) {
		TextView nakrutka = (TextView) findViewById(R.id.nakrutkaTextView);

		// Both "" and "0" are shown as not set.
		if (value.equals("") || value.equals("0")) {
			nakrutka.setText(getResources().getString(R.string.not_set));
		} else {

			nakrutka.setText(value);

		}
	}

	public final void setNakrutkaValue(final int value) {
		TextView nakrutka = (TextView) findViewById(R.id.nakrutkaTextView);

		// 0 shows not set; without an order id the number is shown as is; with one,
		// validateSurcharge is asked synchronously in the caller and a reply starting with "ok"
		// shows the number, while any other reply text is shown in its place.
		if (value == 0) {
			nakrutka.setText(getResources().getString(R.string.not_set));
		} else {

			String orderId = app.getOrderId();
			if (orderId == null || orderId.equals("")) {
				nakrutka.setText(String.valueOf(value));
			} else {

				String txtService = app.apiClient.validateSurcharge(String.valueOf(value),
						orderId);
				if (txtService.startsWith("ok")) {
					nakrutka.setText(String.valueOf(value));
				} else
					nakrutka.setText(txtService);
			}
		}
	}

	public final void decreaseSurcharge() {
		// granica gives the lower bound (default 0) and nakrutka_increment the step (default 1);
		// both settings must be integer strings, since Integer.parseInt throws
		// NumberFormatException otherwise.
		int min = 0;
		int step = 1;
		String granica = app.lunchScreen.getSetting("granica");
		if (!granica.equals("")) {
			min = Integer.parseInt(granica);
		}
		String nakrutkaStep = app.lunchScreen.getSetting("nakrutka_increment");
		if (!nakrutkaStep.equals("")) {
			step = Integer.parseInt(nakrutkaStep);
		}

		// A step that would cross the bound is refused whole, not clipped. Example: surcharge 30,
		// step 10, granica 20: one press gives 20; the next would give 10, which is below 20, so
		// nothing changes.
		if (surcharge - step >= min) {
			surcharge -= step;
			updateSurchargeDisplay(surcharge);
		}
	}

	private double readDoubleOption(String key) {
		// -1 is the "not set" marker: it comes back when the setting is empty or does not parse as
		// a double, and callers treat it as no limit. Example: "150" gives 150.0, "abc" gives -1.
		double value = -1;

		if (!app.lunchScreen.getSetting(key).equals("")) {
			try {
				value = Double.valueOf(app.lunchScreen.getSetting(key));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return value;
	}

	public final void increaseSurcharge() {
		int step = 1;
		String nakrutkaStep = app.lunchScreen.getSetting("nakrutka_increment");
		if (!nakrutkaStep.equals("")) {
			step = Integer.parseInt(nakrutkaStep);
		}

		// No upper bound is checked here, unlike the granica lower bound in decreaseSurcharge.
		surcharge += step;

		updateSurchargeDisplay(surcharge);

	}

	/**
	 * Opening the dialog resets the spent amount (bonusSpent and app.bonusAmount) to 0 and restores
	 * the balance from app.bonusTotal. Any earlier choice is dropped.
	 */
	public void bonusLayoutOnClick(View v) {

		// Same service check as the address handlers; without it the bonus dialog is not built.
		if (app.lunchScreen.getSetting("slugbaname").equals("")
				|| app.lunchScreen.getSetting("tiptaxometra").equals("")) {
			Intent intent = new Intent(this, SlugbaActivity.class);
			this.startActivity(intent);
		} else {
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.bonusdialog);

			String text = getResources().getString(R.string.bonus);
			dialog.setTitle(text);
			app.bonusAmount = 0;
			bonusSpent = 0;
			bonusBalance = app.bonusTotal;
			TextView bonusText2 = (TextView) dialog.findViewById(R.id.bonusText);

			// The dialog shows the balance rounded to a whole number; the stored values keep their
			// fractions.
			bonusText2.setText(String.valueOf(Math.round(app.bonusTotal)));

			TextView info = (TextView) dialog.findViewById(R.id.info);

			String mes1 = getResources()
					.getString(R.string.mes_bonus_min_activate2);
			String mes2 = getResources()
					.getString(R.string.mes_bonus_min_activate1);
			String mes3 = getResources()
					.getString(R.string.mes_bonus_min_activate);
			double maxbonus = readDoubleOption("max_bonus_android");
			// With no valid max_bonus_android the text names only the step; otherwise the raw
			// setting string is inserted between the two parts of the message.
			if (maxbonus == -1) {

				info.setText(mes3 + " " + String.valueOf(app.bonusStep) + " "
						+ mes1);
			} else {

				info.setText(mes3 + " " + String.valueOf(app.bonusStep) + " "
						+ mes2 + " " + app.lunchScreen.getSetting("max_bonus_android") + " "
						+ mes1);
			}

			Button ok = (Button) dialog.findViewById(R.id.dialogButtonOK);

			ok.setOnClickListener(new SetRouteClickListener(this));

			ImageView minus = (ImageView) dialog
					.findViewById(R.id.imageBonusMinus);
			minus.setOnClickListener(new MainActionThreeClickListener(this));
			ImageView plus = (ImageView) dialog
					.findViewById(R.id.imageBonusPlus);
			plus.setOnClickListener(new MainActionFourClickListener(this));

			Button cancel = (Button) dialog
					.findViewById(R.id.dialogButtonCancel);
			cancel.setOnClickListener(new ResetRouteClickListener(this));
			dialog.setOnKeyListener(new ResetRouteBackKeyListener(this));
			dialog.show();
		}
	}

	public void kogdaLayoutOnClick(View v) {
		// showDialog builds the dialog through onCreateDialog only the first time for an id and
		// reuses it later, so the date-time slider keeps the calendar it was first created with.
		showDialog(5);
		// Cleared after the dialog is requested, so no address field stays marked as being edited
		// while the time is chosen.
		app.adress_direct = "";
	}

	public void optionLayoutOnClick(View v) {

		app.adress_direct = "";

		if (app.lunchScreen.getSetting("slugbaname").equals("")
				|| app.lunchScreen.getSetting("tiptaxometra").equals("")) {
			startActivity(new Intent(this, SlugbaActivity.class));
		} else {
			// Unlike the tariff screen below, options require both service settings first.
			startActivity(new Intent(this, ChoiceOptionActivity.class));
		}
	}

	public void tarifLayoutOnClick(View v) {
		app.adress_direct = "";
		// Opens the tariff screen without the service check used for options.
		startActivity(new Intent(this, ChoiceTarifsActivity.class));
	}

	public final void setSummaText(final String text) {
		TextView summaText = (TextView) findViewById(R.id.summaTextView2);
		summaText.setText(text);
	}

	/** Shows a server status or error text in the status row. */
	public void showStatus(String s) {
		statusText.setText(s);
	}

	public final void refreshSummaView() {
		updateSurchargeView();

		// The sum row is managed here only outside fixed mode; in fixed mode updateSurchargeView
		// alone handles the price display.
		if (!app.lunchScreen.getSetting("fix_or_regulyator").equals("0")) {

			TextView summaText = (TextView) findViewById(R.id.summaTextView1);
			LinearLayout LinearLayoutSumma = (LinearLayout) findViewById(R.id.summaLayout);
			String text2;

			// tiptaxometra 1 selects the stoimost label, -1 leaves the label as it was, and any
			// other number selects primern_stoimost; the setting must hold an integer string for
			// parseInt.
			int fix_por = Integer.parseInt(app.lunchScreen.getSetting("tiptaxometra"));
			if (fix_por != -1) {
				if (fix_por == 1) {
					text2 = getResources().getString(R.string.stoimost);
					summaText.setText(text2);
				} else {
					text2 = getResources().getString(R.string.primern_stoimost);
					summaText.setText(text2);
				}
			}

			Animation animate1 = new TranslateAnimation(-400f, 0f, 0f, 0f);
			animate1.setDuration(500);

			LinearLayoutSumma.startAnimation(animate1);
			LinearLayoutSumma.setVisibility(View.VISIBLE);

			View viewSumma = findViewById(R.id.summaViewLayout);
			viewSumma.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Recomputes the order only in non-zakaz_text mode with the pickup and any destination set (the
	 * current slot may just have been removed or left empty). Every input that
	 * affects the order is concatenated and compared with app.lastOrderSignature, and a request goes
	 * out only when they differ. Adding a field to the order means adding it here, or changes to
	 * it will not trigger a resend.
	 */
	public final void checkOrderState() {
		if (!app.zakaz_text
				&& (app.getCountAdd() > 0 && !app.getFromAddress()
						.equals(""))) {

			String slugbaname = app.lunchScreen.getSetting("slugbaname");

			// The signature is compared but not written here, so an unchanged input set sends
			// nothing and a changed one is checked again on each call until lastOrderSignature is
			// updated.
			if (!app.lastOrderSignature.equals(app.REM_NOMERZAKAZ + app.region_from
					+ app.name_city_from + app.name_from + app.dom_from
					+ app.podezd_from + Arrays.toString(app.str_to_city)
					+ Arrays.toString(app.str_to_name)
					+ Arrays.toString(app.dom_to) + app.getActiveOptionNames()
					+ app.orderDateTime + app.REM_NAMEZAKAZ + app.name_orgFrom
					+ Arrays.toString(app.idOrg_to) + slugbaname
					+ String.valueOf(app.surcharge)
					+ String.valueOf(app.bonusAmount))) {

				// A pressBack flag of 1 consumes one detected change: the flag is reset to 0 and
				// nothing is sent for this call.
				if (app.lunchScreen.getInt("pressBack") == 1) {
					app.lunchScreen.putInt("pressBack", 0);
				} else {
					// A price request needs both the stored number and name; otherwise
					// registration opens instead.
					if (!app.REM_NOMERZAKAZ.equals("") && !app.REM_NAMEZAKAZ.equals("")) {
						sendOrder(false);
					} else {
						Intent intent = new Intent(this,
								AuthenticationActivity.class);
						activeInstance.startActivity(intent);
					}
				}
			}
		} else {

			// Without a pickup or any destination, or in SMS mode, the sum row and its divider are
			// hidden.
			LinearLayout summaLayout = (LinearLayout) findViewById(R.id.summaLayout);
			summaLayout.setVisibility(View.GONE);

			View viewSumma = findViewById(R.id.summaViewLayout);
			viewSumma.setVisibility(View.GONE);
		}

	}

	/**
	 * priceReplyParts[1] is "&"-separated. Part 0 is the price tagged "(1)", part 1 is the distance
	 * tagged "(2)", and the rest are options joined with ", ". Example: "(1) 250&(2) 7 km&AC&Pet"
	 * gives "250", "7 km", "AC, Pet". Fewer than two parts throws ArrayIndexOutOfBoundsException.
	 */
	public void summaLayoutOnClick(View v) {

		if (app.priceReplyParts != null) {
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.summadialog);
			String text = getResources().getString(R.string.order_info);
			dialog.setTitle(text);

			String mes = app.priceReplyParts[1];
			String[] parts = mes.split("&");
			String price = parts[0].replace("(1)", "").trim();
			String distance = parts[1].replace("(2)", "").trim();

			String options = "";
			// The last part gets no trailing separator; with exactly two parts the options text
			// stays empty.
			for (int g = 2; g < parts.length; g++) {
				if (g == parts.length - 1) {
					options += parts[g];
				} else {
					options += parts[g] + ", ";
				}
			}

			TextView priceView = (TextView) dialog.findViewById(R.id.item1);
			TextView distanceView = (TextView) dialog.findViewById(R.id.item2);
			TextView optionView = (TextView) dialog.findViewById(R.id.item3);

			priceView.setText(price);
			distanceView.setText(distance);
			optionView.setText(options);

			Button ok = (Button) dialog.findViewById(R.id.dialogButtonOK);

			ok.setOnClickListener(new DismissClickListener(this));
			dialog.setOnKeyListener(new DismissBackKeyListener(this));
			dialog.show();

		}
	}

	/**
	 * A non-empty orderRows means an order is already active, so the user must confirm before
	 * another is sent.
	 */
	public void buttonMakeOrderOnClick(View v) {

		if (app.orderRows == null || app.orderRows.length == 0) {
			// actionPending is raised before sendOrder(true), so it is already set by the time the
			// order is handed on.
			app.actionPending = true;
			sendOrder(true);

		} else {
			String title = getResources().getString(R.string.attention);
			String mes = getResources().getString(R.string.u_vas_est_zakaz);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String button1 = getResources().getString(R.string.yes);
			String button2 = getResources().getString(R.string.not);

			builder.setTitle(title).setMessage(mes).setCancelable(false)
					.setPositiveButton(button1, new ConfirmOrderDialogListener(this))
					.setNegativeButton(button2, new IgnoreMainDialogListener(this));
			builder.setInverseBackgroundForced(true);
			builder.create().show();
		}
	}

	/**
	 * mode true is the user pressing the order button; mode false is the price request from
	 * checkOrderState. The whole body sits in one try block, so an exception such as a missing
	 * activity for an intent is only printed and the method returns.
	 */
	public final void sendOrder(boolean mode) {

		Intent intent = null;
		try {
			app.adress_direct = "";
			boolean timeOk = true;
			// The time check runs only when orderDateTime is set. The same label is the prefix
			// of the SMS body below.
			if (!app.orderDateTime.equals("")) {
				timeOk = isTimeValid(app.mCurrentEventCal);
			}
			// A refused time stops both modes; isTimeValid has already shown the reason.
			if (timeOk) {
				if (mode) {
					if (app.zakaz_text) {
						String phone = app.lunchScreen.getSetting("sms_zakaz_nomer");
						if (phone == "") {
							String title = getResources().getString(R.string.error);
							String mes = getResources().getString(R.string.mes_phone_sms_not_set);
							showMessageDialog(title, mes);

						} else {

							if (app.name_from.equals("")) {
								String title = getResources().getString(R.string.error);
								String mes = getResources().getString(R.string.mes_not_set_adress);
								app.apiClient.showMessage(title, mes, MainActivity.this);
							} else {
								// Example of the composed text: no time, aktif_id_adres empty,
								// aktif_adres "Lenina", dom_from "5", id_file_to[0] null,
								// id_street_to[0] "Mira", dom_to[0] "3", options "AC", comment
								// "Gate", slugbaid "7" gives "Lenina, 5 до Mira, 3 [AC] (Gate)
								// {7}".
								String timeLabel = "";
								if (!app
										.orderDateTime
										.equals("")) {
									timeLabel = app.orderDateTime + " ";
								}
								String body = "";

								String fromId = app.aktif_id_adres;
								// A stored address id replaces the street text with "h" plus the
								// id, and the house number is then left out.
								if (fromId.equals("")) {
									body = timeLabel + app.aktif_adres;
									if (!app
											.dom_from
											.equals("")) {
										body += ", " + app.dom_from;
									}

								} else {
									body = timeLabel + "h"
											+ fromId;
								}

								// The destination part is added only when slot 0 has a name; only
								// slot 0 is used in the SMS text.
								if (!app.str_to_name[0].equals("")) {
									body += " до ";

									// A null id is treated as empty so the street name and house
									// number are used instead.
									String toId = app.id_file_to[0] == null ? "" : app.id_file_to[0];

									if (toId.equals("")) {
										body += app
												.id_street_to[0] == null ? "" : app.id_street_to[0];
										if (!app
												.dom_to[0]
												.equals("")) {
											body += ", " + app
													.dom_to[0];
										}
									} else {
										body += "h"
												+ toId;
									}

								}
								String options = app
										.getActiveOptionNames();
								if (!options.equals("")) {

									body += " [" + options + "]";
								}
								String comment;
								comment = getResources().getString(R.string.not_set);

								// The not_set text counts as no comment, so it never reaches the
								// message.
								if (!app.pod_comment_from.equals("")
										&& !app
										.pod_comment_from
										.equals(comment)) {
									body += " (" + app.pod_comment_from + ")";
								}

								String code = app.lunchScreen
										.getSetting("slugbaid");
								if (!code.equals("")) {
									body += " {" + code + "}";
								}

								// With an empty phone on KitKat or later, a plain-text ACTION_SEND
								// is aimed at the default SMS app; otherwise an smsto: URI with
								// the encoded number is opened and the text travels in the
								// sms_body extra.
								if ("".equals(phone)
										&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									String defaultSmsPackageName = Telephony.Sms
											.getDefaultSmsPackage(MainActivity.activeInstance);
									intent = new Intent(
											Intent.ACTION_SEND);
									intent.setType("text/plain");
									intent.putExtra(Intent.EXTRA_TEXT,
											body);
									// null when there is no default SMS app
									if (defaultSmsPackageName != null)
										intent.setPackage(defaultSmsPackageName);
								} else {
									intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setData(Uri
											.parse("smsto:"
													+ Uri.encode(phone)));
									intent.putExtra("sms_body", body);
								}

								activeInstance.startActivity(intent);

								// Unless save_opt_forever is "1", the stored setting values are
								// deleted after the SMS app is opened.
								if (!(app.lunchScreen
										.getSetting("save_opt_forever")
										.equals("1"))) {
									app.getDbManager().deleteAllSettingValues();
								}
								// The comment goes back to the not_set text, so the next order
								// starts without one.
								app.pod_comment_from = comment;
							}
						}
					} else {

						if (app.lunchScreen.getSetting("slugbaname").equals("")
								|| app.lunchScreen.getSetting(
										"tiptaxometra").equals("")) {

							intent = new Intent(this,
									SlugbaActivity.class);
							this.startActivity(intent);
						} else {

							// Checks run in order: pickup name first, then a destination when
							// without_second_point is "1" and app.getCountAdd() is 0, then
							// registration; the first failure shows a message or opens a screen
							// and nothing is sent.
							if (app.name_from.equals("")) {
								String title = getResources().getString(R.string.error);
								String mes = getResources().getString(R.string.mes_not_set_adress);
								app.apiClient.showMessage(title, mes, MainActivity.this);
							} else if (app.getCountAdd() == 0
									&& app.lunchScreen.getSetting(
											"without_second_point").equals(
											"1")) {

								String title = getResources().getString(R.string.error);
								String mes = getResources().getString(R.string.mes_not_set_adress_kuda);
			
								app.apiClient.showMessage(title, mes, MainActivity.this);
							} else {
								if (!app.REM_NOMERZAKAZ.equals("")
										&& !app.REM_NAMEZAKAZ.equals("")) {
									// The bonus chosen in the dialog travels with the order
									// through app.bonusAmount. bonusSpent is only reset when the
									// bonus dialog is opened again.
									app.bonusAmount = bonusSpent;

									new OrderSendThread(app, mode);
								} else {
									Intent i = new Intent(this,
											AuthenticationActivity.class);
									activeInstance.startActivity(i);
								}
							}
						}
					}

				} else {
					// The price request path checks the pickup name first and, unlike mode true,
					// does not check registration itself; checkOrderState does that before calling
					// here.
					if (app.name_from.equals("")) {
						String title = getResources().getString(R.string.error);
						String mes = getResources().getString(R.string.mes_not_set_adress);
						app.apiClient.showMessage(title, mes, MainActivity.this);
					} else if (!app.lunchScreen.getSetting("slugbaname").equals("")
							&& !app.lunchScreen.getSetting("tiptaxometra").equals("")) {
						// Mirrors the mode true path so a recalculated price includes the
						// currently chosen bonus.
						app.bonusAmount = bonusSpent;
						new OrderSendThread(app, mode);
					} else {
						intent = new Intent(this, SlugbaActivity.class);
						this.startActivity(intent);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so any menu items come from elsewhere.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Items are told apart by their order value: 100 exits the app, 101 is passed to the
		// launch screen's menu handler.
		if (item.getOrder() == 100) {
			app.exitApp(activeInstance);
		} else if (item.getOrder() == 101) {
			app.lunchScreen.handleMenuItem(2);
		}
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return true;
	}

	/**
	 * Minutes are truncated toward zero by integer division, so 14 min 59 s ahead gives 14 and 30
	 * s in the past gives 0. Zero means "now" and is always accepted. More than 1440 (24 h) is
	 * refused unless APPCODE is "komanda_gelendj". Negative values, and 1 to 14 minutes ahead, are
	 * refused with a message too.
	 */
	public final boolean isTimeValid(Calendar calendar) {
		// Example: an event 20 minutes ahead gives 20, which is neither above 1440, below 0 nor
		// below 15, so it is accepted.
		long minutes = (calendar.getTimeInMillis() - Calendar.getInstance()
				.getTimeInMillis()) / 1000 / 60;
		String err = "";

		if (minutes == 0) {
			return true;
		} else {
			// The 1440 test comes first, so for APPCODE "komanda_gelendj" any time more than a day
			// ahead falls through all three checks and is accepted.
			if ((minutes > 1440) && !app.APPCODE.equals("komanda_gelendj")) {
				err = getResources().getString(R.string.mes_not_not_create);
			} else if (minutes < 0) {
				err = getResources().getString(R.string.mes_not_not_create2);

			} else if (minutes < 15) {

				err = getResources().getString(R.string.mes_not_not_create3);
			}
			
			if (!err.equals("")) {
				showMessageDialog(getResources().getString(R.string.error), err);
				return false;
			} else {
				return true;
			}
		}

	}

	/**
	 * These listeners are built during construction with this, before onCreate runs; ids 0 to 2 in
	 * onCreateDialog share the date-only listener.
	 */
	private DateSlider.OnDateSetListener defaultDateListener = new DateOnlyDateSetListener(this);

	private DateSlider.OnDateSetListener monthYearListener = new MonthYearDateSetListener(this);

	private DateSlider.OnDateSetListener timeListener = new TimeOnlyDateSetListener(this);

	private DateSlider.OnDateSetListener dateTimeListener = new DateTimeSetListener(this);

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar calendar = Calendar.getInstance();
		// An id outside 0 to 5 leaves dialog null.
		switch (id) {
		case 0:
			dialog = new DefaultDateSlider(this, defaultDateListener, calendar);
			break;
		case 1:
			dialog = new AlternativeDateSlider(this, defaultDateListener, calendar);
			break;
		case 2:
			dialog = new CustomDateSlider(this, defaultDateListener, calendar);
			break;
		case 3:
			dialog = new MonthYearDateSlider(this, monthYearListener, calendar);
			break;
		case 4:
			dialog = new TimeSlider(this, timeListener, calendar);
			break;
		case 5:
			dateTimeSlider = new DateTimeSlider(this, dateTimeListener, calendar);
			dialog = dateTimeSlider;
			break;
		}
		return dialog;
	}

	/**
	 * Two separate instances of the same listener class, so onPause can remove each provider's
	 * registration by its own object.
	 */
	private LocationListener networkListener = new MainLocationListener(this);

	private LocationListener gpsListener = new MainLocationListener(this);

	public static boolean isRecentlyActive(MainActivity activity) {
		// Example: a touch 5000 ms ago gives 5000 < 12000, so true; one 13000 ms ago gives false.
		return (System.currentTimeMillis() - activity.lastTouchTime < 12000);
	}

	/**
	 * Static accessors like this one let separate listener classes read and reset private fields
	 * of the activity.
	 */
	public static double getBonusBalance(MainActivity activity) {
		return activity.bonusBalance;
	}

	public static int getSurcharge(MainActivity activity) {
		return activity.surcharge;
	}

	public static void resetSurcharge(MainActivity activity) {
		// Only the dialog counter is zeroed; app.surcharge keeps its value.
		activity.surcharge = 0;
	}

	public static TextView getCommentText(MainActivity mainActivity) {
		return mainActivity.commentText;
	}

	public final void updateFromLocation(Location location) {
		// Each accepted fix starts its own LocationSendThread; besides this flag, the only spacing
		// between fixes is the 1000 ms interval requested in onResume.
		if (autoUpdateLocation) {
			new LocationSendThread(MainActivity.this, location).start();
		}
	}

	public final void showOtkudaAddress() {
		otkudaText.setText(app.getFromAddress());
	}

	public final void showBonus(final double amount, final double available) {

		String text = getResources().getString(R.string.bonus_available);
		String available2 = getResources().getString(R.string.bonus_select);

		// Both values are rounded for display; amount follows the bonus_available label and
		// available follows bonus_select.
		bonusText.setText(text + String.valueOf(Math.round(amount)) + " "
				+ available2 + String.valueOf(Math.round(available)));
	}

	public final void refreshBonusText() {

		String text = getResources().getString(R.string.bonus_available);
		String bonus = getResources().getString(R.string.bonus_select);

		// Example: bonusTotal 250 and bonusAmount 100 show 150 after the first label and 100 after
		// the second.
		bonusText.setText(text
				+ String.valueOf(Math.round((app.bonusTotal) - app.bonusAmount))
				+ " " + bonus + String.valueOf(Math.round(app.bonusAmount)));

		// When a dialog is showing, bonusBalance is reset to the full total, without subtracting
		// bonusSpent, and its bonusText view shows that total.
		if (dialog != null && dialog.isShowing()) {
			bonusBalance = app.bonusTotal;
			TextView bonusText2 = (TextView) dialog.findViewById(R.id.bonusText);
			bonusText2.setText(String.valueOf(Math.round(app.bonusTotal)));
		}

	}

	/**
	 * Steps back by app.bonusStep only while the result stays at or above 0. app.bonusAmount mirrors
	 * bonusSpent so the order picks it up.
	 */
	public final void decreaseBonus() {
		// Example: spent 100, step 100: 100 - 100 = 0 is allowed, so spent becomes 0 and the
		// balance grows by 100; at spent 0 the first test stops any further press.
		if (bonusSpent > 0 && (bonusSpent - app.bonusStep >= 0)) {
			bonusSpent -= app.bonusStep;
			bonusBalance += app.bonusStep;
			app.bonusAmount = bonusSpent;
			TextView bonusIspText = (TextView) dialog.findViewById(R.id.bonusIsp);
			bonusIspText.setText(String.valueOf(Math.round(app.bonusAmount)));
			TextView bonusText2 = (TextView) dialog.findViewById(R.id.bonusText);
			bonusText2.setText(String.valueOf(Math.round(bonusBalance)));
		}
	}

	/**
	 * Each press moves app.bonusStep from balance to spent. It stops at max_bonus_android (skipped
	 * when -1) and at app.bonusTotal. Example: bonusTotal 250, bonusStep 100, max 150: the
	 * first press gives spent 100; the second would reach 200, which is over 150, so it is
	 * refused.
	 */
	public final void increaseBonus() {
		// Read on every press, so a changed max_bonus_android applies straight away.
		double bonusMaxSetting = readDoubleOption("max_bonus_android");

		if ((bonusSpent + app.bonusStep <= bonusMaxSetting || bonusMaxSetting == -1)
				&& (bonusSpent + app.bonusStep <= app.bonusTotal)) {
			bonusSpent += app.bonusStep;
			bonusBalance -= app.bonusStep;

			app.bonusAmount = bonusSpent;
			TextView bonusIspText = (TextView) dialog.findViewById(R.id.bonusIsp);
			bonusIspText.setText(String.valueOf(Math.round(app.bonusAmount)));
			TextView bonusText2 = (TextView) dialog.findViewById(R.id.bonusText);
			bonusText2.setText(String.valueOf(Math.round(bonusBalance)));

		}
	}

	public void enterNumberClientOnClick(View v) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setPadding(8, 8, 8, 8);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		layout.setWeightSum(1f);

		TextView plusLabel = new TextView(this);
		final EditText enterNumber = new EditText(this);

		enterNumber.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		plusLabel.setTextColor(Color.WHITE);
		plusLabel.setTextSize(20);

		// The "+" is a separate label; the field holds digits only, capped at 12 characters by the
		// filter below.
		plusLabel.setText("+");

		layout.addView(plusLabel);

		layout.addView(enterNumber);

		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(12);
		enterNumber.setFilters(filterArray);

		// The stored number is shown without its "+" so it fits the digits-only field.
		enterNumber.setText(app.clientPhone.replace("+", ""));
		String saveText = getResources().getString(R.string.set_phone_pref);
		String save = getResources().getString(R.string.save);
		String cancel = getResources().getString(R.string.cancel);

		// TYPE_CLASS_NUMBER brings up a numeric keyboard for the field.
		enterNumber.setInputType(InputType.TYPE_CLASS_NUMBER);

		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

		builder2.setView(layout)
				.setTitle(saveText)
				.setPositiveButton(save, new PhoneNumberSaveListener(this, enterNumber))
				.setNegativeButton(cancel, new IgnoreNumberDialogListener(this));

		builder2.show();
	}

	/**
	 * Reloads phoneclient2 into app.clientPhone each time, so the entry dialog starts from the
	 * stored value.
	 */
	public final void showClientPhone() {
		TextView phoneText = (TextView) findViewById(R.id.curClientPhoneTextView);

		// The setting is read again on every call, so a number saved by the dialog shows up on the
		// next call.
		app.clientPhone = app.lunchScreen.getSetting("phoneclient2");

		phoneText.setText(app.clientPhone.replace("+", ""));
	}

	public void commentOnClick(View v) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setPadding(8, 8, 8, 8);
		layout.setLayoutParams(params);
		layout.setGravity(Gravity.CENTER);
		layout.setWeightSum(1f);


		// This local field shadows the commentText member; the member stays the on-screen label,
		// and getCommentText exposes it to other classes.
		final EditText commentText = new EditText(this);
		String empty = getResources().getString(R.string.not_set);

		// The stored comment is lowercased before the compare, and a match with the not_set text
		// opens an empty field.
		if (!app.pod_comment_from.toLowerCase().equals(empty)) {
			commentText.setText(app.pod_comment_from);
		} else {
			commentText.setText("");
		}
		commentText.setMaxLines(3);
		commentText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		commentText.setInputType(InputType.TYPE_CLASS_TEXT);
		layout.addView(commentText);

		String saveText = getResources().getString(R.string.comment_for_driver);
		String save = getResources().getString(R.string.save);
		String cancel = getResources().getString(R.string.cancel);

		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);

		builder2.setView(layout).setTitle(saveText)
				.setPositiveButton(save, new SaveNameListener(this, commentText))
				.setNegativeButton(cancel, new IgnoreNameDialogListener(this));

		builder2.show();
	}

	/**
	 * zakaz_text selects SMS ordering: SMS button text, extra button shown, bonus row hidden.
	 */
	public final void updateOrderButton() {

		LinearLayout linearLayoutBonus = (LinearLayout) findViewById(R.id.bonusLayout);
		LinearLayout linearLayoutDopButton = (LinearLayout) findViewById(R.id.dopButtonImageView);
		View viewBonus = findViewById(R.id.bonusView);

		// The same zakaz_text test drives the bonus row in onResume, so both places agree on when
		// bonus is offered.
		if (!app.zakaz_text) {
			String text = getResources().getString(R.string.order_a_taxi);

			orderButton.setText(text);
			linearLayoutDopButton.setVisibility(View.GONE);
			viewBonus.setVisibility(View.VISIBLE);
			linearLayoutBonus.setVisibility(View.VISIBLE);

			int tabs = app.lunchScreen.tabHost.getTabWidget().getChildCount();
		} else {
			linearLayoutDopButton.setVisibility(View.VISIBLE);
			String text = getResources().getString(R.string.order_a_taxi_sms);
			orderButton.setText(text);
			viewBonus.setVisibility(View.GONE);
			linearLayoutBonus.setVisibility(View.GONE);
		}
	}

	public final void refreshAll() {
		// Each step has its own try, so a failure in posting the runnable does not skip the
		// location request.
		try {
			uiHandler.post(new ScaleTargetAnimationRunnable(this));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			app.apiClient.requestLocation(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onClickTarget(View v) {
		// Turning the flag back on lets new location fixes update the pickup again.
		autoUpdateLocation = true;
		new SessionStopThread(this).start();
	}

	public void onClickHistory(View v) {
		// Bonus history is fetched only in non-SMS mode, where the bonus row is shown.
		if (!app.zakaz_text) {
			new BonusFetchThread(MainActivity.this).start();
		}
	}

	public void onClickPlaceholder2(int slot) {
		String osm_string = getResources().getString(R.string.OSM);
		String maptype = app.lunchScreen.getSetting("maptype");
		Intent intent;
		// adress_direct and countAdd are set before the start so the map screen finds the slot
		// through the shared state.
		app.adress_direct = "kuda";
		app.countAdd = slot;

		// An empty maptype or one equal to the OSM string opens the OSM map; any other value opens
		// the other map activity.
		if (maptype.equals(osm_string) || maptype.equals("")) {
			intent = new Intent(this, MapMyLocationChangeActivityOSM.class);
		} else {
			intent = new Intent(this, MapMyLocationChangeActivity.class);
		}
		startActivity(intent);
	}

	public void onClickPlaceholder(View v) {
		String osm_string = getResources().getString(R.string.OSM);
		String maptype = app.lunchScreen.getSetting("maptype");
		Intent intent;
		app.adress_direct = "kuda";
		// The view-based handler always targets slot 0; onClickPlaceholder2 receives the slot from
		// its row.
		app.countAdd = 0;

		if (maptype.equals(osm_string) || maptype.equals("")) {
			intent = new Intent(this, MapMyLocationChangeActivityOSM.class);
		} else {
			intent = new Intent(this, MapMyLocationChangeActivity.class);
		}
		startActivity(intent);
	}

	public void reconnectOnClick(View v) {
		app.lunchScreen.reconnect();
		// The button and bonus row are redrawn after reconnecting, since zakaz_text decides both.
		updateOrderButton();
	}

	public void callDispOnClick(View v) {

		// Delegated whole to the launch screen.
		app.lunchScreen.callDispatcher();
	}

	public final void clearTargetAnimation() {
		ImageView imageTarget = (ImageView) findViewById(R.id.image_target);
		// Stops whatever animation is running on the target image; onResume calls this once a
		// pickup is known.
		imageTarget.clearAnimation();
	}

}
