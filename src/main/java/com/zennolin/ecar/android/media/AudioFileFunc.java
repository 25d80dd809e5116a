/*
 * Chooses a voice cache directory, under external storage when it is mounted and under the app
 * cache directory otherwise, and creates it; mediaPath stays null until initialize has run.
 */
package com.zennolin.ecar.android.media;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AudioFileFunc {

	public static String mediaPath;

	
	public static String getMediaPath() {
		return mediaPath;
	}
	
	public static void initialize(Context context){
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
            // 有存储的SDCard  
            mediaPath = Environment.getExternalStorageDirectory().getPath() +  "/dearu1/voicecache";  
        } else {  
            // 如果没有SD卡,则存储在手机系统中  
            mediaPath = context.getCacheDir() + "/dearu1/voicecache";  
        } 
        
        new File(mediaPath).mkdirs();
	}
}
