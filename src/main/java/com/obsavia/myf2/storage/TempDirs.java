/*
 * Builds the app's temporary folder paths under external storage once, at class load, plus two
 * flags that start false.
 */
package com.obsavia.myf2.storage;

import android.os.Environment;

public class TempDirs {
	/**
	 * The image and temporary folders sit under this root, each ending in a slash so file names
	 * can be appended directly.
	 */
	public static String rootPath= Environment.getExternalStorageDirectory().getPath()+"/GomeBorrower/temp/";
	public static String imagePath= rootPath+"image/";
	public static  String temporaryPath = rootPath+"temporary/";
	public static boolean isDebug = false;
	public static boolean isTest = false;
}
