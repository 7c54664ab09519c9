/*
 * Robolectric tests that drive the DateMonthStatusBar activity through its buttons, checkboxes and
 * colour spinner. Each test then checks the saved preferences, which controls are enabled, the
 * service start and stop intents and the midnight alarm. Where a service intent was queued, the
 * test runs it through the ServiceController helpers and checks the notification it produced.
 */
package com.alsadex.datemonthstatusbarpro;

import static com.alsadex.datemonthstatusbarpro.DateMonthStatusBarServiceTest.assertMidnightAlarm;
import static com.alsadex.datemonthstatusbarpro.DateMonthStatusBarServiceTest.notificationOf;
import static com.alsadex.datemonthstatusbarpro.DateMonthStatusBarServiceTest.run;
import static com.alsadex.datemonthstatusbarpro.DateMonthStatusBarServiceTest.todaysIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DateMonthStatusBarTest {

	/**
	 * Preferences and the alarm shadow come from the shared test application, so they see exactly
	 * what the activity and the service write.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(DateMonthStatusBar.PREFS_NAME, Context.MODE_PRIVATE);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	private DateMonthStatusBar activity;

	private void open()
	{
		// setup() takes the activity through create, start and resume, so restored state and
		// listeners are in place before any click.
		activity = Robolectric.buildActivity(DateMonthStatusBar.class).setup().get();
	}

	private void click(int id)
	{
		activity.findViewById(id).performClick();
	}

	private boolean enabled(int id)
	{
		return activity.findViewById(id).isEnabled();
	}

	private Intent startedService()
	{
		// getNextStartedService removes the intent from the queue, so each call returns the next
		// one, and null if none is queued.
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(DateMonthStatusBarService.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void opensStoppedWithNothingSaved()
	{
		open();
		assertTrue(enabled(R.id.notifyStart));
		assertFalse(enabled(R.id.notifyStop));
		CheckBox boot = (CheckBox) activity.findViewById(R.id.chkStartOnBoot);
		assertFalse(boot.isChecked());
		assertFalse(boot.isEnabled());
		assertTrue(((CheckBox) activity.findViewById(R.id.chkPriority)).isChecked());
		Spinner colours = (Spinner) activity.findViewById(R.id.spSelectIcon);
		// Six colour choices, with index 0 selected and shown as "White" when nothing is saved.
		assertEquals(6, colours.getCount());
		assertEquals("White", colours.getSelectedItem());
		// With nothing saved, opening the screen must not start the service.
		assertNull(shadowOf(activity).getNextStartedService());
	}

	@Test
	public void startRunsServiceWithTodaysNotificationAndSetsMidnightAlarm()
	{
		open();
		click(R.id.notifyStart);
		Intent intent = startedService();
		assertMidnightAlarm(alarms.getNextScheduledAlarm());
		assertTrue(prefs.getBoolean(DateMonthStatusBar.SERVICE_RUNNING, false));
		// Starting also turns on start-on-boot, which is why the boot checkbox becomes enabled.
		assertTrue(prefs.getBoolean(DateMonthStatusBar.START_BOOT, false));
		assertFalse(enabled(R.id.notifyStart));
		assertTrue(enabled(R.id.notifyStop));
		assertTrue(enabled(R.id.chkStartOnBoot));

		// The queued start intent is run as a real service so its notification can be checked
		// against today's date.
		Notification notification = notificationOf(run(intent));
		Calendar today = Calendar.getInstance();
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(todaysIcon(activity, DateMonthStatusBar.WHITE), notification.getSmallIcon().getResId());
		assertEquals(DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(today.getTime()),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text has a leading space and uses the default calendar's day and week of year, for
		// example " Day 45 Week 7" on 14 February.
		assertEquals(" Day " + today.get(Calendar.DAY_OF_YEAR) + " Week " + today.get(Calendar.WEEK_OF_YEAR),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Notification.PRIORITY_MAX, notification.priority);
		PendingIntent content = notification.contentIntent;
		// Tapping the notification must open this activity.
		assertTrue(shadowOf(content).isActivity());
		assertEquals(DateMonthStatusBar.class.getName(), shadowOf(content).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void stopEndsServiceAndAlarmAndTheServiceRemovesItsNotification()
	{
		open();
		click(R.id.notifyStart);
		ServiceController<DateMonthStatusBarService> service = run(startedService());
		// Stop must stop the service, cancel the alarm and clear the running flag.
		click(R.id.notifyStop);
		assertEquals(DateMonthStatusBarService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(prefs.getBoolean(DateMonthStatusBar.SERVICE_RUNNING, true));
		assertTrue(enabled(R.id.notifyStart));
		assertFalse(enabled(R.id.notifyStop));

		// Removing the notification happens only when the service is destroyed, so destroy is
		// called by hand here.
		service.destroy();
		assertTrue(shadowOf(service.get()).isForegroundStopped());
		assertTrue(shadowOf(service.get()).getNotificationShouldRemoved());
	}

	@Test
	public void choosingBlueSavesItAndRestartsServiceWithBlueIcon()
	{
		open();
		((Spinner) activity.findViewById(R.id.spSelectIcon)).setSelection(DateMonthStatusBar.BLUE);
		// The spinner's selection listener runs through the main looper, so it is idled before
		// reading the saved colour and the toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DateMonthStatusBar.BLUE, prefs.getInt(DateMonthStatusBar.TEXT_COLOUR, -1));
		assertEquals(activity.getString(R.string.restart_colour), ShadowToast.getTextOfLatestToast());
		// Changing the colour restarts the service, and its next notification uses the blue set.
		assertEquals(todaysIcon(activity, DateMonthStatusBar.BLUE), notificationOf(run(startedService())).getSmallIcon().getResId());
	}

	@Test
	public void uncheckingMaxPriorityGivesDefaultPriority()
	{
		open();
		// The box starts checked, so one click unchecks it and saves false.
		click(R.id.chkPriority);
		assertFalse(prefs.getBoolean(DateMonthStatusBar.MAX_PRIOITY, true));
		assertEquals(Notification.PRIORITY_DEFAULT, notificationOf(run(startedService())).priority);
	}

	@Test
	public void startOnBootToggleIsSavedWhileRunning()
	{
		open();
		click(R.id.notifyStart);
		// The boot box is enabled only while running, so the test starts first, then toggles it
		// off and back on, checking the saved value each time.
		click(R.id.chkStartOnBoot);
		assertFalse(prefs.getBoolean(DateMonthStatusBar.START_BOOT, true));
		click(R.id.chkStartOnBoot);
		assertTrue(prefs.getBoolean(DateMonthStatusBar.START_BOOT, false));
	}

	@Test
	public void ourAppsOpensTheStoreLink()
	{
		open();
		click(R.id.btnOurApps);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(DateMonthStatusBar.ourAppsLink), intent.getData());
	}

	@Test
	public void reopeningWhileRunningRestartsServiceAndKeepsFlags()
	{
		// The flags are committed before opening so onCreate sees a running service with
		// start-on-boot off.
		prefs.edit().putBoolean(DateMonthStatusBar.SERVICE_RUNNING, true).putBoolean(DateMonthStatusBar.START_BOOT, false).commit();
		open();
		// Reopening while running stops the service and starts it again, re-arms the alarm and
		// leaves START_BOOT as it was saved.
		assertNotNull(shadowOf(activity).getNextStoppedService());
		startedService();
		assertNotNull(alarms.getNextScheduledAlarm());
		assertTrue(prefs.getBoolean(DateMonthStatusBar.SERVICE_RUNNING, false));
		assertFalse(prefs.getBoolean(DateMonthStatusBar.START_BOOT, true));
		assertTrue(enabled(R.id.notifyStop));
	}
}
