// Stand-in for the WebImageView widget of an HTTP library: an ImageView showing the image at a
// URL, loaded by universal-image-loader when that loader is initialized; otherwise it keeps its
// default image (or stays blank).
package com.android.http;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class WebImageView extends ImageView {
	public WebImageView(Context context) {
		super(context);
	}

	public void setDefaultImageResId(int resId) {
		setImageResource(resId);
	}

	/** loader may be null; ImageLoader.getInstance() is used then. */
	public void setImageUrl(String url, ImageLoader loader) {
		ImageLoader l = loader != null ? loader : ImageLoader.getInstance();
		if (l.isInited()) {
			l.displayImage(url, this);
		}
	}
}
