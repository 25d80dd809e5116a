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
	 * cont must be an Activity. Returns the file path from the first row of the query result, or
	 * null when the provider gives no result, no row or no data column.
	 */
	public static String getFileUrl(Context cont, Uri dataUri) {
		// 得到选择图片的地址
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = ((Activity) cont).managedQuery(dataUri, proj, null, null,
				null);
		if (cursor == null) {
			return null;
		}
		int index = cursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if (index < 0 || !cursor.moveToFirst()) {
			return null;
		}
		String path = cursor.getString(index);
		return path;
	}

}
