/*
 * Plain holder that pairs a database row id with a device UID and a nickname.
 */
package com.valmefen.ipcmate.smartv;

public class AccInfo {
	public long DBID;
	public String UID;
	public String NickName;
	public AccInfo(long db_id, String uid, String acc_name) {
		this.DBID = db_id;
		this.UID = uid;
		this.NickName = acc_name;
	}
}
