package com.tutk.IOTC;

/**
 * NAME
 * St_LanSearchResp
 * DESCRIPTION
 * LAN搜索响应结构体
 */
public class St_LanSearchResp {
	
	 /**
	  * Fixed buffer sizes follow the native structure layout and must not change independently of
	  * it.
	  */
	 public byte[] UID = new byte[20];           ///< 连接口令
	 public byte[] IP = new byte[17];            ///< IP 地址
	 public int port;                        ///< 端口
	 public char[] DevName = new char[129];       ///< 设备名称
}
