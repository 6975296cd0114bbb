/*
 * Tests of lobby_info. They cover the news and poll tables, which are filled from the
 * android_get_info.php and android_get_encuesta.php replies, and the vote request. They also cover
 * the retries made when no reply comes, and the download button, whose promo dialog and store link
 * depend on globalapp.shop and paid.
 */
package com.games.backgammonfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class lobby_infoTest extends prueba {

	private static String texto(View v) {
		return ((TextView) v).getText().toString();
	}

	/**
	 * Builds the activity and advances 100 ms of main-looper time so the delayed loads start. Then
	 * it waits for one request to each endpoint and for both replies to be handled.
	 */
	private lobby_info abrir() throws Exception {
		lobby_info li = Robolectric.buildActivity(lobby_info.class).setup().get();
		avanzar(100);
		esperar_pedidos("php/android_get_info.php", 1);
		esperar_pedidos("php/android_get_encuesta.php", 1);
		return li;
	}

	@Test
	public void noticias_y_encuesta() throws Exception {
		globalapp.user_uid = "1001";
		// The reply is "ok", the latest version, then title and body pairs. The last field, "odd",
		// has no partner.
		responder("php/android_get_info.php", "ok|1.1|First|<b>One</b> body|Second|Two body|odd");
		// Poll reply: the id 7, the question, then the options. Options that are a single space
		// get no button, which leaves two.
		responder("php/android_get_encuesta.php", "7|Which board?|Green|Blue| | | ");
		responder("php/android_set_encuesta.php", "");
		lobby_info li = abrir();
		assertEquals("Online Backgammon", texto(li.findViewById(R.id.textNombreApp)));
		assertEquals("Version 1.0", texto(li.findViewById(R.id.textVersion)));
		assertEquals("Latest version: 1.1", texto(li.findViewById(R.id.textUltimaVersion)));
		TableLayout rss = (TableLayout) li.findViewById(R.id.tableRSS);
		// Title and spacer, then three rows per item; the odd field is left out.
		assertEquals(8, rss.getChildCount());
		assertEquals("News", texto(rss.getChildAt(0)));
		assertEquals("Second", texto(rss.getChildAt(5)));
		// The body is shown with its HTML tags removed.
		assertEquals("One body", texto(rss.getChildAt(3)));
		TableLayout enc = (TableLayout) li.findViewById(R.id.tableEnc);
		assertEquals("Which board?", texto(enc.getChildAt(2)));
		TableRow botones = (TableRow) enc.getChildAt(3);
		assertEquals(2, botones.getChildCount());
		// Clicking the second option disables the buttons checked below and sends op=2 with the
		// poll id. It then reopens lobby with tab_select 3.
		botones.getChildAt(1).performClick();
		assertFalse(botones.getChildAt(0).isEnabled());
		esperar_pedidos("php/android_set_encuesta.php", 1);
		assertEquals("php/android_set_encuesta.php?encuesta_id=7&op=2", ultimo_pedido("php/android_set_encuesta.php"));
		Intent i = shadowOf(li).getNextStartedActivity();
		assertEquals(lobby.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("tab_select", 0));
	}

	@Test
	public void respuestas_vacias_o_malas() throws Exception {
		// A status other than "ok" leaves the news table empty. An empty poll reply leaves the
		// poll table empty.
		responder("php/android_get_info.php", "error|1.1|First|One");
		responder("php/android_get_encuesta.php", "");
		lobby_info li = abrir();
		assertEquals(0, ((ViewGroup) li.findViewById(R.id.tableRSS)).getChildCount());
		assertEquals(0, ((ViewGroup) li.findViewById(R.id.tableEnc)).getChildCount());
	}

	@Test
	public void noticias_sin_conexion() throws Exception {
		// No reply is set here, so every request gets a 404 and counts as a failed try.
		abrir();
		// Three tries, 500 ms apart; then the problem is told.
		for (int n = 2; n <= 3; n++) {
			avanzar(500);
			esperar_pedidos("php/android_get_info.php", n);
		}
		avanzar(500);
		// The real sleep gives any fourth request time to arrive, so a count of 3 shows the
		// retries stop.
		Thread.sleep(100);
		assertEquals(3, pedidos("php/android_get_info.php"));
		assertEquals("Connection problem", toast());
	}

	/**
	 * Clicks download and checks that the dialog's WebView loads the promo URL with op=3, the
	 * language, the user id and the shop. It then presses the neutral button and returns the data
	 * of the intent that follows.
	 */
	private String descarga(lobby_info li) {
		li.clickDownload(li.findViewById(R.id.buttonDownload));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		WebView wb = (WebView) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
		assertEquals(globalapp.url+"php/android_promo.php?op=3&lang="+globalapp.user_lang+"&user_id=1001&shop="+globalapp.shop,
				shadowOf(wb).getLastLoadedUrl());
		pulsar(d, AlertDialog.BUTTON_NEUTRAL);
		return shadowOf(li).getNextStartedActivity().getDataString();
	}

	@Test
	public void descarga_de_la_version_completa() throws Exception {
		globalapp.user_uid = "1001";
		lobby_info li = Robolectric.buildActivity(lobby_info.class).setup().get();
		assertEquals(View.VISIBLE, li.findViewById(R.id.tableDownload).getVisibility());
		assertEquals("Get the full version", texto(li.findViewById(R.id.buttonDownload)));
		assertEquals(globalapp.url_app_paid, descarga(li));
		// With the amazon shop the download row is hidden, yet clickDownload still leads to the
		// Amazon paid URL.
		globalapp.shop = "amazon";
		li = Robolectric.buildActivity(lobby_info.class).setup().get();
		assertEquals(View.GONE, li.findViewById(R.id.tableDownload).getVisibility());
		assertEquals(globalapp.url_app_paid_amazon, descarga(li));
		globalapp.shop = "android";
		// A paid install also hides the row on the android shop.
		globalapp.paid = true;
		li = Robolectric.buildActivity(lobby_info.class).setup().get();
		assertEquals(View.GONE, li.findViewById(R.id.tableDownload).getVisibility());
	}
}
