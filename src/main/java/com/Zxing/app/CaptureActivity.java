/*
 * Opens the camera on every resume and releases it on every pause. The preview starts only when
 * the camera is open and the preview surface exists, so whichever of onResume or surfaceCreated
 * runs second starts it. Each preview frame is wrapped as a luminance source of the preview size
 * and passed to the QR reader. The first frame that decodes stops the frame callback, sets the
 * result and finishes the activity.
 */
package com.Zxing.app;

import java.io.IOException;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.LogTools;

/**
 * Shows the phone camera's preview and reads a QR code from its frames. The first text read is
 * returned as extra SCAN_RESULT with RESULT_OK; Back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private SurfaceView preview_view;
	private Camera mCamera;
	private Camera.Size mPreviewSize;
	/**
	 * Set between surfaceCreated and surfaceDestroyed, so onResume can start the preview at once
	 * when the surface already exists.
	 */
	private boolean hasSurface = false;
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanning);
		preview_view = (SurfaceView) findViewById(R.id.preview_view);
		preview_view.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Opened on every resume because onPause releases it, and the camera cannot be shared
		// while this activity holds it.
		mCamera = Camera.open();
		if (hasSurface)
			startPreview();
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// The frame callback is cleared before stopping and releasing, so no frame is
			// delivered for a camera that is being released.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(preview_view.getHolder());
		} catch (IOException e) {
			LogTools.myLogv("CaptureActivity", "preview display failed: " + e);
			return;
		}
		// Read once per preview start; onPreviewFrame uses this size to read each NV21 buffer,
		// whose first width*height bytes are the luminance plane.
		mPreviewSize = mCamera.getParameters().getPreviewSize();
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (mCamera != null)
			startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** A preview frame (NV21): its luminance plane goes to the QR reader. */
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The crop rectangle is the whole frame, from (0,0) over width x height, and false means
		// the image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width, mPreviewSize.height,
				0, 0, mPreviewSize.width, mPreviewSize.height, false);
		try {
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Cleared before finishing, so frames queued after this one are not decoded again.
			camera.setPreviewCallback(null);
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result.getText()));
			finish();
		} catch (ReaderException e) {
			// no code in this frame: the next one is tried
		} finally {
			// Runs after a hit or a miss alike, so each frame starts with a cleared reader.
			mReader.reset();
		}
	}
}
