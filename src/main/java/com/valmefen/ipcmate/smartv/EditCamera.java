/*
 * Finds the DeviceInfo in Main.DeviceList and the MyCamera in Main.CameraList by matching UUID and
 * UID, then registers on the camera. OK checks the three fields against the saved view password,
 * keeps the new password in mNewPwd, and sends request 818 on channel 0. The 819 reply reaches the
 * Handler through receiveIOCtrlData. A result of 0 updates the DeviceInfo and its database row,
 * then returns need_reconnect and dev_newPwd with RESULT_OK. Every other exit returns
 * RESULT_CANCELED.
 */
package com.valmefen.ipcmate.smartv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.LogTools;
import com.tutk.IOTC.Packet;

/**
 * Changes the device's view password: checks old, new and confirm, sends the set-password
 * request (818) and on its reply (819) stores the new password and returns it to the caller.
 */
public class EditCamera extends Activity implements
		IRegisterIOTCListener, View.OnClickListener {
	private Button btnOK, btnCancel;
	private ImageButton btnBack;
	private EditText edtOldPwd, edtNewPwd, edtConfirmPwd;
	private TextView tv_toptitle;
	/**
	 * Holds the password sent in the last request until the 819 reply confirms it; this is the
	 * value that is then stored and returned.
	 */
	private String mNewPwd;

	private MyCamera mCamera = null;
	private DeviceInfo mDevice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getText(R.string.dialog_ModifySecurityCode));
		setContentView(R.layout.activity_editcamera);

		Bundle bundle = this.getIntent().getExtras();
		String devUUID = bundle.getString("dev_uuid");
		String devUID = bundle.getString("dev_uid");

		// Matches both ids ignoring case; the first matching entry is used.
		for (DeviceInfo deviceInfo : Main.DeviceList) {
			if (devUUID.equalsIgnoreCase(deviceInfo.UUID)
					&& devUID.equalsIgnoreCase(deviceInfo.UID)) {
				mDevice = deviceInfo;
				break;
			}
		}

		for (MyCamera camera : Main.CameraList) {
			if (devUUID.equalsIgnoreCase(camera.getUUID())
					&& devUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}

		edtOldPwd = (EditText) findViewById(R.id.etx_p2ppwd);
		edtNewPwd = (EditText) findViewById(R.id.mPassWordView);
		edtConfirmPwd = (EditText) findViewById(R.id.etx_confirmpwd);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		tv_toptitle = (TextView) findViewById(R.id.top_title_name);
		tv_toptitle.setText(getText(R.string.txt_modifypassword));

		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			String oldPwd = edtOldPwd.getText().toString();
			String newPwd = edtNewPwd.getText().toString();
			String confirmPwd = edtConfirmPwd.getText().toString();

			// The checks run in order and only the first failure is shown: an empty field, then a
			// wrong old password, then a mismatch.
			if (oldPwd.length() == 0 || newPwd.length() == 0 || confirmPwd.length() == 0) {
				Main.showAlert(EditCamera.this, getText(R.string.tips_warning),
						getText(R.string.tips_all_field_can_not_empty), getText(R.string.ok));
			} else if (!oldPwd.equals(mDevice.View_Password)) {
				Main.showAlert(EditCamera.this, getText(R.string.tips_warning),
						getText(R.string.tips_old_password_is_wrong), getText(R.string.ok));
			} else if (!newPwd.equals(confirmPwd)) {
				Main.showAlert(EditCamera.this, getText(R.string.tips_warning),
						getText(R.string.tips_new_passwords_do_not_match), getText(R.string.ok));
			} else if (mCamera != null) {
				mNewPwd = newPwd;
				// Each password is cut to 32 bytes of its default-charset encoding within the
				// 64-byte payload.
				mCamera.sendIOCtrl(0, 818,
						AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPwd, newPwd));
			}
			break;
		case R.id.btnCancel:
		case R.id.btn_back:
			quit(false);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit(false);
			// Returns true, so the default Back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	/**
	 * Unregisters before finishing so no later reply reaches this screen; the two extras are added
	 * only on success.
	 */
	private void quit(boolean isPressOK) {
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
		Intent intent = new Intent();
		if (isPressOK) {
			intent.putExtra("need_reconnect", true);
			intent.putExtra("dev_newPwd", mNewPwd);
		}
		setResult(isPressOK ? RESULT_OK : RESULT_CANCELED, intent);
		finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			if (msg.what == 819) {
				// A missing or short payload counts as -1, which takes the failure branch.
				int result = (data != null && data.length >= 4) ? Packet.byteArrayToInt_Little(data, 0) : -1;
				LogTools.myLogv("== Debug ==", "set password result=" + result);
				if (result == 0) {
					mDevice.View_Password = mNewPwd;
					// The dev_name and dev_pwd columns are written as empty strings. The other
					// fields come from the DeviceInfo, which now holds the new view password.
					new DatabaseManager(EditCamera.this).updateDeviceInfoByDBID(mDevice.DBID,
							mDevice.UID, mDevice.NickName, "", "", mDevice.View_Account, mNewPwd,
							mDevice.EventNotification, mDevice.EventSnap, mDevice.ChannelIndex,
							mDevice.Devtype);
					Toast.makeText(EditCamera.this, getText(R.string.tips_modify_security_code_ok),
							Toast.LENGTH_SHORT).show();
					quit(true);
				} else {
					// Any non-zero result is reported as a wrong old password.
					Main.showAlert(EditCamera.this, getText(R.string.tips_warning),
							getText(R.string.tips_old_password_is_wrong), getText(R.string.ok));
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Only replies from the registered camera are passed on, with the reply type as msg.what.
		if (mCamera == camera) {
			Bundle bd = new Bundle();
			bd.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, long audiobitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}

	@Override
	public void receiveOriginalFrameData(Camera camera, int avChannel, byte[] framehead,
			int headlen, byte[] data, int dataLen) {}

	@Override
	public void receiveRGBData(Camera camera, int avChannel, byte[] rgb, int width, int height) {}

	@Override
	public void initSendAudio(Camera camera, boolean insend) {}

	@Override
	public void receiveMissCallPicutre(Camera camera, byte[] data) {}
}
