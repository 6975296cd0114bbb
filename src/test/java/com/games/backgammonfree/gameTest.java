/*
 * Drives the game activity under Robolectric against canned server replies, mostly the api.php
 * poll reply that partida builds. Each test registers replies per path with responder and starts
 * or polls the game with abrir and sondear. It moves the clock with avanzar and waits for request
 * counts before it checks views, toasts and dialogs. The reply is read by position: f[2] at 2 ends
 * the game, f[9] and f[10] are the points, f[11] is the board, f[12] to f[15] are the counts drawn
 * on imageE1, imageE2, imageL1 and imageL2, and f[16] to f[19] are the four dice. f[20] is 1 on
 * the user's turn, f[22] holds the seconds used, f[25] the opponent's time-outs, f[28] to f[31]
 * each die's enabled points, and f[32] is the stamp, which must grow.
 */
package com.games.backgammonfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.IDLE;
import static org.robolectric.shadows.ShadowMediaPlayer.State.INITIALIZED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PREPARED;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class gameTest extends prueba {

	/**
	 * Z has all 25 flags at 0, a die with no enabled point.
	 */
	static final String Z = flags();
	/**
	 * The bytes served for the user's profile picture in dibuja_la_respuesta.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

	/**
	 * Builds 25 flags joined by _, index 0 included, with 1 at each given position; flags(8, 13)
	 * has 1 at places 8 and 13 only.
	 */
	static String flags(int... pos) {
		String[] f = new String[25];
		Arrays.fill(f, "0");
		for (int p : pos) f[p] = "1";
		return String.join("_", f);
	}

	/** Points n=colour.count over the 26 fields. */
	static String fichas(String... puntos) {
		// Unlisted fields stay 0.0; if a field is listed twice, the last entry wins.
		String[] f = new String[26];
		Arrays.fill(f, "0.0");
		for (String p : puntos) f[Integer.parseInt(p.split("=")[0])] = p.split("=")[1];
		return String.join("_", f);
	}

	/**
	 * The usual opening: player 1 holds 6, 8, 13 and 24, and player 2 holds 1, 12, 17 and 19.
	 */
	static final String INICIO = fichas("1=2.2", "6=1.5", "8=1.3", "12=2.5", "13=1.5", "17=2.3", "19=2.5", "24=1.2");

	/** The opening position on the user's turn as player 1: dice 3 and 5, stamp 1000. */
	static String[] partida() {
		// Splits on | into 34 fields; tests change fields by index and join them back with |, so
		// the order is kept.
		return ("ok|game|1|0|0|Ana|Bruno|"+globalapp.url+"img_profiles/ana.png|"+globalapp.url+"img_profiles/bruno.png|5|7|"
				+INICIO+"|0|0|0|0|3|5|0|0|1|1|0|0-0|0|0|1|0|"+flags(6, 8, 13, 24)+"|"+flags(8, 13)+"|"+Z+"|"+Z+"|1000|endok").split("[|]");
	}

	@Before
	public void jugador() {
		// Every test starts as user 1001 against 2002; a won game publishes this opponent picture
		// URL.
		globalapp.user_uid = "1001";
		globalapp.user_firstname = "Ana";
		globalapp.player2_id = "2002";
		globalapp.player2_name = "Bruno";
		globalapp.player2_pic = "http://pic/bruno.png";
	}

	/** Starts game as the lobby does and lets it draw its first poll's reply. */
	private game abrir(String[] reply) throws Exception {
		responder("php/api.php", String.join("|", reply));
		// The count is read before the activity exists, so the wait below covers the first poll
		// the new game sends.
		int n = pedidos("php/api.php");
		game g = Robolectric.buildActivity(game.class).setup().get();
		// The first poll comes within this time even at the default 1500 ms period.
		avanzar(1000);
		esperar_pedidos("php/api.php", n+1);
		return g;
	}

	/** The next poll brings this reply. */
	private void sondear(String[] reply) throws Exception {
		responder("php/api.php", String.join("|", reply));
		int n = pedidos("php/api.php");
		// One delay_game period brings the next poll.
		avanzar(globalapp.delay_game);
		esperar_pedidos("php/api.php", n+1);
	}

	private static int color(android.view.View v) {
		// The view's background colour as ARGB.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void dibuja_la_respuesta() throws Exception {
		globalapp.delay_game = 1000;
		// The user's picture is served so that it loads; the opponent's URL is set to android.jpg,
		// which shows the built-in drawable.
		respuestas.put("img_profiles/ana.png", Base64.getDecoder().decode(PNG));
		String[] f = partida();
		f[8] = globalapp.url+"img_profiles/android.jpg";
		// Counts 1, 2 and 3 for imageE1, imageE2 and imageL1.
		f[12] = "1"; f[13] = "2"; f[14] = "3";
		game g = abrir(f);
		assertEquals(R.drawable.f2_2_2, imagen(g.findViewById(R.id.imageF1)));
		assertEquals(R.drawable.f1_2_5, imagen(g.findViewById(R.id.imageF6)));
		assertEquals(R.drawable.f1_1_0, imagen(g.findViewById(R.id.imageF2)));
		assertEquals(R.drawable.f1_1_2, imagen(g.findViewById(R.id.imageF24)));
		assertEquals(R.drawable.f1_1_1, imagen(g.findViewById(R.id.imageE1)));
		assertEquals(R.drawable.f2_2_2, imagen(g.findViewById(R.id.imageE2)));
		assertEquals(R.drawable.f3_3, imagen(g.findViewById(R.id.imageL1)));
		assertEquals(R.drawable.f4_0, imagen(g.findViewById(R.id.imageL2)));
		assertEquals(R.drawable.d1_3, imagen(g.findViewById(R.id.imageD1)));
		assertEquals(R.drawable.d1_5, imagen(g.findViewById(R.id.imageD2)));
		assertEquals(R.drawable.d1_0, imagen(g.findViewById(R.id.imageD3)));
		// On the user's turn, player 1's turn label is tinted green.
		assertEquals(0x5500FF00, color(g.findViewById(R.id.textP1_turno)));
		assertEquals("5 p", ((TextView) g.findViewById(R.id.textP1_points)).getText().toString());
		assertEquals("7 p", ((TextView) g.findViewById(R.id.textP2_points)).getText().toString());
		assertEquals(R.drawable.f1, imagen(g.findViewById(R.id.imageP1F)));
		assertEquals(R.drawable.f2, imagen(g.findViewById(R.id.imageP2F)));
		assertEquals(R.drawable.android, imagen(g.findViewById(R.id.imageP2)));
		// The downloaded picture is set from another thread, so the test waits for it.
		esperar(() -> ((ImageView) g.findViewById(R.id.imageP1)).getDrawable() != null);
		avanzar(650);
		// With f[22] at 0, the clock shows the full 60 second limit.
		assertEquals("60", ((TextView) g.findViewById(R.id.textP1_tiempo)).getText().toString());
		// A stale stamp, or a reply without endok, is dropped.
		f[16] = "6"; f[32] = "999";
		sondear(f);
		// Stamp 1001 is new, but f[33] is not endok.
		f[32] = "1001"; f[33] = "end";
		sondear(f);
		assertEquals(R.drawable.d1_3, imagen(g.findViewById(R.id.imageD1)));
	}

	@Test
	public void elegir_dado() throws Exception {
		globalapp.delay_game = 1000;
		String[] f = partida();
		// A third die of 2; f[30] stays Z, so that die has no move.
		f[18] = "2";
		game g = abrir(f);
		// When the reply arrives, the first die is selected.
		assertEquals(R.drawable.resalta_dado, fondo(g.findViewById(R.id.imageD1)));
		g.findViewById(R.id.imageD2).performClick();
		assertEquals(R.drawable.resalta_dado, fondo(g.findViewById(R.id.imageD2)));
		assertEquals(0, fondo(g.findViewById(R.id.imageD1)));
		// Die 2, the 5, lights points 8 and 13, the flags in f[29].
		assertEquals(R.drawable.resalta, fondo(g.findViewById(R.id.imageF13)));
		assertEquals(R.drawable.resalta, fondo(g.findViewById(R.id.imageF8)));
		assertEquals(0, fondo(g.findViewById(R.id.imageF24)));
		g.findViewById(R.id.imageD3).performClick();
		assertEquals("No move is possible with the 2 on this die", toast());
		// f[20] at 0 hands the turn to the opponent, and the raised stamp lets the reply be taken.
		f[20] = "0"; f[32] = "1001";
		sondear(f);
		assertEquals(0, fondo(g.findViewById(R.id.imageF13)));
		ShadowToast.reset();
		g.findViewById(R.id.imageD1).performClick();
		g.findViewById(R.id.imageF8).performClick();
		// Both clicks warn: the die click and the point click each show a toast.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("It is not your turn", toast());
	}

	@Test
	public void mover_ficha() throws Exception {
		game g = abrir(partida());
		// Die 1, the 3, is selected, and point 2 is not among f[28]'s flags.
		g.findViewById(R.id.imageF2).performClick();
		assertEquals("This checker cannot move 3 points", toast());
		String[] f = partida();
		// The server's reply to the move: one checker from 8 to 5, die 1 used, and no more moves
		// for it.
		f[11] = fichas("1=2.2", "5=1.1", "6=1.5", "8=1.2", "12=2.5", "13=1.5", "17=2.3", "19=2.5", "24=1.2");
		f[16] = "0"; f[28] = Z; f[32] = "1001";
		responder("php/accion.php", String.join("|", f));
		g.findViewById(R.id.imageF8).performClick();
		esperar_pedidos("php/accion.php", 1);
		// Point 8 with die 1 goes out as action 9.
		assertEquals("php/accion.php?action=9&dado=1", ultimo_pedido("php/accion.php"));
		assertEquals(R.drawable.f1_2_1, imagen(g.findViewById(R.id.imageF5)));
		assertEquals(R.drawable.d1_0, imagen(g.findViewById(R.id.imageD1)));
		// The used die hands the selection to the next one.
		assertEquals(R.drawable.resalta_dado, fondo(g.findViewById(R.id.imageD2)));
		assertEquals(0, fondo(g.findViewById(R.id.imageF24)));
	}

	@Test
	public void juego_automatico() throws Exception {
		globalapp.delay_game = 1000;
		String[] f = partida();
		// Neither die has a move, so the turn is passed with no click.
		f[28] = Z; f[29] = Z;
		game g = abrir(f);
		assertTrue(ShadowToast.showedToast("No move is possible: the turn passes"));
		esperar_pedidos("php/accion.php", 1);
		// The passed turn is sent as action 99.
		assertEquals("php/accion.php?action=99", ultimo_pedido("php/accion.php"));
		g.findViewById(R.id.imageF8).performClick();
		// With both dice unusable, no die is selected.
		assertEquals("Choose a die first", toast());
		// One die left with one possible move: it is played.
		f[16] = "0"; f[29] = flags(13); f[32] = "1001";
		sondear(f);
		esperar_pedidos("php/accion.php", 2);
		// Point 13 with die 2 goes out as action 14, one more than the point, as action 9 did for
		// point 8 in mover_ficha.
		assertEquals("php/accion.php?action=14&dado=2", ultimo_pedido("php/accion.php"));
	}

	@Test
	public void reloj_del_turno() throws Exception {
		String[] f = partida();
		// Fifty of the 60 seconds are already used.
		f[22] = "50";
		game g = abrir(f);
		TextView reloj = (TextView) g.findViewById(R.id.textP1_tiempo);
		avanzar(650);
		assertEquals("10", reloj.getText().toString());
		// Ten seconds left still shows the plain dark colour; at 7 the label is translucent red.
		assertEquals(0x00222222, color(reloj));
		for (int i = 0; i < 3; i++) avanzar(750);
		// 650 ms plus three 750 ms steps takes three more seconds off, from 10 to 7.
		assertEquals("7", reloj.getText().toString());
		assertEquals(0xA0FF0000, color(reloj));
	}

	@Test
	public void aviso_de_timeout() throws Exception {
		String[] f = partida();
		// The opponent has two time-outs out of max_timeout 3.
		f[25] = "2";
		globalapp.delay_game = 1000;
		abrir(f);
		assertEquals("Bruno: time-outs: 2 of 3 allowed", toast());
		// The same count again does not warn.
		ShadowToast.reset();
		f[32] = "1001";
		sondear(f);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void fin_del_juego() throws Exception {
		globalapp.delay_game = 1000;
		String[] f = partida();
		abrir(f);
		// Game over with the user at 3 and the opponent at 15 in the arrival counts: a loss, which
		// publishes nothing.
		f[2] = "2"; f[14] = "3"; f[15] = "15"; f[32] = "1001";
		sondear(f);
		assertEquals("You lost. 7 | 5", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(globalapp.facebook_publish);
		// A new game accepts stamp 1000 again.
		f[2] = "1"; f[32] = "1000";
		abrir(f);
		// With f[9] at 999 the win reads as abandoned and publishes nothing.
		f[2] = "2"; f[9] = "999"; f[14] = "15"; f[15] = "3"; f[32] = "1001";
		sondear(f);
		assertEquals("You won! (game abandoned)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(globalapp.facebook_publish);
		f[2] = "1"; f[9] = "5"; f[32] = "1000";
		game g = abrir(f);
		// A plain win fills the publish fields in globalapp, which lobby opens on its next resume.
		f[2] = "2"; f[32] = "1001";
		sondear(f);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You won! 7 | 5", shadowOf(d).getMessage().toString());
		assertTrue(globalapp.facebook_publish);
		assertEquals("Ana won a game of backgammon", globalapp.facebook_publish_title);
		assertEquals("I won 7 to 5 against Bruno. Come and play!", globalapp.facebook_publish_description);
		assertEquals("http://pic/bruno.png", globalapp.facebook_publish_img);
		// The dialog's neutral button ends the activity.
		pulsar(d, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(g.isFinishing());
	}

	@Test
	public void conexion_perdida() throws Exception {
		globalapp.delay_game = 1000;
		// A two-field reply ending in end is not taken.
		game g = abrir(new String[] {"ok", "end"});
		sondear(partida());
		sondear(new String[] {"ok", "end"});
		sondear(new String[] {"ok", "end"});
		// The accepted reply in between restarted the count.
		assertFalse(toast().equals("The connection to the game was lost"));
		sondear(new String[] {"ok", "end"});
		// The third rejected reply in a row shows the warning.
		assertEquals("The connection to the game was lost", toast());
		assertFalse(g.isFinishing());
		// The activity closes 1500 ms after the warning.
		avanzar(1500);
		assertTrue(g.isFinishing());
	}

	/** Leave in the Continue/Leave dialog. */
	private static void dejar() {
		// Takes the latest dialog; the first child of its content holds the two buttons, Continue
		// first and Leave second.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ViewGroup botones = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Continue", ((TextView) botones.getChildAt(0)).getText().toString());
		botones.getChildAt(1).performClick();
	}

	@Test
	public void abandonar() throws Exception {
		responder("php/android_abandon_game.php", "ok");
		game g = abrir(partida());
		// Calling finish() on the game asks first instead of closing.
		g.finish();
		dejar();
		assertEquals("Leaving the game...", toast());
		assertFalse(g.isFinishing());
		// The abandon request goes out within 200 ms, and the activity is finishing once that
		// request has been made.
		avanzar(200);
		esperar_pedidos("php/android_abandon_game.php", 1);
		assertTrue(g.isFinishing());
		// The menu's Exit, with a server that fails: the game closes after the third try.
		respuestas.remove("php/android_abandon_game.php");
		game g2 = abrir(partida());
		shadowOf(g2).clickMenuItem(R.id.gamemenu_exit);
		// n counts every abandon request in this test: one from the first game, then three tries
		// 500 ms apart from the second.
		for (int n = 2; n <= 4; n++) {
			assertFalse(g2.isFinishing());
			avanzar(500);
			esperar_pedidos("php/android_abandon_game.php", n);
		}
		assertTrue(g2.isFinishing());
	}

	/** game as the platform sees it, recording the back presses that reach it. */
	public static class juego_atras extends game {
		/**
		 * Back presses that reached onBackPressed.
		 */
		int atras = 0;

		@Override
		public void onBackPressed() {
			atras++;
		}
	}

	@Test
	public void atras_pregunta_antes_de_salir() throws Exception {
		juego_atras j = Robolectric.buildActivity(juego_atras.class).setup().get();
		// A full down and up of the back key reaches onBackPressed once.
		j.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		j.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, j.atras);
		// In a plain game, finish shows the Leave the game? dialog and the game stays open.
		game g = Robolectric.buildActivity(game.class).setup().get();
		g.finish();
		assertEquals("Leave the game?", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertFalse(g.isFinishing());
	}

	/** The chat dialog's text box and message log. */
	private static ViewGroup chat(game g) {
		// The message button opens the chat dialog; its view holds a group with the text box at 0
		// and the log at 1.
		g.findViewById(R.id.buttonMessage).performClick();
		ViewGroup principal = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		return (ViewGroup) ((ViewGroup) principal.getChildAt(0)).getChildAt(0);
	}

	private void enviar(game g, String texto) {
		((EditText) chat(g).getChildAt(0)).setText(texto);
		// The positive button sends the text.
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void chat_del_juego() throws Exception {
		globalapp.delay_chat = 1000;
		// The incoming message carries an HTML entity, which the toast shows decoded.
		responder("php/android_get_chatgame.php", "ok|ok|Hi &amp; bye");
		responder("php/android_send_chatgame.php", "ok|ok");
		game g = abrir(partida());
		esperar_pedidos("php/android_get_chatgame.php", 1);
		assertEquals("Bruno says: Hi & bye", toast());
		// A new message turns the button green; sending turns it back to black.
		assertEquals(R.drawable.button_green_2, fondo(g.findViewById(R.id.buttonMessage)));
		responder("php/android_get_chatgame.php", "ok|no");
		enviar(g, " see <you> & #1+1 ");
		assertEquals(R.drawable.button_black, fondo(g.findViewById(R.id.buttonMessage)));
		esperar_pedidos("php/android_send_chatgame.php", 1);
		// The text is trimmed, its <, > and & are escaped as HTML entities, and then it is
		// URL-encoded with %20 for spaces.
		assertEquals("php/android_send_chatgame.php?msg=see%20%26lt%3Byou%26gt%3B%20%26amp%3B%20%231%2B1", ultimo_pedido("php/android_send_chatgame.php"));
		// The log lists the user's own message above the one received.
		assertEquals("Me: see <you> & #1+1\nBruno says: Hi & bye", ((TextView) chat(g).getChildAt(1)).getText().toString().trim());
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// A reply whose second field is not ok counts as not sent.
		responder("php/android_send_chatgame.php", "ok|error");
		enviar(g, "again");
		esperar_pedidos("php/android_send_chatgame.php", 2);
		assertEquals("The message was not sent", toast());
		// A failed request warns too.
		ShadowToast.reset();
		respuestas.remove("php/android_send_chatgame.php");
		enviar(g, "again");
		esperar_pedidos("php/android_send_chatgame.php", 3);
		assertEquals("The message was not sent", toast());
		// Blank text sends nothing, so the count stays at 3.
		enviar(g, "   ");
		Thread.sleep(100);
		assertEquals(3, pedidos("php/android_send_chatgame.php"));
	}

	@Test
	public void sonido() {
		ActivityController<game> c = Robolectric.buildActivity(game.class).setup();
		ImageView boton = (ImageView) c.get().findViewById(R.id.buttonSound);
		boton.performClick();
		assertEquals("off", globalapp.sound_state);
		assertEquals(R.drawable.sound_off, imagen(boton));
		boton.performClick();
		assertEquals("on", globalapp.sound_state);
		// Pausing sets the global to off and shows the off icon; resuming brings back the choice
		// made before.
		c.pause();
		assertEquals("off", globalapp.sound_state);
		assertEquals(R.drawable.sound_off, imagen(boton));
		c.resume();
		assertEquals("on", globalapp.sound_state);
		assertEquals(R.drawable.sound_on, imagen(boton));
		// The choice outlives the game: the next one starts silent, and hands on its own choice.
		boton.performClick();
		c.pause().stop().destroy();
		c = Robolectric.buildActivity(game.class).setup();
		assertEquals("off", globalapp.sound_state);
		assertEquals(R.drawable.sound_off, imagen(c.get().findViewById(R.id.buttonSound)));
		c.get().findViewById(R.id.buttonSound).performClick();
		c.pause().stop().destroy();
		assertEquals("on", globalapp.sound_state);
	}

	@Test
	public void los_sonidos_liberan_su_reproductor() throws Exception {
		// Keeps each created player's shadow, from any thread.
		List<ShadowMediaPlayer> sonidos = Collections.synchronizedList(new ArrayList<>());
		// Every sound reports a 100 ms length, so each one finishes quickly.
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((mp, s) -> sonidos.add(s));
		// The new board, the turn's dice, the opponent's time-out and the clock's last seconds beep.
		String[] f = partida();
		// 55 seconds used leaves 5 on the clock, and the opponent has one time-out.
		f[22] = "55"; f[25] = "1";
		abrir(f);
		avanzar(650);
		// Every player is past its start: the board's, the dice's and the time-out's have played.
		esperar(() -> sonidos.size() >= 4 && sonidos.stream().noneMatch(s -> EnumSet.of(IDLE, INITIALIZED, PREPARED).contains(s.getState())));
		avanzar(100);
		// END is the state after release(), so every player has been released.
		for (ShadowMediaPlayer s : sonidos) assertEquals(ShadowMediaPlayer.State.END, s.getState());
	}

	@Test
	public void menu_ayuda_y_chat() {
		game g = Robolectric.buildActivity(game.class).setup().get();
		// Help opens a dialog with a Close button and a WebView on the help page in the user's
		// language.
		shadowOf(g).clickMenuItem(R.id.gamemenu_help);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Close", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		WebView wb = (WebView) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
		assertEquals(globalapp.url+"php/android_help.php?lang="+globalapp.user_lang, shadowOf(wb).getLastLoadedUrl());
		shadowOf(g).clickMenuItem(R.id.gamemenu_chat);
		// Chat from the menu starts lobby_chat.
		assertEquals(lobby_chat.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void historial_de_los_jugadores() {
		game g = Robolectric.buildActivity(game.class).setup().get();
		// The opponent's picture opens the history dialog for player2_id.
		g.findViewById(R.id.imageP2).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bruno", shadowOf(d).getTitle().toString());
		WebView wb = (WebView) ((ViewGroup) shadowOf(d).getView()).getChildAt(0);
		assertEquals(globalapp.url+"php/android_historial.php?user_id=2002&lang="+globalapp.user_lang, shadowOf(wb).getLastLoadedUrl());
		// The user's own picture opens a dialog titled with user_firstname.
		g.findViewById(R.id.imageP1).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Ana", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
