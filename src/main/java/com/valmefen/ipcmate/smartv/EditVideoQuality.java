/*
 * Looks up the device's shared camera by UUID and UID, asks it for its current stream quality, and
 * lets the user pick a new one from a spinner. Requests go out through sendIOCtrl, and replies
 * come back through receiveIOCtrlData, which posts them to the handler so the spinner is only
 * touched on the handler's thread. The spinner stays disabled until a valid reading arrives. Until
 * then OK only leaves the screen; afterwards it sends the chosen quality. After a send, the screen
 * closes only when the set reply comes back.
 */
package com.valmefen.ipcmate.smartv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

/**
 * Reads and sets the device's video quality. Spinner position p stands for quality p + 1.
 */
public class EditVideoQuality extends Activity implements View.OnClickListener, IRegisterIOTCListener {

	private Spinner spinVideoQuality;
	/**
	 * Stays null when no listed camera matches the extras. Every camera call below checks for
	 * that, and the screen then only offers leaving.
	 */
	private MyCamera mCamera = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoquality);
		Bundle bundle = this.getIntent().getExtras();
		String devUUID = bundle.getString("dev_uuid");
		String devUID = bundle.getString("dev_uid");

		// Main.CameraList holds the cameras Main connected. Both ids must match, ignoring case,
		// and the first match wins.
		for (MyCamera camera : Main.CameraList) {
			if (devUUID.equalsIgnoreCase(camera.getUUID()) && devUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}

		spinVideoQuality = (Spinner) findViewById(R.id.spinVideoQuality);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.video_quality,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinVideoQuality.setAdapter(adapter);
		// Kept disabled until the device reports a quality, so a default spinner position is never
		// sent as the device's setting.
		spinVideoQuality.setEnabled(false);

		((TextView) findViewById(R.id.top_title_name)).setText(getText(R.string.txt_videoquality));
		((Button) findViewById(R.id.btnOK)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(this);

		// Asks channel 0 for its stream setting with the get-stream-control request; the answer
		// arrives in the handler as message 803.
		if (mCamera != null)
			mCamera.sendIOCtrl(0, 802, AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			// Example: spinner position 2 is sent as quality 3. While the spinner is still
			// disabled, OK leaves without sending anything.
			if (mCamera != null && spinVideoQuality.isEnabled())
				mCamera.sendIOCtrl(0, 800, AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(0,
						(byte) (spinVideoQuality.getSelectedItemPosition() + 1)));
			else
				quit();
			break;
		case R.id.btn_back:
			quit();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		quit();
	}

	@Override
	protected void onDestroy() {
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	/**
	 * Unregisters before finishing so no more replies are posted to this screen; onDestroy repeats
	 * the call under the same null check.
	 */
	private void quit() {
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
		finish();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] data = msg.getData().getByteArray("data");
			switch (msg.what) {
			case 803: // get stream control response: channel int, quality byte
				// Offset 4 skips the 4-byte channel int. The byte is sign-extended, so a raw value
				// above 127 comes out negative and fails the range check below.
				int quality = data[4];
				// Example: with a five-entry list, quality 3 selects position 2 and enables the
				// spinner. A quality of 0, or one past the entry count, leaves the spinner
				// disabled and unchanged.
				if (quality >= 1 && quality <= spinVideoQuality.getCount()) {
					spinVideoQuality.setSelection(quality - 1);
					spinVideoQuality.setEnabled(true);
				}
				break;
			case 801: // set stream control response
				quit();
				break;
			}
		}
	};

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Reports from any other camera are dropped. The raw bytes travel in the message's bundle
		// under the key the handler reads, and the message type becomes msg.what.
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage(avIOCtrlMsgType);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, long audiobitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}

	@Override
	public void receiveMissCallPicutre(Camera camera, byte[] PictureData) {}

	@Override
	public void receiveOriginalFrameData(Camera camera, int avChannel, byte[] framehead, int headlen, byte[] data, int dataLen) {}

	@Override
	public void receiveRGBData(Camera camera, int avChannel, byte[] RGBData, int nWidth, int nHeight) {}

	@Override
	public void initSendAudio(Camera camera, boolean isSuc) {}
}
