/*
 * Binds btnOurApps in the given activity to a click listener that opens
 * DateMonthStatusBar.ourAppsLink with an ACTION_VIEW intent. The link is read at click time, not
 * at setup. setupAllButtons must run after the activity's layout is set, because findViewById
 * returns null before that.
 */
package com.alsadex.datemonthstatusbarpro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

/**
 * Binds the screen's "Our apps" button to the store link that DateMonthStatusBar sets.
 */
public class ExternalButtonManager {

	private Activity activity;

	public ExternalButtonManager(Activity activity)
	{
		this.activity = activity;
	}

	public void setupAllButtons()
	{
		Button btnOurApps = (Button) activity.findViewById(R.id.btnOurApps);
		btnOurApps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Open the publisher's page in the store
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DateMonthStatusBar.ourAppsLink)));
			}
		});
	}
}
