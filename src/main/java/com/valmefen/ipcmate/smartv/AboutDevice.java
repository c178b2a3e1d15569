/*
 * Finds the MyCamera in Main.CameraList whose UUID and UID both match the intent, ignoring case,
 * registers as its listener, and sends device-info request 816 on channel 0. The reply arrives
 * through receiveIOCtrlData, which copies the payload into a Message for the Handler, so the text
 * views are updated on the main thread. The upgrade button passes the same UID and UUID on to
 * UpdateFirmware. Leaving through the back button or the Back key unregisters the listener.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

/**
 * Shows the device-info reply of the camera picked by its UID and UUID (model, vendor, firmware
 * version, storage) and opens UpdateFirmware.
 */
public class AboutDevice extends Activity implements View.OnClickListener, IRegisterIOTCListener {
	private TextView tv_toptitle, txtDeviceModel, txtVenderName, txtDeviceVersion, txtStorageTotalSize,
			txtStorageFreeSize;
	private ImageButton btn_back;
	private Button btn_upgrade;
	private String mDevUID, mDevUUID;
	/**
	 * Stays null when no listed camera matches; each use checks for null, so the screen then shows
	 * only its labels.
	 */
	private MyCamera mCamera = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_info);
		Bundle bundle = this.getIntent().getExtras();
		mDevUID = bundle.getString("dev_uid");
		mDevUUID = bundle.getString("dev_uuid");

		// Both ids must match, and the loop stops at the first camera that does.
		for (MyCamera camera : Main.CameraList) {
			if (mDevUUID.equalsIgnoreCase(camera.getUUID()) && mDevUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}

		txtDeviceModel = (TextView) findViewById(R.id.txtDeviceModel);
		txtVenderName = (TextView) findViewById(R.id.txtVenderName);
		txtDeviceVersion = (TextView) findViewById(R.id.txtDeviceVersion);
		txtStorageTotalSize = (TextView) findViewById(R.id.txtStorageTotalSize);
		txtStorageFreeSize = (TextView) findViewById(R.id.txtStorageFreeSize);
		btn_upgrade = (Button) findViewById(R.id.btn_upgrade);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_upgrade.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		tv_toptitle = (TextView) findViewById(R.id.top_title_name);
		tv_toptitle.setText(getText(R.string.txtDeviceInfo).toString());

		if (mCamera != null) {
			// The request payload is four zero bytes, and the answer comes back as reply type 817.
			mCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upgrade:
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", mDevUID);
			bundle.putString("dev_uuid", mDevUUID);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this, UpdateFirmware.class);
			startActivity(intent);
			break;
		case R.id.btn_back:
			quit();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key still goes to super afterwards, so the default Back handling runs after quit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Also unregisters when the activity is destroyed without passing through quit.
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}

	private void quit() {
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {
			case 817:
				// SMsgAVIoctrlDeviceInfoResp: model[16], vendor[16], then little-endian ints version,
				// channel, total and free storage (MB), then 8 reserved bytes.
				if (data == null || data.length < 48)
					break;
				// new String uses the platform default charset, and trim drops padding spaces and
				// zero bytes, since it removes every character up to U+0020.
				txtDeviceModel.setText(new String(data, 0, 16).trim());
				txtVenderName.setText(new String(data, 16, 16).trim());
				int version = Packet.byteArrayToInt_Little(data, 32);
				// Prints the version int one byte per field, from the high byte down; 0x01020304
				// displays as 1.2.3.4.
				txtDeviceVersion.setText(((version >>> 24) & 0xff) + "." + ((version >>> 16) & 0xff) + "."
						+ ((version >>> 8) & 0xff) + "." + (version & 0xff));
				// Offsets 36 to 39 hold the channel and are skipped; 40 and 44 hold total and free
				// storage.
				txtStorageTotalSize.setText(Packet.byteArrayToInt_Little(data, 40) + " MB");
				txtStorageFreeSize.setText(Packet.byteArrayToInt_Little(data, 44) + " MB");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Only replies from the camera this screen registered on are handled; replies from other
		// cameras are dropped.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			Message msg = new Message();
			// The reply type becomes msg.what, so the Handler can switch on it.
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * This callback and the ones below are not used by this screen.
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
