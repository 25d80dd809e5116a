/*
 * Fetches image bytes through the static site on a fixed pool of three threads, decodes them, and
 * reports each result as a message to the caller's Handler. start checks the url-keyed memory
 * cache first. On a hit it reports at once from the calling thread; on a miss it queues a loader
 * whose run fetches, caches and reports. Cached bitmaps last as long as the process and are keyed
 * by url alone, so switching the site with setNetwork does not drop them.
 */
package com.zennolin.ecar.android.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread through the site set with setNetwork (a plain BbSite until
 * then), keeps them in memory, and reports each to a handler: what 0 with the bitmap under
 * "droidfu:extra_bitmap" and its url under "droidfu:uri_bitmap", or what 0x122 when the load failed.
 */
public class ImageLoader implements Runnable {
	public static final int HANDLER_MESSAGE_ID = 0;
	public static final int HANDLER_MESSAGE_FAILED = 0x122;
	public static final String BITMAP_EXTRA = "droidfu:extra_bitmap";
	public static final String IMAGE_URL_EXTRA = "droidfu:uri_bitmap";

	private static BbSite network = new BbSite();
	private static ExecutorService executor;
	private static Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	private String url;
	private Handler handler;

	private ImageLoader(String url, Handler handler) {
		this.url = url;
		this.handler = handler;
	}

	public static void setNetwork(BbSite site) {
		network = site;
	}

	/**
	 * Creates the pool only once and does not use the context, which is why start can pass null;
	 * synchronized so two first calls cannot both build a pool.
	 */
	public static synchronized void initialize(Context context) {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(3);
		}
	}

	public static void start(String url, ImageView imageView) {
		// The handler is created on the calling thread and uses that thread's Looper, so this
		// overload must be called from a thread that has one, such as the main thread.
		start(url, new ImageViewHandler(imageView));
	}

	public static void start(String url, Handler handler) {
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			notify(handler, url, bitmap);
		} else {
			initialize(null);
			executor.execute(new ImageLoader(url, handler));
		}
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		try {
			byte[] data = network.get(url);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null covers both a thrown exception (a null byte array included) and bytes the decoder
		// cannot read; failures are never cached, so a later start for the same url fetches again.
		if (bitmap == null) {
			handler.sendEmptyMessage(HANDLER_MESSAGE_FAILED);
			return;
		}
		cache.put(url, bitmap);
		notify(handler, url, bitmap);
	}

	private static void notify(Handler handler, String url, Bitmap bitmap) {
		Message msg = handler.obtainMessage(HANDLER_MESSAGE_ID);
		Bundle data = new Bundle();
		data.putParcelable(BITMAP_EXTRA, bitmap);
		data.putString(IMAGE_URL_EXTRA, url);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	static class ImageViewHandler extends Handler {
		private ImageView imageView;

		ImageViewHandler(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void handleMessage(Message msg) {
			// Failure messages are ignored here, so the view keeps whatever image it already
			// showed.
			if (msg.what == HANDLER_MESSAGE_ID) {
				imageView.setImageBitmap(transform((Bitmap) msg.getData().getParcelable(BITMAP_EXTRA)));
			}
		}

		protected Bitmap transform(Bitmap bitmap) {
			return bitmap;
		}
	}
}
