/*
 * Tests of the screens that only load a page into a WebView, and of the most-followed players
 * list. The help and lobby chat screens load URLs built from globalapp.url, the user id and the
 * language. lobby_friends_pop builds one row per player from android_get_friends_pop_v2.php and
 * tries again when the load fails. Clicking a player opens a dialog with that player's history
 * page.
 */
package com.games.backgammonfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class pantallasTest extends prueba {

	/**
	 * Returns the URL last loaded into the WebView with id wb.
	 */
	private static String pagina(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.wb)).getLastLoadedUrl();
	}

	@Test
	public void ayuda() {
		assertEquals(globalapp.url+"php/android_help.php?lang="+globalapp.user_lang, pagina(Robolectric.buildActivity(lobby_help.class).setup().get()));
	}

	@Test
	public void chat_del_lobby() {
		globalapp.user_uid = "1001";
		assertEquals(globalapp.url+"php/android_chat.php?user_id=1001&lang="+globalapp.user_lang, pagina(Robolectric.buildActivity(lobby_chat.class).setup().get()));
	}

	/** lobby_friends_pop's list: the header, then a row per player. */
	private static ViewGroup lista(Activity a) {
		// Walks a fixed tree: the content root, its first child, then the first child two levels
		// further down.
		ViewGroup principal = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return (ViewGroup) ((ViewGroup) principal.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void jugadores_seguidos() throws Exception {
		// The first reply fails, so the list is requested again 500 ms later, this time with a
		// good reply.
		responder("php/android_get_friends_pop_v2.php", "error");
		lobby_friends_pop a = Robolectric.buildActivity(lobby_friends_pop.class).setup().get();
		avanzar(100);
		esperar_pedidos("php/android_get_friends_pop_v2.php", 1);
		// After "ok" come the count 2 and an empty field. Each player then has four fields:
		// picture, name, id and follower count.
		responder("php/android_get_friends_pop_v2.php", "ok|2||http://pic/c.png|Carla|3003|25|http://pic/b.png|Bruno|2002|12");
		avanzar(500);
		esperar(() -> lista(a).getChildCount() == 3);
		assertEquals("Most followed players", ((TextView) lista(a).getChildAt(0)).getText().toString());
		// Row 0 is the header, so row 2 is the second player, Bruno, shown with rank "2 -".
		ViewGroup fila = (ViewGroup) lista(a).getChildAt(2);
		assertEquals("2 -", ((TextView) fila.getChildAt(1)).getText().toString());
		assertEquals("Bruno", ((TextView) fila.getChildAt(2)).getText().toString());
		assertEquals("- 12 followers", ((TextView) fila.getChildAt(3)).getText().toString());
		// Clicking a row's first cell opens a dialog titled with the player's name. Its WebView
		// loads the history for that player's id, 2002.
		fila.getChildAt(0).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bruno", shadowOf(d).getTitle().toString());
		WebView wb = (WebView) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
		assertEquals(globalapp.url+"php/android_historial.php?user_id=2002&lang="+globalapp.user_lang, shadowOf(wb).getLastLoadedUrl());
	}

	@Test
	public void jugadores_sin_conexion() throws Exception {
		Robolectric.buildActivity(lobby_friends_pop.class).setup();
		avanzar(100);
		// Three tries, 500 ms apart; then the spinner goes and the problem is told.
		for (int n = 1; n <= 3; n++) {
			esperar_pedidos("php/android_get_friends_pop_v2.php", n);
			avanzar(500);
		}
		// The real sleep lets any fourth request show up before the count is checked.
		Thread.sleep(100);
		assertEquals(3, pedidos("php/android_get_friends_pop_v2.php"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Connection problem", toast());
	}

	@Test
	public void nadie_seguido() throws Exception {
		// A count of 0 shows a toast and leaves only the header row in the list.
		responder("php/android_get_friends_pop_v2.php", "ok|0|");
		Activity a = Robolectric.buildActivity(lobby_friends_pop.class).setup().get();
		avanzar(100);
		esperar_pedidos("php/android_get_friends_pop_v2.php", 1);
		assertEquals("Nobody is followed yet", toast());
		assertEquals(1, lista(a).getChildCount());
	}
}
