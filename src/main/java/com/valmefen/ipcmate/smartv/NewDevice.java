/*
 * Screen for adding a camera, either by scanning a QR code for its UID or by handing off to a
 * search screen, and returning the new device's details to the caller as an activity result.
 * onCreate prepares the buttons and two scan-button icons, and on Android M and later asks for
 * camera permission, closing the screen if it is refused. A scan result goes through saveDevice,
 * which rejects UIDs already in Main.CameraList and otherwise writes a database row with fixed
 * defaults. A search result is copied key by key into a fresh Bundle and passed straight back.
 */
package com.valmefen.ipcmate.smartv;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Zxing.app.CaptureActivity;
import com.lanvinia.securitywibell.R;

public class NewDevice extends Activity implements OnClickListener{
	private ImageButton btn_back;
	private Button btn_search;
	private TextView btn_quickscan;
	private TextView tv_toptitle;
	
	/**
	 * Normal and pressed icons for the scan button; their bounds are set in onCreate because
	 * setCompoundDrawables draws a drawable only at the bounds it already has.
	 */
	private Drawable img_quicksan_normal;
	private Drawable img_quicksan_focus;
	
	private static final int REQUEST_CODE_CAMERA_ADD = 0;	//手动搜索
	private static final int PERMISION_CAMERA_REQUEST_CODE = 2;	//相机权限申请
	private final int REQUEST_CODE_GETUID_QUICKSCAN = 2;	//扫码添加
	
	private String Camera_Default_Name;	//默认的名字
	
	/**
	 * Filled from the scanner's SCAN_RESULT extra just before saveDevice runs, so saveDevice must
	 * not be called before a scan result arrives.
	 */
	private String found_UID;
	private String found_PWD = "999999";					//默认密码是：999999
	/**
	 * Never changed here, so every scanned device is stored and returned with type 0.
	 */
	private int devType = 0;
	
	/** Called when the activity is first created. */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    		setContentView(R.layout.activity_newdevice);
		super.onCreate(savedInstanceState);
		
