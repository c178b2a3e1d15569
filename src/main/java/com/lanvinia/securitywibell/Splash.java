/*
 * Shows the app version for a fixed delay, then opens Main and closes itself. Before that it
 * creates the failed-times record through DatabaseManager if needed, and forwards any UID from the
 * launching intent to Main as answerUID.
 */
package com.lanvinia.securitywibell;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.valmefen.ipcmate.smartv.DatabaseManager;
import com.valmefen.ipcmate.smartv.Main;

public class Splash extends Activity {

	private final long SPLASH_LENGTH = 2000;
	private String answerUID = null;
	private TextView txtversion;
	int FailedTimesEmptyOrNot = 0;

	String versionName = "Version";
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		txtversion = (TextView) findViewById(R.id.app_version);
		try {
			// If the package lookup fails, the text keeps its default value, Version.
			versionName = "Ver: "
					+ this.getPackageManager()
							.getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e1) {
		}

		txtversion.setText(versionName);

		DatabaseManager mDbHelper = new DatabaseManager(this);

		FailedTimesEmptyOrNot = mDbHelper.FailedTimesEmptyOrNot();
		// Only a result of 0 triggers initFailedTimes(0); any other value leaves the stored record
		// alone.
		if (FailedTimesEmptyOrNot == 0) {
			mDbHelper.initFailedTimes(0);
		}

		if (getIntent().getExtras() != null) {
			Bundle extra = getIntent().getExtras();

			if (extra.getString("answerUID") != null) {
				answerUID = extra.getString("answerUID");
			}

			// This is read after answerUID, so when both extras are present the uid value wins.
			if (extra.getString("uid") != null) {
				answerUID = extra.getString("uid");
			}
		}

		// Main starts only after SPLASH_LENGTH ms.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent main = new Intent(Splash.this, Main.class);

				if (answerUID != null)
					main.putExtra("answerUID", answerUID);

				startActivity(main);
				finish();
			}

		}, SPLASH_LENGTH);
	}

	@Override
	protected void onDestroy() {
		// Dropping pending callbacks cancels the delayed Main launch if the splash is destroyed
		// before the 2000 ms pass.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
