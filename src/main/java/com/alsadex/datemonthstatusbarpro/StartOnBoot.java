package com.alsadex.datemonthstatusbarpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class StartOnBoot extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		//Open prefs to get state and check it 
		SharedPreferences settings = context.getSharedPreferences(DateMonthStatusBar.PREFS_NAME, Context.MODE_PRIVATE);

		boolean isServiceSavedToRun = settings.getBoolean(DateMonthStatusBar.SERVICE_RUNNING, false);
		boolean isStartOnBoot = settings.getBoolean(DateMonthStatusBar.START_BOOT, false);

		//if running and set on boot, restart service
		if (isStartOnBoot && isServiceSavedToRun)
		{
			DateMonthStatusBarChanged dateStatusBarChanged = new DateMonthStatusBarChanged();
			dateStatusBarChanged.start(context);
		}
	}
}
