/*
 * Checks datagame's drawing rules on bare ImageViews, with no activity around them. Each test
 * shows which drawable or background a setter leaves on a view for a given input, and which
 * repeated or out-of-range inputs leave a view untouched. The helpers map the view array onto
 * datagame's long argument lists, and turno calls setTurno before setPlayer. imagen and fondo give
 * a view's image and background resource, 0 when none was set.
 */
package com.games.backgammonfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * datagame's drawing rules and caches, on views of their own: v[1..24] the points, v[25] and
 * v[26] the bar, v[27..30] the dice.
 */
public class datagameTest extends prueba {

	/**
	 * One datagame per test, since JUnit makes a new instance for each test, so remembered values
	 * such as the last board string start empty.
	 */
	private final datagame d = new datagame();
	/**
	 * Index 0 is unused so that v[n] matches point n.
	 */
	private final ImageView[] v = new ImageView[31];

	@Before
	public void vistas() {
		for (int i = 1; i < v.length; i++) v[i] = new ImageView(RuntimeEnvironment.getApplication());
	}

	private void fichas(String s) {
		d.setFichas(s, v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12],
				v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21], v[22], v[23], v[24]);
	}

	/**
	 * dado picks the die whose enabled points are lit; 0 clears every highlight.
	 */
	private void resalta(int dado) {
		d.ResaltaHabilitados(dado, v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12],
				v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21], v[22], v[23], v[24], v[25], v[26]);
	}

	private void turno(int jugador, int turno) {
		TextView t = new TextView(RuntimeEnvironment.getApplication());
		d.setTurno(turno, t, v[25], v[26]);
		d.setPlayer(jugador, v[25], v[26], new LinearLayout(RuntimeEnvironment.getApplication()));
	}

	private void dados(int a, int b) {
		// Dice 3 and 4 are always 0 here; v[27] and v[28] show the first two.
		d.setDados(a, b, 0, 0, v[27], v[28], v[29], v[30]);
	}

	@Test
	public void fichas_solo_de_26_campos_y_una_vez_cada_cadena() {
		// Only three fields instead of the 26 setFichas reads, so v[1] gets no image.
		fichas("0.0_1.3_0.0");
		assertEquals(0, imagen(v[1]));
		String s = gameTest.fichas("3=1.3", "20=2.15", "5=1.16");
		fichas(s);
		assertEquals(R.drawable.f1_2_3, imagen(v[3]));
		assertEquals(R.drawable.f2_1_15, imagen(v[20]));
		// Point 1 has count 0 in the string and still gets the empty-point drawable.
		assertEquals(R.drawable.f1_1_0, imagen(v[1]));
		// A count past 15 leaves the point as it was.
		assertEquals(0, imagen(v[5]));
		// A view changed by hand survives a second call with the same string, because that string
		// is not drawn again.
		v[3].setImageResource(R.drawable.f1);
		fichas(s);
		assertEquals(R.drawable.f1, imagen(v[3]));
	}

	@Test
	public void color_de_los_dados_segun_jugador_y_turno() {
		dados(3, 5);
		// Before any turn or player is set, the dice draw nothing.
		assertEquals(0, imagen(v[27]));
		turno(1, 1);
		dados(3, 0);
		assertEquals(R.drawable.d1_3, imagen(v[27]));
		assertEquals(R.drawable.d1_0, imagen(v[28]));
		// Player 1 off its turn gets the d2 set; player 2 off its turn gets the d1 set.
		turno(1, 0);
		dados(4, 0);
		assertEquals(R.drawable.d2_4, imagen(v[27]));
		turno(2, 0);
		dados(6, 0);
		assertEquals(R.drawable.d1_6, imagen(v[27]));
	}

	@Test
	public void seleccion_de_dado() {
		turno(1, 1);
		dados(3, 0);
		d.setDadoSelect(1, v[27], v[28], v[29], v[30]);
		assertEquals(R.drawable.resalta_dado, fondo(v[27]));
		// A used die is not taken: the choice stays, the highlight goes.
		d.setDadoSelect(2, v[27], v[28], v[29], v[30]);
		assertEquals(1, d.getDadoSelect());
		assertEquals(0, fondo(v[27]));
		turno(1, 0);
		d.setDadoSelect(1, v[27], v[28], v[29], v[30]);
		assertEquals(0, d.getDadoSelect());
	}

	@Test
	public void resalta_la_barra_del_jugador_y_la_apaga() {
		// Die 1 enables field 0 and point 5; field 0 lights the current player's bar, v[25] for
		// player 1 and v[26] for player 2.
		d.setHabilitados(gameTest.flags(0, 5), gameTest.flags(), "", "");
		turno(1, 1);
		resalta(1);
		assertEquals(R.drawable.resalta_1, fondo(v[25]));
		assertEquals(0, fondo(v[26]));
		assertEquals(R.drawable.resalta, fondo(v[5]));
		assertEquals(0, fondo(v[6]));
		turno(2, 1);
		resalta(1);
		assertEquals(0, fondo(v[25]));
		assertEquals(R.drawable.resalta_2, fondo(v[26]));
		resalta(0);
		assertEquals(0, fondo(v[26]));
		assertEquals(0, fondo(v[5]));
		assertNull(d.getHabilitados(0));
	}

	@Test
	public void barra_y_llegada() {
		d.setEliminadas(2, 0, v[25], v[26]);
		assertEquals(R.drawable.f1_1_2, imagen(v[25]));
		assertEquals(R.drawable.f1_1_0, imagen(v[26]));
		// An arrival count of 16 leaves the first view unset, as counts past 15 do on the board.
		d.setLlegada(16, 1, v[27], v[28]);
		assertEquals(0, imagen(v[27]));
		assertEquals(R.drawable.f4_1, imagen(v[28]));
	}

	@Test
	public void fotos_una_sola_vez() {
		// A picture URL ending in android.jpg shows the built-in drawable at once; a second call
		// with the same pair draws nothing new.
		d.setPic(globalapp.url+"img_profiles/a.png", globalapp.url+"img_profiles/android.jpg", v[1], v[2]);
		assertEquals(R.drawable.android, imagen(v[2]));
		d.setPic(globalapp.url+"img_profiles/a.png", globalapp.url+"img_profiles/android.jpg", v[1], v[3]);
		assertEquals(0, imagen(v[3]));
	}

	@Test
	public void respuesta_ok() {
		// Only an exact first field of ok passes: okay fails, and an ok in a later field does not
		// count.
		assertTrue(globalapp.response_ok("ok|game"));
		assertTrue(globalapp.response_ok("ok"));
		assertFalse(globalapp.response_ok("okay|game"));
		assertFalse(globalapp.response_ok("error|ok"));
	}
}
