/*
 * Shows and changes the Wi-Fi network a camera joins, by exchanging IO control messages with it.
 * onCreate finds the camera in Main.CameraList by UUID and UID and registers this activity as its
 * listener. If Wi-Fi setting is supported, it sends a list request (type 832). Replies arrive in
 * receiveIOCtrlData, which forwards them to a Handler; the Handler parses them, fills the static
 * m_wifiList and updates the SSID and status labels. The manage button opens a dialog built from
 * m_wifiList, and confirming sends a set request (type 834) and leaves through quit, which
 * unregisters the listener and returns need_reconnect to the caller.
 */
package com.valmefen.ipcmate.smartv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.LogTools;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the camera's listener itself, so it is registered in onCreate and unregistered in quit
 * and again in onDestroy.
 */
public class EditWifi extends Activity implements IRegisterIOTCListener {
	private MyCamera mCamera;
	/**
	 * Starts false for each new screen and is set only by the OK button of the manage dialog after
	 * a set request is sent.
	 */
	private boolean isModifyWiFi = false;
	/**
	 * Static, so one list is shared by every instance of this screen and outlives it. The 833
	 * reply clears and refills it, and the dialog's spinner positions index straight into it, so
	 * its order must match the adapter array.
	 */
	private static List<SWifiAp> m_wifiList = new ArrayList<SWifiAp>();
	private TableLayout pnlWiFiSetting;
	private Button btnManageWiFiNetworks;
	private ImageButton btnBack;
	private TextView txtWiFiSSID;
	private TextView txtWiFiStatus;
	private TextView tv_toptitle;// 标题

	/**
	 * Registers the listener before initWiFiSSID sends the list request, so the reply has
	 * somewhere to go.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getText(R.string.dialog_AdvancedSetting));
		// 设置屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_editwifi);

		Bundle bundle = this.getIntent().getExtras();
		// Both extras are needed to pick the camera below; if no camera matches, mCamera stays
		// null and the Wi-Fi panel is hidden.
		String strDevUUID = bundle.getString("dev_uuid");
		String strDevUID = bundle.getString("dev_uid");

		/** step.1 注册回调函数 **/
		for (int i = 0, len = Main.CameraList.size(); i < len; i++) {
			MyCamera camera = Main.CameraList.get(i);
			// A camera matches only when both its UUID and UID equal the extras, ignoring case;
			// the first match wins.
			if (strDevUUID.equalsIgnoreCase(camera.getUUID())
					&& strDevUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}

		/** step.2 取得当前画面layout **/
		pnlWiFiSetting = (TableLayout) findViewById(R.id.panelWiFiSetting);

		/** step.3 绑定画面元素 **/
		btnManageWiFiNetworks = (Button) findViewById(R.id.btnManageWiFiNetworks);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtWiFiSSID = (TextView) findViewById(R.id.txtWiFiSSID);
		txtWiFiStatus = (TextView) findViewById(R.id.txtWiFiStatus);

		tv_toptitle = (TextView) findViewById(R.id.top_title_name);// 标题设置

		/** step.n 设置事件监听器 **/
		btnManageWiFiNetworks
				.setOnClickListener(btnManageWiFiNetworksOnClickListener);

		btnBack.setOnClickListener(btnCloseOnClickListener);
		tv_toptitle.setText(getText(R.string.txtWiFiSetting).toString());// 标题设置

		// The list request is sent only when a camera was found and getWiFiSettingSupported(0) is
		// true; otherwise nothing is sent and the panel stays hidden.
		if (mCamera != null && mCamera.getWiFiSettingSupported(0)) {
			/** 目前先取得WiFi SSID再设定显示画面 **/
			initWiFiSSID();

			pnlWiFiSetting.setVisibility(View.VISIBLE);
		} else
			pnlWiFiSetting.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through quit(false), which sets the result and finishes; the key event is
		// still passed to the superclass afterwards.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			/** step.n 设置回传参数并退出 **/
			quit(false);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Configuration cf = this.getResources().getConfiguration();
		int ori = cf.orientation;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏

		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏

		}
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
	protected void onDestroy() {
		// Unregisters here too in case the screen is destroyed without passing through quit, which
		// may already have removed the listener.
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	/** 设定按下管理WiFi网络按钮的回传事件 **/
	private OnClickListener btnManageWiFiNetworksOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A fresh dialog is built on every click, so the spinner reflects m_wifiList as it is
			// at that moment.
			AlertDialog.Builder builder = new Builder(EditWifi.this);
			final AlertDialog dlg = builder.create();
			dlg.setTitle(getText(R.string.dialog_ManagWiFiNetworks));
			dlg.setIcon(android.R.drawable.ic_menu_more);
			LayoutInflater inflater = dlg.getLayoutInflater();
			View view = inflater.inflate(R.layout.manage_device_wifi, null);
			dlg.setView(view);

			final Spinner spinWiFiSSID = (Spinner) view
					.findViewById(R.id.spinWiFiSSID);
			final TextView txtWiFiSignal = (TextView) view
					.findViewById(R.id.txtWiFiSignal);
			final TextView txtWiFiSecurity = (TextView) view
					.findViewById(R.id.txtWiFiSecurity);
			final EditText edtWiFiPassword = (EditText) view
					.findViewById(R.id.edtWiFiPassword);
			final CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.chbShowHiddenPassword);
			final Button btnOK = (Button) view.findViewById(R.id.btnOK);
			final Button btnCancel = (Button) view.findViewById(R.id.btnCancel);