		//没有相应的权限，先请求权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Asked only when not yet granted; the answer arrives in onRequestPermissionsResult
			// under PERMISION_CAMERA_REQUEST_CODE.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISION_CAMERA_REQUEST_CODE);
		}
    	
		// Read once here; saveDevice uses it as the nickname for every scanned device.
		Camera_Default_Name = getText(R.string.txt_camera_default_name).toString();
		
		btn_back = (ImageButton)this.findViewById(R.id.btn_back);
		btn_quickscan = (TextView)this.findViewById(R.id.btn_quickscan);
		tv_toptitle = (TextView)this.findViewById(R.id.top_title_name);
		btn_search = (Button)this.findViewById(R.id.btn_search);
		
		btn_back.setOnClickListener(this);
		btn_quickscan.setOnClickListener(this);
		btn_search.setOnClickListener(this);

		tv_toptitle.setText(getText(R.string.new_camera).toString());
		
		img_quicksan_normal = ContextCompat.getDrawable(this, R.drawable.ic_scanqrcode);
		img_quicksan_focus = ContextCompat.getDrawable(this, R.drawable.ic_scanqrcode_pressed);
		img_quicksan_normal.setBounds(0, 0, img_quicksan_normal.getMinimumWidth(), img_quicksan_normal.getMinimumHeight());
		img_quicksan_focus.setBounds(0, 0, img_quicksan_focus.getMinimumWidth(), img_quicksan_focus.getMinimumHeight());
    }
    
	@Override
	public void onRequestPermissionsResult(int requestCode,
					String[] permissions, int[] grantResults) {
		// An empty grantResults, as when the request is interrupted, counts as a denial, so the
		// screen toasts and closes instead of staying open without the camera.
		if (requestCode == PERMISION_CAMERA_REQUEST_CODE) {
			if (grantResults.length > 0
							&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
				Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

    public void onClick(View v) {
    	Intent intent = new Intent();
		switch(v.getId()){
		case R.id.btn_quickscan:
			// Switches to the pressed icon while the scanner runs; onActivityResult and the
			// duplicate path in saveDevice switch it back.
			btn_quickscan.setCompoundDrawables(null, img_quicksan_focus, null, null);
            intent.putExtra("SCAN_MODE","QR_CODE_CAMERA");

			intent.setClass(this, CaptureActivity.class);
			startActivityForResult(intent, REQUEST_CODE_GETUID_QUICKSCAN);
			break;
		case R.id.btn_search:
			// Whatever SearchCamera returns under request code 0 is forwarded unchanged by
			// onActivityResult.
			intent.setClass(this, SearchCamera.class);
			startActivityForResult(intent, REQUEST_CODE_CAMERA_ADD);
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	private void saveDevice(){
		boolean boFound = false;
		// The UID match ignores case, so "abc123" and "ABC123" count as the same camera.
		for (MyCamera camera : Main.CameraList) {	//遍历现有的摄像机列表，看有没有重复的，有则提示，没有则添加
			if (found_UID.equalsIgnoreCase(camera.getUID())) {
				boFound = true;
				break;
			}
		}
		
		// On a duplicate the screen stays open with the normal icon restored, so the user can scan
		// again.
		if(boFound){
			btn_quickscan.setCompoundDrawables(null, img_quicksan_normal, null, null);
			Main.showAlert(NewDevice.this, getText(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
		}else{
			String default_camera_name = Camera_Default_Name;
			String view_acc = "admin";
			String view_pwd = found_PWD;
			int default_camera_channel = 0;
			int video_quality = 0;
			int camera_channel = 0;
			int default_camera_icon = 1;
			String auth_key = "0";
			String model = "ZMK61";
			String ventor = "valmefen";

			DatabaseManager dbm = new DatabaseManager(this);

			// The returned id goes into the result Bundle as db_id so the caller can find the new
			// row.
			long db_id = dbm.addDevice(default_camera_name, found_UID, "",
							"", view_acc, view_pwd,
							3, default_camera_icon, camera_channel, auth_key, model, ventor, devType);

			// Unlike the search path, this Bundle has no Imode or wifiNetworkID keys, and dev_pwd
			// is empty while the password travels in view_pwd.
			Bundle bundle = new Bundle();
			bundle.putLong("db_id", db_id);
			bundle.putString("dev_nickname", default_camera_name);
			bundle.putString("dev_uid", found_UID);
			bundle.putString("dev_name", "");
			bundle.putString("dev_pwd", "");
			bundle.putString("view_acc", view_acc);
			bundle.putString("view_pwd", view_pwd);
			bundle.putInt("video_quality", video_quality);
			bundle.putInt("camera_channel", default_camera_channel);
			bundle.putString("authkey", auth_key);
			bundle.putString("model", model);
			bundle.putString("ventor", ventor);
			bundle.putInt("devtype", devType);

			Intent mIntent = new Intent();
			mIntent.putExtras(bundle);
			// Setting the result before finish ensures the caller receives RESULT_OK with these
			// extras.
			NewDevice.this.setResult(Activity.RESULT_OK, mIntent);
			NewDevice.this.finish();
		}
	}

	//检查是否有可用的网络
	private boolean isNetworkAvailable() {
		// Returns true whenever any active network exists, whether or not it can reach the
		// internet.
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobNetInfo = cm.getActiveNetworkInfo();
		if (mobNetInfo == null) {
			return false;
		} else {
			return true;
		}
	}
	
	//获取IPCAM返回的信息
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUEST_CODE_CAMERA_ADD:	//搜索列表的结果
			// Any result other than RESULT_OK, including a cancelled search, leaves this screen
			// open and sends nothing back.
			if (resultCode == RESULT_OK) {
				Bundle bundle = intent.getExtras();
				long db_id = bundle.getLong("db_id");
				String dev_nickname = bundle.getString("dev_nickname");
				String dev_uid = bundle.getString("dev_uid");
				String dev_name = bundle.getString("dev_name");
				String dev_pwd = bundle.getString("dev_pwd");
				String view_acc = bundle.getString("view_acc");
				String view_pwd = bundle.getString("view_pwd");
				int video_quality = bundle.getInt("video_quality");
				int camera_channel = bundle.getInt("camera_channel");
				String authkey = bundle.getString("authkey");
				
				String model = bundle.getString("model");
				String ventor = bundle.getString("ventor");
				// Imode and wifiNetworkID appear only on this path; missing keys come back as null
				// and 0 and are passed on as such.
				String mImode = bundle.getString("Imode");
				int devtype = bundle.getInt("devtype");
				int wifiNetworkID = bundle.getInt("wifiNetworkID");
				
				Bundle bundlereturn = new Bundle();
				bundlereturn.putLong("db_id", db_id);
				bundlereturn.putString("dev_nickname", dev_nickname);
				bundlereturn.putString("dev_uid", dev_uid);
				bundlereturn.putString("dev_name", dev_name);
				bundlereturn.putString("dev_pwd", dev_pwd);
				bundlereturn.putString("view_acc", view_acc);
				bundlereturn.putString("view_pwd", view_pwd);
				bundlereturn.putInt("video_quality", video_quality);
				bundlereturn.putInt("camera_channel", camera_channel);
				bundlereturn.putString("authkey", authkey);
				bundlereturn.putString("model", model);
				bundlereturn.putString("ventor", ventor);
				bundlereturn.putString("Imode", mImode);
				bundlereturn.putInt("devtype", devtype);
				bundlereturn.putInt("wifiNetworkID", wifiNetworkID);	//网络ID
				Intent mIntent = new Intent();
				mIntent.putExtras(bundlereturn);
				NewDevice.this.setResult(Activity.RESULT_OK, mIntent);
				NewDevice.this.finish();
			}
			break;
			
		case REQUEST_CODE_GETUID_QUICKSCAN:	//UID扫码
			// RESULT_OK triggers the duplicate check and save; RESULT_CANCELED only restores the
			// icon, and any other code leaves the pressed icon showing.
			if (resultCode == RESULT_OK) {
				found_UID = intent.getStringExtra("SCAN_RESULT");
				saveDevice();
			}else if(resultCode == RESULT_CANCELED){
				btn_quickscan.setCompoundDrawables(null, img_quicksan_normal, null, null);
			}
			break;
		}
	}
}
