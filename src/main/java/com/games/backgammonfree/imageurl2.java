package com.games.backgammonfree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.games.backgammonfree.connection.HttpConnection;

/**
 * Downloads a picture on a background thread and sets it on the view from the main thread. A
 * failure leaves the view as it was.
 */
public class imageurl2 {

	public imageurl2(final String url, final ImageView view) {
		new Thread() {
			public void run() {
				try {
					byte[] datos = HttpConnection.leer_bytes(url);
					final Bitmap imagen = BitmapFactory.decodeByteArray(datos, 0, datos.length);
					if (imagen != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								view.setImageBitmap(imagen);
							}
						});
					}
				} catch (Exception e) {}
			}
		}.start();
	}
}
