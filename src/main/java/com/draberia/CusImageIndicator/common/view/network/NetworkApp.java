/*
 * Initialises the Universal Image Loader singleton once with its default configuration when the
 * process starts; getImageLoader returns that same singleton, so it is usable only after onCreate
 * has run.
 */
package com.draberia.CusImageIndicator.common.view.network;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Application base of the image library: sets up the shared image loader that
 * NetworkImageIndicatorView's pages load their URLs with.
 */
public class NetworkApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}
}
