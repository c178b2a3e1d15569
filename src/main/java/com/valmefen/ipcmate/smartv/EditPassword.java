/*
 * Lets the user edit one stored camera's nickname, view password and a two-valued device type,
 * then save the changes or cancel. onCreate finds the device record and camera in Main's shared
 * lists using the dev_uuid and dev_uid intent extras, reads type and password from
 * DatabaseManager, and fills the widgets. onClick routes every button: OK runs quit(true), which
 * checks the fields, writes them to the shared DeviceInfo and the database, then reconnects the
 * camera; back runs quit(false), which only cancels. The camera listener is registered in onCreate
 * and unregistered in quit or onDestroy, and all the IOTC callbacks here do nothing.
 */
package com.valmefen.ipcmate.smartv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public class EditPassword extends Activity  implements 
		IRegisterIOTCListener,View.OnClickListener {
	private Button btnOK;
	private ImageButton btnBack;
	/**
	 * chk_show_pwd is an image that works as the show-password toggle; img_devtype0 and
	 * img_devtype1 are check marks, and exactly one of them is visible at a time.
	 */
	private ImageView chk_show_pwd,img_devtype0,img_devtype1;
	private FrameLayout btn_devtype0,btn_devtype1;
	
	private EditText edtNickName,edtSecurityCode;
	private TextView edtUID,tv_toptitle;
	/**
	 * Either 0 or 1 in practice: loaded from the database, changed by the type buttons, and
	 * written back only when OK passes validation.
	 */
	private int devtype = 0;
	/**
	 * Starts false, matching the masked password field; onClick flips it each time the eye icon is
	 * tapped.
	 */
	private boolean isShowPwd = false;
	/**
	 * Read from the database by UID and used only to prefill the password field.
	 */
	private String orginalPwd;
	
	/**
	 * Shared MyCamera taken from Main.CameraList; stays null when no camera matches, so every use
	 * is null-checked.
	 */
	private MyCamera mCamera = null;
	private DatabaseManager dbmanager;
	/**
	 * Shared DeviceInfo from Main.DeviceList, so edits made here are seen by anything else holding
	 * that list; it is not null-checked, so the extras must match an entry or reading NickName in
	 * onCreate throws.
	 */
	private DeviceInfo mDevice = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(getText(R.string.dialog_EditCamera));
		setContentView(R.layout.activity_password);
		
		
		//get device UUID , UID from bundle
		Bundle bundle = this.getIntent().getExtras();
		// Both extras are required: if either is missing, the equalsIgnoreCase calls below throw.
		String devUUID = bundle.getString("dev_uuid");
		String devUID = bundle.getString("dev_uid");

		//get global(Main) device information
		for (DeviceInfo deviceInfo : Main.DeviceList) {
			// Matches UUID and UID ignoring case, and the first match wins.
			if (devUUID.equalsIgnoreCase(deviceInfo.UUID)
					&& devUID.equalsIgnoreCase(deviceInfo.UID)) {
				mDevice = deviceInfo;
				break;
			}
		}
		
		//get global(Main) device camera information
		for (MyCamera camera : Main.CameraList) {
			if (devUUID.equalsIgnoreCase(camera.getUUID())
					&& devUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				// Registered so this activity gets the camera's callbacks; quit and onDestroy undo
				// this.
				this.mCamera.registerIOTCListener(this);
				break;
			}
		}
		
		//get device information from database
		dbmanager = new DatabaseManager(EditPassword.this);
		// The database lookups are keyed by UID alone, not by UUID.
		devtype = dbmanager.getDeviceTypeByUID(devUID);	
		orginalPwd = dbmanager.getDevicePwdByUID(devUID);
		
		//init UI widget
		edtUID = (TextView) this.findViewById(R.id.etx_p2puid);
		edtSecurityCode = (EditText) this.findViewById(R.id.etx_p2ppwd);
		edtNickName = (EditText) this.findViewById(R.id.etx_ipcname);
		btnOK = (Button) this.findViewById(R.id.btnOK);
		btnBack = (ImageButton) this.findViewById(R.id.btn_back);
		chk_show_pwd = (ImageView)this.findViewById(R.id.chk_showpass);
		
		img_devtype0 = (ImageView)this.findViewById(R.id.dev_type_checked_0);	
		img_devtype1 = (ImageView)this.findViewById(R.id.dev_type_checked_1);
		btn_devtype0 = (FrameLayout)this.findViewById(R.id.dev_type_0);
		btn_devtype1 = (FrameLayout)this.findViewById(R.id.dev_type_1);		
		
		// Any stored value other than 1 shows the type 0 check mark.
		if(devtype ==  1){
			img_devtype1.setVisibility(View.VISIBLE);
			img_devtype0.setVisibility(View.INVISIBLE);
		}else{
			img_devtype0.setVisibility(View.VISIBLE);
			img_devtype1.setVisibility(View.INVISIBLE);
		}
		
		
		tv_toptitle = (TextView)this.findViewById(R.id.top_title_name);
		tv_toptitle.setText(getText(R.string.txt_modifydevice).toString());
	
		
		//fill information in each widget
		edtUID.setText(devUID);
		edtSecurityCode.setText(orginalPwd);
		// Enter hides the soft keyboard and returns true, which consumes the key so it is never
		// typed into the field; other keys return false and behave normally.
		edtSecurityCode.setOnKeyListener(new View.OnKeyListener(){
			//when user enter enter key. it hide keyboard.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
					// hide virtual keyboard
					 InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					    if(imm.isActive()){
					      imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					    }
					return true;
				}
				return false;
			}});
		edtNickName.setText(this.mDevice.NickName);	
			
		//define button event
		chk_show_pwd.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btn_devtype0.setOnClickListener(this);
		btn_devtype1.setOnClickListener(this);
		
		// Keeps the keyboard closed when the screen opens, even though text fields are present.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			quit(true);
			break;
		case R.id.chk_showpass://show password or not
			// Visible text uses HideReturnsTransformationMethod, which shows the characters, and
			// hidden text uses PasswordTransformationMethod; the icon switches between eye and
			// eye_off to match.
			if(isShowPwd == true){
				chk_show_pwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_eye));
				edtSecurityCode.setTransformationMethod(PasswordTransformationMethod.getInstance());
				isShowPwd = false;
			}else{
				chk_show_pwd.setImageDrawable(getResources().getDrawable(R.drawable.icon_eye_off));
				edtSecurityCode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				isShowPwd = true;
			}			
			break;
		case R.id.dev_type_0:
			// The selection only changes the field and the check marks; nothing is saved until OK
			// succeeds.
			devtype = 0;
			img_devtype0.setVisibility(View.VISIBLE);
			img_devtype1.setVisibility(View.INVISIBLE);
			break;
		case R.id.dev_type_1:
			devtype = 1;
			img_devtype0.setVisibility(View.INVISIBLE);
			img_devtype1.setVisibility(View.VISIBLE);
			break;	
		case R.id.btn_back:
			quit(false);
			break;			
		}

	}
	

	@Override
	protected void onDestroy() {
		// Covers an exit that did not go through quit, so the listener never outlives the
		// activity.
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}
	@Override
	protected void onStart() {
		
		super.onStart();
	}
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The hardware back key cancels through the same path as the back button.
		case(KeyEvent.KEYCODE_BACK):
		quit(false);
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Quit edit dialog
	 * @param isPressOK press OK button or not
	 */
	  	private void quit(boolean isPressOK) {
	  		// Cancel path: nothing is written, and the caller receives RESULT_CANCELED.
	  		if(isPressOK==false)
	  		{
	  			if (mCamera != null) {
	  				mCamera.unregisterIOTCListener(this);
				}
	  			Intent intent = new Intent();
	  			setResult(RESULT_CANCELED, intent);
	  			finish();

	  		}else if(isPressOK==false){

	  			if (mCamera != null) {
	  				mCamera.setPassword(mDevice.View_Password);
					mCamera.stop(0);
					mCamera.disconnect();
					mCamera.connect(mDevice.UID);
					mCamera.start(0, mDevice.View_Account,mDevice.View_Password);
					mCamera.sendIOCtrl(0,
							816,
							AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
					mCamera.sendIOCtrl(
							0,
							808,
							AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
					mCamera.sendIOCtrl(0,
							810,
							AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq
									.parseContent());
				}
	  			Intent intent = new Intent();
	  			setResult(RESULT_OK, intent);
	  			finish();

	  		}else if(isPressOK == true){
	  			
	  			// Checks run in this order: nickname not empty, UID not empty, UID exactly 20
	  			// characters, password not empty. The first failure shows an alert and leaves the
	  			// activity open; for example, a 19-character UID gives the tips_dev_uid_character
	  			// alert and nothing is saved.
	  			String StringNickName = edtNickName.getText().toString();
	  			String StringUID = edtUID.getText().toString();
	  			// The view account cannot be edited on this screen, so the stored value is carried
	  			// through unchanged.
	  			String StringViewID = mDevice.View_Account;
	  			String StringViewPwd = edtSecurityCode.getText().toString();
	  			
	  			if(StringNickName.length() == 0){
	  				Main.showAlert(EditPassword.this,
	  						getText(R.string.tips_warning),
	  						getText(R.string.tips_camera_name), 
	  						getText(R.string.ok));
	  			}else if(StringUID.length() == 0){
	  				Main.showAlert(EditPassword.this,
	  						getText(R.string.tips_warning),
	  						getText(R.string.tips_dev_uid), 
	  						getText(R.string.ok));
	  			}else if(StringUID.length() != 20){
	  				Main.showAlert(EditPassword.this,
	  						getText(R.string.tips_warning),
	  						getText(R.string.tips_dev_uid_character), 
	  						getText(R.string.ok));
	  			}else if(StringViewPwd.length()<=0){
	  				Main.showAlert(EditPassword.this,
	  						getText(R.string.tips_warning),
	  						getText(R.string.tips_all_field_can_not_empty), 
	  						getText(R.string.ok));
	  			}else{
	  				// The shared record is updated before the database, so the in-memory list and
	  				// the stored row hold the same values when finish returns control to the
	  				// caller.
	  				mDevice.NickName = StringNickName;
	  				mDevice.UID = StringUID;
	  				mDevice.View_Account = StringViewID;
	  				mDevice.View_Password = StringViewPwd;
	  				mDevice.Devtype = devtype;
	  				
	  	  			// The row is located by DBID, not by UID, so a changed UID still updates the
	  	  			// same row; the two empty strings are passed as given.
	  	  			dbmanager.updateDeviceInfoByDBID(mDevice.DBID,
	  	  					mDevice.UID, 
	  	  					StringNickName,
	  	  					"", "",                   
	  	  					StringViewID,
	  	  					StringViewPwd,
	  	  					mDevice.EventNotification, 
	  	  					mDevice.EventSnap, 
	  	  					mDevice.ChannelIndex,
	  	  					devtype);
	  	  		
	  	  			// This runs whenever a camera is attached, even if nothing changed. The order
	  	  			// matters: the new password is set, then the listener is removed, channel 0 is
	  	  			// stopped and the session is disconnected, all before connecting with the new
	  	  			// UID, so that start uses the new account and password. The three sendIOCtrl
	  	  			// calls then send the request payloads built by AVIOCTRLDEFs on channel 0 of
	  	  			// the new session.
	  	  			if(mCamera != null){
	  	  					mCamera.setPassword(StringViewPwd);
	  	  					mCamera.unregisterIOTCListener(this);
	  	  					mCamera.stop(0);
	  	  					mCamera.disconnect();
	  	  					
	  	  					mCamera.connect(StringUID);
	  	  					mCamera.start(0, StringViewID,StringViewPwd);
	  	  					mCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
	  	  					mCamera.sendIOCtrl(0, 
	  	  							808, 
	  	  							AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
	  	  					mCamera.sendIOCtrl(0, 
	  	  							810, 
	  	  							AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
	  	  				}
	  	  			
	  	  			// RESULT_OK tells the caller that the device was saved.
	  	  			Intent intent = new Intent();
		  			setResult(RESULT_OK, intent);
		  			finish();
	  			}
	  			

	  		}else if (isPressOK == true) {
	  			String StringNickName = edtNickName.getText().toString();
	  			String StringUID = edtUID.getText().toString();
	  			String StringViewID = mDevice.View_Account;
	  			String StringViewPwd = edtSecurityCode.getText().toString();
	  			
	  			if (StringNickName.length() == 0) {
	  				Main.showAlert(EditPassword.this,
	  						getText(R.string.tips_warning),
	  						getText(R.string.tips_camera_name), getText(R.string.ok));
	  			} else if (StringUID.length() == 0) {
	  				Main.showAlert(EditPassword.this,
	  						getText(R.string.tips_warning),
	  						getText(R.string.tips_dev_uid), 
	  						getText(R.string.ok));
	  			}else if (StringUID.length() != 20) {
	  				Main.showAlert(EditPassword.this,
	  						getText(R.string.tips_warning),
	  						getText(R.string.tips_dev_uid_character), 
	  						getText(R.string.ok));
	  			}else if(StringViewPwd.length()<=0){
	  				Main.showAlert(EditPassword.this,
	  						getText(R.string.tips_warning),
	  						getText(R.string.tips_all_field_can_not_empty), 
	  						getText(R.string.ok));
	  			}else{ 
	  				if(mCamera != null && (!StringUID.equalsIgnoreCase(mDevice.UID) || !StringViewID.equalsIgnoreCase(mDevice.View_Account) || !StringViewPwd.equalsIgnoreCase(mDevice.View_Password))){
	  					mCamera.setPassword(StringViewPwd);
	  					mCamera.unregisterIOTCListener(this);
	  					mCamera.stop(0);
	  					mCamera.disconnect();
	  					
	  					mCamera.connect(StringUID);
	  					mCamera.start(0, StringViewID,StringViewPwd);
	  					mCamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
	  					mCamera.sendIOCtrl(0, 
	  							808, 
	  							AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
	  					mCamera.sendIOCtrl(0, 
	  							810, 
	  							AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
	  				}	  		
	  				
					mDevice.NickName = StringNickName;
					mDevice.UID = StringUID;
					mDevice.View_Account = StringViewID;
					mDevice.View_Password = StringViewPwd;
					mDevice.Devtype = devtype;
					
		  			dbmanager.updateDeviceInfoByDBID(mDevice.DBID,
		  					mDevice.UID, 
		  					StringNickName,
		  					"",	"",  
		  					StringViewID,
		  					StringViewPwd,
		  					mDevice.EventNotification,
		  					mDevice.EventSnap, 
		  					mDevice.ChannelIndex,
		  					devtype);
		  			
		  			Intent intent = new Intent();
		  			setResult(RESULT_OK, intent);
		  			finish();
	  			}	  				
	  		}	  			
		}

	
	/**
	 * Required by IRegisterIOTCListener; frames are ignored because this screen only edits
	 * settings.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}
	

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, 
			long bitRate, long audiobitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {}

	/**
	 * Session status changes caused by the reconnect in quit are not watched here.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {}



	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {}


	/**
	 * Replies to the requests sent in quit arrive here and are dropped; anything that needs them
	 * must listen on the camera itself.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,byte[] data) {}

	@Override
	public void receiveOriginalFrameData(Camera camera, int avChannel,
			byte[] framehead,int headlen,byte[] data,int dataLen){}

	@Override
	public void receiveRGBData(Camera camera, int avChannel, byte[] rgb,int width, int height){}

	/**
	 * Also unused, like the other callbacks; it exists only to satisfy the interface.
	 */
	@Override
	public void initSendAudio(Camera camera, boolean insend) {
		
	}

	@Override
	public void receiveMissCallPicutre(Camera camera, byte[] data) {
		
	}

}
