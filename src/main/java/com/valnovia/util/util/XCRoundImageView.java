/*
 * An ImageView drawn inside a circle with a white rim. onDraw paints a white disc slightly larger
 * than the clip circle, then clips to a circular path, fills it white and draws the image inside,
 * restoring the canvas afterwards.
 */
package com.valnovia.util.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图像imageview类
 * 
 */
public class XCRoundImageView extends ImageView {

	/**
	 * Built once on the first draw and reused, so later size changes do not move the clip circle.
	 */
	Path path;
	Paint paint;
	public PaintFlagsDrawFilter mPaintFlagsDrawFilter;

	public XCRoundImageView(Context context) {
		this(context, null);
	}

	public XCRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Three pixels are taken off each side's length. A 103x103 view gives a clip radius of 50
		// centred at (50,50) and a white disc of radius 51.5.
		float h = (float) (getMeasuredHeight() - 3);
		float w = (float) (getMeasuredWidth() - 3);
		//初始化圆形裁剪路径
		if (path == null) {
			path = new Path();
			path.addCircle(w / 2, h / 2,
					Math.min(w / 2, h / 2), Path.Direction.CCW);
			path.close();
		}
		//画圆
		canvas.drawCircle(w / 2, h / 2,
				(float) Math.min(w / 2, h / 2) + 1.5f, paint);
		// The count is read before save(), so restoreToCount removes the clip once the image is
		// drawn.
		int saveCount = canvas.getSaveCount();
		canvas.save();
		canvas.setDrawFilter(mPaintFlagsDrawFilter);
		canvas.clipPath(path);
		canvas.setDrawFilter(mPaintFlagsDrawFilter);
		canvas.drawColor(Color.WHITE);
		super.onDraw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
