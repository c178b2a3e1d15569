/*
 * A listener that receives a pixel buffer, a frame size and two integer values per frame from
 * FilePlayer.
 */
package com.valmefen.ipcmate.smartv;

public interface FilePlaybackInterface  
{  
    public abstract void FilePlaybackCallback(int p, byte[] pixel, int nWidth, int nHeight, int nTotalPlayTime, int nCurrnetTime);   
}
