/*
 * Shared Robolectric helpers and a colour test for DateMonthStatusBarService. run builds the
 * service from an intent and delivers one start command, and notificationOf reads the notification
 * it passed to startForeground. todaysIcon and assertMidnightAlarm rebuild from the clock what the
 * service and the midnight alarm should hold, so the other test classes reuse all four helpers.
 */
package com.alsadex.datemonthstatusbarpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DateMonthStatusBarServiceTest {

	//Runs the service from an intent, as the system does after startService
	static ServiceController<DateMonthStatusBarService> run(Intent intent)
	{
		// create() calls onCreate, then startCommand(0, 1) calls onStartCommand with no flags and
		// start id 1, so the notification exists on return.
		return Robolectric.buildService(DateMonthStatusBarService.class, intent).create().startCommand(0, 1);
	}

	static Notification notificationOf(ServiceController<DateMonthStatusBarService> controller)
	{
		return shadowOf(controller.get()).getLastForegroundNotification();
	}

	//Today's icon in a colour set, looked up as cN_monD
	static int todaysIcon(Context context, int colour)
	{
		Calendar c = Calendar.getInstance();
		// The short month name is formatted in Locale.US and lowercased so it matches drawable
		// names on any device locale, for example "mar" rather than a translated name.
		String month = new SimpleDateFormat("MMM", Locale.US).format(c.getTime()).toLowerCase(Locale.US);
		// Example: colour 2 on 5 March gives "c2_mar5", and getIdentifier returns 0 when no
		// drawable has that name.
		int id = context.getResources().getIdentifier("c" + colour + "_" + month + c.get(Calendar.DAY_OF_MONTH), "drawable", context.getPackageName());
		assertNotEquals(0, id);
		return id;
	}

	//The alarm that wakes DateMonthStatusBarChanged at the next midnight
	static void assertMidnightAlarm(ShadowAlarmManager.ScheduledAlarm alarm)
	{
		// Clearing the time fields and adding one day gives the next local midnight, for example
		// 14:30 on 31 January becomes 00:00 on 1 February, because add rolls the month over.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, 1);
		// The alarm must use plain RTC at that exact millisecond, and its PendingIntent must
		// target DateMonthStatusBarChanged.
		assertEquals(AlarmManager.RTC, alarm.type);
		assertEquals(c.getTimeInMillis(), alarm.triggerAtTime);
		assertEquals(DateMonthStatusBarChanged.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void eachColourShowsItsOwnSetAndAnyOtherShowsWhite()
	{
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = context.getSharedPreferences(DateMonthStatusBar.PREFS_NAME, Context.MODE_PRIVATE);
		// The loop goes one past RED_WHITE to check that an out-of-range saved colour falls back
		// to the white set, and it relies on the colour constants being consecutive from WHITE.
		for (int colour = DateMonthStatusBar.WHITE; colour <= DateMonthStatusBar.RED_WHITE + 1; colour++)
		{
			// commit writes synchronously, so the service built on the next line reads the new
			// colour.
			prefs.edit().putInt(DateMonthStatusBar.TEXT_COLOUR, colour).commit();
			Notification notification = notificationOf(run(new Intent(context, DateMonthStatusBarService.class)));
			int expected = todaysIcon(context, colour > DateMonthStatusBar.RED_WHITE ? DateMonthStatusBar.WHITE : colour);
			assertEquals("colour " + colour, expected, notification.getSmallIcon().getResId());
		}
	}
}
