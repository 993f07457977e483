package com.drametro.android.kone.Listener;

/**
 * 盒子U盘扫描结束回调
 */
public interface UDiskScanEndListener {

	/** @param s 盒子返回的U盘歌曲列表 */
	void ScanEnd(String s);
}
