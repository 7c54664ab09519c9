/*
 * Foreground service that shows today's date as an ongoing notification. On each start it rereads
 * the priority and colour preferences. It builds a drawable name from the colour prefix, month
 * abbreviation and day, and uses it as the small icon. The notification title is the full
 * localized date, and the text gives the day-of-year and week-of-year numbers. A fixed
 * notification id means each start replaces the previous notification, and the midnight alarm
 * receiver restarts the service daily to refresh it.
 */
package com.alsadex.datemonthstatusbarpro;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.text.DateFormat;
import java.util.Calendar;

public class DateMonthStatusBarService extends Service {

	/**
	 * A layout resource id is reused as the notification id; being constant, every startForeground
	 * call updates the same notification.
	 */
	private static int DATE_NOTIFICATIONS_ID=R.layout.date_status_bar_notification_pro;
	
	private Context context;
	private SharedPreferences settings;
	int textColour = DateMonthStatusBar.WHITE;
	boolean isMaxPriority = true;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		super.onStartCommand(intent, flags, startId);
		
		context = getApplicationContext();
		
		
		// Preferences are reread on every start, whether the start comes from the activity, the
		// alarm receiver or the boot receiver, so saved changes take effect on the next start.
		settings = getSharedPreferences(DateMonthStatusBar.PREFS_NAME, MODE_PRIVATE);
		isMaxPriority=settings.getBoolean(DateMonthStatusBar.MAX_PRIOITY, true);
		
		startDateDisplay(context);

