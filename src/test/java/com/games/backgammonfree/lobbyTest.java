/*
 * Robolectric tests of the lobby activity against the local server from prueba. Each test sets a
 * canned reply for a PHP path and builds the activity. It then waits until the request has arrived
 * and its reply has been handled on the main looper. Finally it checks the static fields of
 * globalapp and which activity the lobby started next.
 */
package com.games.backgammonfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class lobbyTest extends prueba {

	/**
	 * Takes the next intent the activity started and returns its class name. Each call consumes
	 * that intent, so successive calls see successive starts.
	 */
	private static String abierta(lobby l) {
		return shadowOf(l).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void inicio_y_pestanas() throws Exception {
		// The reply is split on "|": a status, then the values that the asserts below expect in
		// globalapp.user_uid and user_firstname.
		responder("php/android_login.php", "ok|1001|Ana");
		lobby l = Robolectric.buildActivity(lobby.class).setup().get();
		esperar_pedidos("php/android_login.php", 1);
		assertEquals("php/android_login.php?lang="+globalapp.user_lang, ultimo_pedido("php/android_login.php"));
		assertEquals("1001", globalapp.user_uid);
		assertEquals("Ana", globalapp.user_firstname);
		l.findViewById(R.id.buttonFriends).performClick();
		assertEquals(lobby_friends_pop.class.getName(), abierta(l));
		l.findViewById(R.id.buttonChat).performClick();
		assertEquals(lobby_chat.class.getName(), abierta(l));
		l.findViewById(R.id.buttonInfo).performClick();
		assertEquals(lobby_info.class.getName(), abierta(l));
		l.findViewById(R.id.buttonHelp).performClick();
		assertEquals(lobby_help.class.getName(), abierta(l));
		// A fresh lobby built with a tab_select extra of 3 opens lobby_info by itself, with no
		// click.
		lobby l3 = Robolectric.buildActivity(lobby.class, new Intent().putExtra("tab_select", 3)).setup().get();
		assertEquals(lobby_info.class.getName(), abierta(l3));
	}

	@Test
	public void jugar() throws Exception {
		responder("php/android_play.php", "ok|2002|Bruno|http://pic/bruno.png");
		lobby l = Robolectric.buildActivity(lobby.class).setup().get();
		l.findViewById(R.id.buttonPlay).performClick();
		esperar_pedidos("php/android_play.php", 1);
		assertEquals("2002", globalapp.player2_id);
		assertEquals("Bruno", globalapp.player2_name);
		assertEquals("http://pic/bruno.png", globalapp.player2_pic);
		assertEquals(game.class.getName(), abierta(l));
	}

	@Test
	public void sin_servidor_avisa() throws Exception {
		// Only the play path gets a reply, so the login request gets a 404 and user_uid keeps the
		// empty string set in arrancar. The "error" play reply starts no activity.
		responder("php/android_play.php", "error");
		lobby l = Robolectric.buildActivity(lobby.class).setup().get();
		esperar_pedidos("php/android_login.php", 1);
		assertEquals("Connection problem", toast());
		assertEquals("", globalapp.user_uid);
		l.findViewById(R.id.buttonPlay).performClick();
		esperar_pedidos("php/android_play.php", 1);
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void publica_la_victoria_una_vez() throws Exception {
		// Lowered from the 60000 ms set in arrancar, so that each avanzar(1000) below is followed
		// by one more api.php request.
		globalapp.delay_game = 1000;
		globalapp.user_firstname = "Ana";
		globalapp.player2_name = "Bruno";
		globalapp.player2_pic = "http://pic/bruno.png";
		ActivityController<lobby> c = Robolectric.buildActivity(lobby.class).setup();
		// The lobby stays paused while the game runs, so its resume further down is the step that
		// publishes the result.
		c.pause();
		String[] f = gameTest.partida();
		responder("php/api.php", String.join("|", f));
		game g = Robolectric.buildActivity(game.class).setup().get();
		avanzar(1000);
		esperar_pedidos("php/api.php", 1);
		// The second reply differs from the first in three fields, and the game then shows the
		// dialog pressed below.
		f[2] = "2"; f[14] = "15"; f[32] = "1001";
		responder("php/api.php", String.join("|", f));
		avanzar(1000);
		esperar_pedidos("php/api.php", 2);
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		c.resume();
		// On resume the lobby starts a VIEW intent. Its URL is built from both names, the 7 to 5
		// score and player2_pic, all URL-encoded (spaces as +, "!" as %21, ":" and "/" as %3A and
		// %2F).
		Intent i = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(globalapp.url+"php/android_facebook.php?title=Ana+won+a+game+of+backgammon"
				+"&description=I+won+7+to+5+against+Bruno.+Come+and+play%21&img=http%3A%2F%2Fpic%2Fbruno.png", i.getDataString());
		// A second pause and resume starts nothing, which shows the result is published once.
		c.pause().resume();
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}
}
