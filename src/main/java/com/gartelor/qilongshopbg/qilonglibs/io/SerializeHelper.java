package com.gartelor.qilongshopbg.qilonglibs.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Object stream bytes as ISO-8859-1 text, URL-encoded in charsetName (as BaseActivity's hold data).
 */
public class SerializeHelper {

	/**
	 * Returns null on failure.
	 */
	public static String serialize(Serializable obj, String charsetName) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.close();
			return URLEncoder.encode(baos.toString("ISO-8859-1"), charsetName);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * The inverse of serialize; returns null on failure.
	 */
	public static Object deserialize(String str, String charsetName) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(URLDecoder.decode(str,
					charsetName).getBytes("ISO-8859-1")));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception ex) {
			return null;
		}
	}
}
