/*
 * Collects text and file form fields for QHttpClient: toString renders the text fields as a URL
 * query for GET, and getEntity builds the POST body. Both walk the maps in insertion order, and
 * when files are present every text part comes before every file part.
 */
package com.gartelor.qilongshopbg.qilonglibs.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Keeps the order of insertion. With a File the POST body is multipart/form-data, else
 * x-www-form-urlencoded.
 */
public class RequestParams {

	/**
	 * Putting an existing key again replaces its value but keeps the key's first position.
	 */
	private Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	public void put(String key, int value) {
		urlParams.put(key, String.valueOf(value));
	}

	public void put(String key, File file) throws FileNotFoundException {
		// The file's existence is checked when put is called; its bytes are read only later in
		// getEntity.
		if (file == null || !file.exists())
			throw new FileNotFoundException(String.valueOf(file));
		fileParams.put(key, file);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				// Key and value are form-encoded as UTF-8, so put("q", "a b&c") yields q=a+b%26c,
				// and a null value becomes the text null.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex);
		}
		return sb.toString();
	}

	HttpEntity getEntity() throws IOException {
		if (fileParams.isEmpty()) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : urlParams.entrySet())
				pairs.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
			return new UrlEncodedFormEntity(pairs, "UTF-8");
		}

		// The boundary is "----QHttpClient" followed by the current millisecond count, and the
		// same string goes into the Content-Type below.
		String boundary = "----QHttpClient" + System.currentTimeMillis();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			// Text parts carry their raw UTF-8 value with no Content-Type header, unlike the
			// url-encoded branch.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> entry : fileParams.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + entry.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(entry.getValue());
			byte[] buffer = new byte[8192];
			// Each file is copied whole into memory in 8 KB chunks, so the entity holds the
			// complete body.
			for (int n; (n = in.read(buffer)) != -1;)
				out.write(buffer, 0, n);
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter is the boundary with two trailing hyphens.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		return entity;
	}
}
