/*
 * Custom RelativeLayout that lets the user drag a bitmap sideways from the slider_icon child and
 * turns the release position into an answer or reject message for the handler given by
 * setMainHandler. A touch down must land on slider_icon, which is then hidden while onDraw paints
 * the bitmap at the finger's x. On release, that x is compared with the left edges of the
 * wait_reject and wait_answer children. The layout must contain those three children, and
 * setMainHandler must be called before a release can pick an action.
 */
package com.valmefen.ipcmate.smartv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvinia.securitywibell.R;

public class AnswerWaitSlider extends RelativeLayout {

	private static String TAG = "SliderRelativeLayout";

	private static int BACK_DURATION = 20;
	private static float VE_HORIZONTAL = 0.7f;
	
	/**
	 * 从R获取到的图片资源
	 */
	private TextView tv_slider_icon = null;
	private ImageView wait_reject = null;
	private ImageView wait_answer = null;
	/**
	 * 拖动图片
	 */
	private Bitmap dragBitmap = null;
	/**回调Handler*/
	private Handler mainHandler = null;
	/**
	 * 上下文
	 */
	private Context mContext = null;

	public AnswerWaitSlider(Context context) {
		super(context);
		mContext = context;
		initDragBitmap();
	}

	public AnswerWaitSlider(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
		initDragBitmap();
	}

	public AnswerWaitSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initDragBitmap();
	}

	private void initDragBitmap() {
		// Decoded once per view; the guard stops a repeated call from decoding the bitmap again.
		if (dragBitmap == null)
			dragBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.wait_circle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Looked up after inflation because the children are not attached while the constructor
		// runs; onDraw and the touch handlers need this view to be non-null.
		tv_slider_icon = (TextView) findViewById(R.id.slider_icon);
	};

	/**
	 * 上一次的拖动坐标
	 */
	private int mLastMoveX = 2500;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		int x = (int) event.getX();
		int y = (int) event.getY();
		Log.i(TAG, "onTouchEvent X is " + x+" Y is "+y);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false for a down outside the icon means the rest of that gesture is not
			// delivered to this view, so move and up events only follow a hit.
			mLastMoveX = x;
			ret = handleActionDownEvenet(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// Only x is tracked; the bitmap's y stays at the icon's top edge.
			mLastMoveX = x;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			handleActionUpEvent(event);
			break;
		case MotionEvent.ACTION_CANCEL:
			resetViewState();
			break;
		default:
			ret = super.onTouchEvent(event);
			break;
		}
		return ret;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		invalidateDragImg(canvas);
	}

	/**
	 * 绘制拖动图片
	 * 
	 * @param canvas
	 */
	private void invalidateDragImg(Canvas canvas) {
		// Centres the bitmap on the finger, then pins it at the reject image's left edge when that
		// x lies strictly between the edge and 900, and otherwise clamps it to at least 10.
		// Example: bitmap 100 wide, reject image's left edge 600: a finger at 300 gives 250,
		// outside that band, so the bitmap is drawn at 250; a finger at 700 gives 650, so it is
		// drawn at 600.
		int drawXCor = mLastMoveX - (dragBitmap.getWidth() / 2);
		int drawYCor = tv_slider_icon.getTop();
		
		Log.i(TAG, "invalidateDragImg drawXCor " + drawXCor + " and drawYCor"+drawYCor);
		
		wait_reject = (ImageView) findViewById(R.id.wait_reject);
		int wait_rejectX = wait_reject.getLeft();
		
		if (drawXCor > wait_rejectX && drawXCor < 900) {
			canvas.drawBitmap(dragBitmap,wait_rejectX,drawYCor, null);
		} else {
			canvas.drawBitmap(dragBitmap, drawXCor < 10 ? 10 : drawXCor, drawYCor, null);
		}
		System.out.println("drawXCor" + drawXCor);
	}

	private boolean handleActionDownEvenet(MotionEvent event) {
		Rect rect = new Rect();
		tv_slider_icon.getHitRect(rect);
		boolean isHit = rect.contains((int) event.getX(), (int) event.getY());
		// A hit hides the static icon, so only the dragged bitmap is visible.
		if (isHit)
			tv_slider_icon.setVisibility(View.INVISIBLE);
		return isHit;
	}

	private void handleActionUpEvent(MotionEvent event) {
		
		wait_reject = (ImageView) findViewById(R.id.wait_reject);
		wait_answer = (ImageView) findViewById(R.id.wait_answer);
		int wait_rejectX = wait_reject.getLeft();
		int wait_answerX = wait_answer.getLeft();
		
		int x = (int) event.getX();
		
		Log.e(TAG, "handleActionUpEvent : x -->"+ x+"   getRight() "+getRight());
		// Reject is tested first: an x at least 15 pixels right of wait_reject's left edge
		// rejects; otherwise an x at most 15 pixels right of wait_answer's left edge, or anywhere
		// left of it, answers. Example with wait_answer at 40 and wait_reject at 600: releasing at
		// 620 rejects, at 30 answers, and at 300 only resets.
		boolean isReject = x-wait_rejectX >= 15;
		boolean isAnswer = x-wait_answerX <= 15;

		// Each outcome resets the view first, so the icon is back before the handler reacts.
		if (isReject) {
			resetViewState();
			virbate();
			mainHandler.obtainMessage(Answer.MSG_LOCK_REJECT).sendToTarget();
		}else if(isAnswer){
			resetViewState();
			virbate();
			mainHandler.obtainMessage(Answer.MSG_LOCK_ANSWER).sendToTarget();
		}
		else {
			resetViewState();
		}
	}

	private Runnable BackDragImgTask = new Runnable() {

		@Override
		public void run() {
			mLastMoveX -= (int) (BACK_DURATION * VE_HORIZONTAL);
			Log.e(TAG, "BackDragImgTask ############# mLastMoveX " + mLastMoveX);
			invalidate();

			boolean isStop = Math.abs(mLastMoveX - tv_slider_icon.getRight()) <= 8;
			if (!isStop) {
				mHandler.postDelayed(BackDragImgTask, BACK_DURATION);
			}else {
				resetViewState();
			}
		}
	};

	private void resetViewState() {
		mLastMoveX = 1000;
		// Shows the icon again that was hidden on touch down, then redraws.
		tv_slider_icon.setVisibility(View.VISIBLE);
		invalidate();
	}
	
	private void virbate() {
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 200 ms; the app needs the VIBRATE permission for this call.
		vibrator.vibrate(200);
	}
	
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	Log.i(TAG, "handleMessage :  #### ");
		};
    };

    /**
     * Must be set before the first release over an answer or reject position, since
     * handleActionUpEvent sends its message straight to this handler.
     */
    public void setMainHandler(Handler mainHandler) {
    	this.mainHandler = mainHandler;
    }
}
