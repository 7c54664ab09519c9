package com.alsadex.datemonthstatusbarpro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Fires at midnight: it refreshes the notification and schedules the next midnight, so each alarm
 * keeps the daily chain going.
 */
public class DateMonthStatusBarChanged extends BroadcastReceiver  {

	private PendingIntent pendingIntent;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		//Start the service that updates and resets the alarm
		Intent intentService = new Intent(context, DateMonthStatusBarService.class);
		context.startService(intentService);

		setAlarm(context);
	}

	public void start(Context context)
	{
		//Start the service that updates and resets the alarm
		Intent intentService = new Intent(context, DateMonthStatusBarService.class);
		context.startService(intentService);

		//Set the next alarm to update notification at midnight
		setAlarm(context);
	}

	public void stop(Context context)
	{
		//Stop the Service
		context.stopService(new Intent(context, DateMonthStatusBarService.class));

		//Get the alarm
		AlarmManager alarmManager = 
				(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// A fresh instance is made for each start or stop, so this field is usually null here. An
		// equal PendingIntent (same component, request code 0) matches the scheduled alarm for
		// cancel.
		if(pendingIntent != null)
		{
			alarmManager.cancel(pendingIntent);
		}
		else
		{
			Intent alarmIntent = new Intent(context, DateMonthStatusBarChanged.class);
			pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
			//Cancel the alarm
			alarmManager.cancel(pendingIntent);	
		}

	}

	public void setAlarm(Context context) 
	{
		Calendar timeOff     = Calendar.getInstance();
		// Calendar is lenient, so day-of-year + 1 rolls into the next year: day 365 of a 365-day
		// year becomes January 1.
		int i = timeOff.get(Calendar.DAY_OF_YEAR);
		timeOff.set(Calendar.DAY_OF_YEAR, i+1);
		timeOff.set(Calendar.HOUR_OF_DAY, 0);	// reset hour to 0
		timeOff.set(Calendar.MINUTE,0);			// reset minute to 0
		timeOff.set(Calendar.SECOND,0);			// reset second to 0
		timeOff.set(Calendar.MILLISECOND,0);	// reset milisecond to 0

		Intent alarmIntent = new Intent(context, DateMonthStatusBarChanged.class);
		pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


		// Cancel before set keeps only one pending alarm. RTC does not wake the device, so the
		// update may wait until it wakes.
		alarm.cancel(pendingIntent);
		alarm.set(AlarmManager.RTC,timeOff.getTimeInMillis(),pendingIntent);
	}

}
