package com.valmefen.ipcmate.smartv;

import java.nio.ByteBuffer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The playback picture: shows the last frame handed to WriteIn, scaled to the view.
 */
public class SingleMonitor extends View {

	private Bitmap mBitmap = null;
	private final Rect mRect = new Rect();

	public SingleMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows a frame of width*height RGB565 pixels (2 bytes each); null keeps the one shown. */
	public synchronized void WriteIn(byte[] pixels, int width, int height) {
		if (pixels == null)
			return;
		// A new bitmap is made only when the size changes. Same-size frames reuse it.
		if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height)
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		// pixels must hold at least width*height*2 bytes, or wrap throws. A 640×480 frame needs
		// 614,400.
		mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels, 0, width * height * 2));
		postInvalidate();
	}

	/**
	 * Synchronized with WriteIn so a frame is never drawn while being copied or replaced.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null)
			return;
		mRect.set(0, 0, getWidth(), getHeight());
		// A null source rect stretches the whole bitmap to the view without keeping its aspect
		// ratio.
		canvas.drawBitmap(mBitmap, null, mRect, null);
	}
}
