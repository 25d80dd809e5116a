/*
 * Downloads a URL with HttpURLConnection and returns the whole response body as one byte array,
 * copied 4 KB at a time.
 */
package com.zennolin.ecar.android.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The network the image loader fetches through.
 */
public class BbSite {

	public byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// For error statuses such as 404, getInputStream throws IOException, so those replies come
		// out as exceptions, not bytes.
		InputStream is = conn.getInputStream();
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
			}
			return os.toByteArray();
		} finally {
			// The stream is closed and the connection released whether the copy succeeds or
			// throws.
			is.close();
			conn.disconnect();
		}
	}
}
