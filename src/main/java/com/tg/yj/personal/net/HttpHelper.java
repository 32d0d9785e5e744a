/*
 * Performs the app's HTTP calls over HttpURLConnection and returns response bodies as strings:
 * form-encoded POST and GET, multipart upload of text fields and files, and an asynchronous POST
 * whose body is handed to JsonUtils. For uploads, uploadFile wraps one file in a list, and
 * uploadFiles writes the text parts through writeParams and then the file parts through
 * writeFiles. All parts are delimited by one boundary created when the class loads. The request
 * methods catch failures during the exchange and return null unless the server answers 200.
 */
package com.tg.yj.personal.net;

import android.os.AsyncTask;

import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.utils.StringUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

class HttpHelper {

	static String logTag = "tgandroid";

	/**
	 * Shared by every multipart request: the Content-Type header and each part delimiter must
	 * carry this same value for the server to split the body.
	 */
	private static String boundary = UUID.randomUUID().toString();

	private static final String boundaryEnd = "--" + boundary + "--\r\n";

	/**
	 * Drains the stream in 1 KB chunks, closes it and decodes the bytes as UTF-8; a null stream
	 * gives an empty string.
	 */
	private static String readStream(InputStream is) throws IOException {
		ByteArrayOutputStream bo = null;
		if (is != null) {
			bo = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				bo.write(buf, 0, len);
			}
			bo.close();
			is.close();
		}
		return is == null ? "" : new String(bo.toByteArray(), "UTF-8");
	}

	/**
	 * Returns the HMAC-SHA1 of value's UTF-8 bytes as lowercase hex, so the 20-byte digest becomes
	 * a 40-character string.
	 */
	static String sign(String value) throws Exception {
		String key = "YOUR_HMAC_KEY";

		byte[] b = key.getBytes("UTF-8");
		SecretKeySpec signingKey = new SecretKeySpec(b, "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(signingKey);
		b = value.getBytes("UTF-8");
		return new String(Hex.encodeHex(mac.doFinal(b)));
	}

	/**
	 * content is written unchanged as the request body, so it must already be form-encoded; both
	 * timeouts are 10 seconds, and response lines are joined without their line breaks.
	 */
	static String post(String url, String content) {
		LogUtil.d("fromurl -- " + url);
		LogUtil.d("content -- " + content);
		PrintWriter out = null;
		BufferedReader in = null;
		InputStreamReader reader = null;
		String result = null;
		try {

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			out = new PrintWriter(conn.getOutputStream());
			out.print(content);
			out.flush();
			if (conn.getResponseCode() == 200) {
				// 只有接口正常返回时才设置 cookie，否则可能出现权限问题。
				TgApplication.setCookie(conn.getHeaderField("set-cookie"));
				reader = new InputStreamReader(conn.getInputStream());
				in = new BufferedReader(reader);
				StringBuilder sb = new StringBuilder();
				String str;
				while ((str = in.readLine()) != null) {
					sb.append(str);
				}
				result = sb.toString();
			}
			try {
				LogUtil.i("conn.getResponseCode()  :  " + conn.getResponseCode());
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		LogUtil.d("result -- " + result);
		return result;
	}

	/**
	 * Sends a single file through uploadFiles; file must be non-null because its path is logged
	 * before anything else.
	 */
	static String uploadFile(String wsdl, String url, File file, Map<String, String> params, boolean outStream) {
		LogUtil.d("filePath -- " + file.getPath());

		List<File> files = new ArrayList<File>();
		files.add(file);

		return uploadFiles(wsdl, url, files, params, outStream);
	}

	/**
	 * Posts multipart/form-data with the text parts first and then one part per file under field
	 * name wsdl; with outStream false, each file part carries headers but no bytes. params must be
	 * non-null, since it is logged outside the try.
	 */
	private static String uploadFiles(String wsdl, String url, List<File> files, Map<String, String> params, boolean outStream) {
		LogUtil.d("fromurl -- " + url);
		LogUtil.d("content -- " + params.toString());
		String result = null;
		HttpURLConnection conn = null;
		BufferedOutputStream bos = null;
		DataOutputStream dos = null;
		try {

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setReadTimeout(60000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// Chunked streaming sends the body as it is written instead of buffering it to compute
			// Content-Length; 0 selects the default chunk size.
			conn.setChunkedStreamingMode(0);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST");

			conn.setRequestProperty("Connection", "keep-alive");
			conn.setRequestProperty("Charset", "UTF-8");// 设置编码
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			bos = new BufferedOutputStream(conn.getOutputStream());
			dos = new DataOutputStream(bos);

			// 写参数
			writeParams(params, dos);

			// 写文件流
			writeFiles(wsdl, files, dos, outStream);

			dos.write(boundaryEnd.getBytes());

			dos.flush();

			int res = conn.getResponseCode();
			LogUtil.i("conn.getResponseCode()  :  " + res);

			if (res == 200) {
				InputStream is = conn.getInputStream();
				result = readStream(is);
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		} finally {
			try {
				if (dos != null)
					dos.close();
				if (bos != null)
					bos.close();
			} catch (IOException e) {
				LogUtil.e(e.getMessage());
			}
			if (conn != null)
				conn.disconnect();
		}
		LogUtil.d("result -- " + result);
		return result;
	}

	/**
	 * Runs post on a background task. Back on the main thread, it dispatches the body to the
	 * parser that matches the callback; the body is null after a failed request. clazz is the type
	 * that records are mapped to.
	 */
	static void getJson(String url, String content, final JsonCallback callback, final Class<?> clazz) {
		new HttpGetTask(url, content, new ResultListener() {

			public void onResult(String result) {
				dispatchJson(result, callback, clazz);
			}

		}).execute();
	}

	/**
	 * Checks the three callback types in this order; a callback implementing none of them is never
	 * called.
	 */
	private static void dispatchJson(String json, JsonCallback callback, Class<?> clazz) {
		if (callback instanceof JsonNoDataCallback) {
			JsonUtils.parseJsonNoData(json, (JsonNoDataCallback) callback);
		} else if (callback instanceof JsonObjectCallback) {
			JsonUtils.parseJsonObject(json, clazz, (JsonObjectCallback) callback);
		} else if (callback instanceof JsonListCallback) {
			JsonUtils.parseJsonList(json, clazz, (JsonListCallback) callback);
		}
	}

	private static class HttpGetTask extends AsyncTask<Void, Void, String> {
		ResultListener listener;
		String url;
		String content;

		HttpGetTask(String url, String content, ResultListener listener) {
			this.content = content;
			this.url = url;
			this.listener = listener;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			result = post(url, content);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			listener.onResult(result);
		}
	}

	interface ResultListener {
		void onResult(String result);
	}

	/**
	 * Each part is a delimiter line, a Content-Disposition naming wsdl and the file name, an
	 * octet-stream Content-Type and a blank line. Then come the file bytes when outStream is true,
	 * and CRLF. After the loop the closing delimiter is written and the stream flushed.
	 */
	private static void writeFiles(String wsdl, List<File> files, OutputStream dos, boolean outStream) throws IOException {

		for (File file : files) {
			StringBuilder sb = new StringBuilder();
			sb.append("--");
			sb.append(boundary);
			sb.append("\r\n");
			sb.append("Content-Disposition: form-data;name=\"");
			sb.append(wsdl);
			sb.append("\"; filename=\"");
			sb.append(file.getName());
			sb.append("\"");
			sb.append("\r\n");
			sb.append("Content-Type: application/octet-stream; charset=UTF-8");
			sb.append("\r\n");
			sb.append("\r\n");

			dos.write(sb.toString().getBytes());

			// Copies 1 KB at a time so the file is never held whole in memory; the finally closes
			// both streams even if copying fails.
			if (outStream) {
				FileInputStream fis = new FileInputStream(file);
				BufferedInputStream buffis = new BufferedInputStream(fis);
				try {
					LogUtil.d("file len" + file.length());
					byte[] buf = new byte[1024];
					int len;
					while ((len = buffis.read(buf, 0, 1024)) != -1) {
						dos.write(buf, 0, len);
					}
				} finally {
					fis.close();
					buffis.close();
				}
			}
			dos.write("\r\n".getBytes());
		}

		StringBuilder sb = new StringBuilder();
		sb.append("--");
		sb.append(boundary);
		sb.append("--");
		sb.append("\r\n");
		dos.write(sb.toString().getBytes());
		dos.flush();

	}

	/**
	 * Writes one text part per entry in the map's iteration order: for {a=1} that is "--" +
	 * boundary, CRLF, Content-Disposition:form-data;name="a", CRLF, CRLF, 1, CRLF. An empty map
	 * writes nothing.
	 */
	private static void writeParams(Map<String, String> params, OutputStream dos) throws IOException {
		// 参数
		StringBuilder sb = new StringBuilder();
		Set<Entry<String, String>> set = params.entrySet();
		Iterator<Entry<String, String>> it = set.iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			sb.append("--");
			sb.append(boundary);
			sb.append("\r\n");
			sb.append("Content-Disposition:form-data;name=\"");
			sb.append(entry.getKey());
			sb.append("\"");
			sb.append("\r\n");
			sb.append("\r\n");
			sb.append(entry.getValue());
			sb.append("\r\n");
		}

		if (sb.length() > 0) {
			dos.write(sb.toString().getBytes());
			dos.flush();
		}
	}
	
	/**
	 * Spaces in content become %20, then the whole string passes through
	 * StringUtils.getURLEncoderString and is appended after '?'. content must be non-null,
	 * timeouts are 9 seconds, and the body is decoded with the platform default charset.
	 */
	static String get(String url, String content) {
		LogUtil.d("fromurl -- " + url);
		LogUtil.d("content -- " + content);
		ByteArrayOutputStream bo = null;
		InputStream is = null;
		content = content.replaceAll(" ", "%20");
		String result = null;
		try {
			url += "?" + StringUtils.getURLEncoderString(content);
			HttpURLConnection httpConn=(HttpURLConnection) new URL(url).openConnection();
			httpConn.setConnectTimeout(9000);
            httpConn.setReadTimeout(9000);
            httpConn.setRequestMethod("GET");
            httpConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			
			if (httpConn.getResponseCode() == 200) {
				is = httpConn.getInputStream();
				bo = new ByteArrayOutputStream();
				int len;
				byte[] buf = new byte[1024];
				while ((len = is.read(buf)) != -1) {
					bo.write(buf, 0, len);
				}
				result = new String(bo.toByteArray());
			}
			
			LogUtil.i("httpResponse.getStatusLine().getStatusCode() : "
					+ httpConn.getResponseCode());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (bo != null)
					bo.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		LogUtil.d("result -- " + result);
		return result;
	}
}
