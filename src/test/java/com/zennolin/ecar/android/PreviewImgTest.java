/*
 * Writes a blank 100×60 PNG to the app's cache and opens the preview on it with the head-view
 * flag. It zooms in once, turns the image right twice and sends. It then checks that the screen
 * returns OK with the same path, and that the file on disk was rewritten with its sides swapped.
 */
package com.zennolin.ecar.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PreviewImgTest extends AppTest {

	@Test
	public void zoomedAndRotatedPhotoIsWrittenBackAndReturned() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
		FileOutputStream os = new FileOutputStream(photo);
		Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		// Closed before the preview starts, so the activity reads a complete file.
		os.close();
		PreviewImgActivity preview = start(PreviewImgActivity.class,
				new Intent().putExtra("photoUrl", photo.getPath()).putExtra("updateheadview", "true"));
		preview.findViewById(R.id.cropimage_zoomin).performClick();
		preview.findViewById(R.id.right_rotate).performClick();
		preview.findViewById(R.id.right_rotate).performClick();
		preview.findViewById(R.id.btnSend).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		assertEquals(photo.getPath(), shadowOf(preview).getResultIntent().getStringExtra("photoUrl"));
		assertEquals(60, BitmapFactory.decodeFile(photo.getPath()).getWidth()); // turned a quarter, at scale 1
	}
}
