/*
 * Holds constants for the server base address, its share endpoint, and the local voice and picture
 * folders.
 */
package com.garrador.client;

import android.os.Environment;

public class Config {
	public static final String URL="http://www.appservice.example:8080/";
	public static final String SHARE_URL=URL+"shipService/api?";
	/**
	 * The paths below are built from this once, at class load.
	 */
	public static  String SDCARD= Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String VOICE_BASE_PATH= SDCARD+"/hyb/voice/";
	public static final String PIC_BASE_PATH= SDCARD+"/hyb/pic/";
}
