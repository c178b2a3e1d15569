/*
 * Holds one device's saved fields plus its runtime Status text. Screens find it by UUID and UID,
 * and write changed fields back through DatabaseManager.updateDeviceInfoByDBID using DBID.
 */
package com.valmefen.ipcmate.smartv;

/**
 * One saved device as Main lists it; UUID ties it to its MyCamera in Main.CameraList.
 */
public class DeviceInfo {
	/**
	 * The row _id that updateDeviceInfoByDBID uses.
	 */
	public long DBID;
	public String UUID;
	public String UID;
	public String NickName;
	public String View_Account;
	public String View_Password;
	public String Status;
	public int Devtype;
	public int EventNotification;
	public int EventSnap;
	public int ChannelIndex;

	/**
	 * The parameters list nickname before uid, in a different order from the fields.
	 */
	public DeviceInfo(long db_id, String uuid, String nickname, String uid, String view_acc, String view_pwd,
			String status, int event_notification, int event_snap, int channel_index, int devtype) {
		DBID = db_id;
		UUID = uuid;
		NickName = nickname;
		UID = uid;
		View_Account = view_acc;
		View_Password = view_pwd;
		Status = status;
		EventNotification = event_notification;
		EventSnap = event_snap;
		ChannelIndex = channel_index;
		Devtype = devtype;
	}
}