			// Each SSID is converted with getString in list order, so array index i equals
			// m_wifiList index i, which the spinner and the OK button rely on.
			String[] arySSID = new String[m_wifiList.size()];
			for (int i = 0, j = m_wifiList.size(); i < j; i++) {
				arySSID[i] = getString(m_wifiList.get(i).ssid);
			}

			// With no networks the spinner has no valid selection, so OK and the password controls
			// are disabled to keep the OK handler from indexing an empty list.
			if (m_wifiList.size() == 0) {
				spinWiFiSSID.setEnabled(false);
				btnOK.setEnabled(false);
				checkBox.setEnabled(false);
				edtWiFiPassword.setEnabled(false);
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					EditWifi.this, android.R.layout.simple_spinner_item,
					arySSID);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinWiFiSSID.setAdapter(adapter);
			spinWiFiSSID
					.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View itemView, int position, long id) {
							// Maps enctype codes to labels; a code not listed, such as 7 or 8,
							// shows "Unknown". Signal is shown with a percent sign, so 72 shows
							// "72 %".
							SWifiAp wifi = m_wifiList.get(position);
							String strSecurity = "Unknown";
							if (wifi.enctype == 0)
								strSecurity = "Invalid";
							else if (wifi.enctype == 1)
								strSecurity = "None";
							else if (wifi.enctype == 2)
								strSecurity = "WEP";
							else if (wifi.enctype == 6)
								strSecurity = "WPA2 AES";
							else if (wifi.enctype == 5)
								strSecurity = "WPA2 TKIP";
							else if (wifi.enctype == 4)
								strSecurity = "WPA AES";
							else if (wifi.enctype == 3)
								strSecurity = "WPA TKIP";
							else if (wifi.enctype == 9)
								strSecurity = "WPA2_PSK";
							else if (wifi.enctype == 10)
								strSecurity = "WPA2_PSK_AES";
							else if (wifi.enctype == 11)
								strSecurity = "WPA_EAP";

							txtWiFiSecurity.setText(strSecurity);
							txtWiFiSignal.setText(wifi.signal + " %");
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

			// Adds 5 dp of left padding to the checkbox, converted with the screen density; at
			// density 2.0 that is 10 extra pixels.
			float scale = getResources().getDisplayMetrics().density;
			int ll = checkBox.getPaddingLeft() + (int) (5.0f * scale);
			int t = checkBox.getPaddingTop();
			int r = checkBox.getPaddingRight();
			int b = checkBox.getPaddingBottom();
			checkBox.setPadding(ll, t, r, b);
			checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Unchecked masks the password; checked switches to
					// HideReturnsTransformationMethod, which shows the characters as typed.
					if (isChecked == false)
						edtWiFiPassword
								.setTransformationMethod(PasswordTransformationMethod
										.getInstance());
					else
						edtWiFiPassword
								.setTransformationMethod(HideReturnsTransformationMethod
										.getInstance());
				}
			});

			btnOK.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					String password = edtWiFiPassword.getText().toString();
					// Takes the network at the spinner's current position, which lines up with
					// m_wifiList because the adapter array was built in the same order.
					SWifiAp wifi = m_wifiList.get(spinWiFiSSID
							.getSelectedItemPosition());

					// Checks run in order: empty shows the empty-field tip, 1 to 4 characters
					// shows the wrong-password tip, and only 5 or more characters go on to be
					// sent. A rejected password leaves the dialog open.
					if (password.length() == 0) {
						Toast.makeText(
								EditWifi.this,
								getText(R.string.tips_all_field_can_not_empty)
										.toString(), Toast.LENGTH_SHORT).show();
					} else if (password.length() < 5) {
						Toast.makeText(EditWifi.this,
								getText(R.string.tips_wifi_wrongpassword)
										.toString(), Toast.LENGTH_SHORT).show();
					} else {
						if (mCamera != null && wifi != null) {
							/** 设定WiFi **/
							LogTools.myLogv("== Debug ==", "ssid="
									+ getString(wifi.ssid) + " mode="
									+ wifi.mode + " enctype=" + wifi.enctype);
							// Shows the chosen SSID in bold with a connecting status before the
							// request is sent.
							txtWiFiSSID.setText(getString(wifi.ssid));
							txtWiFiSSID.setTypeface(null, Typeface.BOLD);
							txtWiFiStatus.setText(getText(R.string.tips_wifi_connecting));

							// Sends type 834 with the SSID bytes, the password as bytes in the
							// platform default charset, and the mode and enctype copied from the
							// chosen list entry.
							mCamera.sendIOCtrl(
									0,
									834,
									AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq
											.parseContent(wifi.ssid,
													password.getBytes(),
													wifi.mode, wifi.enctype));
							// Once this is set, later exits from this screen also report RESULT_OK
							// with need_reconnect true.
							isModifyWiFi = true;
						}
						// The dialog is dismissed and the screen closed even when mCamera is null
						// and nothing was sent; quit(true) reports RESULT_OK with need_reconnect
						// true either way.
						dlg.dismiss();

						/** step.n 设置回传参数并退出 **/
						quit(true);
					}
				}
			});

			btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					dlg.dismiss();
				}
			});

			dlg.show();

		}

	};

	/** 设定按下返回按钮的回传事件 **/
	private OnClickListener btnCloseOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			/** step.n 设置回传参数并退出 **/
			quit(false);
		}
	};

	/** 目前设定项目的SSID显示(多语) **/
	private void initWiFiSSID() {
		/** step.1 先将画面显示为处理中 **/
		txtWiFiSSID.setText(getText(R.string.tips_wifi_retrieving));
		txtWiFiSSID.setTypeface(null, Typeface.NORMAL);
		// The manage button stays disabled until a list or status reply re-enables it in the
		// handler, so the dialog is not opened before m_wifiList is refreshed.
		btnManageWiFiNetworks.setEnabled(false);

		/** step.n 发送IOCtrl命令取得WiFi列表 **/
		if (mCamera != null)
			mCamera.sendIOCtrl(
					0,
					832,
					AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
	}

	/** IOTCamera事件处理 **/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message comes from receiveIOCtrlData, which stores the raw reply under "data",
			// so data may be null here.
			Bundle bd = msg.getData();
			byte[] data = bd.getByteArray("data");

			// msg.what carries the IO control type; types not listed are only passed on to the
			// superclass.
			switch (msg.what) {
			// The list reply starts with a 4-byte little-endian entry count; a null or shorter
			// payload counts as zero entries.
			case 833:
				/** 接收Wi-Fi列表后显示目前的SSID **/
				int count = (data != null && data.length >= 4) ? Packet
						.byteArrayToInt_Little(data, 0) : 0;
				// Each entry takes unitSize bytes, but only its first 36 are read: 32 SSID bytes,
				// then mode, enctype, signal and status at offsets 32 to 35.
				int unitSize = SWifiAp.getTotalSize();

				// The list and labels are reset before parsing, so a reply with no entries shows
				// none and disconnected.
				m_wifiList.clear();
				txtWiFiSSID.setText(getText(R.string.none));
				txtWiFiSSID.setTypeface(null, Typeface.BOLD);
				txtWiFiStatus.setText(getText(R.string.tips_wifi_disconnect));

				// 40 bytes is the 4-byte count plus the 36 bytes read from one entry.
				if (count > 0 && data.length >= 40) {
					int offset = 4;

					for (int i = 0; i < count; i++) {
						// Entry i starts at 4 + i * unitSize, and the loop stops once an entry's
						// 36 bytes would run past the data. Say unitSize is 40 and data holds 84
						// bytes: entries at 4 and 44 fit, but entry 2 would need up to byte 120,
						// so only two are added whatever count says.
						if (i * unitSize + offset + 36 > data.length)
							break;
						byte[] ssid = new byte[32];
						System.arraycopy(data, i * unitSize + offset, ssid, 0,
								32);
						byte mode = data[i * unitSize + offset + 32];
						byte enctype = data[i * unitSize + offset + 33];
						byte signal = data[i * unitSize + offset + 34];
						byte status = data[i * unitSize + offset + 35];

						m_wifiList.add(new SWifiAp(ssid, mode, enctype, signal,
								status));
						// Status 1 to 4 makes this entry the displayed network; if several entries
						// have such a status the last one wins, and status 0 or other values keep
						// the reset labels.
						if (status == 1) {
							txtWiFiSSID.setText(getString(ssid));
							txtWiFiSSID.setTypeface(null, Typeface.BOLD);
							txtWiFiStatus
									.setText(getText(R.string.tips_wifi_connected));
						} else if (status == 2) {
							txtWiFiSSID.setText(getString(ssid));
							txtWiFiSSID.setTypeface(null, Typeface.BOLD);
							txtWiFiStatus
									.setText(getText(R.string.tips_wifi_wrongpassword));
						} else if (status == 3) {
							txtWiFiSSID.setText(getString(ssid));
							txtWiFiSSID.setTypeface(null, Typeface.BOLD);
							txtWiFiStatus
									.setText(getText(R.string.tips_wifi_weak_signal));
						} else if (status == 4) {
							txtWiFiSSID.setText(getString(ssid));
							txtWiFiSSID.setTypeface(null, Typeface.BOLD);
							txtWiFiStatus
									.setText(getText(R.string.tips_wifi_ready));
						}
					}
				}

				// Re-enabled whether or not any entries were parsed, so the dialog can open with
				// an empty list.
				btnManageWiFiNetworks.setEnabled(true);
				break;

			case 837:
				/** 显示回复的SSID及状态 **/
				// This reply needs at least 68 bytes, since the status byte is read at offset 67,
				// right after the 32-byte SSID and 35 more bytes. A shorter reply only re-enables
				// the button.
				if (data == null || data.length < 32 + 36) {
					btnManageWiFiNetworks.setEnabled(true);
					break;
				}
				// The SSID is the first 32 bytes; getString stops at the first zero byte, so
				// shorter names are cut cleanly.
				byte[] wifiSSID = new byte[32];
				System.arraycopy(data, 0, wifiSSID, 0, 32);

				LogTools.myLogv("WIFI_SSID", getString(wifiSSID));

				byte status1 = data[32 + 35];
				// Status 0 to 4 map to disconnected, connected, wrong password, weak signal and
				// ready; any other value leaves both labels unchanged.
				if (status1 == 0) {
					txtWiFiSSID.setText(getString(wifiSSID));
					txtWiFiSSID.setTypeface(null, Typeface.BOLD);
					txtWiFiStatus
							.setText(getText(R.string.tips_wifi_disconnect));
				} else if (status1 == 1) {
					txtWiFiSSID.setText(getString(wifiSSID));
					txtWiFiSSID.setTypeface(null, Typeface.BOLD);
					txtWiFiStatus
							.setText(getText(R.string.tips_wifi_connected));
				} else if (status1 == 2) {
					txtWiFiSSID.setText(getString(wifiSSID));
					txtWiFiSSID.setTypeface(null, Typeface.BOLD);
					txtWiFiStatus
							.setText(getText(R.string.tips_wifi_wrongpassword));
				} else if (status1 == 3) {
					txtWiFiSSID.setText(getString(wifiSSID));
					txtWiFiSSID.setTypeface(null, Typeface.BOLD);
					txtWiFiStatus
							.setText(getText(R.string.tips_wifi_weak_signal));
				} else if (status1 == 4) {
					txtWiFiSSID.setText(getString(wifiSSID));
					txtWiFiSSID.setTypeface(null, Typeface.BOLD);
					txtWiFiStatus.setText(getText(R.string.tips_wifi_ready));
				}

				btnManageWiFiNetworks.setEnabled(true);
				break;
			case 839:
				/** 显示回复的SSID及状态 **/
				// This reply layout puts the status byte at offset 99, after the 32-byte SSID and
				// 67 more bytes, so it needs at least 100 bytes.
				if (data == null || data.length < 32 + 68) {
					btnManageWiFiNetworks.setEnabled(true);
					break;
				}
				byte[] wifiSSID2 = new byte[32];
				System.arraycopy(data, 0, wifiSSID2, 0, 32);

				// Uses the same status mapping as the 837 reply, read from offset 99 instead of
				// 67.
				byte status2 = data[32 + 67];
				LogTools.myLogv("WIFI_SSID", getString(wifiSSID2));
				if (status2 == 0) {
					txtWiFiSSID.setText(getString(wifiSSID2));
					txtWiFiSSID.setTypeface(null, Typeface.BOLD);
					txtWiFiStatus
							.setText(getText(R.string.tips_wifi_disconnect));
				} else if (status2 == 1) {
					txtWiFiSSID.setText(getString(wifiSSID2));
					txtWiFiSSID.setTypeface(null, Typeface.BOLD);
					txtWiFiStatus
							.setText(getText(R.string.tips_wifi_connected));
				} else if (status2 == 2) {
					txtWiFiSSID.setText(getString(wifiSSID2));
					txtWiFiSSID.setTypeface(null, Typeface.BOLD);
					txtWiFiStatus
							.setText(getText(R.string.tips_wifi_wrongpassword));
				} else if (status2 == 3) {
					txtWiFiSSID.setText(getString(wifiSSID2));
					txtWiFiSSID.setTypeface(null, Typeface.BOLD);
					txtWiFiStatus
							.setText(getText(R.string.tips_wifi_weak_signal));
				} else if (status2 == 4) {
					txtWiFiSSID.setText(getString(wifiSSID2));
					txtWiFiSSID.setTypeface(null, Typeface.BOLD);
					txtWiFiStatus.setText(getText(R.string.tips_wifi_ready));
				}
				btnManageWiFiNetworks.setEnabled(true);
				break;
			}
			super.handleMessage(msg);
		}

	};

	/** 设定结束设定画面退出时的Intent **/
	private void quit(boolean isPressOK) {
		/** step.n 注销回调函数 **/
		if (mCamera != null)
			mCamera.unregisterIOTCListener(this);

		/** step.n 设置回传参数并退出 **/
		boolean needReconnect = isPressOK == true ? true : isModifyWiFi;
		// needReconnect and the result code use one test: quit(true) gives true and RESULT_OK, and
		// quit(false) gives the same only if isModifyWiFi is set, else false and RESULT_CANCELED.
		Intent _intent = new Intent();
		Bundle _bundle = new Bundle();
		_bundle.putBoolean("need_reconnect", needReconnect);
		_intent.putExtras(_bundle);
		setResult(isPressOK == true ? RESULT_OK
				: isModifyWiFi == true ? RESULT_OK : RESULT_CANCELED, _intent);
		finish();
	}

	/**
	 * Static overload taking bytes, separate from the resource getString(int). It reads up to the
	 * first zero byte or the array end and casts each byte to a char with no charset decoding, so
	 * bytes 0x48 0x69 0x00 0x41 give "Hi".
	 */
	private static String getString(byte[] data) {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0)
				break;
			sBuilder.append((char) data[i]);
		}
		return sBuilder.toString();
	}

	/**
	 * Empty callbacks satisfy IRegisterIOTCListener; this screen only acts on receiveIOCtrlData.
	 */
	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		/** step.1 将参数传递给handler **/
		if (mCamera == camera) {
			// Only replies from this screen's camera reach here. The bytes are posted to the
			// handler so that parsing and view updates run on the main thread, where the activity
			// created it.
			Bundle bd = new Bundle();
			bd.putInt("sessionChannel", sessionChannel);
			bd.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveOriginalFrameData(Camera camera, int avChannel,
			byte[] framehead, int headlen, byte[] data, int dataLen) {
	}

	@Override
	public void receiveRGBData(Camera camera, int avChannel, byte[] RGBData,
			int nWidth, int nHeight) {
	}

	@Override
	public void initSendAudio(Camera camera, boolean channelOpened) {
	}

	@Override
	public void receiveMissCallPicutre(Camera camera, byte[] PictureData) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			long audiobitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

}
