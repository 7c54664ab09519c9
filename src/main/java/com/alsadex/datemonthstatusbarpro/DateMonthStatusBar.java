/*
 * Settings screen that loads the saved preferences into a priority checkbox, a start-on-boot
 * checkbox, a colour spinner and start/stop buttons, and writes every change back through
 * saveState. DateMonthStatusBarService and StartOnBoot read the same preference file. Starting and
 * stopping go through DateMonthStatusBarChanged, which starts or stops the service and sets or
 * cancels the midnight alarm. The isRestart flag separates two cases. A restart only refreshes the
 * service and leaves the saved flags alone. A user start or stop also changes the running and boot
 * flags, saves them and refreshes the controls with setControls.
 */
package com.alsadex.datemonthstatusbarpro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

public class DateMonthStatusBar extends Activity {
	public static final String PUBLISHER_SEARCH_SAMSUNG_BATTERY_APP = "samsungapps://ProductDetail/com.example.batterystatusnotificationpro";
	public static final String PUBLISHER_SEARCH_SAMSUNG_COUNTDOWN_APP = "samsungapps://ProductDetail/com.example.countdownstatusbar";
	public static final String PUBLISHER_SEARCH_GOOGLE = "market://search?q=pub:Example Apps";
	public static final String PUBLISHER_SEARCH_AMAZON = "http://www.amazon.com/gp/mas/dl/android?p=com.example.batterystatusnotification&showAll=1";
	public static final String PUBLISHER_SEARCH_GOOGLE_HTTP = "https://play.google.com/store/apps/developer?id=Example+Apps";
	public static final boolean IS_SAMSUNG = false;
	public static final boolean IS_AMAZON = false;
	static String ourAppsLink = PUBLISHER_SEARCH_GOOGLE;

	
	
	/**
	 * Colour indices double as spinner positions and pick the c0_ to c5_ drawable prefixes in the
	 * service's getNewIconId; they are stored under TEXT_COLOUR.
	 */
	public static final int WHITE=0;
	public static final int GREY=1; 
	public static final int BLUE=2;
	public static final int GREEN=3;
	public static final int RED=4;
	public static final int RED_WHITE=5;
	
	/**
	 * Preference keys are shared with the service and the boot receiver, so renaming one makes
	 * previously stored values unreadable.
	 */
	public static final String SERVICE_RUNNING = "serviceRunning";
	public static final String START_BOOT = "startOnBoot";
	public static final String PREFS_NAME="com.alsadex.datemonthstatusbarpro";
	public static final String MAX_PRIOITY = "maxpriority";
	public static final String TEXT_COLOUR = "intTextColour";
	
