/*
 * Restores two spinner choices from the DeviceTone preferences file, keyed by the device UID plus
 * _enable or _lang, and saves a choice each time one is selected. Nothing is sent to the device
 * here; the values stay in the phone's preferences.
 */
package com.valmefen.ipcmate.smartv;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvinia.securitywibell.R;

/**
 * The device's voice tone on/off and language, kept per device UID in the app's preferences.
 */
public class DeviceTone extends Activity implements AdapterView.OnItemSelectedListener {

	private Spinner spinToneEnable, spinToneStatus;
	private SharedPreferences mPrefs;
	private String mDevUID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_tone);
		mDevUID = this.getIntent().getExtras().getString("dev_uid");
		mPrefs = getSharedPreferences("DeviceTone", MODE_PRIVATE);

		// Defaults to 0, the first item of each array, when nothing is saved yet for this UID.
		spinToneEnable = initSpinner(R.id.spinToneEnable, R.array.voice_enable, mPrefs.getInt(mDevUID + "_enable", 0));
		spinToneStatus = initSpinner(R.id.spinToneStatus, R.array.voice_lang, mPrefs.getInt(mDevUID + "_lang", 0));

		((TextView) findViewById(R.id.top_title_name)).setText(getText(R.string.voice_tone));
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private Spinner initSpinner(int id, int array, int selection) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selection);
		// The listener is set after setSelection, but the spinner still reports its first
		// selection once it is laid out, which writes the same value back.
		spinner.setOnItemSelectedListener(this);
		return spinner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Picks the key suffix by which spinner fired; for UID ABC, choosing item 2 of the
		// language list stores ABC_lang = 2. apply writes the change in the background.
		mPrefs.edit().putInt(mDevUID + (parent == spinToneEnable ? "_enable" : "_lang"), position).apply();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
