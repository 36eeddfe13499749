/*
 * Runs GET and POST requests on a shared cached thread pool with one pooled HTTP client and
 * reports each outcome through an HttpResponseHandler. The start message is posted on the calling
 * thread before the work is queued. The worker then posts a success or failure message followed by
 * a finish message, and the handler delivers them in that order.
 */
package com.gartelor.qilongshopbg.qilonglibs.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Sends each request on a worker thread and reports to the handler: start, then success (2xx) or
 * failure (other status, with the body; an I/O error, with a null body), then finish.
 */
public class QHttpClient {

	private static final ExecutorService executor = Executors.newCachedThreadPool();
	// http only: SSLConnectionSocketFactory clashes with the platform's old org.apache.http classes
	private static final CloseableHttpClient client = HttpClients.custom().setConnectionManager(
			new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();

	public void get(String url, RequestParams params, HttpResponseHandler h) {
		send(new HttpGet(url + "?" + params.toString()), null, h);
	}

	public void post(String url, RequestParams params, HttpResponseHandler h) {
		send(new HttpPost(url), params, h);
	}

	private void send(final HttpUriRequest request, final RequestParams entityParams, final HttpResponseHandler h) {
		h.sendStartMessage();
		executor.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Only post passes entityParams, so the cast to HttpPost holds; the body is
					// built on the worker thread, where reading files does not block the caller.
					if (entityParams != null)
						((HttpPost) request).setEntity(entityParams.getEntity());
					CloseableHttpResponse response = client.execute(request);
					try {
						int status = response.getStatusLine().getStatusCode();
						// The body is read before the status is judged, so a non-2xx failure still
						// carries the server's text.
						String body = h.formartResponse(response.getEntity());
						if (status >= 200 && status < 300)
							h.sendSuccessMessage(status, response.getAllHeaders(), body);
						else
							h.sendFailureMessage(new HttpResponseException(status, response.getStatusLine()
									.getReasonPhrase()), body);
					} finally {
						response.close();
					}
				} catch (Exception ex) {
					h.sendFailureMessage(ex, null);
				}
				h.sendFinishMessage();
			}
		});
	}
}
