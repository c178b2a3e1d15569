/*
 * Drives a firmware upgrade on one camera by exchanging IO-control messages with it. onCreate
 * picks the device and camera matching the intent's UID and UUID from Main's lists and registers
 * as the camera's listener. The upgrade button shows a progress dialog and sends the opening
 * requests. receiveIOCtrlData hands each reply from this camera to handler, which on the main
 * thread answers each known message type with the next request and updates toasts and the status
 * text. The listener is unregistered on the back button, the back key and onDestroy, so the camera
 * stops calling into this activity.
 */
package com.valmefen.ipcmate.smartv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.LogTools;
import com.tutk.IOTC.Packet;

public class UpdateFirmware extends Activity implements View.OnClickListener, IRegisterIOTCListener {
	private TextView tv_toptitle, txt_updatestatus;
	private ImageButton btn_back;
	private Button btn_upgrade;
	private boolean mNewFirmware = false;
	private String mDevUID, mDevUUID;
	/**
	 * Stays null when no camera in Main.CameraList matches both IDs; the onClick and onDestroy
	 * paths check for that.
	 */
	private MyCamera mCamera = null;
	private DeviceInfo mDevice = null;
	private ProgressDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_firmwareupgrade);
		Bundle bundle = this.getIntent().getExtras();
		mDevUID = bundle.getString("dev_uid");
		mDevUUID = bundle.getString("dev_uuid");

		// Both UID and UUID must match, case ignored; the first match wins.
		for (DeviceInfo device : Main.DeviceList) {
			if (mDevUUID.equalsIgnoreCase(device.UUID) && mDevUID.equalsIgnoreCase(device.UID)) {
				mDevice = device;
				break;
			}
		}

		for (MyCamera camera : Main.CameraList) {
			if (mDevUUID.equalsIgnoreCase(camera.getUUID()) && mDevUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				// Registration is what routes this camera's replies into receiveIOCtrlData.
				mCamera.registerIOTCListener(this);
				break;
			}
		}

		btn_upgrade = (Button) findViewById(R.id.btn_upgrade);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		txt_updatestatus = (TextView) findViewById(R.id.txt_updatestatus);
		btn_upgrade.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		tv_toptitle = (TextView) findViewById(R.id.top_title_name);
		tv_toptitle.setText(this.getText(R.string.txt_upgrade).toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upgrade:
			// The dialog is shown before sending and is dismissed by handler when message type
			// -16775679 or 1542 comes back.
			showDialogLoading();
			if (mCamera != null) {
				// Two requests are sent at once, with message types -16775680 and 1550; whichever
				// reply arrives decides which branch of handler proceeds.
				mCamera.sendIOCtrl(0, -16775680, AVIOCTRLDEFs.SQVUpgradeReq.parseContent(1));
				mCamera.sendIOCtrl(0, 1550, AVIOCTRLDEFs.SQVUpgradeReq.parseContent(0));
			}
			break;
		case R.id.btn_back:
			if (mCamera != null) {
				mCamera.unregisterIOTCListener(this);
			}
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mCamera != null) {
				mCamera.unregisterIOTCListener(this);
			}
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			case -16775679:
				// The reply holds two little-endian ints: a command at offset 0 and a result at
				// offset 4; only when both are 1 is the next request, carrying 2, sent.
				int cmd = Packet.byteArrayToInt_Little(data, 0);
				int result = Packet.byteArrayToInt_Little(data, 4);
				unShowDialogLoading();
				if (mCamera != null && cmd == 1 && result == 1) {
					Toast.makeText(UpdateFirmware.this, UpdateFirmware.this.getText(R.string.txt_upgrading).toString(), Toast.LENGTH_LONG)
							.show();
					mCamera.sendIOCtrl(0, -16775680, AVIOCTRLDEFs.SQVUpgradeReq.parseContent(2));
					txt_updatestatus.setText(R.string.txt_finishdownload);
				} else {
					Toast.makeText(UpdateFirmware.this, UpdateFirmware.this.getText(R.string.txt_latestfirmware)
							.toString(), Toast.LENGTH_LONG).show();
					txt_updatestatus.setText(R.string.txt_latestfirmware);
				}
				break;
			// Message types 1542, 1544 and 1548 each get answered with the next type up (1543,
			// 1545, 1549), so the camera moves on one step at a time.
			case 1542:
				unShowDialogLoading();
				Toast.makeText(UpdateFirmware.this, UpdateFirmware.this.getText(R.string.txt_upgrading).toString(), Toast.LENGTH_LONG)
						.show();
				mCamera.sendIOCtrl(0, 1543, AVIOCTRLDEFs.SQVUpgradeReq.parseContent(1));
				LogTools.myLogv("=== Debug ===", "get OTA upgrade response");
				break;
			case 1544:
				Toast.makeText(UpdateFirmware.this, UpdateFirmware.this.getText(R.string.txt_downloading).toString(), Toast.LENGTH_LONG)
						.show();
				mCamera.sendIOCtrl(0, 1545, AVIOCTRLDEFs.SMsgAVIoctrlUpgradeResp.parseContent(0));
				LogTools.myLogv("=== Debug ===", "got OTA download finish response");
				break;
			case 1548:
				Toast.makeText(UpdateFirmware.this, UpdateFirmware.this.getText(R.string.txt_finishdownload).toString(),
						Toast.LENGTH_LONG).show();
				mCamera.sendIOCtrl(0, 1549, AVIOCTRLDEFs.SQVUpgradeReq.parseContent(1));
				LogTools.myLogv("=== Debug ===", "get OTA upgrade completed response");
				break;
			case -16775403:
				// This reply is only logged, its bytes decoded with the platform default charset.
				LogTools.myLogv("=== Debug ===", new String(data));
				break;
			}
			super.handleMessage(msg);
		}

	};

	private void showDialogLoading() {
		// Each call makes a new dialog and unShowDialogLoading dismisses only the latest one.
		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setMessage(this.getText(R.string.txt_checkeversion).toString());
		mLoadingDialog.setIndeterminate(false);
		mLoadingDialog.setCancelable(true);
		mLoadingDialog.show();

		// The window is widened to the display width in pixels after show, once the dialog has a
		// window.
		WindowManager.LayoutParams lp = mLoadingDialog.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.width = dm.widthPixels;
		mLoadingDialog.getWindow().setAttributes(lp);
	}

	private void unShowDialogLoading() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
	}

	/**
	 * These callbacks are required by IRegisterIOTCListener and ignored here; only
	 * receiveIOCtrlData acts.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, long audiobitRate, int frameRate,
			int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Pass the response to the UI thread
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveOriginalFrameData(Camera camera, int avChannel, byte[] framehead, int headlen, byte[] data,
			int datalen) {
	}

	@Override
	public void receiveRGBData(Camera camera, int ChannelID, byte[] rgbData, int width, int height) {
	}

	@Override
	public void initSendAudio(Camera camera, boolean result) {
	}

	@Override
	public void receiveMissCallPicutre(Camera camera, byte[] pictureData) {
	}

}
