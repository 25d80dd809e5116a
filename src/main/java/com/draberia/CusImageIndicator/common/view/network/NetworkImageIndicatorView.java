/*
 * Turns an array of image URLs into indicator pages, building one web image view per URL that
 * center-crops and shows the launcher icon as its default image, then appending each view to the
 * parent indicator.
 */
package com.draberia.CusImageIndicator.common.view.network;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.http.WebImageView;
import com.draberia.CusImageIndicator.common.view.ImageIndicatorView;
import com.draberia.CusImageIndicator.common.view.R;

public class NetworkImageIndicatorView extends ImageIndicatorView {

	public NetworkImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageIndicatorView(Context context) {
		super(context);
	}

	/**
	 * A null array throws NullPointerException and an empty array adds no pages; otherwise pages
	 * follow array order, so three URLs give three pages.
	 */
	public void setupLayoutByImageUrl(String[] urlList) {
		if (null == urlList) {
			throw new NullPointerException();
		}
		int len = urlList.length;
		if (len > 0) {
			for (int index = 0; index < len; index++) {
				WebImageView pageItem = new WebImageView(getContext());
				pageItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
				pageItem.setDefaultImageResId(R.drawable.ic_launcher);
				pageItem.setImageUrl(urlList[index],NetworkApp.getImageLoader());
				super.addViewItem(pageItem);
			}
		}
	}
}
