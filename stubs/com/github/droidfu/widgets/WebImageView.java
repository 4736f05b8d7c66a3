// Stand-in for droid-fu's WebImageView (not served by any registry): a small working ImageView that
// downloads the image at its URL off the UI thread, caches it by URL and shows it at a fixed size.
package com.github.droidfu.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike droid-fu's WebImageView, which is a ViewSwitcher that shows a progress spinner while it
 * loads, this one is a plain ImageView that keeps the layout's drawable in place until the image
 * arrives.
 */
public class WebImageView extends ImageView {
	private static final int CACHE_SIZE = 40;
	private static final Map<String, Bitmap> CACHE = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > CACHE_SIZE;
		}
	};
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
	private static final Handler UI = new Handler(Looper.getMainLooper());

	private final Drawable placeholder; // the drawable the layout set, shown until an image arrives
	private String imageUrl;
	private int imageWidth, imageHeight; // 0: the downloaded size is kept

	public WebImageView(Context context) {
		this(context, null);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		placeholder = getDrawable();
	}

	public void setImageUrl(String url) {
		imageUrl = url;
	}

	public void setImageViewWidthAHeight(int widthPx, int heightPx) {
		imageWidth = widthPx;
		imageHeight = heightPx;
	}

	public void loadImage() {
		final String url = imageUrl;
		if (url == null || url.length() == 0) {
			return;
		}
		final int width = imageWidth, height = imageHeight;
		Bitmap cached;
		synchronized (CACHE) {
			cached = CACHE.get(url);
		}
		if (cached != null) {
			setImageBitmap(scale(cached, width, height));
			return;
		}
		// A recycled row must not show its previous image while this one downloads.
		setImageDrawable(placeholder);
		LOADER.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				synchronized (CACHE) {
					CACHE.put(url, bitmap);
				}
				final Bitmap shown = scale(bitmap, width, height);
				UI.post(new Runnable() {
					public void run() {
						// The URL changed while downloading: this late result is dropped.
						if (url.equals(imageUrl)) {
							setImageBitmap(shown);
						}
					}
				});
			}
		});
	}

	private static Bitmap scale(Bitmap bitmap, int width, int height) {
		if (width <= 0 || height <= 0 || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	private static Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
