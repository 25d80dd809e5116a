/*
 * Static HTTP helpers that return response bodies as text, with each line followed by "\n". When
 * NetworkStateReceiver.isConnected is false, each one returns a fixed JSON body with code "fail"
 * without touching the network, so callers still get parseable output. RequestResult(url) performs
 * a GET, RequestResult(url, bitmap) uploads a PNG as a multipart part, and post sends text fields
 * plus optional files as multipart/form-data with a random boundary. The RequestResult variants
 * log errors and return whatever was read, often "". post throws IOException on connect or write
 * failures and returns its own failure JSON on a non-200 status.
 */
package com.zennolin.ecar.android.net;

import android.graphics.Bitmap;
import android.util.Log;

import com.zennolin.ecar.android.utils.service.NetworkStateReceiver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class HttpHelper {
	private static final String DEBUG_TAG = "net.out";
	public static interface NetResultCallback{
		void  resultArrived(String resultCode,String result);
	} 
	/**
	 * With no method set, HttpURLConnection sends a GET. A malformed URL is logged and "" is
	 * returned.
	 */
	public static String RequestResult(String httpUrl) {
		String resultData = "";
		if(!NetworkStateReceiver.isConnected){
			resultData = "{\"code\":\"fail\",\"result\":\"***网络异常请检查网络.***\",\"date\":\"\",\"count\":0,\"hashCode\":\"\"}";
		}else{
		InputStreamReader is = null;
		URL url = null;
		try {
			url = new URL(httpUrl);
		} catch (MalformedURLException e1) {
			Log.d(DEBUG_TAG, "create URL Exception");
		}

		HttpURLConnection urlConn = null;
		if (url != null) {
			try {
				urlConn = (HttpURLConnection) url.openConnection();
				is = new InputStreamReader(urlConn.getInputStream());
				BufferedReader bufferReader = new BufferedReader(is);
				String inputLine = null;
				while ((inputLine = bufferReader.readLine()) != null) {
					// Lines are rejoined with "\n", so a body "a\r\nb" comes back as "a\nb\n".
					resultData += inputLine + "\n";
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					} else {
						// A null reader means the response stream never opened, so the URL is
						// logged for diagnosis.
						Log.d("url_error",httpUrl);
					}
					urlConn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.d(DEBUG_TAG, "URL is NULL");
		}
		}
		return resultData;
	}
	public static String RequestResult(String httpUrl,Bitmap bitmap) {
		String resultData = "";
		if(!NetworkStateReceiver.isConnected){
			resultData = "{\"code\":\"fail\",\"result\":\"***网络异常请检查网络.***\",\"date\":\"\",\"count\":0,\"hashCode\":\"\"}";
		}else{
		InputStreamReader is = null;
		String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
		URL url = null;
		try {
			url = new URL(httpUrl);
		} catch (MalformedURLException e1) {
			Log.d(DEBUG_TAG, "create URL Exception");
		}

		HttpURLConnection urlConn = null;
		if (url != null) {
			try {
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setReadTimeout(5 * 1000); // 设置读取超时为5秒
				urlConn.setConnectTimeout(3 * 60 * 1000); // 设置连接超时为3分钟
				urlConn.setDoInput(true); // 允许输入
				urlConn.setDoOutput(true); // 允许输出
				urlConn.setUseCaches(false); // 不允许使用缓存
				urlConn.setRequestMethod("POST");
				urlConn.setRequestProperty("connection", "keep-alive");
				urlConn.setRequestProperty("Charset", "UTF-8");
				urlConn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + BOUNDARY);
				DataOutputStream outStream = new DataOutputStream(urlConn.getOutputStream());
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				// The PNG bytes go as one file part "pic", as post sends its files, then the closing
				// boundary.
				bitmap.compress(Bitmap.CompressFormat.PNG, 70, ostream);
				outStream.writeBytes("--" + BOUNDARY + "\r\n");
				outStream.writeBytes("Content-Disposition: form-data; name=\"pic\";filename=\"pic.png\"\r\n\r\n");
				outStream.write(ostream.toByteArray(), 0, ostream.size());
				// The boundary followed by "--" marks the end of the multipart body.
				outStream.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
				ostream.close();

				outStream.flush();
				is = new InputStreamReader(urlConn.getInputStream());
				BufferedReader bufferReader = new BufferedReader(is);
				String inputLine = null;
				while ((inputLine = bufferReader.readLine()) != null) {
					resultData += inputLine + "\n";
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					urlConn.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.d(DEBUG_TAG, "URL is NULL");
		}
		}
		return resultData;
	}
	/**
	 * params must not be null because its entries are iterated. files may be null, in which case
	 * only text fields are sent.
	 */
	public static String post(String servUrl, Map<String, String> params,
			Map<String, File> files) throws IOException {

		if (!NetworkStateReceiver.isConnected) {
			return "{\"code\":\"fail\",\"result\":\"***网络异常请检查网络.***\",\"date\":\"\",\"count\":0,\"hashCode\":\"\"}";
		} else {
			String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
			String PREFIX = "--", LINEND = "\r\n";

			URL uri = new URL(servUrl);
			HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST"); // Post方式
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data;"
					+ "boundary=" + BOUNDARY);

			// 首先组拼文本类型的参数
			StringBuilder sb = new StringBuilder();
			// Each field becomes its own part; for example, cid=42 is written as
			// "--BOUNDARY\r\nContent-Disposition: form-data; name=\"cid\"\r\n\r\n42\r\n".
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINEND);
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"" + LINEND);
				sb.append(LINEND);
				sb.append(entry.getValue());
				sb.append(LINEND);
			}
			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			// getBytes uses the platform default charset to encode the text fields.
			ds.write(sb.toString().getBytes());

			// 发送文件数据
			if (files != null) {
				// Every file part uses the form name "pic" and takes the map key as its filename.
				// Contents are copied in 1024-byte chunks.
				for (Map.Entry<String, File> file : files.entrySet()) {
					ds.writeBytes("--" + BOUNDARY + "\r\n");
					ds.writeBytes("Content-Disposition: form-data; name=\"pic\";filename=\""
							+ file.getKey() + "\"" + "\r\n");
					ds.writeBytes("\r\n");
					FileInputStream fStream = new FileInputStream(file
							.getValue());
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					int length = -1;
					while ((length = fStream.read(buffer)) != -1) {
						ds.write(buffer, 0, length);
					}
					ds.writeBytes(LINEND);
					fStream.close();
				}
			}

			// Writes the closing delimiter "--BOUNDARY--\r\n" after all the parts.
			ds.writeBytes(PREFIX + BOUNDARY + PREFIX + LINEND);
			ds.flush();

			// getResponseCode sends the request and reads the status line. Any status other than
			// 200 returns a fixed failure JSON without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "{\"code\":\"fail\",\"result\":\"***android req err.***\",\"date\":\"\",\"count\":0,\"hashCode\":\"\"}";
			}

			// getting result from the POST
			InputStreamReader is = null;
			String resultData = "";

			try {
				is = new InputStreamReader(conn.getInputStream());
				BufferedReader bufferReader = new BufferedReader(is);

				String inputLine = null;
				while ((inputLine = bufferReader.readLine()) != null) {
					resultData += inputLine + "\n";
				}

			} catch (IOException e) {
				// Read errors are logged, and whatever text was read before the error is returned.
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					} else {
						Log.d("url_error", servUrl);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return resultData;
		}
	}
}
