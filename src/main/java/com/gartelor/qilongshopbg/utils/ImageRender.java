/*
 * Loads remote images into ImageViews on three worker threads and caches decoded bitmaps by mode
 * and url. A cache hit is set at once. On a miss the view shows the placeholder, and the worker
 * caches the result and posts it to the main thread.
 */
package com.gartelor.qilongshopbg.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.gartelor.qilongshopbg.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread. Each ImageView is tagged with its url, because list rows are
 * recycled: a bitmap is set only if the view still shows the same url.
 */
public class ImageRender {

	private static final int THUMB_SIZE = 200;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// Runs after each put. Because access order is on, a 41st entry evicts the least
			// recently used one.
			return size() > 40;
		}
	});

	public static void newrenderMain(String url, ImageView iv) {
		render(url, iv, false);
	}

	public static void renderThumbNail(String url, ImageView iv) {
		render(url, iv, true);
	}

	private static void render(final String url, final ImageView iv, final boolean thumb) {
		iv.setTag(url);
		// The prefix keeps a thumbnail and a full image of the same url as separate entries.
		final String key = (thumb ? "thumb:" : "main:") + url;
		Bitmap bmp = url == null ? null : cache.get(key);
		if (bmp != null) {
			iv.setImageBitmap(bmp);
			return;
		}
		// The placeholder covers whatever a recycled view still shows while the load runs.
		iv.setImageResource(R.drawable.image_loader_default);
		if (url == null || url.length() == 0)
			return;
		pool.execute(new Runnable() {

			@Override
			public void run() {
				final Bitmap loaded = load(url, thumb);
				if (loaded == null)
					return;
				// The bitmap is cached even if the view has moved on, so a later request for the
				// url hits.
				cache.put(key, loaded);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (url.equals(iv.getTag()))
							iv.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private static Bitmap load(String url, boolean thumb) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			conn.disconnect();
			byte[] data = out.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			// 缩略图按 2 的倍数缩小到长边不超过 THUMB_SIZE
			opts.inSampleSize = 1;
			// Doubles the sample until the long edge fits: a 1000x600 image gives 1000, 500, 250,
			// then 125 at sample 8.
			while (thumb && Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > THUMB_SIZE)
				opts.inSampleSize *= 2;
			opts.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (Exception e) {
			// Any network or decode failure returns null, which leaves the placeholder shown.
			return null;
		}
	}
}
