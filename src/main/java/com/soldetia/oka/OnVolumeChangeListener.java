package com.soldetia.oka;

public interface OnVolumeChangeListener {
	
	/**
	 * 声音改变时返回的回调
	 * @param vol
	 */
	public void onVolumeChange(int vol);
}
