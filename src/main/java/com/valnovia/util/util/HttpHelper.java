/*
 * Makes blocking HTTP calls with HttpURLConnection and returns the response body as a String: a
 * plain GET, a multipart POST of one bitmap, and a multipart POST of text fields plus files. Each
 * one first asks NetworkHelper whether a network is connected and, if not, returns a fixed JSON
 * string with code "fail" without making any request. Responses are read line by line into one
 * string that callers parse themselves. The RequestResult overloads log and swallow I/O errors,
 * while post throws errors from connecting and writing. On Android these calls must run off the
 * main thread.
 */
package com.valnovia.util.util;

import com.zennolin.ecar.android.net.NetworkHelper;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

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

  public interface NetResultCallback {
    public void resultArrived(String url, String data);
  }

  // 通用GET方法
  public static String RequestResult(Context context, String httpUrl) {
    // Stays empty when the URL is malformed or the request fails, so callers cannot tell those
    // cases from an empty body.
    String result = "";

    if (NetworkHelper.DetectNetWork(context).isConect()) {
      InputStreamReader in = null;

      URL url = null;
      try {
        url = new URL(httpUrl);
      } catch (MalformedURLException e) {
        Log.d(HttpHelper.DEBUG_TAG, "create URL Exception");
      }

      HttpURLConnection connection = null;

      if (url != null) {
        try {
          connection = (HttpURLConnection) url.openConnection();

          in = new InputStreamReader(connection.getInputStream());

          BufferedReader bufferedReader = new BufferedReader(in);

          String line = null;

          // readLine strips line endings and each line gets a "\n" back, so a one-line body {}
          // comes back as {} followed by a newline.
          while ((line = bufferedReader.readLine()) != null) {
            result += line + "\n";
          }
        } catch (IOException err) {
          err.printStackTrace();
        } finally {
          try {
            if (in != null) {
              in.close();
            } else {

              // A null reader means the response stream never opened, so the URL that failed is
              // logged.
              Log.d("url_error", httpUrl);
            }
            connection.disconnect();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }

      } else {
        Log.d(HttpHelper.DEBUG_TAG, "URL is NULL");
      }
    } else {
      // A JSON object with code "fail" and count 0, returned without any request so callers can
      // parse it the same way they parse a response.
      result = "{\"code\":\"fail\",\"result\":\"***网络异常请检查网络.***\",\"date\":\"\",\"count\":0,\"hashCode\":\"\"}";
    }

    return result;
  }

  // 通用POST方法
  public static String RequestResult(Context context, String httpUrl, Bitmap bitmap) {
    String result = "";

    if (NetworkHelper.DetectNetWork(context).isConect()) {
      // 定义 BOUNDARY(随机字符) 作为分隔数据的边界
      String BOUNDARY = UUID.randomUUID().toString();

      InputStreamReader in = null;

      URL url = null;
      try {
        url = new URL(httpUrl);
      } catch (MalformedURLException e) {
        Log.d(HttpHelper.DEBUG_TAG, "create URL Exception");
      }

      HttpURLConnection connection = null;

      if (url != null) {
        try {
          connection = (HttpURLConnection) url.openConnection();
          // Reads time out after 5 seconds, but connecting may take up to 180 seconds, that is
          // three minutes.
          connection.setReadTimeout(5000); // 读取超时
          connection.setConnectTimeout(180000); // 超时时间
          connection.setDoInput(true);
          connection.setDoOutput(true);
          connection.setUseCaches(false);
          connection.setRequestMethod("POST");
          connection.setRequestProperty("connection", "keep-alive");
          connection.setRequestProperty("Charset", "UTF-8");
          // A fresh random UUID boundary on each call makes it very unlikely that the separator
          // appears inside the image bytes.
          connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

          DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
          ByteArrayOutputStream ostream = new ByteArrayOutputStream();
          // The whole image is encoded in memory before sending; PNG is lossless, so the quality
          // value 70 has no effect.
          bitmap.compress(Bitmap.CompressFormat.PNG, 70, ostream);
          // 写入流: one file part "pic", as post sends its files, then the closing boundary
          outStream.writeBytes("--" + BOUNDARY + "\r\n");
          // The part has no Content-Type header of its own, only the field name pic and the file
          // name pic.png.
          outStream.writeBytes("Content-Disposition: form-data; name=\"pic\";filename=\"pic.png\"\r\n\r\n");
          outStream.write(ostream.toByteArray(), 0, ostream.size());
          outStream.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
          ostream.close();

          // The body must be flushed before getInputStream, which sends the request and waits for
          // the reply.
          outStream.flush();

          in = new InputStreamReader(connection.getInputStream());

          BufferedReader bufferedReader = new BufferedReader(in);

          String line = null;

          while ((line = bufferedReader.readLine()) != null) {
            result += line + "\n";
          }
        } catch (IOException err) {
          err.printStackTrace();
        } finally {
          try {
            if (in != null) {
              in.close();
            }
            connection.disconnect();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }

      } else {
        Log.d(HttpHelper.DEBUG_TAG, "URL is NULL");
      }
    } else {
      result = "{\"code\":\"fail\",\"result\":\"***网络异常请检查网络.***\",\"date\":\"\",\"count\":0,\"hashCode\":\"\"}";
    }

    return result;
  }

  /**
   * 上传表单数据
   */
  public static String post(Context context, String servUrl, Map<String, String> params, Map<String, File> files)
      throws IOException {

    if (NetworkHelper.DetectNetWork(context).isConect()) {
      // 数据分割线
      String BOUNDARY = UUID.randomUUID().toString();
      // 行结束标志
      String end = "\r\n";
      String twoHyphens = "--";
      // 1. 创建HttpURLConnection的实例
      HttpURLConnection conn = (HttpURLConnection) new URL(servUrl).openConnection();
      conn.setDoInput(true);// 允许输入流
      conn.setDoOutput(true);// 允许输出流
      conn.setUseCaches(false);// 不允许使用缓存
      conn.setRequestMethod("POST");// 请求方式
      conn.setRequestProperty("connection", "keep-alive");
      conn.setRequestProperty("Charset", "UTF-8");// 设置编码
      conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
      // 首先组拼文本类型的参数
      StringBuilder sb = new StringBuilder();
      // params must be non-null because its entries are iterated; files may be null, and then only
      // the text fields are sent.
      for (Map.Entry<String, String> entry : params.entrySet()) {
        sb.append(twoHyphens);
        sb.append(BOUNDARY);
        sb.append(end);
        // Each field becomes one part: for params a=1 and boundary B the text is --B, CRLF,
        // Content-Disposition: form-data; name="a", CRLF, CRLF, 1, CRLF.
        sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(end);
        sb.append(end);
        sb.append(entry.getValue());
        sb.append(end);
      }
      DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
      // getBytes uses the platform default charset, which is UTF-8 on Android, so non-ASCII field
      // values are sent as UTF-8.
      ds.write(sb.toString().getBytes());
      // 发送文件数据
      if (files != null) {
        for (Map.Entry<String, File> file : files.entrySet()) {
          ds.writeBytes("--" + BOUNDARY + "\r\n");
          // Every file goes under the same field name pic, and the map key becomes the filename
          // the server sees.
          ds.writeBytes("Content-Disposition: form-data; name=\"" + "pic" + "\";filename=\"" + file.getKey() + "\""
              + "\r\n");
          ds.writeBytes("\r\n");

          // Copies the file in 1024-byte chunks until read returns -1.
          FileInputStream fStream = new FileInputStream(file.getValue());
          int bufferSize = 1024;
          byte[] buffer = new byte[bufferSize];
          int length = -1;
          while ((length = fStream.read(buffer)) != -1) {
            ds.write(buffer, 0, length);
          }
          // The CRLF ends this file's bytes so the next boundary, or the closing one, starts on
          // its own line.
          ds.writeBytes(end);
          fStream.close();
        }
      }
      // 结束
      ds.writeBytes(twoHyphens + BOUNDARY + twoHyphens + end);
      ds.flush();

      // 2. str 获得返回的流的字符串
      if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
        // Only an HTTP 200 reaches this branch; any other status returns the "android req err"
        // JSON below without reading the body.
        String resultData = "";
        InputStreamReader in = null;
        try {
          in = new InputStreamReader(conn.getInputStream());

          BufferedReader bufferedReader = new BufferedReader(in);

          String line = null;

          while ((line = bufferedReader.readLine()) != null) {
            resultData += line + "\n";
          }
        } catch (IOException err) {
          err.printStackTrace();
        } finally {
          try {
            if (in != null) {
              in.close();
            } else {

              Log.d("url_error", servUrl);
            }

          } catch (IOException e) {
            e.printStackTrace();
          }
        }
        return resultData;

      } else {
        return "{\"code\":\"fail\",\"result\":\"***android req err.***\",\"date\":\"\",\"count\":0,\"hashCode\":\"\"}";
      }

    } else {
      return "{\"code\":\"fail\",\"result\":\"***网络异常请检查网络.***\",\"date\":\"\",\"count\":0,\"hashCode\":\"\"}";
    }
  }

}
