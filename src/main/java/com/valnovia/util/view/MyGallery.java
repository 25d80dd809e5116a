/*
 * Adds nothing to Gallery except a destroy method with an empty body, so calling it has no effect
 * on the gallery.
 */
package com.valnovia.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The banner gallery of the home tab and the store page.
 */
public class MyGallery extends Gallery {
	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Called when the screen goes; the gallery holds nothing that outlives it. */
	public void destroy() {
	}
}
