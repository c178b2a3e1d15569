/*
 * Writes a raw recorded stream to a new file named with the time and channel, under SmartV/<uid>/
 * in external storage. The constructor builds the path and opens the stream through CreateFile,
 * and it stores the result in mState, which gates every write. WriteData appends bytes and adds
 * them to nFileLen, which GetFileLen returns. Callers construct the object, write data, then call
 * Close.
 */
package com.valmefen.ipcmate.smartv;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class FileOperation {
	private static final String TAG = "FileOperation";
	// 设置手机中存放录像的路径
	private String filepath = Environment.getExternalStorageDirectory() + "/SmartV/";
	FileOutputStream out = null;
	boolean mState =  false;
	int nFileLen = 0;
	/**
	 * Zero-based channel; the file name shows it plus one.
	 */
	public int nChannel = 0;
		
	public FileOperation(String uid, int channel)
	{
		// This must be set before CreateFile runs, because the file name uses it.
		nChannel = channel;
		filepath = filepath + uid + "/";
		Log.v(TAG, "filepath =" + filepath);
		if(!CreateFile(filepath))
		{
			Log.v(TAG, "create file failed");
			mState = false;
		}
		else
			mState = true;
	}
	/**
	 * Creates any missing directories, creates the file, then opens a stream on it; it returns
	 * false if creating the file throws an IOException or opening the stream throws
	 * FileNotFoundException.
	 */
	public boolean CreateFile(String filepath){
        File file = new File(filepath);
        if(!file.exists()){
        	file.mkdirs();
        }
		
        String s = filepath + getFileNameWithTime(); 
		File destfile = new File(s);
		
		if(!destfile.exists()){
			try {
				destfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		// This checks the directory, not the new file.
		if(file.exists()){
			try {
				out = new FileOutputStream(s);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			}
			if(out != null)
				return true;
		}
		return false;
	}
	
	public int GetFileLen(){
		return nFileLen;
	}
	
	public void WriteData(byte[] buffer, int nLen){
		// When the stream did not open, data is dropped without notice; on an IOException the
		// bytes are not counted.
		if(mState){
			try {
				out.write(buffer ,0, nLen);
				nFileLen += nLen;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void Close(){
		if(out != null){
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
    private String getFileNameWithTime(){
    	Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		int mHour = c.get(Calendar.HOUR_OF_DAY);// 获取当前时间
		int mMinute = c.get(Calendar.MINUTE);
		int mSec = c.get(Calendar.SECOND);
		int mMilSec = c.get(Calendar.MILLISECOND);
		
		// For example, 09:05:07 on channel index 0 ends the name in "_090507_CH01.264"; a second
		// file for the same channel in the same second gets the same name, and
		// FileOutputStream(String) truncates it.
		return String.format("REC_%04d%02d%02d_%02d%02d%02d_CH%02d.264", mYear, mMonth, mDay, mHour, mMinute, mSec, nChannel+1);
    }
}
