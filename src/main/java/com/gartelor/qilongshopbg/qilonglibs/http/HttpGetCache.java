/*
 * Caches GET response bodies in a database, keyed by an MD5 of the URL plus its parameters. A
 * caller builds the key with generateKey and tries tryFetchCache first. On a hit, that method
 * replays start, success and finish on the caller's handler. Otherwise the caller can wrap its
 * handler in HttpGetCacheResponseHandlerWraper, which stores the body on success and forwards
 * every callback. The singleton and its DAO are both created lazily on first use.
 */
package com.gartelor.qilongshopbg.qilonglibs.http;

import com.gartelor.qilongshopbg.qilonglibs.md5.MD5Util;
import com.gartelor.qilongshopbg.qilonglibs.orm.BaseDao;

import java.io.Serializable;

import org.apache.http.Header;

public class HttpGetCache {

	private HttpCacheInfoDao dao;

	private HttpGetCache() {

	}

	/**
	 * Forwards each callback to the wrapped handler through its send methods; only onSuccess also
	 * writes to the cache.
	 */
	public static class HttpGetCacheResponseHandlerWraper extends HttpResponseHandler {

		private HttpResponseHandler handler;
		private String key;

		public HttpGetCacheResponseHandlerWraper(HttpResponseHandler handler, String key) {
			this.handler = handler;
			this.key = key;
		}

		@Override
		public void onStart() {
			handler.sendStartMessage();
		}

		@Override
		public void onFinish() {
			handler.sendFinishMessage();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseBody) {

			// Storing before forwarding means the row already exists when the wrapped handler
			// receives success.
			HttpGetCache.getInstance().cache(key, responseBody);
			handler.sendSuccessMessage(statusCode, headers, responseBody);

		}

		@Override
		public void onFailure(Throwable error, String responseBody) {
			handler.sendFailureMessage(error, responseBody);
		}

	}

	private static HttpGetCache instance;

	public static HttpGetCache getInstance() {
		if (instance == null) {
			instance = new HttpGetCache();
		}
		return instance;
	}

	/**
	 * The key is the MD5 of url alone when params are null, and of url + '?' + params.toString()
	 * otherwise, so the same URL with and without a params object hashes differently.
	 */
	public String generateKey(String url, RequestParams requestParams) {

		StringBuilder sb = new StringBuilder();
		sb.append(url);
		if (requestParams != null) {
			sb.append('?');
			sb.append(requestParams.toString());
		}

		return MD5Util.getMD5String(sb.toString());
	}

	/**
	 * Returns true only when a row matches the key and all three messages were sent without
	 * throwing. A null key, a miss or a thrown exception returns false, so the caller falls back
	 * to a real request.
	 */
	public boolean tryFetchCache(String key, HttpResponseHandler responseHandler) {

		if (null != key) {
			HttpCacheInfoDao dao = getDao();
			// escape quotes so the key cannot break out of the SQL literal
			HttpCacheInfo info = dao.firstOrDefault("key='" + key.replace("'", "''") + "'");
			if (null != info) {
				try {
					responseHandler.sendStartMessage();
					responseHandler.sendSuccessMessage(info.getContent());
					responseHandler.sendFinishMessage();
					return true;
				} catch (Exception ex) {
					
				}
			}
		}
		return false;
	}

	/**
	 * @param key
	 *            url加密过的key
	 * @param responseBody
	 *            要保存的文本
	 */
	public void cache(String key, String responseBody) {

		// A null key stores nothing; each stored row gets the current time in milliseconds.
		if (null != key) {
			HttpCacheInfo cache = new HttpCacheInfo();
			cache.setKey(key);
			cache.setContent(responseBody);
			cache.setTime(System.currentTimeMillis());

			HttpCacheInfoDao dao = getDao();
			dao.insert(cache);

		}
	}

	/**
	 * Row type persisted through BaseDao, holding the hashed key, the raw body and the store time.
	 */
	static class HttpCacheInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private String key;
		private String content;
		private long time;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}
	}

	static class HttpCacheInfoDao extends BaseDao<HttpCacheInfo> {
	}

	/**
	 * Created on first use and kept for the singleton's lifetime.
	 */
	private HttpCacheInfoDao getDao() {
		if (dao == null) {
			dao = new HttpCacheInfoDao();
		}

		return dao;
	}

}
