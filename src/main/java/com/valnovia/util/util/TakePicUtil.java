package com.valnovia.util.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class TakePicUtil {

	/** 是否需要截图 */
	public static final String IS_NEED_CROP = "isNeedCrop";

	/**
	 * cont must be an Activity. Returns the file path from the first row of the query result.
	 */
	public static String getFileUrl(Context cont, Uri dataUri) {
		// 得到选择图片的地址
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = ((Activity) cont).managedQuery(dataUri, proj, null, null,
				null);
		int index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(index);
		return path;
	}

}
