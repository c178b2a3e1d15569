/*
 * Shows the advanced-settings menu for one camera, picked from the shared Main.DeviceList and
 * Main.CameraList by matching UID and UUID, and opens a separate activity for each setting with
 * the device's identity and credentials as extras. Most entries start hidden: onCreate sends a
 * device info request when the selected channel is connected, the camera listener passes the reply
 * to the handler on the UI thread, and only then do the entries appear. The reconnect entry, and a
 * Wi-Fi or password screen that returns need_reconnect, restart the camera session and resend the
 * startup requests. The activity then finishes through quit, whose result code tells the caller
 * whether anything changed.
 */
package com.valmefen.ipcmate.smartv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.LogTools;

public class AdvanceSetting extends Activity implements OnClickListener, IRegisterIOTCListener {

	/**
	 * Request codes for startActivityForResult; onActivityResult reacts only to these two, and the
	 * other settings screens are started without expecting a result.
	 */
	private static final int REQUEST_CODE_CHANGE_PASSWORD	= 4;
	private static final int REQUEST_CODE_CHANGE_SETTING	= 5;
	
	private RelativeLayout btn_password 		= null;
	private RelativeLayout btn_cameraname 		= null;
	private RelativeLayout btn_videoquality 	= null;
	private RelativeLayout btn_notification 	= null;
	private RelativeLayout btn_devicetone 		= null;
	private RelativeLayout btn_wifi 			= null;
	private RelativeLayout btn_about 			= null;
	private RelativeLayout btn_reconnect 		= null;
	private RelativeLayout btn_acc 				= null;
	private ImageButton btn_back		 = null;
	
	private TextView tv_toptitle;
	
	/**
	 * Copied from the launching intent's extras in onCreate and passed on unchanged to each
	 * settings screen; mDevUID and mDevAcc are also used to reconnect after a password change.
	 */
	private String mDevName, mDevPwd, mDevUID, mDevUUID, mDevAcc;
	private int mSelectedChannel;
	
	/**
	 * Both stay null when no entry in the shared lists matches; every use of mCamera checks for
	 * null, so without a match no request is sent and the hidden entries never appear.
	 */
	private MyCamera mCamera = null;
	private DeviceInfo mDevice = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		setContentView(R.layout.activity_settings);
		// Expects the extras dev_nickname, dev_uid, dev_uuid, view_acc, view_pwd and mchannel;
		// dev_uid and dev_uuid must be non-null because they are compared with equalsIgnoreCase
		// below.
		Bundle bundle = this.getIntent().getExtras();
		mDevName = bundle.getString("dev_nickname");
		mDevUID = bundle.getString("dev_uid");
		mDevUUID = bundle.getString("dev_uuid");
		mDevAcc = bundle.getString("view_acc");
		mDevPwd = bundle.getString("view_pwd");
		mSelectedChannel = bundle.getInt("mchannel");
		
		// Matching is case-insensitive, needs both UUID and UID to agree, and stops at the first
		// match.
		for(DeviceInfo mDev : Main.DeviceList) {
			if(mDevUUID.equalsIgnoreCase(mDev.UUID) && mDevUID.equalsIgnoreCase(mDev.UID)) {
				mDevice = mDev; /* found right device info */
				break;
			}
		}
		
		// The listener is registered only on the matching camera. Every exit through quit, and
		// onDestroy, unregisters it again.
		for(MyCamera mcamera : Main.CameraList) {
			if(mDevUUID.equalsIgnoreCase(mcamera.getUUID()) && mDevUID.equalsIgnoreCase(mcamera.getUID())) {
				mCamera = mcamera; /* found right camera */
		    	mCamera.registerIOTCListener(this);				
				break;
			}
		}

		btn_cameraname = (RelativeLayout)findViewById(R.id.btn_cameraname);
		btn_videoquality = (RelativeLayout)findViewById(R.id.btn_videoquality);
		btn_notification = (RelativeLayout)findViewById(R.id.btn_notification);
		
		btn_password = (RelativeLayout)findViewById(R.id.btn_password);		
		btn_wifi = (RelativeLayout)findViewById(R.id.btn_wifi);
		btn_devicetone = (RelativeLayout)findViewById(R.id.btn_devicetone);						
		btn_about = (RelativeLayout)findViewById(R.id.btn_about);
		btn_acc = (RelativeLayout)findViewById(R.id.btn_acc);
		btn_reconnect = (RelativeLayout)findViewById(R.id.btn_reconnect);
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		
		btn_cameraname.setOnClickListener(this);
		btn_videoquality.setOnClickListener(this);
		btn_notification.setOnClickListener(this);
		btn_wifi.setOnClickListener(this);
		btn_devicetone.setOnClickListener(this);
		btn_about.setOnClickListener(this);
		btn_acc.setOnClickListener(this);
		btn_password.setOnClickListener(this);
		btn_reconnect.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		// settings stay hidden until the device answers the device info request
		btn_password.setVisibility(View.GONE);
		btn_videoquality.setVisibility(View.GONE);
		btn_notification.setVisibility(View.GONE);
		btn_acc.setVisibility(View.GONE);
		btn_wifi.setVisibility(View.GONE);
		btn_devicetone.setVisibility(View.GONE);						
		btn_about.setVisibility(View.GONE);

