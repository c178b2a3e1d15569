/*
 * Finds the DeviceInfo that matches the intent's UUID and UID and shows its EventNotification as
 * the spinner's selected index. On a new selection it writes the index into the DeviceInfo and its
 * database row. The email settings button starts EmailSettings with the same UID and UUID.
 */
package com.valmefen.ipcmate.smartv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvinia.securitywibell.R;

/**
 * The event-notification choice of the device picked by its UID and UUID, kept in its DeviceInfo
 * and database row; opens EmailSettings.
 */
public class EditNotification extends Activity implements View.OnClickListener {
	private TextView tv_toptitle;
	private Spinner spinEventNotification;
	private Button btnEmailSettings;
	private ImageButton btn_back;
	private String mDevUID, mDevUUID;
	private DeviceInfo mDevice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notificaition);
		Bundle bundle = this.getIntent().getExtras();
		mDevUID = bundle.getString("dev_uid");
		mDevUUID = bundle.getString("dev_uuid");

		for (DeviceInfo device : Main.DeviceList) {
			if (mDevUUID.equalsIgnoreCase(device.UUID) && mDevUID.equalsIgnoreCase(device.UID)) {
				mDevice = device;
				break;
			}
		}

		tv_toptitle = (TextView) findViewById(R.id.top_title_name);
		tv_toptitle.setText(getText(R.string.txt_notification).toString());
		btnEmailSettings = (Button) findViewById(R.id.btnEmailSettings);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btnEmailSettings.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		spinEventNotification = (Spinner) findViewById(R.id.spinEventNotification);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.event_notification,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinEventNotification.setAdapter(adapter);
		// Without a matching device the spinner stays at its first item and selections are not
		// saved.
		if (mDevice != null) {
			spinEventNotification.setSelection(mDevice.EventNotification);
		}
		spinEventNotification.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner reports its first selection once after layout; an unchanged position
				// is skipped, so that report writes nothing.
				if (mDevice == null || position == mDevice.EventNotification)
					return;
				mDevice.EventNotification = position;
				// View account, view password and the other fields are rewritten from the
				// DeviceInfo, while dev_name and dev_pwd become empty strings.
				new DatabaseManager(EditNotification.this).updateDeviceInfoByDBID(mDevice.DBID, mDevice.UID,
						mDevice.NickName, "", "", mDevice.View_Account, mDevice.View_Password,
						mDevice.EventNotification, mDevice.EventSnap, mDevice.ChannelIndex, mDevice.Devtype);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnEmailSettings:
			Bundle bundle = new Bundle();
			bundle.putString("dev_uuid", mDevUUID);
			bundle.putString("dev_uid", mDevUID);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this, EmailSettings.class);
			startActivity(intent);
			break;
		case R.id.btn_back:
			// Only finishes; the choice was already saved when it was selected.
			finish();
			break;
		}
	}
}
