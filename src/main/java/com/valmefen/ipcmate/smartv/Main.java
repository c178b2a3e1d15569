/*
 * Keeps the app-wide device list. DeviceList and CameraList are static, index-aligned lists, and
 * other screens search them for a device's camera by UUID and UID. On creation, every stored
 * device is read from the database, given a new MyCamera and connected; devices added later
 * through NewDevice are appended the same way in onActivityResult. Session and channel reports
 * from the cameras are posted to the handler, which maps each camera back to its list index, turns
 * the state into status text and refreshes the list. Missed-call pictures are written to the
 * images folder, and a launch extra naming a listed UID opens Answer for that device.
 */
package com.valmefen.ipcmate.smartv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.LogTools;
import com.valmefen.ipcmate.imgloader.ImageGridActivity;
import com.valmefen.ipcmate.imgloader.ImageListActivity;

/**
 * The device list: every saved device with its camera, connected on open.
 */
public class Main extends Activity implements OnClickListener, IRegisterIOTCListener {

	/**
	 * Entry i of DeviceList describes the camera at index i of CameraList. Every add puts one item
	 * into each list, so the handler's indexOf lookup finds the right device.
	 */
	public static List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();
	public static List<MyCamera> CameraList = new ArrayList<MyCamera>();

	private static final int MSG_SESSION_INFO = 1;
	private static final int MSG_CHANNEL_INFO = 2;
	private static final int REQUEST_CODE_NEW_DEVICE = 1;
	private static final int REQUEST_CODE_ADVANCED = 2;

	private ListView listView;
	private DeviceListAdapter adapter;
	/**
	 * Null when the launch had no extra. equalsIgnoreCase(null) returns false, so in that case no
	 * device is answered.
	 */
	private String answerUID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Bundle extra = getIntent().getExtras();
		if (extra != null)
			answerUID = extra.getString("answerUID");

