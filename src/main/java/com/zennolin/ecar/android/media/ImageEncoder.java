/*
 * Turns the image at a URL into a PNG data URI string for a callback. getBase64String starts
 * ImageLoader with this object's handler. When a loaded bitmap arrives for the same URL,
 * encoderTask compresses and encodes it off the main thread and delivers the result on the main
 * thread. A failure message starts the load again with no limit, and a message already carrying a
 * Base64 string goes straight to the callback.
 */
package com.zennolin.ecar.android.media;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zennolin.ecar.android.net.ImageLoader;
import com.zennolin.ecar.android.utils.Base64;

import java.io.ByteArrayOutputStream;

/**
 * This class use for get base image from url
 * only support current activity and forever loop
 */
public class ImageEncoder {

	public static interface IAsyncResult{
		public void onFinish(String url, String base64);
	}
	
	/**
	 * Created with no Looper argument, so it binds to the constructing thread's Looper;
	 * ImageEncoder must be constructed on such a thread.
	 */
	private ImgCacheHandler imgCacheHandler = new ImgCacheHandler();
	private String url;
	private IAsyncResult callback;
	
	static int HANDLE_MSG_ID_BASE64 = 0x121;
	static int HANDLE_MSG_ID_FAILED = 0x122;
	static String HANDLE_MSG_VAL_BASE64 = "BASE64_VAL";
	
	public ImageEncoder(String url, IAsyncResult callback){
		this.url = url;
		this.callback = callback;
	}
	
	public void getBase64String(){
		
		// An empty URL or a null callback starts nothing, so the callback is never called.
		if(!url.equals("") && callback != null){
			ImageLoader.start(url, imgCacheHandler);
		}
	}
	
	private String getBase64Uri(Bitmap bitmap){
		
		ByteArrayOutputStream oStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
		byte[] b = oStream.toByteArray();
		// base64 transform
		String imgbase64 = "data:image/png;base64," + Base64.encodeBytes(b);
		
		return imgbase64;
	}
	
	@SuppressLint("HandlerLeak")
	class ImgCacheHandler extends Handler {
		 
        @Override
        public void handleMessage(Message msg) {
        		Bundle data = msg.getData();
        		
        		if(msg.what == HANDLE_MSG_ID_BASE64){
        			
        			String ret = data.getString(HANDLE_MSG_VAL_BASE64);
        			if(!(ret==null || "".equals(ret))){
        				callback.onFinish(url, ret);
        			}
        			
        		}else if(msg.what == HANDLE_MSG_ID_FAILED){
        			// retry
        			ImageLoader.start(url, imgCacheHandler);
        		}else if(msg.what == ImageLoader.HANDLER_MESSAGE_ID){
        			// image loaded
        			Bitmap bitmap = (Bitmap)data.getParcelable(ImageLoader.BITMAP_EXTRA);
        			
        			String bitmapUrl = data.getString(ImageLoader.IMAGE_URL_EXTRA);
        			
        			// Bitmaps for any other URL are ignored.
        			if(url.equals(bitmapUrl)){
        				new encoderTask().execute(bitmap);
        			}
        		}
        	}
	}
	class encoderTask extends AsyncTask<Bitmap, Integer, String> {
		
		protected String doInBackground(Bitmap... params) {
			
			String re = null;
			
			if(params!=null && params.length>0){
				Bitmap bitmap = params[0];
				re = getBase64Uri(bitmap);
			}
			
			return re;
		}

		protected void onPostExecute(String result) {
			// A null or empty result skips the callback.
			if(!(result==null || "".equals(result))){
				callback.onFinish(url, result);
			}
		}
	}
}
