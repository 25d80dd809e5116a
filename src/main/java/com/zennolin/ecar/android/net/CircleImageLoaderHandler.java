/*
 * An image view handler whose transform step turns each loaded bitmap into a square ARGB bitmap
 * that holds a circular cut of it.
 */
package com.zennolin.ecar.android.net;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Shows the loaded image cut to a circle.
 */
public class CircleImageLoaderHandler extends ImageLoader.ImageViewHandler {

	public CircleImageLoaderHandler(ImageView imageView) {
		super(imageView);
	}

	@Override
	protected Bitmap transform(Bitmap bitmap) {
		// Overrides transform so the loaded bitmap is replaced by its circular cut.
		return getRoundedCornerBitmap(bitmap);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// The side is the shorter edge, so a 200 by 120 bitmap gives a 120 by 120 output.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, size, size);
		// The oval is drawn first as a mask on the transparent output.
		canvas.drawOval(new RectF(rect), paint);
		// SRC_IN keeps the bitmap's pixels only where the oval was drawn and leaves the rest
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The same rect is used for source and destination, so the top-left size-by-size part is
		// drawn unscaled; for 200 by 120 that is columns 0 to 119.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
