package com.valmefen.ipcmate.imgloader;

public class ImageItem {

	/**
	 * 1 marks an image entry; 0 marks a disabled entry in ImageGridActivity's adapter.
	 */
	int ImgDatetype;
	String ImgDate;
	String ImgTime;
	String ImgPath;
	
	
	public String getImgPath() {
		return ImgPath;
	}
	public void setImgPath(String mImgPath) {
		this.ImgPath = mImgPath;
	}
	public String getImgTime() {
		return ImgTime;
	}
	public void setImgTime(String mImgTime) {
		this.ImgTime = mImgTime;
	}
	public String getImgDate() {
		return ImgDate;
	}
	public void setImgDate(String mImgDate) {
		this.ImgDate = mImgDate;
	}
	public int getImgDatetype() {
		return ImgDatetype;
	}
	public void setImgDatetype(int mImgDatetype) {
		this.ImgDatetype = mImgDatetype;
	}
	
}
