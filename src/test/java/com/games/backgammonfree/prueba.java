/*
 * Base class for the Robolectric tests. Before each test it starts a JDK HttpServer on a free
 * local port, points the URLs in globalapp at it and resets the other static settings in
 * globalapp. Tests register replies by path with responder. The helpers count recorded requests
 * and run or advance the main looper. The server's handler runs on server threads, so both
 * collections are thread-safe.
 */
package com.games.backgammonfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The tests' own server on 127.0.0.1: each path answers with the test's reply (404 without one),
 * and every request is recorded as path?query.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class prueba {

	private HttpServer server;
	/**
	 * Keyed by the path without its leading slash, for example "php/api.php". It is read from
	 * server threads, so a concurrent map is used.
	 */
	protected final Map<String, byte[]> respuestas = new ConcurrentHashMap<>();
	/**
	 * Requests in arrival order. Server threads add to the list while tests read it, so the
	 * helpers lock it while they iterate.
	 */
	protected final List<String> pedidos = Collections.synchronizedList(new ArrayList<>());

	@Before
	public void arrancar() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when globalapp.url is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String q = ex.getRequestURI().getRawQuery();
			String path = ex.getRequestURI().getPath().substring(1);
			byte[] body = respuestas.get(path);
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				// An empty body is sent with length -1, meaning no body; any other body is sent
				// with its exact length.
				ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				try (OutputStream o = ex.getResponseBody()) {
					o.write(body);
				}
			}
			// The request is recorded only after its reply is written, so a counted request
			// already has its answer sent.
			pedidos.add(q == null ? path : path+"?"+q);
			ex.close();
		});
		server.start();
		// The URL ends in "/", so paths such as "php/..." are appended directly. The 60000 ms
		// delays below keep polling away unless a test lowers them.
		globalapp.url = "http://127.0.0.1:"+server.getAddress().getPort()+"/";
		globalapp.url_app_promo = globalapp.url+"php/android_promo.php";
		globalapp.url_facebook_publish = globalapp.url+"php/android_facebook.php";
		globalapp.sound_state = "on";
		globalapp.shop = "android";
		globalapp.paid = false;
		globalapp.facebook_publish = false;
		globalapp.user_uid = "";
		globalapp.delay_game = 60000;
		globalapp.delay_chat = 60000;
	}

	@After
	public void parar() {
		server.stop(0);
	}

	protected void responder(String path, String body) {
		respuestas.put(path, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the main looper until cond holds, for 5 s at most. */
	protected static void esperar(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.getAsBoolean());
	}

	/** Waits until n requests to the path prefix were answered and their replies handled. */
	protected void esperar_pedidos(String prefix, int n) throws InterruptedException {
		// Keeps waiting while fewer than n requests have arrived or while the main looper has
		// nothing queued, which is the case until a reply posts work to it. It stops after 1000
		// rounds of 5 ms, and only the request count is asserted.
		for (int i = 0; i < 1000 && (pedidos(prefix) < n || shadowOf(Looper.getMainLooper()).isIdle()); i++) {
			Thread.sleep(5);
		}
		assertTrue(pedidos(prefix) >= n);
		// A short pause for any late posts, then idle() runs everything queued.
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected int pedidos(String prefix) {
		synchronized (pedidos) {
			// This is a prefix match, so a path counts with or without a query.
			return (int) pedidos.stream().filter(p -> p.startsWith(prefix)).count();
		}
	}

	protected String ultimo_pedido(String prefix) {
		synchronized (pedidos) {
			String u = null;
			for (String p : pedidos) {
				// Keeps the last match, and returns null when no request matches.
				if (p.startsWith(prefix)) u = p;
			}
			return u;
		}
	}

	protected static void avanzar(long ms) {
		// Moves the main looper's clock forward and runs every task that falls due within ms.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	protected static String toast() {
		// valueOf turns a missing toast into the string "null" rather than throwing.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Clicks a dialog's button; the dialog hands the click on through the main looper. */
	protected static void pulsar(AlertDialog d, int boton) {
		d.getButton(boton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The resource an ImageView shows, 0 for none. */
	protected static int imagen(View v) {
		Drawable d = ((ImageView) v).getDrawable();
		// Robolectric records the resource id each drawable was created from.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** The resource a view's background was set from, 0 for a colour or none. */
	protected static int fondo(View v) {
		Drawable d = v.getBackground();
		return d == null || d instanceof ColorDrawable ? 0 : shadowOf(d).getCreatedFromResId();
	}
}
