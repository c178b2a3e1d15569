/*
 * Finds the listed camera for the device extras, registers for its callbacks and starts showing
 * the chosen channel. Decoded frames arrive in receiveFrameData and pass through the handler,
 * which makes each one both the shown picture and mLastFrame; the snapshot button saves mLastFrame
 * as a JPEG. Raw frame data arrives in receiveOriginalFrameData and is written to mFileOperation
 * while a recording is open; the record button opens and closes that recording. onDestroy closes
 * any recording, stops the show and unregisters.
 */
package com.valmefen.ipcmate.smartv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.LogTools;

/**
 * Live video of one device's channel, with snapshot and recording.
 */
public class LiveViewActivity extends Activity implements View.OnClickListener, IRegisterIOTCListener {

	private static final String TAG = "LiveViewActivity";
	private static final int MSG_FRAME = 1;

	private MyCamera mCamera = null;
	private String mDevUID;
	private int mSelectedChannel;
	private ImageView monitor;
	private ImageButton btn_record;
	/**
	 * Set only on the handler's thread. It is null until the first frame arrives, and a snapshot
	 * taken before then reports failure.
	 */
	private Bitmap mLastFrame = null;
	/**
	 * Non-null exactly while recording. It serves both as the on/off state of the record button
	 * and as the sink for raw frames.
	 */
	private FileOperation mFileOperation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_view_portrait);
		Bundle bundle = this.getIntent().getExtras();
		String devUUID = bundle.getString("dev_uuid");
		mDevUID = bundle.getString("dev_uid");
		mSelectedChannel = bundle.getInt("camera_channel");

		monitor = (ImageView) findViewById(R.id.monitor);
		btn_record = (ImageButton) findViewById(R.id.btn_record);
		((TextView) findViewById(R.id.top_title_name)).setText(bundle.getString("dev_nickname"));
		btn_record.setOnClickListener(this);
		findViewById(R.id.btn_snap).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);

		for (MyCamera camera : Main.CameraList) {
			if (devUUID.equalsIgnoreCase(camera.getUUID()) && mDevUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				// A show is started only for a matching camera. Without one the picture stays
				// empty and the buttons never touch a camera.
				mCamera.startShow(mSelectedChannel);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_snap:
			snapshot();
			break;
		case R.id.btn_record:
			// The first press opens a file for this UID and channel; the next press closes it
			// through stopRecording.
			if (mFileOperation == null) {
				mFileOperation = new FileOperation(mDevUID, mSelectedChannel);
				btn_record.setImageResource(R.drawable.btn_record);
			} else {
				stopRecording();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/** Saves the last frame shown as SmartV/SNP_yyyyMMdd_HHmmss.jpg. */
	private void snapshot() {
		boolean saved = false;
		if (mLastFrame != null) {
			// The same SmartV folder that Main hands to the photo screens; mkdirs is harmless when
			// the folder already exists.
			File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartV/");
			folder.mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(new File(folder, LocalPlaybackActivity.getFileNameWithTime()));
				// Quality 90 is on the 0 to 100 JPEG scale. saved stays false when there is no
				// frame, when compress fails, or when an IOException is thrown, and each of those
				// cases shows the failure toast.
				saved = mLastFrame.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				LogTools.myLogv(TAG, "snapshot failed " + e);
			}
		}
		Toast.makeText(this, getText(saved ? R.string.tips_snapshot_ok : R.string.tips_snapshot_failed), Toast.LENGTH_SHORT).show();
	}

	private void stopRecording() {
		if (mFileOperation != null) {
			// The file is closed before the field is cleared, so the logged length is that of the
			// finished file.
			mFileOperation.Close();
			LogTools.myLogv(TAG, "recorded " + mFileOperation.GetFileLen() + " bytes");
			mFileOperation = null;
			btn_record.setImageResource(R.drawable.btn_record_off);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes any recording first, then stops the channel's show and removes the listener.
		stopRecording();
		if (mCamera != null) {
			mCamera.stopShow(mSelectedChannel);
			mCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_FRAME) {
				// Keeping the displayed bitmap means a snapshot saves exactly the picture on
				// screen.
				mLastFrame = (Bitmap) msg.obj;
				monitor.setImageBitmap(mLastFrame);
			}
		}
	};

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		// Frames from other cameras or other channels are ignored.
		if (mCamera == camera && avChannel == mSelectedChannel)
			handler.sendMessage(handler.obtainMessage(MSG_FRAME, bmp));
	}

	@Override
	public void receiveOriginalFrameData(Camera camera, int avChannel, byte[] framehead, int headlen, byte[] data, int dataLen) {
		// The field is read once into a local, so a stopRecording that clears it between the check
		// and the write cannot cause a null dereference here.
		FileOperation file = mFileOperation;
		if (mCamera == camera && avChannel == mSelectedChannel && file != null)
			file.WriteData(data, dataLen);
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, long audiobitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {}

	@Override
	public void receiveMissCallPicutre(Camera camera, byte[] PictureData) {}

	@Override
	public void receiveRGBData(Camera camera, int avChannel, byte[] RGBData, int nWidth, int nHeight) {}

	@Override
	public void initSendAudio(Camera camera, boolean isSuc) {}
}
