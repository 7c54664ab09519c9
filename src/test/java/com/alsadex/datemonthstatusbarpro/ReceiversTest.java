/*
 * Robolectric tests for the two broadcast paths that start the service. A boot broadcast starts it
 * only when both saved flags are set, and the midnight alarm restarts it and schedules the next
 * one. Both paths are checked with the same service-started and next-midnight assertions.
 */
package com.alsadex.datemonthstatusbarpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	private void assertStartedAndScheduled()
	{
		assertEquals(DateMonthStatusBarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		DateMonthStatusBarServiceTest.assertMidnightAlarm(alarms.getNextScheduledAlarm());
	}

	private void boot(boolean running, boolean startOnBoot)
	{
		app.getSharedPreferences(DateMonthStatusBar.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(DateMonthStatusBar.SERVICE_RUNNING, running)
				.putBoolean(DateMonthStatusBar.START_BOOT, startOnBoot).commit();
		// Broadcasts are delivered on the main looper, so it is idled before the results are read.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootStartsOnlyWhenRunningAndStartOnBootAreBothSaved()
	{
		boot(true, false);
		boot(false, true);
		// Neither of the first two boots started the service or set an alarm; only both flags
		// together do.
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(alarms.getNextScheduledAlarm());

		boot(true, true);
		assertStartedAndScheduled();
	}

	@Test
	public void midnightAlarmRefreshesServiceAndSetsTheNextOne() throws Exception
	{
		new DateMonthStatusBarChanged().start(app);
		// The service intent queued by start is consumed so that the next assertion sees only the
		// one from the alarm.
		shadowOf(app).getNextStartedService();

		// Firing the scheduled PendingIntent delivers the alarm broadcast, which must start the
		// service again and set the following midnight alarm.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertStartedAndScheduled();
	}
}
