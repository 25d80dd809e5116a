/*
 * Resolves a content Uri to the file path in MediaStore's DATA column by reading only the first
 * row of a managed query.
 */
package com.zennolin.ecar.android.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class TakePicUtil 
{
	public static final String IS_NEED_CROP = "isNeedCrop";
	
	public static String getFileUrl(Context cont, Uri dataUri)
	{
		String[] proj = {MediaStore.Images.Media.DATA };
		// managedQuery belongs to Activity, so passing any other Context throws
		// ClassCastException.
		Activity activity = (Activity)cont;
		Cursor cursor = activity.managedQuery(dataUri, proj, null, null, null);
		// null when the provider gives no result, no row or no data column
		if (cursor == null) return null;
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index < 0 || !cursor.moveToFirst()) return null;
		String path = cursor.getString(column_index);
		
		return path;
	}
}
