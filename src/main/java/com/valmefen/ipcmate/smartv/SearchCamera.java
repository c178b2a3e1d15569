/*
 * Runs an IOTC LAN search on a worker thread and lists each response's UID and IP. The result
 * array is handed to the handler, which replaces the list contents and re-enables Refresh, so the
 * buttons can only start one search at a time. Tapping a row stores that UID as a new device with
 * a fixed account and password, unless a listed camera already has that UID. The screen then
 * finishes with the device's fields as its result.
 */
package com.valmefen.ipcmate.smartv;

import java.util.ArrayList;
import java.util.List;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.LogTools;
import com.tutk.IOTC.St_LanSearchResp;

/**
 * Lists the cameras a LAN search finds, by UID and IP. The tapped one is stored as NewDevice stores
 * a scanned UID and returned to NewDevice with the same keys.
 */
public class SearchCamera extends Activity implements OnClickListener, OnItemClickListener {
	private static final int MSG_SEARCH_RESULT = 1;

	private ImageButton btn_back;
	private Button btnRefresh;
	private ListView lstSearchResult;
	private TextView tv_toptitle;

	/**
	 * Changed only in the handler, on the same thread that builds the rows.
	 */
	private List<St_LanSearchResp> list = new ArrayList<St_LanSearchResp>();
	private SearchResultListAdapter adapter;

	private String Camera_Default_Name;
	/**
	 * The view password given to every device stored from this screen.
	 */
	private String found_PWD = "999999";
	private int devType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchcamera);

		Camera_Default_Name = getText(R.string.txt_camera_default_name).toString();

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		lstSearchResult = (ListView) findViewById(R.id.lstSearchResult);
		tv_toptitle = (TextView) findViewById(R.id.top_title_name);

		btn_back.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		tv_toptitle.setText(getText(R.string.search_camera).toString());

		adapter = new SearchResultListAdapter(this);
		lstSearchResult.setAdapter(adapter);
		lstSearchResult.setOnItemClickListener(this);

		search();
	}

	/** Runs the LAN search off the main thread; its answer arrives through the handler. */
	private void search() {
		// Stays disabled until the result is handled, so Refresh cannot start overlapping
		// searches.
		btnRefresh.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				int[] num = new int[1];
				// num[0] receives the number of cameras found and is only logged; the list is
				// built from the returned array.
				St_LanSearchResp[] resp = IOTCAPIs.IOTC_Lan_Search(num, 2000);
				LogTools.myLogv("SearchCamera", "found " + num[0]);
				handler.sendMessage(handler.obtainMessage(MSG_SEARCH_RESULT, resp));
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SEARCH_RESULT) {
				list.clear();
				// A null array leaves the list empty, so a search that finds nothing still clears
				// the previous results.
				if (msg.obj != null)
					for (St_LanSearchResp resp : (St_LanSearchResp[]) msg.obj)
						list.add(resp);
				adapter.notifyDataSetChanged();
				btnRefresh.setEnabled(true);
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRefresh:
			search();
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The UID field is a byte array. trim removes leading and trailing characters up to
		// U+0020, which includes NUL and spaces, so the stored UID matches the text the row shows.
		saveDevice(new String(list.get(position).UID).trim());
	}

	/** As NewDevice.saveDevice: a UID already in Main.CameraList is refused, else stored and returned. */
	private void saveDevice(String found_UID) {
		for (MyCamera camera : Main.CameraList) {
			// The check ignores case and compares only against the cameras in Main.CameraList.
			if (found_UID.equalsIgnoreCase(camera.getUID())) {
				Main.showAlert(this, getText(R.string.tips_warning), getText(R.string.tips_add_camera_duplicated), getText(R.string.ok));
				return;
			}
		}

		String view_acc = "admin";
		String auth_key = "0";
		String model = "ZMK61";
		String ventor = "valmefen";
		DatabaseManager dbm = new DatabaseManager(this);
		// The id returned by addDevice goes back in the result under db_id, which
		// Main.onActivityResult reads into the new DeviceInfo.
		long db_id = dbm.addDevice(Camera_Default_Name, found_UID, "", "", view_acc, found_PWD,
				3, 1, 0, auth_key, model, ventor, devType);

		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The keys include all of those Main.onActivityResult reads for a new device: db_id,
		// dev_nickname, dev_uid, view_acc, view_pwd, camera_channel and devtype.
		Bundle bundle = new Bundle();
		bundle.putLong("db_id", db_id);
		bundle.putString("dev_nickname", Camera_Default_Name);
		bundle.putString("dev_uid", found_UID);
		bundle.putString("dev_name", "");
		bundle.putString("dev_pwd", "");
		bundle.putString("view_acc", view_acc);
		bundle.putString("view_pwd", found_PWD);
		bundle.putInt("video_quality", 0);
		bundle.putInt("camera_channel", 0);
		bundle.putString("authkey", auth_key);
		bundle.putString("model", model);
		bundle.putString("ventor", ventor);
		bundle.putString("Imode", "LAN");	// found by the LAN search
		bundle.putInt("devtype", devType);
		// getNetworkId returns -1 when the phone is connected to no Wi-Fi network.
		bundle.putInt("wifiNetworkID", wifi.getConnectionInfo().getNetworkId());	// the phone's Wi-Fi it was found on
		setResult(RESULT_OK, new Intent().putExtras(bundle));
		finish();
	}

	private class SearchResultListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public SearchResultListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.search_device_result, null);
			St_LanSearchResp resp = list.get(position);
			((TextView) convertView.findViewById(R.id.uid)).setText(new String(resp.UID).trim());
			((TextView) convertView.findViewById(R.id.ip)).setText(new String(resp.IP).trim());
			return convertView;
		}
	}
}
