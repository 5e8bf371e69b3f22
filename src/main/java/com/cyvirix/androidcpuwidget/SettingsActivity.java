/*
 * Lets the user edit four ARGB colours (foreground, background, text, border) and an update
 * interval, shows a live preview, and writes everything to the "AndroidCPUWidget" shared
 * preferences on save. onCreate loads sixteen colour channel fields and the interval from
 * preferences, wires one spinner and four shared seek bars, and draws a first preview. The spinner
 * picks which colour the bars edit: onItemSelected pushes that colour's stored channels into the
 * bars, and onProgressChanged writes bar movements back into the matching field, refreshes the hex
 * label and redraws the preview. Save persists all fields, updates the widget by id and returns
 * that id in the result intent.
 */
package com.cyvirix.androidcpuwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the click, seek bar and spinner listener, so callbacks tell their sources
 * apart by view tag or spinner position rather than by separate listener objects.
 */
public class SettingsActivity extends Activity implements
					View.OnClickListener,
					SeekBar.OnSeekBarChangeListener,
					AdapterView.OnItemSelectedListener
{
	private static final String TAG = "SettingsActivity";

	/**
	 * Width and height passed to ImageUtils.drawWidgetImage for every preview bitmap, both at
	 * startup and on each seek bar change.
	 */
	private static final int WIDTH = 192;
	private static final int HEIGHT = 192;
	/**
	 * Tags set on the seek bars and buttons; onProgressChanged and onClick compare getTag()
	 * against these strings to find which control fired, so each must stay distinct.
	 */
	private static final String TAG_ALPHA	= "alpha";
	private static final String TAG_RED		= "red";
	private static final String TAG_GREEN	= "green";
	private static final String TAG_BLUE	= "blue";
	private static final String TAG_SAVE	= "save";
	private static final String TAG_CANCEL	= "cancel";

	// UI objects
	private Spinner spinner;
	private ImageView preview;
	/**
	 * The same four bars edit whichever colour the spinner shows; each gets max 255, so user edits
	 * keep every channel in 0..255.
	 */
	private SeekBar alpha,red,green,blue;
	private EditText interval;
	/**
	 * Stays 0 when the intent has no extras, and becomes INVALID_APPWIDGET_ID when extras exist
	 * without the id key; used for updateAppWidget and echoed in the result.
	 */
	private int appWidgetId;
	
	// background color definition persisted in native A/R/G/B format
	private int bga;
	private int bgr;
	private int bgg;
	private int bgb;

	private int fga;			// foreground color
	private int fgr;
	private int fgg;
	private int fgb;

	private int ta;			// text color
	private int tr;
	private int tg;
	private int tb;

	private int bra;		// border color
	private int brr;
	private int brg;
	private int brb;

	private int ms;		// milliseconds to sleep between updates
	
	/**
	 * Fixed readings 20, 40, 60, 80 filled in onCreate and reused for every preview; user input
	 * never changes them.
	 */
	private List<Double> values = new ArrayList<Double>();
	private SharedPreferences prefs;		// preferences

	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		        
		// get data from intent
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		// set layout
		setContentView(R.layout.settings_layout);
		
		// create list of values for the preivew
		// Fixed sample readings used only for drawing the preview.
		values.add(20d);
		values.add(40d);
		values.add(60d);
		values.add(80d);

		// get preferences
		prefs = getSharedPreferences("AndroidCPUWidget",MODE_PRIVATE);
		
		// Defaults apply only when a key is absent, e.g. a first run gives background alpha 63
		// with all colour channels 127. Keys must match the names written in save(), or edits
		// would not survive a restart.
		bga = prefs.getInt("BGAlpha", 63);
		bgr = prefs.getInt("BGRed",   127);
		bgg = prefs.getInt("BGGreen", 127);
		bgb = prefs.getInt("BGBlue",  127);

		fga = prefs.getInt("FGAlpha", 127);
		fgr = prefs.getInt("FGRed",   0);
		fgg = prefs.getInt("FGGreen", 191);
		fgb = prefs.getInt("FGBlue",  0);

		ta = prefs.getInt("TextAlpha", 255);
		tr = prefs.getInt("TextRed",   238);
		tg = prefs.getInt("TextGreen", 238);
		tb = prefs.getInt("TextBlue",  238);

		bra = prefs.getInt("BorderAlpha", 255);
		brr = prefs.getInt("BorderRed",   238);
		brg = prefs.getInt("BorderGreen", 238);
		brb = prefs.getInt("BorderBlue",  238);

		// Defaults to 5000 and is shown as text in the interval field.
		ms = prefs.getInt("Interval",  5000);

		// component selector
		spinner = (Spinner) findViewById(R.id.color_selector);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this,
		        R.array.color_selector_values,
		        android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// A Spinner normally reports its initial selection once laid out, after onCreate returns,
		// so onItemSelected then runs with the seek bars below already set up.
		spinner.setOnItemSelectedListener(this);
		
		// preview
		preview = (ImageView) findViewById(R.id.preview);
		// default to foreground
		preview.setImageBitmap(ImageUtils.drawWidgetImage(WIDTH, HEIGHT, values, prefs, true));
		// Safe to run before the seek bars exist, since it reads only the spinner and the colour
		// fields; the spinner's initial position 0 gives the foreground label.
		updateColorLabel();
		
		alpha = (SeekBar) findViewById(R.id.alpha);
		alpha.setTag(TAG_ALPHA);
		alpha.setMax(255);
		// Bars start on the foreground values to match spinner position 0. The listener is
		// attached after setProgress, so this initial value does not trigger onProgressChanged.
		alpha.setProgress(fga);
		alpha.setOnSeekBarChangeListener(this);
		
		red = (SeekBar) findViewById(R.id.red);
		red.setTag(TAG_RED);
		red.setMax(255);
		red.setProgress(fgr);
		red.setOnSeekBarChangeListener(this);
		
		green = (SeekBar) findViewById(R.id.green);
		green.setTag(TAG_GREEN);
		green.setMax(255);
		green.setProgress(fgg);
		green.setOnSeekBarChangeListener(this);
		
		blue = (SeekBar) findViewById(R.id.blue);
		blue.setTag(TAG_BLUE);
		blue.setMax(255);
		blue.setProgress(fgb);
		blue.setOnSeekBarChangeListener(this);
		
		// interval
		interval = (EditText) findViewById(R.id.interval);
		// Shown as plain decimal text; save() parses it back.
		interval.setText("" + ms);

		// cancel button
		Button button = (Button) findViewById(R.id.cancel);
		button.setTag(TAG_CANCEL);
		button.setOnClickListener(this);
		// save button
		button = (Button) findViewById(R.id.save);
		button.setTag(TAG_SAVE);
		button.setOnClickListener(this);
		
		// Look up the AdView as a resource and load a request.
	    adView = (AdView) this.findViewById(R.id.ad);
	    requestNewBanner();
	}

	private void requestNewBanner()
	{
		Log.d(TAG,"requestNewBanner");
	    // Marks the emulator and one fixed device as test devices before loading the banner; needs
	    // adView to have been found in onCreate first.
	    AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("FF80F6DE1601DBDDD687EDE2ED3CAE2D").build();
	    adView.loadAd(adRequest);
	}

	/**
	 * Sends one screen-view hit on each start, naming the screen by this class's fully qualified
	 * name; the application object must be a CPUWidgetApplication or the cast throws.
	 */
	@Override
	protected void onStart()
	{
		Log.d(TAG,"onStart");
		super.onStart();
		
		// Get tracker.
		Tracker t = ((CPUWidgetApplication) this.getApplication()).getTracker(
				CPUWidgetApplication.TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(this.getClass().getName());
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	protected void onStop()
	{
		Log.d(TAG,"onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		Log.d(TAG,"onDestroy");
		super.onDestroy();
	}

	/**
	 * Cancel finishes without calling setResult, so the activity returns the default
	 * RESULT_CANCELED. The two tag checks are separate ifs, but a view carries only one tag.
	 */
	@Override
	public void onClick(View view)
	{
		// cancel button
		if (TAG_CANCEL.equals(view.getTag())) {
			finish();
		}
		// save button
		if (TAG_SAVE.equals(view.getTag())) {
			// save() returns true on every path, so this branch always runs. If anything before
			// setResult throws, the error is only logged and finish() still runs without an OK
			// result.
			if (save()) {
				try {
					// need to get the widget manager to update the widget
					AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
					// A RemoteViews of the bare widget layout, with nothing set on it before
					// updateAppWidget.
					RemoteViews views = new RemoteViews(getPackageName(),R.layout.widget_layout);
					// update the widget
					appWidgetManager.updateAppWidget(appWidgetId, views);
					// set up the result intent to send back to the widget manager
					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					setResult(RESULT_OK, resultValue);
				} catch (Exception e) {
					Log.e(TAG,"error updating widget: " + e.getMessage());
				}
			}
			finish();
		}
	}
	
	/**
	 * Saves the current preferences.
	 * @return true if save succeeds, false if it fails
	 */
	private boolean save()
	{
		// create editor
		SharedPreferences.Editor editor = prefs.edit();
		// Each channel is written under the same key onCreate reads. Values come straight from the
		// fields, which the seek bars hold to 0..255 once edited.
		editor.putInt("BGAlpha", bga);
		Log.d(TAG,"bg alpha =  " + bga);
		editor.putInt("BGRed",   bgr);
		Log.d(TAG,"bg red =  " + bgr);
		editor.putInt("BGGreen", bgg);
		Log.d(TAG,"bg green = " + bgg);
		editor.putInt("BGBlue",  bgb);
		Log.d(TAG,"bg blue = " + bgb);
		
		editor.putInt("FGAlpha", fga);
		Log.d(TAG,"fg alpha =  " + fga);
		editor.putInt("FGRed",   fgr);
		Log.d(TAG,"fg red =  " + fgr);
		editor.putInt("FGGreen", fgg);
		Log.d(TAG,"fg green = " + fgg);
		editor.putInt("FGBlue",  fgb);
		Log.d(TAG,"fg blue = " + fgb);

		editor.putInt("TextAlpha", ta);
		Log.d(TAG,"text alpha =  " + ta);
		editor.putInt("TextRed",   tr);
		Log.d(TAG,"text red =  " + tr);
		editor.putInt("TextGreen", tg);
		Log.d(TAG,"text green = " + tg);
		editor.putInt("TextBlue",  tb);
		Log.d(TAG,"text blue = " + tb);

		editor.putInt("BorderAlpha", bra);
		Log.d(TAG,"border alpha =  " + bra);
		editor.putInt("BorderRed",   brr);
		Log.d(TAG,"border red =  " + brr);
		editor.putInt("BorderGreen", brg);
		Log.d(TAG,"border green = " + brg);
		editor.putInt("BorderBlue",  brb);
		Log.d(TAG,"border blue = " + brb);

		try {
			// Text that does not parse as an int, such as an empty field or "5s", falls back to
			// 5000; any parsed integer is stored as given and also replaces ms.
			ms = Integer.parseInt(interval.getText().toString());
		} catch (Exception e) {
			ms = 5000;
		}
		editor.putInt("Interval", ms);
		Log.d(TAG,"interval = " + ms);
		
		// commit() writes to storage synchronously before returning, so the values are persisted
		// by the time onClick updates the widget.
		editor.commit();
		
		return true;
	}

	/**
	 * Updates the label under the color preview with the color coding.
	 */
	private void updateColorLabel()
	{
		// Formats the selected colour as eight hex digits, two per channel in A, R, G, B order,
		// padding one-digit values with a zero. E.g. the default foreground 127, 0, 191, 0 gives
		// 7f, 00, bf, 00 and the label "ARGB: #7F00BF00". Positions outside 0..3 leave the label
		// unchanged.
		switch (spinner.getSelectedItemPosition()) {
		case 0: {
			// foreground label
			TextView tv = (TextView) findViewById(R.id.color_label);
			String s_ARGB = Integer.toHexString(fga);
			if (s_ARGB.length() == 1) {
				s_ARGB = "0" + s_ARGB;
			}
			String s_RGB = Integer.toHexString(fgr);
			if (s_RGB.length() == 1) {
				s_RGB = "0" + s_RGB;
			}
			s_ARGB += s_RGB;
			s_RGB = Integer.toHexString(fgg);
			if (s_RGB.length() == 1) {
				s_RGB = "0" + s_RGB;
			}
			s_ARGB += s_RGB;
			s_RGB = Integer.toHexString(fgb);
			if (s_RGB.length() == 1) {
				s_RGB = "0" + s_RGB;
			}
			s_ARGB += s_RGB;
			// Only the foreground case adds the "ARGB: " prefix; the other cases produce just "#"
			// and the digits.
			s_ARGB = "ARGB: #" +s_ARGB;
			s_ARGB = s_ARGB.toUpperCase();
			tv.setText(s_ARGB);
		} break;
		case 1: {
			// background label
			TextView tv = (TextView) findViewById(R.id.color_label);
			String s_ARGB = Integer.toHexString(bga);
			if (s_ARGB.length() == 1) {
				s_ARGB = "0" + s_ARGB;
			}
			String s_RGB = Integer.toHexString(bgr);
			if (s_RGB.length() == 1) {
				s_RGB = "0" + s_RGB;
			}
			s_ARGB += s_RGB;
			s_RGB = Integer.toHexString(bgg);
			if (s_RGB.length() == 1) {
				s_RGB = "0" + s_RGB;
			}
			s_ARGB += s_RGB;
			s_RGB = Integer.toHexString(bgb);
			if (s_RGB.length() == 1) {
				s_RGB = "0" + s_RGB;
			}
			s_ARGB += s_RGB;
			s_ARGB = ("#" + s_ARGB).toUpperCase();
			tv.setText(s_ARGB);
		} break;
		case 2: {
			// text color label
			TextView tv = (TextView) findViewById(R.id.color_label);
			String s_ARGB = Integer.toHexString(ta);
			if (s_ARGB.length() == 1) {
				s_ARGB = "0" + s_ARGB;
			}
			String s_RGB = Integer.toHexString(tr);
			if (s_RGB.length() == 1) {
				s_RGB = "0" + s_RGB;
			}
			s_ARGB += s_RGB;
			s_RGB = Integer.toHexString(tg);
			if (s_RGB.length() == 1) {
				s_RGB = "0" + s_RGB;
			}
			s_ARGB += s_RGB;
			s_RGB = Integer.toHexString(tb);
			if (s_RGB.length() == 1) {
				s_RGB = "0" + s_RGB;
			}
			s_ARGB += s_RGB;
			s_ARGB = ("#" + s_ARGB).toUpperCase();
			tv.setText(s_ARGB);
		} break;
		case 3: {
			// border color label
			TextView tv = (TextView) findViewById(R.id.color_label);
			String s_ARGB = Integer.toHexString(bra);
			if (s_ARGB.length() == 1) {
				s_ARGB = "0" + s_ARGB;
			}
			String s_RGB = Integer.toHexString(brr);
			if (s_RGB.length() == 1) {
				s_RGB = "0" + s_RGB;
			}
			s_ARGB += s_RGB;
			s_RGB = Integer.toHexString(brg);
			if (s_RGB.length() == 1) {
				s_RGB = "0" + s_RGB;
			}
			s_ARGB += s_RGB;
			s_RGB = Integer.toHexString(brb);
			if (s_RGB.length() == 1) {
				s_RGB = "0" + s_RGB;
			}
			s_ARGB += s_RGB;
			s_ARGB = ("#" + s_ARGB).toUpperCase();
			tv.setText(s_ARGB);
		} break;
		}
	}

	/**
	 * Fires for user drags and also for setProgress calls from onItemSelected; by then the spinner
	 * already reports the new position, so the field is rewritten with its own value. The field is
	 * chosen by bar tag, then spinner position, e.g. the red bar at 200 with position 1 sets bgr
	 * to 200.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		
		if (TAG_ALPHA.equals(seekBar.getTag())) {
			switch (spinner.getSelectedItemPosition()) {
				case 0 : {
					fga = progress;
				} break;
				case 1 : {
					bga = progress;
				} break;
				case 2 : {
					ta = progress;
				} break;
				case 3 : {
					bra = progress;
				} break;
			}
		}
		
		if (TAG_RED.equals(seekBar.getTag())) {
			switch (spinner.getSelectedItemPosition()) {
				case 0 : {
					fgr = progress;
				} break;
				case 1 : {
					bgr = progress;
				} break;
				case 2 : {
					tr = progress;
				} break;
				case 3 : {
					brr = progress;
				} break;
			}
		}
		
		if (TAG_GREEN.equals(seekBar.getTag())) {
			switch (spinner.getSelectedItemPosition()) {
				case 0 : {
					fgg = progress;
				} break;
				case 1 : {
					bgg = progress;
				} break;
				case 2 : {
					tg = progress;
				} break;
				case 3 : {
					brg = progress;
				} break;
			}
		}
		
		if (TAG_BLUE.equals(seekBar.getTag())) {
			switch (spinner.getSelectedItemPosition()) {
				case 0 : {
					fgb = progress;
				} break;
				case 1 : {
					bgb = progress;
				} break;
				case 2 : {
					tb = progress;
				} break;
				case 3 : {
					brb = progress;
				} break;
			}
		}
		
		// update label
		updateColorLabel();
				
		// get paints
		Paint fg = ImageUtils.getForeground(fga,fgr,fgg,fgb);
		// All four paints are rebuilt from the fields on each change, so the preview shows every
		// colour, not only the one being edited, and a full bitmap is redrawn for each progress
		// step.
		Paint bg = ImageUtils.getBackground(bga,bgr,bgg,bgb);
		Paint text = ImageUtils.getText(ta,tr,tg,tb);
		Paint border = ImageUtils.getBorder(bra,brr,brg,brb);
		
		// set preview image
		preview.setImageBitmap(ImageUtils.drawWidgetImage(WIDTH, HEIGHT, values, fg, bg, text, border, true));
	}

	/**
	 * Tracking start and stop are unused; all work happens in onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	/**
	 * Loads the chosen colour's four channels into the shared bars. Each setProgress that changes
	 * a bar calls onProgressChanged, which redraws the label and preview; positions outside 0..3
	 * leave the bars untouched.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
	{
		// color component has changed
		switch (pos) {
			case 0 : {				// foreground
				alpha.setProgress(fga);
				red.setProgress(fgr);
				green.setProgress(fgg);
				blue.setProgress(fgb);
			} break;
			case 1 : {				// background
				alpha.setProgress(bga);
				red.setProgress(bgr);
				green.setProgress(bgg);
				blue.setProgress(bgb);
			} break;
			case 2 : {				// text
				alpha.setProgress(ta);
				red.setProgress(tr);
				green.setProgress(tg);
				blue.setProgress(tb);
			} break;
			case 3 : {				// border
				alpha.setProgress(bra);
				red.setProgress(brr);
				green.setProgress(brg);
				blue.setProgress(brb);
			} break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		// DO NOTHING
	}
}