	/**
	 * The fields mirror the stored preferences, and saveState writes all four together.
	 */
	SharedPreferences settings;
	boolean isServiceSavedToRun=false;
	boolean isStartOnBoot=false;
	public int intTextColour = WHITE;
	boolean isMaxPriority=true;


	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{

		super.onConfigurationChanged(newConfig);
	} 


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_status_bar_notification_pro);


		//Create array of icons for image dropdown
		String[] app_icons =  getResources().getStringArray(R.array.colour_icons);

		ourAppsLink = PUBLISHER_SEARCH_GOOGLE;

		//Get prefs
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Defaults apply on first run: not running, no boot start, max priority on, white text.
		isServiceSavedToRun=settings.getBoolean(SERVICE_RUNNING, false);
		isStartOnBoot=settings.getBoolean(START_BOOT, false);
		isMaxPriority=settings.getBoolean(MAX_PRIOITY, true);
		intTextColour = settings.getInt(TEXT_COLOUR,WHITE);

		//Setup checkbox for max notification priority
		final CheckBox chkMaxPriority = (CheckBox)findViewById(R.id.chkPriority);
		chkMaxPriority.setChecked(isMaxPriority);
		chkMaxPriority.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// update the global variable
				isMaxPriority = isChecked;    

				maxPriorityChanged();
			}
		});	
		// The service sets a priority only on Jelly Bean and later, so the option is hidden on
		// older versions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) 
		{
			chkMaxPriority.setVisibility(View.GONE);
		}
		//Setup checkbox for starting on boot
		final CheckBox chkStartOnBoot = (CheckBox)findViewById(R.id.chkStartOnBoot);
		chkStartOnBoot.setChecked(isStartOnBoot);
		chkStartOnBoot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// update the global variable
				isStartOnBoot = isChecked;    

				// Only saves, because the boot flag is read just by StartOnBoot at boot time; the
				// running notification does not depend on it.
				saveState();
			}
		});		

		//Setup dropdown menu
		Spinner spSelectIcon = (Spinner) findViewById(R.id.spSelectIcon);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
				android.R.layout.simple_spinner_item, app_icons);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSelectIcon.setAdapter(adapter); 
		// The stored colour index is used directly as the spinner position, so the order of the
		// colour_icons array must match the colour constants.
		spSelectIcon.setSelection(intTextColour);
		//returns 0-5 - refer to the colour prefixes in DateMonthStatusBarService
		spSelectIcon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView parent, View v, int position, long id) {
				// The spinner can report the initial selection itself; comparing with the stored
				// colour stops that callback from restarting the service.
				if (intTextColour!=position) {
					iconChanged(position);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
				//No action needs to be taken
			}
		});

		//Setup buttons
		Button bt = (Button) findViewById(R.id.notifyStart);
		bt.setOnClickListener(mStartListener);
		Button bt2 = (Button) findViewById(R.id.notifyStop);
		bt2.setOnClickListener(mStopListener);

		ExternalButtonManager externalButtons = new ExternalButtonManager(this);
		externalButtons.setupAllButtons();
		
		// When the service was left running, each launch stops and restarts it with isRestart
		// true, which rebuilds the notification and reschedules the alarm without touching the
		// saved flags.
		if (isServiceSavedToRun) {
			stopService(true);
			startService(true);	
		}
		setControls();        
	}

	/**
	 * The colour is saved before the service starts because the service reads TEXT_COLOUR from
	 * preferences on each start. For example, choosing position 3 while stopped saves 3, then a
	 * full start marks the service running and boot-enabled.
	 */
	public void iconChanged(int position) {

		intTextColour = position;
		saveState(); 
		Toast toast = Toast.makeText(DateMonthStatusBar.this, R.string.restart_colour,Toast.LENGTH_SHORT);
		toast.show();

		if (!isServiceSavedToRun){
			startService(false);
		}
		else
		{
			stopService(true);
			startService(true);
		}
	}

	/**
	 * isMaxPriority is already set by the checkbox listener, so this only saves it and starts or
	 * restarts the service; the service reads MAX_PRIOITY at each start.
	 */
	public void maxPriorityChanged() {

		saveState(); 

		if (!isServiceSavedToRun){
			startService(false);
		}
		else
		{
			stopService(true);
			startService(true);
		}
	}

	private View.OnClickListener mStartListener = new View.OnClickListener() {
		public void onClick(View v) {
			startService(false);
		}
	};

	private View.OnClickListener mStopListener = new View.OnClickListener() {
		public void onClick(View v) {
			stopService(false);
		}
	};


	@Override
	protected void onDestroy() {
		//Do nothing
		super.onDestroy();
	}


	/**
	 * Each call uses a new receiver instance; start launches the service and sets the next
	 * midnight alarm.
	 */
	private void startService(boolean isRestart) 
	{

		//Start the service and set the daily update alarm
		DateMonthStatusBarChanged dateStatusBarChanged = new DateMonthStatusBarChanged();

		dateStatusBarChanged.start(this);

		//Save prefs for boot
		if (!isRestart)
		{
			// A user start also turns on boot start, so StartOnBoot, which needs both flags, will
			// relaunch it.
			isServiceSavedToRun=true;
			isStartOnBoot=true;
			setControls();
			saveState(); 
		}
	}


	//Stop the service
	private void stopService(boolean isRestart) 
	{
		// A new instance has no stored PendingIntent, so stop builds one matching setAlarm's
		// request code and intent in order to cancel the alarm.
		DateMonthStatusBarChanged dateStatusBarChanged = new DateMonthStatusBarChanged();

		dateStatusBarChanged.stop(this);

		//Save prefs for boot
		if (!isRestart)
		{
			isServiceSavedToRun=false;
			setControls();
			saveState(); 
		}
	}

	//UI of controls
	private void setControls()
	{
		// The controls follow isServiceSavedToRun. While running, Start is disabled, Stop is
		// enabled and the boot box is editable. While stopped, the reverse applies and the boot
		// box is locked.
		final CheckBox chkStartOnBoot = (CheckBox)findViewById(R.id.chkStartOnBoot);
		Button buttonStart = (Button)findViewById(R.id.notifyStart);
		Button buttonStop = (Button)findViewById(R.id.notifyStop);

		if (isServiceSavedToRun) 
		{
			chkStartOnBoot.setChecked(isStartOnBoot);
			chkStartOnBoot.setEnabled(true);
			buttonStart.setEnabled(false);
			buttonStop.setEnabled(true);
		}
		else
		{
			// If the box was checked, unchecking it fires its change listener, which sets
			// isStartOnBoot false and saves; stopping therefore also clears boot start.
			chkStartOnBoot.setChecked(false);
			chkStartOnBoot.setEnabled(false);
			buttonStart.setEnabled(true);
			buttonStop.setEnabled(false);
		}
	}

	private void saveState()
	{
		// commit writes synchronously, so the values are stored before the following startService
		// lets the service read them.
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(SERVICE_RUNNING, isServiceSavedToRun);
		editor.putBoolean(START_BOOT, isStartOnBoot);

		editor.putInt(TEXT_COLOUR, intTextColour);
		editor.putBoolean(MAX_PRIOITY, isMaxPriority);
		editor.commit();
	}


}