		// START_STICKY asks the system to recreate the service if it is killed; the intent is not
		// used, so a null intent on recreation is harmless.
		return Service.START_STICKY;
	}	

	@Override
	public void onDestroy() 
	{
		// Removes the notification when the service is stopped through
		// DateMonthStatusBarChanged.stop.
		stopForegroundService(true);
	}



	public void stopNotification(Context context)
	{
		stopForeground(true);
	}


	public void startForegroundService(int iconId, Notification _notification)
	{
		startForeground(iconId,_notification);
	}

	public void stopForegroundService(boolean stopIcon)
	{
		stopForeground(stopIcon);
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	private void startDateDisplay(Context context)
	{	
		textColour = settings.getInt(DateMonthStatusBar.TEXT_COLOUR, DateMonthStatusBar.WHITE);
		Calendar c = Calendar.getInstance();
		//get date and time
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// For example, 5 March gives month MARCH and day 5, so the name is "mar5"; with GREEN (3),
		// getNewIconId looks up "c3_mar5".
		String iconNamePostfix = buildIconNameString(month, day);
		// getIdentifier returns 0 when no drawable has that name, which showNotification treats as
		// a missing icon.
		int iconId = getNewIconId(context, iconNamePostfix);
		String title = statusTitleBuilder(c, context);
		String status = statusBuilder(c, context);

		//Then build the notification and issue it

		showNotification(context, iconId, title,status );
	}

	//Build day and week number text for inside the notification
	private String statusBuilder(Calendar cal, Context context)
	{
		String Message="";
		int doy=cal.get(Calendar.DAY_OF_YEAR);
		int woy=cal.get(Calendar.WEEK_OF_YEAR);
		// Builds text such as " <day_no>64 <week_no>10"; the week number follows the Calendar's
		// locale rules for the first day of the week and the first week of the year.
		String df=" " + context.getResources().getString(R.string.day_no);
		String wf=" " + context.getResources().getString(R.string.week_no);
		Message = df+Integer.toString(doy);
		Message = Message+ wf+Integer.toString(woy);
		 return Message;	
	}    

	//Build full date title for the notification
	private String statusTitleBuilder(Calendar cal, Context context)
	{
		String Message="";
		int style=DateFormat.FULL;

		// The FULL style gives the long form with the weekday name, in the device's configured
		// locale.
		DateFormat df = DateFormat.getDateInstance(style, context.getResources().getConfiguration().locale);
		Message = df.format(cal.getTime());
		return Message;	
	}

	//Show the notification in the bar
	@SuppressLint("NewApi")
	private void showNotification(Context context, int intId, String statusTitle, String status) {

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);

		// A positive id means today's icon exists. Otherwise the update drawable and the
		// update_needed and update_free strings replace the date title and text.
		if (intId>0)
		{
			mBuilder.setContentTitle("")
			.setContentText("")
			.setSmallIcon(intId)//icon for today's date
			.setLargeIcon(null);
		}
		else
		{
			//No icon for this date, ask for an update
			statusTitle = context.getResources().getString(R.string.update_needed);
			status = context.getResources().getString(R.string.update_free);
			intId=R.drawable.updateicons;
			mBuilder.setContentTitle(statusTitle)
			.setContentText(status)
			.setSmallIcon(intId)
			.setLargeIcon(null);
		}

		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(context, DateMonthStatusBar.class);
		// Creates the PendingIntent
		PendingIntent notifyPendingIntent =
				PendingIntent.getActivity(
						context,
						0,
						notifyIntent,
						0
						);

		// Puts the PendingIntent into the notification builder
		mBuilder.setContentIntent(notifyPendingIntent);

		// Both branches end up with these values, so the empty title and text set above for a
		// found icon are overwritten here.
		mBuilder.setContentTitle(statusTitle);
		mBuilder.setContentText(status);

		//Jelly bean notif prioity
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN && isMaxPriority){
			   mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
			}else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			   mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
			}

		// An ongoing notification cannot be swiped away, so it stays until the service stops.
		mBuilder.setOngoing(true);

		startForegroundService(DATE_NOTIFICATIONS_ID, mBuilder.build());

	}

	private String buildIconNameString(int intMonth, int day)
	{
		// "jan" stays as the fallback if the month matches no case.
		String month="jan";

		switch(intMonth) 
		{ case Calendar.JANUARY: month="jan"; break; case Calendar.FEBRUARY: month="feb"; break; case Calendar.MARCH: month="mar"; break; case Calendar.APRIL: month="apr"; break; case Calendar.MAY: month="may"; break; case Calendar.JUNE: month="jun"; break; case Calendar.JULY: month="jul"; break; case Calendar.AUGUST: month="aug"; break; case Calendar.SEPTEMBER: month="sep"; break; case Calendar.OCTOBER: month="oct"; break; case Calendar.NOVEMBER: month="nov"; break; case Calendar.DECEMBER: month="dec"; break; }

		
		return month+Integer.toString(day);
	}

	private int getNewIconId(Context context, String iconNamePostfix)
	{

		int resID;
		switch (textColour) { 
        case DateMonthStatusBar.WHITE:  
        	resID = context.getResources().getIdentifier("c0_" + iconNamePostfix, "drawable", context.getPackageName());
            break; 
        case DateMonthStatusBar.GREY: 
        	resID = context.getResources().getIdentifier("c1_" + iconNamePostfix, "drawable", context.getPackageName());
            break; 
        case DateMonthStatusBar.BLUE: 
        	resID = context.getResources().getIdentifier("c2_" + iconNamePostfix, "drawable", context.getPackageName());
            break; 
        case DateMonthStatusBar.GREEN:
        	resID = context.getResources().getIdentifier("c3_" + iconNamePostfix, "drawable", context.getPackageName());
            break;
        case DateMonthStatusBar.RED:
        	resID = context.getResources().getIdentifier("c4_" + iconNamePostfix, "drawable", context.getPackageName());
            break;
        case DateMonthStatusBar.RED_WHITE:
        	resID = context.getResources().getIdentifier("c5_" + iconNamePostfix, "drawable", context.getPackageName());
            break;
            
        // An unknown colour index falls back to the white c0_ prefix.
        default: 
        	resID = context.getResources().getIdentifier("c0_" + iconNamePostfix, "drawable", context.getPackageName());
            break; 
		} 
		return resID;
	}

}
