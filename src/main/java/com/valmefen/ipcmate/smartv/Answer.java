/*
 * Full-screen incoming-call prompt for one camera: it keeps the extras it was started with and,
 * once the slider reports a choice through mHandler, either forwards them to LiveViewActivity or
 * drops them. The slider gets the handler in onCreate, before any gesture can complete, and every
 * message, whether answer or reject, ends with finish().
 */
package com.valmefen.ipcmate.smartv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.lanvinia.securitywibell.R;

public class Answer extends Activity  {

	/**
	 * Message codes that AnswerWaitSlider sends to the handler given to setMainHandler.
	 */
	public static final int MSG_LOCK_ANSWER = 0x0;
	public static final int MSG_LOCK_REJECT = 0x1;
	private static final int REQUEST_CODE_CAMERA_VIEW	= 1;
	private static String TAG = "AnswerCall";
	private AnswerWaitSlider sliderLayout = null;
    private NotificationManager mNotifMan;
    private String mDevName, mDevPwd, mDevUID, mDevUUID;
    ImageView imgview_redbig;
	private int mSelectedChannel;
	private String mConnStatus = "";

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mNotifMan = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle bundle = this.getIntent().getExtras();
		mDevName = bundle.getString("dev_nickname");
		mDevUID = bundle.getString("dev_uid");
		mDevUUID = bundle.getString("dev_uuid");
		mDevPwd = bundle.getString("view_pwd");
		// conn_status and camera_channel are carried through unchanged to the live view.
		mConnStatus = bundle.getString("conn_status");
		mSelectedChannel = bundle.getInt("camera_channel");
		setContentView(R.layout.answer);
        initViews();
        // Must run after setContentView and initViews, because the slider view exists only once
        // the layout is inflated.
        sliderLayout.setMainHandler(mHandler);
	}

	private void initViews() {
        sliderLayout = (AnswerWaitSlider)findViewById(R.id.slider_layout);
        imgview_redbig = (ImageView)findViewById(R.id.wait_red_big);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handleMessage :  #### ");
			
	        // The bundle is rebuilt on every message from the stored extras, so the live view
	        // receives the same device identity this screen was given.
	        Bundle bundle = new Bundle();            
	        bundle.putString("dev_uuid", mDevUUID);
	        bundle.putString("dev_uid", mDevUID);
	        bundle.putString("dev_nickname", mDevName);
	        bundle.putInt("camera_channel", mSelectedChannel);
	        bundle.putString("view_pwd", mDevPwd);
	        bundle.putString("conn_status", mConnStatus);
	        
            switch (msg.what) {
            case MSG_LOCK_REJECT:
            	break;
            case MSG_LOCK_ANSWER:
            	// Answering clears every notification this app has posted, not only the one for
            	// this device.
            	mNotifMan.cancelAll();
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClass(Answer.this, LiveViewActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CAMERA_VIEW);
            	break;
            default:
            	break;
            }
			// Runs for every message type, so rejecting just closes the prompt and answering
			// closes it right after starting the live view.
			finish();
		};
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/*
		 * 根据该activity被按下的键，返回一个对应的int型值。
		 * event.getKeyCode()则返回按下的键值
		 */
		int code = event.getKeyCode();

		/*
		 * 设置返回键无效
		 */
		if (code == KeyEvent.KEYCODE_BACK) {
			// Consuming back means the prompt can only be left through the slider.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
