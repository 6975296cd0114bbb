package com.games.backgammonfree.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.Handler;
import android.os.Message;

/**
 * Fetches a URL on a background thread. The handler gets what 2 with the body as a String, or
 * what 1 with the Exception when the request fails, an HTTP error status included.
 */
public class HttpConnection {

	private Handler handler;

	public HttpConnection(Handler h) {
		handler = h;
	}

	public void get(final String url) {
		new Thread() {
			public void run() {
				try {
					handler.sendMessage(Message.obtain(handler, 2, new String(leer_bytes(url), "UTF-8")));
				} catch (Exception e) {
					handler.sendMessage(Message.obtain(handler, 1, e));
				}
			}
		}.start();
	}

	public static byte[] leer_bytes(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			// An HTTP error status throws here.
			InputStream in = con.getInputStream();
			ByteArrayOutputStream salida = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				salida.write(buf, 0, n);
			}
			return salida.toByteArray();
		} finally {
			con.disconnect();
		}
	}
}