		listView = (ListView) findViewById(R.id.Bell_List);
		adapter = new DeviceListAdapter(this);
		listView.setAdapter(adapter);
		findViewById(R.id.btn_about).setOnClickListener(this);
		findViewById(R.id.btn_newcamera).setOnClickListener(this);
		findViewById(R.id.btn_myphoto).setOnClickListener(this);
		findViewById(R.id.btn_visitor).setOnClickListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position indexes DeviceList directly, because the adapter's rows follow
				// that list's order.
				startActivity(deviceIntent(LiveViewActivity.class, DeviceList.get(position)));
			}
		});

		initCameraList();

		// a visitor's call for a listed device rings through Answer
		for (DeviceInfo dev : DeviceList) {
			// Matching ignores case. Only the first device with that UID is answered, and only
			// after the whole list has been built.
			if (dev.UID.equalsIgnoreCase(answerUID)) {
				startActivity(deviceIntent(Answer.class, dev));
				break;
			}
		}
	}

	/** Opens live view or Answer for a device, with the extras both read. */
	private Intent deviceIntent(Class<?> screen, DeviceInfo dev) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("dev_nickname", dev.NickName);
		intent.putExtra("dev_uid", dev.UID);
		intent.putExtra("dev_uuid", dev.UUID);
		intent.putExtra("view_pwd", dev.View_Password);
		intent.putExtra("conn_status", dev.Status);
		// LiveViewActivity reads dev_uid, dev_uuid, dev_nickname and camera_channel from these
		// extras. dev_uuid is the random id of the camera made in this run, so the UUID and UID
		// pair finds exactly that camera in CameraList.
		intent.putExtra("camera_channel", dev.ChannelIndex);
		return intent;
	}

	@Override
	protected void onDestroy() {
		for (MyCamera camera : CameraList)
			camera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	/** Loads every saved device, makes its camera and connects it. */
	private void initCameraList() {
		// Both lists are static and outlive a recreated activity. Cameras from an earlier run are
		// therefore unregistered and disconnected before both lists are emptied and refilled.
		for (MyCamera camera : CameraList) {
			camera.unregisterIOTCListener(this);
			camera.disconnect();
		}
		DeviceList.clear();
		CameraList.clear();

		DatabaseManager manager = new DatabaseManager(this);
		Cursor cursor = manager.getAllDevices();
		while (cursor.moveToNext()) {
			// Columns are read by position, so this order must match the column order of the
			// cursor getAllDevices returns.
			long db_id = cursor.getLong(0);
			String dev_nickname = cursor.getString(1);
			String dev_uid = cursor.getString(2);
			String view_acc = cursor.getString(3);
			String view_pwd = cursor.getString(4);
			int event_notification = cursor.getInt(5);
			int event_snap = cursor.getInt(6);
			int camera_channel = cursor.getInt(7);
			int devtype = cursor.getInt(8);

			MyCamera camera = new MyCamera(dev_uid, view_pwd);
			// The status starts empty; the handler fills it in as connection reports arrive.
			DeviceInfo dev = new DeviceInfo(db_id, camera.getUUID(), dev_nickname, dev_uid, view_acc, view_pwd,
					"", event_notification, event_snap, camera_channel, devtype);
			DeviceList.add(dev);
			CameraList.add(camera);
			connectCamera(camera, dev);
		}
		cursor.close();
		manager.close();
		adapter.notifyDataSetChanged();
	}

	private void connectCamera(MyCamera camera, DeviceInfo dev) {
		// The listener is registered before connect so this connection's session and channel
		// reports reach this screen. The three requests are sent on channel 0 after start.
		camera.registerIOTCListener(this);
		camera.connect(dev.UID);
		camera.start(0, dev.View_Account, dev.View_Password);
		camera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		camera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
		camera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_about:
			String version = "";
			try {
				version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (NameNotFoundException e) {
			}
			new AboutDialog(this, getText(R.string.app_name).toString(), "Ver: " + version).show();
			break;
		case R.id.btn_newcamera:
			startActivityForResult(new Intent(this, NewDevice.class), REQUEST_CODE_NEW_DEVICE);
			break;
		case R.id.btn_myphoto:
			startActivity(new Intent(this, ImageGridActivity.class).putExtra("images_path", getImagesPath()));
			break;
		case R.id.btn_visitor:
			startActivity(new Intent(this, ImageListActivity.class).putExtra("images_path", getImagesPath()));
			break;
		default:
			break;
		}
	}

	/** A camera added by NewDevice (already stored): listed and connected. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful NewDevice result carries the extras read here; a cancelled one leaves
		// both lists untouched.
		if (requestCode == REQUEST_CODE_NEW_DEVICE && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String dev_uid = bundle.getString("dev_uid");
			String view_pwd = bundle.getString("view_pwd");
			MyCamera camera = new MyCamera(dev_uid, view_pwd);
			// event_notification 3 as NewDevice stores it
			DeviceInfo dev = new DeviceInfo(bundle.getLong("db_id"), camera.getUUID(), bundle.getString("dev_nickname"), dev_uid,
					bundle.getString("view_acc"), view_pwd, "", 3, 0, bundle.getInt("camera_channel"), bundle.getInt("devtype"));
			DeviceList.add(dev);
			CameraList.add(camera);
			connectCamera(camera, dev);
			adapter.notifyDataSetChanged();
		}
		// a changed setting may have renamed a device or reconnected its camera
		if (requestCode == REQUEST_CODE_ADVANCED && resultCode == RESULT_OK)
			adapter.notifyDataSetChanged();
	}

	/** The folder of the snapshots (SNP_*) and visitor pictures (VST_*). */
	private static String getImagesPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/SmartV";
	}

	public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence btnTitle) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(btnTitle, null).show();
	}

	/**
	 * Timeout and connect-failed share one text. Any state not listed yields an empty string,
	 * which blanks the row's status.
	 */
	private String getConnectionStatus(int state) {
		switch (state) {
		case Camera.CONNECTION_STATE_CONNECTING:
			return getText(R.string.connstus_connecting).toString();
		case Camera.CONNECTION_STATE_CONNECTED:
			return getText(R.string.connstus_connected).toString();
		case Camera.CONNECTION_STATE_DISCONNECTED:
			return getText(R.string.connstus_disconnect).toString();
		case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
			return getText(R.string.connstus_unknown_device).toString();
		case Camera.CONNECTION_STATE_WRONG_PASSWORD:
			return getText(R.string.connstus_wrong_password).toString();
		case Camera.CONNECTION_STATE_TIMEOUT:
		case Camera.CONNECTION_STATE_CONNECT_FAILED:
			return getText(R.string.connstus_connection_failed).toString();
		default:
			return "";
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Camera camera = (Camera) msg.obj;
			// A camera no longer in CameraList is ignored, for example one dropped by
			// initCameraList before its queued report was handled.
			int index = CameraList.indexOf(camera);
			if (index < 0)
				return;
			DeviceInfo dev = DeviceList.get(index);
			switch (msg.what) {
			case MSG_SESSION_INFO:
				// a session that is up still waits for its channel before it shows as connected
				if (msg.arg1 != Camera.CONNECTION_STATE_CONNECTED)
					dev.Status = getConnectionStatus(msg.arg1);
				break;
			case MSG_CHANNEL_INFO:
				// Only a report for the device's own channel updates the status. Example: with
				// ChannelIndex 0, a report for channel 0 with CONNECTED shows the connected text,
				// while a report for channel 1 changes nothing.
				if (msg.arg2 == dev.ChannelIndex)
					dev.Status = getConnectionStatus(msg.arg1);
				break;
			}
			LogTools.myLogv("== Debug ==", dev.UID + " status " + dev.Status);
			// Every report for a listed camera refreshes the whole list, even when the status did
			// not change.
			adapter.notifyDataSetChanged();
		}
	};

	private class DeviceListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DeviceListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return DeviceList.size();
		}

		public Object getItem(int position) {
			return DeviceList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.item_list_device, null);
			// Rows are recycled, so both click listeners are set again on each call to bind them
			// to this position's device.
			final DeviceInfo dev = DeviceList.get(position);
			((TextView) convertView.findViewById(R.id.listText_bellname)).setText(dev.NickName);
			((TextView) convertView.findViewById(R.id.txt_camerastate)).setText(dev.Status);
			convertView.findViewById(R.id.img_setting).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Main.this, AdvanceSetting.class);
					intent.putExtra("dev_uid", dev.UID);
					intent.putExtra("dev_uuid", dev.UUID);
					intent.putExtra("dev_nickname", dev.NickName);
					intent.putExtra("view_acc", dev.View_Account);
					intent.putExtra("view_pwd", dev.View_Password);
					// Here the channel travels under the key mchannel, not camera_channel as it
					// does for live view.
					intent.putExtra("mchannel", dev.ChannelIndex);
					startActivityForResult(intent, REQUEST_CODE_ADVANCED);
				}
			});
			final String uid = dev.UID;
			// recordings: RecordList lists the REC files FileOperation writes for this device
			convertView.findViewById(R.id.btn_myvideo).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Main.this, RecordList.class);
					// Each device's recordings sit in a subfolder of SmartV named after its UID.
					intent.putExtra("record_path", Environment.getExternalStorageDirectory() + "/SmartV/" + uid);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Reports are posted rather than applied here, so the lists and views change on the
		// handler's thread, the thread that built this activity, whatever thread the callback
		// comes on.
		handler.sendMessage(handler.obtainMessage(MSG_SESSION_INFO, resultCode, 0, camera));
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		// arg1 carries the state and arg2 the channel, the order in which the handler reads them.
		handler.sendMessage(handler.obtainMessage(MSG_CHANNEL_INFO, resultCode, avChannel, camera));
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, long audiobitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {}

	@Override
	public void receiveMissCallPicutre(Camera camera, byte[] PictureData) {
		// a visitor's picture, kept as SmartV/VST_yyyyMMdd_HHmmss.jpg for the visitor list
		File folder = new File(getImagesPath());
		folder.mkdirs();
		// The US locale keeps the digits ASCII. Names have one-second resolution, so a second
		// picture in the same second writes over the first.
		String name = "VST_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			out.write(PictureData);
			out.close();
			LogTools.myLogv("== Debug ==", "missed call picture " + name);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void receiveOriginalFrameData(Camera camera, int avChannel, byte[] framehead, int headlen, byte[] data, int dataLen) {}

	@Override
	public void receiveRGBData(Camera camera, int avChannel, byte[] RGBData, int nWidth, int nHeight) {}

	@Override
	public void initSendAudio(Camera camera, boolean isSuc) {}
}