		tv_toptitle = (TextView) findViewById(R.id.top_title_name);
		tv_toptitle.setText(getText(R.string.dialog_AdvancedSetting).toString());
		
        // The request goes out only if the selected channel is already connected; otherwise
        // nothing is sent from here, and the entries appear only if a reply of that type reaches
        // the listener anyway.
        if(mCamera != null) {
        	if(mCamera.isChannelConnected(mSelectedChannel)) {
        		// Sends the device info request payload as message type 816 on channel 0; the
        		// handler below acts on type 817.
        		byte[] rawData = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
        		mCamera.sendIOCtrl(0, 816, rawData);            	
        	}
        }
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 817: // device info response
			{
				// Reveals six entries, while btn_acc keeps the GONE state set in onCreate; the
				// payload under data is never read, so any 817 message has the same effect.
				btn_password.setVisibility(View.VISIBLE);
				btn_videoquality.setVisibility(View.VISIBLE);
				btn_notification.setVisibility(View.VISIBLE);
				btn_wifi.setVisibility(View.VISIBLE);
				btn_devicetone.setVisibility(View.VISIBLE);						
				btn_about.setVisibility(View.VISIBLE);				
				break;
			}			
			// All other message types are ignored.
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
    };

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		switch (v.getId()) {									
		// Starts EditPassword without waiting for a result and without the view_acc extra.
		case R.id.btn_cameraname:
			bundle.putString("dev_uuid", mDevUUID);
			bundle.putString("dev_uid", mDevUID);
			bundle.putString("view_pwd", mDevPwd);
			bundle.putString("dev_nickname", mDevName);		
			intent.putExtras(bundle);
			intent.setClass(this, EditPassword.class);
			startActivity(intent);
			break;
		// Starts EditCamera under REQUEST_CODE_CHANGE_PASSWORD, so the password branch of
		// onActivityResult reads its result and expects the extras need_reconnect and dev_newPwd.
		case R.id.btn_password:
			bundle.putString("dev_uuid", mDevUUID);
			bundle.putString("dev_uid", mDevUID);
			bundle.putString("view_pwd", mDevPwd);
			bundle.putString("dev_nickname", mDevName);		
			intent.putExtras(bundle);
			intent.setClass(this, EditCamera.class);
			startActivityForResult(intent,REQUEST_CODE_CHANGE_PASSWORD);
			break;
		
		// Wi-Fi changes come back under REQUEST_CODE_CHANGE_SETTING; a need_reconnect of true
		// there makes this screen finish with RESULT_OK.
		case R.id.btn_wifi:
			bundle.putString("dev_uuid", mDevUUID);
			bundle.putString("dev_uid", mDevUID);
			bundle.putString("view_acc", mDevAcc);
			bundle.putString("view_pwd", mDevPwd);
			bundle.putString("dev_nickname", mDevName);		
			intent.putExtras(bundle);
			intent.setClass(this, EditWifi.class);
			startActivityForResult(intent, REQUEST_CODE_CHANGE_SETTING);
			break;
			
		case R.id.btn_videoquality:
			bundle.putString("dev_uuid", mDevUUID);
			bundle.putString("dev_uid", mDevUID);
			bundle.putString("view_acc", mDevAcc);
			bundle.putString("view_pwd", mDevPwd);
			bundle.putString("dev_nickname", mDevName);		
			intent.putExtras(bundle);
			intent.setClass(this, EditVideoQuality.class);
			startActivity(intent);
			break;
														
		case R.id.btn_notification:
			bundle.putString("dev_uuid", mDevUUID);
			bundle.putString("dev_uid", mDevUID);
			bundle.putString("view_acc", mDevAcc);
			bundle.putString("view_pwd", mDevPwd);
			bundle.putString("dev_nickname", mDevName);		
			intent.putExtras(bundle);
			intent.setClass(this, EditNotification.class);
			startActivity(intent);
			break;
			
		case R.id.btn_devicetone:
			bundle.putString("dev_uuid", mDevUUID);
			bundle.putString("dev_uid", mDevUID);
			bundle.putString("view_acc", mDevAcc);
			bundle.putString("view_pwd", mDevPwd);
			bundle.putString("dev_nickname", mDevName);		
			intent.putExtras(bundle);
			intent.setClass(this, DeviceTone.class);
			startActivity(intent);
			break;
			
		// Like the name entry, the about screen gets no view_acc extra.
		case R.id.btn_about:
			bundle.putString("dev_uuid", mDevUUID);
			bundle.putString("dev_uid", mDevUID);
			bundle.putString("view_pwd", mDevPwd);
			bundle.putString("dev_nickname", mDevName);		
			intent.putExtras(bundle);
			intent.setClass(this, AboutDevice.class);
			startActivity(intent);
			break;
			
		case R.id.btn_reconnect:			
	        // Needs a matched camera and an active network; otherwise a toast is shown and the
	        // screen stays open.
	        if(mCamera == null || isNetworkAvailable() == false) {
	    		Toast.makeText(this
	    				, getText(R.string.tips_wifi_connect_failed).toString()
	    				, Toast.LENGTH_LONG).show();
				break;
	        }                
        	// The listener is dropped before the session is torn down, so replies from the
        	// restarted session are not delivered to this screen, which finishes right afterwards.
        	mCamera.unregisterIOTCListener(this);
        	mCamera.stop(0);
        	mCamera.disconnect();

        	// Reconnects with the UID and view credentials stored in the matched DeviceInfo rather
        	// than the intent extras, then sends the same three requests (types 816, 808 and 810)
        	// on channel 0.
        	mCamera.connect(mDevice.UID);
        	mCamera.start(0, mDevice.View_Account, mDevice.View_Password);
        	mCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
        	mCamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
			mCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
			// Finishes with RESULT_CANCELED, so the caller is not told that a reconnect happened.
			quit(false);			
			break;
							
		case R.id.btn_back:						
			quit(false);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * True when the system reports an active network; getActiveNetworkInfo returns null when there
	 * is no default network.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);  
	    NetworkInfo info = cm.getActiveNetworkInfo();  

	    return info != null;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {        
	        case KeyEvent.KEYCODE_BACK:
	    		if(mCamera != null) {
	    			mCamera.unregisterIOTCListener(this);
	    		} 
	    		quit(false);
	            break;
	        default:
	            break;
    	}	 
    	return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
		if(mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if ((requestCode == REQUEST_CODE_CHANGE_SETTING)) {
			switch (resultCode) {
			case RESULT_OK:
				Bundle bundle = data.getExtras();
				boolean isNeedReconnect = bundle.getBoolean("need_reconnect");

				LogTools.myLogv("== Debug ==", "Wifi changed needconnect=" + String.valueOf(isNeedReconnect));
								
				// The session is not restarted here; this screen only finishes with RESULT_OK.
				if(isNeedReconnect) {
		    		quit(true);
				}				
				break;
			default:
				break;
			}
		}
    	if ((requestCode == REQUEST_CODE_CHANGE_PASSWORD)) {
			switch (resultCode) {
			case RESULT_OK:
				Bundle bundle = data.getExtras();
				boolean isNeedReconnect = bundle.getBoolean("need_reconnect");
				String dev_newPwd = bundle.getString("dev_newPwd");
				
				LogTools.myLogv("== Debug ==", "Password changed needreconnect = " + String.valueOf(isNeedReconnect));
								
				// The new password is stored on the camera first, then the session is rebuilt with
				// mDevUID, mDevAcc and dev_newPwd and the three startup requests are resent; with
				// no camera the screen still finishes with RESULT_OK.
				if(isNeedReconnect)
				{
		            if(mCamera != null) {
		            	mCamera.setPassword(dev_newPwd); // Update camera info
		            	mCamera.unregisterIOTCListener(this);                                    	                                	
		            	mCamera.stop(0);
		            	mCamera.disconnect();
		
		            	mCamera.connect(mDevUID);
		            	mCamera.start(0, mDevAcc, dev_newPwd);
		            	mCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		            	mCamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
						mCamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());					
		            }
		    		quit(true);
				}
					
				break;
			default:
				break;
			}
		}
    }
    
    /**
     * Both branches unregister the listener and finish; isChanged only chooses RESULT_OK over
     * RESULT_CANCELED, and the result intent carries no extras.
     */
    private void quit(boolean isChanged) {
		if(isChanged == false) {
    		if(mCamera != null) {
    			mCamera.unregisterIOTCListener(this);
    		}    					
			Intent resultIntent = new Intent();
			setResult( RESULT_CANCELED, resultIntent);
			AdvanceSetting.this.finish();
		}
		else
		{
    		if(mCamera != null) {
    			mCamera.unregisterIOTCListener(this);
    		}    					
			Intent resultIntent = new Intent();
			setResult(RESULT_OK, resultIntent);
			AdvanceSetting.this.finish();
		}    	
    }

    /**
     * Callbacks this screen has no use for are left empty; only IOCtrl replies matter here.
     */
    @Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, long audiobitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount){}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// The identity check ignores calls for any camera other than mCamera; a match is copied
		// into a Message whose what is the message type and whose bundle holds the raw payload
		// under data, then posted to the handler.
		if(mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void receiveMissCallPicutre(Camera camera, byte[] PictureData) {}
	
	@Override
	public void receiveOriginalFrameData(Camera camera, int avChannel,byte[] framehead, int headlen, byte[] data, int dataLen) {}

	@Override
	public void receiveRGBData(Camera camera, int avChannel, byte[] RGBData, int nWidth, int nHeight) {}

	@Override
	public void initSendAudio(Camera camera, boolean isSuc) {}
}
