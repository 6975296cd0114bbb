/*
 * Holds the client-side state of one backgammon match and mirrors each change onto Android views
 * that the caller passes in on every call. Encoded strings and plain numbers arrive through the
 * setters: checker layout, dice, bar and borne-off counts, turn, scores, timers and per-die masks
 * of movable positions. Most setters compare the new value with the stored one and repaint only on
 * change, so the stored fields double as a cache of what is on screen. Counts are turned into
 * drawable resources by the private lookup methods, with points 1–12 and points 13–24 using
 * separate image families. Several methods read state set by others, so setPlayer and setTurno
 * need to run before setDados and setDadoSelect, and setHabilitados before ResaltaHabilitados or
 * getHabilitados.
 */
package com.games.backgammonfree;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class datagame {	
	
	/**
	 * Last layout string given to setFichas; an identical string on the next call skips parsing
	 * and repainting.
	 */
	private String fichas = "";
	/**
	 * One underscore-separated mask per die slot, stored raw by setHabilitados and split only when
	 * read by getHabilitados or ResaltaHabilitados.
	 */
	private String habilitados_dado1 ="";
	private String habilitados_dado2 ="";
	private String habilitados_dado3 ="";
	private String habilitados_dado4 ="";
	/**
	 * Counts last drawn by setEliminadas for colour 1 and colour 2, compared on each call to skip
	 * redundant repaints.
	 */
	private int e1 = 0;
	private int e2 = 0;
	/**
	 * Counts last drawn by setLlegada, used the same way as e1 and e2.
	 */
	private int l1 = 0;
	private int l2 = 0;
	/**
	 * Values of the four die slots; a slot at 0 cannot be selected through setDadoSelect.
	 */
	private int d1 = 0;
	private int d2 = 0;
	private int d3 = 0;
	private int d4 = 0;
	/**
	 * turno and player start at -1 so the first setTurno or setPlayer call with a real value
	 * always repaints, and setDados draws nothing until both are known.
	 */
	private int turno = -1;
	private int player = -1;
	
	/**
	 * Cached scores that let setPuntos skip unchanged updates.
	 */
	private int p1_points = 0;
	private int p2_points = 0;
	private int p1_tiempo = 0;
	private int p2_tiempo = 0;
	private boolean jugando = false;
	/**
	 * Stays at 1 until setGameState receives a non-empty numeric string.
	 */
	private int game_state = 1;
	private int p1_num_timeout = 0;
	private int p2_num_timeout = 0;
	
	private int player_state = 0;
	private boolean pic_loaded = false;
	private String p1_name="";
	private String p2_name="";
	/**
	 * -1 until setTiempoRestante is called.
	 */
	private int tiempo_restante=-1;	
	private String score ="";

	private String msg_chat="";
	
	private boolean click_habilitado = true;
	/**
	 * 0 means no die selected; otherwise 1 to 4 naming the slot.
	 */
	private int dado_select = 0;
	
	/**
	 * -1 until setGameLastUpdate is called.
	 */
	private long game_last_update = -1;
	
	public void setGameLastUpdate(long up){
		game_last_update = up;
	}
	
	public long getGameLastUpdate(){
		return game_last_update;
	}
	
	/**
	 * Plain setter with no range check and no repaint, so the dice highlights on screen are left
	 * as they were.
	 */
	public void setDadoSelect(int d){
		dado_select = d;
	}
	
	/**
	 * Selects and highlights a die slot, but only while turno is 1 and the chosen slot holds a
	 * value above 0. The chosen view gets the resalta_dado background and the other three are made
	 * transparent. Example: turno 1, d 3, d3 5 gives dado_select 3 with only imageD3 highlighted.
	 */
	public void setDadoSelect(int d, ImageView imageD1, ImageView imageD2, ImageView imageD3, ImageView imageD4){
		if (turno ==1){
			if ((d == 1 && d1 >0)||(d == 2 && d2 >0)||(d == 3 && d3 >0)||(d == 4 && d4 >0)){
				dado_select = d;
				if (d == 1){
					imageD1.setBackgroundResource(R.drawable.resalta_dado);
					imageD2.setBackgroundColor(Color.parseColor("#00000000"));
					imageD3.setBackgroundColor(Color.parseColor("#00000000"));
					imageD4.setBackgroundColor(Color.parseColor("#00000000"));
				}
				if (d == 2){
					imageD1.setBackgroundColor(Color.parseColor("#00000000"));
					imageD2.setBackgroundResource(R.drawable.resalta_dado);
					imageD3.setBackgroundColor(Color.parseColor("#00000000"));
					imageD4.setBackgroundColor(Color.parseColor("#00000000"));
				}
				if (d == 3){
					imageD1.setBackgroundColor(Color.parseColor("#00000000"));
					imageD2.setBackgroundColor(Color.parseColor("#00000000"));
					imageD3.setBackgroundResource(R.drawable.resalta_dado);
					imageD4.setBackgroundColor(Color.parseColor("#00000000"));
				}
				if (d == 4){
					imageD1.setBackgroundColor(Color.parseColor("#00000000"));
					imageD2.setBackgroundColor(Color.parseColor("#00000000"));
					imageD3.setBackgroundColor(Color.parseColor("#00000000"));
					imageD4.setBackgroundResource(R.drawable.resalta_dado);
				}
			}else{
				imageD1.setBackgroundColor(Color.parseColor("#00000000"));
				imageD2.setBackgroundColor(Color.parseColor("#00000000"));
				imageD3.setBackgroundColor(Color.parseColor("#00000000"));
				imageD4.setBackgroundColor(Color.parseColor("#00000000"));
			}
		}else{
			// Outside turn 1 no selection survives, so both the stored value and the highlights
			// are reset.
			dado_select = 0;
			
			imageD1.setBackgroundColor(Color.parseColor("#00000000"));
			imageD2.setBackgroundColor(Color.parseColor("#00000000"));
			imageD3.setBackgroundColor(Color.parseColor("#00000000"));
			imageD4.setBackgroundColor(Color.parseColor("#00000000"));
		}
	}
	
	public int getDadoSelect(){
		return dado_select;
	}
	
	/**
	 * Replaces all four masks at once; nothing is parsed or checked here.
	 */
	public void setHabilitados(String h1, String h2, String h3, String h4){
		habilitados_dado1 = h1;
		habilitados_dado2 = h2;
		habilitados_dado3 = h3;
		habilitados_dado4 = h4;
		
	}
	/**
	 * Splits the chosen mask on underscores, e.g. "0_1_1" gives three fields. Returns null when
	 * dado is outside 1..4, so callers must check before indexing.
	 */
	public String[] getHabilitados(int dado){
		String[] salida = null;
		if (dado == 1) salida = habilitados_dado1.split("[_]");
		if (dado == 2) salida = habilitados_dado2.split("[_]");
		if (dado == 3) salida = habilitados_dado3.split("[_]");
		if (dado == 4) salida = habilitados_dado4.split("[_]");
		
		return salida;
	}
	/**
	 * Paints the move highlights for one die's mask onto the two bar views and the 24 point views.
	 * A non-empty mask must split into at least 25 fields, otherwise indexing past the end throws
	 * ArrayIndexOutOfBoundsException. Example: player 2 with a mask starting "1_0_1" clears
	 * imageE1, gives imageE2 resalta_2, clears point 1 and highlights point 2.
	 */
	public void ResaltaHabilitados(int dado,ImageView imageF1,ImageView imageF2,
			 ImageView imageF3,ImageView imageF4,ImageView imageF5,ImageView imageF6,ImageView imageF7,ImageView imageF8,ImageView imageF9,ImageView imageF10,ImageView imageF11,ImageView imageF12,
			 ImageView imageF13,ImageView imageF14,ImageView imageF15,ImageView imageF16,ImageView imageF17,ImageView imageF18,ImageView imageF19,ImageView imageF20,ImageView imageF21,ImageView imageF22,ImageView imageF23,ImageView imageF24,
			 ImageView imageE1, ImageView imageE2){
		// arr stays null and ex false unless exactly one matching branch fills them, which keeps
		// the else path from ever reading arr.
		String[] arr = null;
		boolean ex = false;
		if (dado == 1 && !habilitados_dado1.equals("")) {
			arr = habilitados_dado1.split("[_]");
			ex = true;
		}
		
		if (dado == 2 && !habilitados_dado2.equals("")) {
			arr = habilitados_dado2.split("[_]");
			ex = true;
		}
		if (dado == 3 && !habilitados_dado3.equals("")) {
			arr = habilitados_dado3.split("[_]");
			ex = true;
		}
		if (dado == 4 && !habilitados_dado4.equals("")) {
			arr = habilitados_dado4.split("[_]");
			ex =true;
		}
		// The empty-string and out-of-range cases fall to the else branch, which clears the bar
		// and the 24 points.
		if (ex){
			// arr[0] flags the bar, arr[1..24] flag the board points
			if (player==1 && arr[0].equals("1")){
				imageE1.setBackgroundResource(R.drawable.resalta_1);
			}else{
				imageE1.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (player==2 && arr[0].equals("1")){
				imageE2.setBackgroundResource(R.drawable.resalta_2);
			}else{
				imageE2.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[1].equals("1")){
				imageF1.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF1.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[2].equals("1")) {
				imageF2.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF2.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[3].equals("1")){
				imageF3.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF3.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[4].equals("1")) {
				imageF4.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF4.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[5].equals("1")){
				imageF5.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF5.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[6].equals("1")) {
				imageF6.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF6.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[7].equals("1")){
				imageF7.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF7.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[8].equals("1")) {
				imageF8.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF8.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[9].equals("1")){
				imageF9.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF9.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[10].equals("1")) {
				imageF10.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF10.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[11].equals("1")){
				imageF11.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF11.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[12].equals("1")) {
				imageF12.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF12.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[13].equals("1")){
				imageF13.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF13.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[14].equals("1")) {
				imageF14.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF14.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[15].equals("1")){
				imageF15.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF15.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[16].equals("1")) {
				imageF16.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF16.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[17].equals("1")){
				imageF17.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF17.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[18].equals("1")) {
				imageF18.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF18.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[19].equals("1")){
				imageF19.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF19.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[20].equals("1")) {
				imageF20.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF20.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[21].equals("1")){
				imageF21.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF21.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[22].equals("1")) {
				imageF22.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF22.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[23].equals("1")){
				imageF23.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF23.setBackgroundColor(Color.parseColor("#00000000"));
			}
			if (arr[24].equals("1")) {
				imageF24.setBackgroundResource(R.drawable.resalta);
			}else{
				imageF24.setBackgroundColor(Color.parseColor("#00000000"));
			}
		}else{
			imageE1.setBackgroundColor(Color.parseColor("#00000000"));
			imageE2.setBackgroundColor(Color.parseColor("#00000000"));
			imageF1.setBackgroundColor(Color.parseColor("#00000000"));
			imageF2.setBackgroundColor(Color.parseColor("#00000000"));
			imageF3.setBackgroundColor(Color.parseColor("#00000000"));
			imageF4.setBackgroundColor(Color.parseColor("#00000000"));
			imageF5.setBackgroundColor(Color.parseColor("#00000000"));
			imageF6.setBackgroundColor(Color.parseColor("#00000000"));
			imageF7.setBackgroundColor(Color.parseColor("#00000000"));
			imageF8.setBackgroundColor(Color.parseColor("#00000000"));
			imageF9.setBackgroundColor(Color.parseColor("#00000000"));
			imageF10.setBackgroundColor(Color.parseColor("#00000000"));
			imageF11.setBackgroundColor(Color.parseColor("#00000000"));
			imageF12.setBackgroundColor(Color.parseColor("#00000000"));
			imageF13.setBackgroundColor(Color.parseColor("#00000000"));
			imageF14.setBackgroundColor(Color.parseColor("#00000000"));
			imageF15.setBackgroundColor(Color.parseColor("#00000000"));
			imageF16.setBackgroundColor(Color.parseColor("#00000000"));
			imageF17.setBackgroundColor(Color.parseColor("#00000000"));
			imageF18.setBackgroundColor(Color.parseColor("#00000000"));
			imageF19.setBackgroundColor(Color.parseColor("#00000000"));
			imageF20.setBackgroundColor(Color.parseColor("#00000000"));
			imageF21.setBackgroundColor(Color.parseColor("#00000000"));
			imageF22.setBackgroundColor(Color.parseColor("#00000000"));
			imageF23.setBackgroundColor(Color.parseColor("#00000000"));
			imageF24.setBackgroundColor(Color.parseColor("#00000000"));
		}
	}
	
	public void setClickHabilitado(boolean hab){
		click_habilitado =hab;
	}
	
	public boolean getClickHabilitado(){
		return click_habilitado;
	}
	/**
	 * Replaces the whole score string; despite the method's name nothing is appended.
	 */
	public void addScore(String s){
		score = s;
	}
	
	public String getScore(){
		return score;
	}
	/**
	 * Prepends with an HTML line break so the newest message comes first: starting empty, "a" then
	 * "b" yields "b<br>a<br>".
	 */
	public void addMsgChat(String msg){
		msg_chat =  msg + "<br>" + msg_chat;
	}
	
	public String getMsgChat(){
		return msg_chat;
	}
	
	public void setTiempoRestante(int t){
		tiempo_restante = t;
	}
	
	public int getTiempoRestante(){
		return tiempo_restante;
	}
	/**
	 * Stores both names and writes them to the labels on every call, changed or not.
	 */
	public void setName(String p1_nombre,String p2_nombre, TextView textP1, TextView textP2){
		p1_name = p1_nombre;
		p2_name = p2_nombre;
		textP1.setText(p1_name);
		textP2.setText(p2_name);
	}
	
	/**
	 * Runs at most once per instance: after the first call pic_loaded blocks every later call,
	 * even one with different URLs. The second URL is compared with globalapp.url plus a fixed
	 * profile path, and on a match the bundled android drawable is shown instead of handing the
	 * URL to imageurl2.
	 */
	public void setPic(String p1_url, String p2_url, ImageView p1_img, ImageView p2_img){
		if (!pic_loaded){
			new imageurl2(p1_url, p1_img);
			if (p2_url.equals(globalapp.url+"img_profiles/android.jpg")){
				p2_img.setImageResource(R.drawable.android);
			}else{
				new imageurl2(p2_url, p2_img);
			}
			pic_loaded=true;
		}
		

	}
	
	public void setPlayerState(int st){
		player_state = st;
	
	}
	
	public int getPlayerState(){
		return player_state;
	}
	
	/**
	 * Stores both counters without touching any view.
	 */
	public void setTimeOut(int p1, int p2){
		p1_num_timeout = p1;
		p2_num_timeout = p2;
	}
	
	public int getP1TimeOut(){
		return p1_num_timeout;
	}
	
	public int getP2TimeOut(){
		return p2_num_timeout;
	}
	
	/**
	 * An empty string leaves the previous state in place; any other non-numeric text makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public void setGameState(String st){
		if(!st.equals("")){
			game_state = Integer.parseInt(st);
		}
		
	}
	
	public int getGameState(){
		return game_state;
	}
	
	public void setJugando(boolean jug){
		jugando = jug;
	}
	
	public boolean getJugando(){
		return jugando;
	}
	
	public int getTurno(){
		return turno;
	}	
	/**
	 * Repaints only when the turn value changes. Turn 1 brightens the first player's label and
	 * highlights imageP1; any other value dims the label, clears imageP1 and highlights imageP2.
	 * Since turno starts at -1, the first call with 0 or 1 always repaints.
	 */
	public void setTurno(int t ,TextView textP1_turno, ImageView imageP1, ImageView imageP2){
		if (turno != t){
			turno = t;
			if (turno == 1){
				textP1_turno.setTextColor(Color.parseColor("#FFFFFFFF"));
				textP1_turno.setBackgroundColor(Color.parseColor("#5500FF00"));	
				imageP1.setBackgroundColor(Color.parseColor("#FF44FF44"));
				imageP2.setBackgroundColor(Color.parseColor("#00000000"));
			}else{
				textP1_turno.setTextColor(Color.parseColor("#77FFFFFF"));
				textP1_turno.setBackgroundColor(Color.parseColor("#00000000"));
				imageP1.setBackgroundColor(Color.parseColor("#00000000"));
				imageP2.setBackgroundColor(Color.parseColor("#FF44FF44"));
			}
		}
		
	}
	
	/**
	 * Repaints both labels if either score changed, writing a score of 7 as "7 p".
	 */
	public void setPuntos(int p1, int p2,TextView textP1_points,TextView textP2_points) {
		if (p1_points != p1 || p2_points != p2){
			p1_points = p1;
			p2_points = p2;
			textP1_points.setText(p1+" p");
			textP2_points.setText(p2+" p");
		}
	}
	/**
	 * Unlike most setters here, always rewrites both labels without comparing against the stored
	 * times.
	 */
	public void setTiempo(int t1, int t2,TextView textP1_tiempo,TextView textP2_tiempo) {
		 p1_tiempo = t1; 
		 p2_tiempo =t2;
		 textP1_tiempo.setText(String.valueOf(t1));
		 textP2_tiempo.setText(String.valueOf(t2));
	}
	
	/**
	 * On change, player 1 puts the f1 checker icon in the first slot and f2 in the second; any
	 * other value swaps them.
	 */
	public void setPlayer(int p,ImageView imageP1F, ImageView imageP2F,LinearLayout layoutTablero)
	{
		
		if (player != p){
			player = p;
			if (p == 1){
				imageP1F.setImageResource(R.drawable.f1);
				imageP2F.setImageResource(R.drawable.f2);
			}else{
				imageP1F.setImageResource(R.drawable.f2);
				imageP2F.setImageResource(R.drawable.f1);
			}
		}
		
		
	}
	
	public int getPlayer(){
		return player;
	}
	
/**
 * Parses a layout string and repaints points 1 to 24; fields 0 and 25 are not read here. The
 * string is cached before its field count is checked, so a malformed layout is remembered and an
 * identical repeat of it is ignored.
 */
public void setFichas(String fichas,ImageView imageF1,ImageView imageF2,
		 ImageView imageF3,ImageView imageF4,ImageView imageF5,ImageView imageF6,ImageView imageF7,ImageView imageF8,ImageView imageF9,ImageView imageF10,ImageView imageF11,ImageView imageF12,
		 ImageView imageF13,ImageView imageF14,ImageView imageF15,ImageView imageF16,ImageView imageF17,ImageView imageF18,ImageView imageF19,ImageView imageF20,ImageView imageF21,ImageView imageF22,ImageView imageF23,ImageView imageF24) {

		if(!this.fichas.equals(fichas)){
			this.fichas = fichas;
			String[] arr_fichas = fichas.split("[_]");
			// Any field count other than 26 skips repainting entirely.
			if (arr_fichas.length == 26){
				// each point is encoded as "color.count"
				for (int n = 1; n <= 24; n++) {
					int img = 0;
					String[] arr_pos = arr_fichas[n].split("[.]");
					// A field without exactly one dot leaves that point's image as it was;
					// non-numeric parts make parseInt throw. Example: "2.3" at point 5 resolves to
					// f2_2_3.
					if (arr_pos.length == 2){
						img = setFichasPos(n,Integer.parseInt(arr_pos[0]),Integer.parseInt(arr_pos[1]));
					}
					// A zero result, from a count above 15 or an unknown colour, leaves the view
					// unchanged.
					if (img >0) setFichasDrawable(n,img,imageF1,imageF2,imageF3,imageF4,imageF5,imageF6,imageF7,imageF8,imageF9,imageF10,imageF11,imageF12,
								imageF13,imageF14,imageF15,imageF16,imageF17,imageF18,imageF19,imageF20,imageF21,imageF22,imageF23,imageF24);
				}
			}
		}
	}
	public String getFichas(){
		return fichas;
	}
	
	/**
	 * Routes the drawable to the view matching pos; a pos outside 1..24 changes nothing.
	 */
	private void setFichasDrawable(int pos, int imagen,ImageView imageF1,ImageView imageF2,
		 ImageView imageF3,ImageView imageF4,ImageView imageF5,ImageView imageF6,ImageView imageF7,ImageView imageF8,ImageView imageF9,ImageView imageF10,ImageView imageF11,ImageView imageF12,
		 ImageView imageF13,ImageView imageF14,ImageView imageF15,ImageView imageF16,ImageView imageF17,ImageView imageF18,ImageView imageF19,ImageView imageF20,ImageView imageF21,ImageView imageF22,ImageView imageF23,ImageView imageF24){
		
		if (pos == 1) imageF1.setImageResource(imagen);
		if (pos == 2) imageF2.setImageResource(imagen);
		if (pos == 3) imageF3.setImageResource(imagen);
		if (pos == 4) imageF4.setImageResource(imagen);
		if (pos == 5) imageF5.setImageResource(imagen);
		if (pos == 6) imageF6.setImageResource(imagen);
		if (pos == 7) imageF7.setImageResource(imagen);
		if (pos == 8) imageF8.setImageResource(imagen);
		if (pos == 9) imageF9.setImageResource(imagen);
		if (pos == 10) imageF10.setImageResource(imagen);
		if (pos == 11) imageF11.setImageResource(imagen);
		if (pos == 12) imageF12.setImageResource(imagen);
		if (pos == 13) imageF13.setImageResource(imagen);
		if (pos == 14) imageF14.setImageResource(imagen);
		if (pos == 15) imageF15.setImageResource(imagen);
		if (pos == 16) imageF16.setImageResource(imagen);
		if (pos == 17) imageF17.setImageResource(imagen);
		if (pos == 18) imageF18.setImageResource(imagen);
		if (pos == 19) imageF19.setImageResource(imagen);
		if (pos == 20) imageF20.setImageResource(imagen);
		if (pos == 21) imageF21.setImageResource(imagen);
		if (pos == 22) imageF22.setImageResource(imagen);
		if (pos == 23) imageF23.setImageResource(imagen);
		if (pos == 24) imageF24.setImageResource(imagen);
		
	}
	/**
	 * Picks the stack image for a point: points up to 12 use the _2_ family and points above 12
	 * the _1_ family. Colour 0 or count 0 gives the shared empty image f1_1_0; colour 1 or 2 with
	 * a count from 1 to 15 overrides it. Every other combination, such as count 16, a negative
	 * count or colour 3, returns 0. Example: pos 18, colour 1, count 4 gives f1_1_4.
	 */
	private int setFichasPos(int pos, int color, int cant){
		int salida = 0;
		if (color == 0||cant==0) salida = R.drawable.f1_1_0;
		if (color == 1){
			if (cant == 1 && pos <= 12) salida = R.drawable.f1_2_1; if (cant == 1 && pos > 12) salida = R.drawable.f1_1_1;
			if (cant == 2 && pos <= 12) salida = R.drawable.f1_2_2; if (cant == 2 && pos > 12) salida = R.drawable.f1_1_2;
			if (cant == 3 && pos <= 12) salida = R.drawable.f1_2_3; if (cant == 3 && pos > 12) salida = R.drawable.f1_1_3;
			if (cant == 4 && pos <= 12) salida = R.drawable.f1_2_4; if (cant == 4 && pos > 12) salida = R.drawable.f1_1_4;
			if (cant == 5 && pos <= 12) salida = R.drawable.f1_2_5; if (cant == 5 && pos > 12) salida = R.drawable.f1_1_5;
			if (cant == 6 && pos <= 12) salida = R.drawable.f1_2_6; if (cant == 6 && pos > 12) salida = R.drawable.f1_1_6;
			if (cant == 7 && pos <= 12) salida = R.drawable.f1_2_7; if (cant == 7 && pos > 12) salida = R.drawable.f1_1_7;
			if (cant == 8 && pos <= 12) salida = R.drawable.f1_2_8; if (cant == 8 && pos > 12) salida = R.drawable.f1_1_8;
			if (cant == 9 && pos <= 12) salida = R.drawable.f1_2_9; if (cant == 9 && pos > 12) salida = R.drawable.f1_1_9;
			if (cant == 10 && pos <= 12) salida = R.drawable.f1_2_10; if (cant == 10 && pos > 12) salida = R.drawable.f1_1_10;
			if (cant == 11 && pos <= 12) salida = R.drawable.f1_2_11; if (cant == 11 && pos > 12) salida = R.drawable.f1_1_11;
			if (cant == 12 && pos <= 12) salida = R.drawable.f1_2_12; if (cant == 12 && pos > 12) salida = R.drawable.f1_1_12;
			if (cant == 13 && pos <= 12) salida = R.drawable.f1_2_13; if (cant == 13 && pos > 12) salida = R.drawable.f1_1_13;
			if (cant == 14 && pos <= 12) salida = R.drawable.f1_2_14; if (cant == 14 && pos > 12) salida = R.drawable.f1_1_14;
			if (cant == 15 && pos <= 12) salida = R.drawable.f1_2_15; if (cant == 15 && pos > 12) salida = R.drawable.f1_1_15;
			
		}
		if (color == 2){
			if (cant == 1 && pos <= 12) salida = R.drawable.f2_2_1; if (cant == 1 && pos > 12) salida = R.drawable.f2_1_1; 
			if (cant == 2 && pos <= 12) salida = R.drawable.f2_2_2; if (cant == 2 && pos > 12) salida = R.drawable.f2_1_2; 
			if (cant == 3 && pos <= 12) salida = R.drawable.f2_2_3; if (cant == 3 && pos > 12) salida = R.drawable.f2_1_3; 
			if (cant == 4 && pos <= 12) salida = R.drawable.f2_2_4; if (cant == 4 && pos > 12) salida = R.drawable.f2_1_4; 
			if (cant == 5 && pos <= 12) salida = R.drawable.f2_2_5; if (cant == 5 && pos > 12) salida = R.drawable.f2_1_5; 
			if (cant == 6 && pos <= 12) salida = R.drawable.f2_2_6; if (cant == 6 && pos > 12) salida = R.drawable.f2_1_6; 
			if (cant == 7 && pos <= 12) salida = R.drawable.f2_2_7; if (cant == 7 && pos > 12) salida = R.drawable.f2_1_7; 
			if (cant == 8 && pos <= 12) salida = R.drawable.f2_2_8; if (cant == 8 && pos > 12) salida = R.drawable.f2_1_8; 
			if (cant == 9 && pos <= 12) salida = R.drawable.f2_2_9; if (cant == 9 && pos > 12) salida = R.drawable.f2_1_9; 
			if (cant == 10 && pos <= 12) salida = R.drawable.f2_2_10; if (cant == 10 && pos > 12) salida = R.drawable.f2_1_10; 
			if (cant == 11 && pos <= 12) salida = R.drawable.f2_2_11; if (cant == 11 && pos > 12) salida = R.drawable.f2_1_11; 
			if (cant == 12 && pos <= 12) salida = R.drawable.f2_2_12; if (cant == 12 && pos > 12) salida = R.drawable.f2_1_12; 
			if (cant == 13 && pos <= 12) salida = R.drawable.f2_2_13; if (cant == 13 && pos > 12) salida = R.drawable.f2_1_13;
			if (cant == 14 && pos <= 12) salida = R.drawable.f2_2_14; if (cant == 14 && pos > 12) salida = R.drawable.f2_1_14;
			if (cant == 15 && pos <= 12) salida = R.drawable.f2_2_15; if (cant == 15 && pos > 12) salida = R.drawable.f2_1_15;
			
		}
		return salida;
	}
	
	/**
	 * Same idea without board halves: f3_ images for colour 1, f4_ for colour 2, counts 0 to 15,
	 * with colour 0 giving f3_0. Other inputs return 0 so the caller keeps the old image.
	 */
	private int setFichasLlegada(int color, int cant){
		int salida = 0;
		if (color == 0) salida = R.drawable.f3_0;
		if (color == 1){
			if (cant == 0) salida = R.drawable.f3_0;
			if (cant == 1) salida = R.drawable.f3_1;
			if (cant == 2) salida = R.drawable.f3_2;
			if (cant == 3) salida = R.drawable.f3_3;
			if (cant == 4) salida = R.drawable.f3_4;
			if (cant == 5) salida = R.drawable.f3_5;
			if (cant == 6) salida = R.drawable.f3_6;
			if (cant == 7) salida = R.drawable.f3_7;
			if (cant == 8) salida = R.drawable.f3_8;
			if (cant == 9) salida = R.drawable.f3_9;
			if (cant == 10) salida = R.drawable.f3_10;
			if (cant == 11) salida = R.drawable.f3_11;
			if (cant == 12) salida = R.drawable.f3_12;
			if (cant == 13) salida = R.drawable.f3_13;
			if (cant == 14) salida = R.drawable.f3_14;
			if (cant == 15) salida = R.drawable.f3_15;
			
		}
		if (color == 2){
			if (cant == 0) salida = R.drawable.f4_0;
			if (cant == 1) salida = R.drawable.f4_1;
			if (cant == 2) salida = R.drawable.f4_2;
			if (cant == 3) salida = R.drawable.f4_3;
			if (cant == 4) salida = R.drawable.f4_4;
			if (cant == 5) salida = R.drawable.f4_5;
			if (cant == 6) salida = R.drawable.f4_6;
			if (cant == 7) salida = R.drawable.f4_7;
			if (cant == 8) salida = R.drawable.f4_8;
			if (cant == 9) salida = R.drawable.f4_9;
			if (cant == 10) salida = R.drawable.f4_10;
			if (cant == 11) salida = R.drawable.f4_11;
			if (cant == 12) salida = R.drawable.f4_12;
			if (cant == 13) salida = R.drawable.f4_13;
			if (cant == 14) salida = R.drawable.f4_14;
			if (cant == 15) salida = R.drawable.f4_15;
		}
		return salida;

	}
	
	/**
	 * Repaints only when a count changes. Reuses setFichasPos with fixed positions, 13 for colour
	 * 1 to get the upper-half image and 12 for colour 2 to get the lower-half one. Example: e1 2
	 * gives f1_1_2, e2 0 gives f1_1_0; a count above 15 is stored but its image stays as it was.
	 */
	public void setEliminadas(int e1, int e2,ImageView imageE1, ImageView imageE2) {
		if (this.e1 != e1 || this.e2 != e2){
			this.e1 = e1;
			this.e2 = e2;
			int img = setFichasPos(13,1,e1);
			if (img >0){
				imageE1.setImageResource(img);
			}
			
			img = setFichasPos(12,2,e2);
			if (img >0){
				imageE2.setImageResource(img);
			}
		}
		
	}
	/**
	 * Returns 0 for colours other than 1 or 2.
	 */
	public int getEliminadas(int color){
		int salida = 0;
		if (color == 1) salida = this.e1;
		if (color == 2) salida = this.e2;
		return salida;
	}
	/**
	 * Repaints only on change; a count outside 0..15 is stored but leaves that view's image
	 * untouched.
	 */
	public void setLlegada(int l1, int l2,ImageView imageL1, ImageView imageL2) {
		if (this.l1 != l1 || this.l2 != l2){
			this.l1 = l1;
			this.l2 = l2;
			
			int img = setFichasLlegada(1,l1);
			if (img >0){
				imageL1.setImageResource(img);
			}
			
			img = setFichasLlegada(2,l2);
			if (img >0){
				imageL2.setImageResource(img);
			}
		}
		
	}
	/**
	 * Returns 0 for slots outside 1..4, the same value as an empty slot.
	 */
	public int getDado(int d){
		int salida = 0;
		if (d == 1) salida = d1;
		if (d == 2) salida = d2;
		if (d == 3) salida = d3;
		if (d == 4) salida = d4;
		return salida;
	}
	/**
	 * Always stores the four values, then draws them with one of two dice image families. The
	 * family number equals player when turno is 1 and the other player when turno is 0, e.g.
	 * player 2 with turno 0 uses the d1_ images. When neither pairing holds, such as player or
	 * turno still at -1, values are stored but nothing is drawn; a value outside 0..6 leaves that
	 * view's image unchanged.
	 */
	public void setDados(int d1, int d2, int d3, int d4,ImageView imageD1, ImageView imageD2, ImageView imageD3, ImageView imageD4) {
		
		this.d1 = d1;
		this.d2 = d2;
		this.d3 = d3;
		this.d4 = d4;
		
		if ((player ==1 && turno==1)||(player ==2 && turno==0)){
			if (d1 == 0) imageD1.setImageResource(R.drawable.d1_0);
			if (d1 == 1) imageD1.setImageResource(R.drawable.d1_1);
			if (d1 == 2) imageD1.setImageResource(R.drawable.d1_2);
			if (d1 == 3) imageD1.setImageResource(R.drawable.d1_3);
			if (d1 == 4) imageD1.setImageResource(R.drawable.d1_4);
			if (d1 == 5) imageD1.setImageResource(R.drawable.d1_5);
			if (d1 == 6) imageD1.setImageResource(R.drawable.d1_6);
			if (d2 == 0) imageD2.setImageResource(R.drawable.d1_0);
			if (d2 == 1) imageD2.setImageResource(R.drawable.d1_1);
			if (d2 == 2) imageD2.setImageResource(R.drawable.d1_2);
			if (d2 == 3) imageD2.setImageResource(R.drawable.d1_3);
			if (d2 == 4) imageD2.setImageResource(R.drawable.d1_4);
			if (d2 == 5) imageD2.setImageResource(R.drawable.d1_5);
			if (d2 == 6) imageD2.setImageResource(R.drawable.d1_6);
			if (d3 == 0) imageD3.setImageResource(R.drawable.d1_0);
			if (d3 == 1) imageD3.setImageResource(R.drawable.d1_1);
			if (d3 == 2) imageD3.setImageResource(R.drawable.d1_2);
			if (d3 == 3) imageD3.setImageResource(R.drawable.d1_3);
			if (d3 == 4) imageD3.setImageResource(R.drawable.d1_4);
			if (d3 == 5) imageD3.setImageResource(R.drawable.d1_5);
			if (d3 == 6) imageD3.setImageResource(R.drawable.d1_6);
			if (d4 == 0) imageD4.setImageResource(R.drawable.d1_0);
			if (d4 == 1) imageD4.setImageResource(R.drawable.d1_1);
			if (d4 == 2) imageD4.setImageResource(R.drawable.d1_2);
			if (d4 == 3) imageD4.setImageResource(R.drawable.d1_3);
			if (d4 == 4) imageD4.setImageResource(R.drawable.d1_4);
			if (d4 == 5) imageD4.setImageResource(R.drawable.d1_5);
			if (d4 == 6) imageD4.setImageResource(R.drawable.d1_6);
		}
		
		if ((player ==2 && turno==1)||(player ==1 && turno==0)){
			if (d1 == 0) imageD1.setImageResource(R.drawable.d2_0);
			if (d1 == 1) imageD1.setImageResource(R.drawable.d2_1);
			if (d1 == 2) imageD1.setImageResource(R.drawable.d2_2);
			if (d1 == 3) imageD1.setImageResource(R.drawable.d2_3);
			if (d1 == 4) imageD1.setImageResource(R.drawable.d2_4);
			if (d1 == 5) imageD1.setImageResource(R.drawable.d2_5);
			if (d1 == 6) imageD1.setImageResource(R.drawable.d2_6);
			if (d2 == 0) imageD2.setImageResource(R.drawable.d2_0);
			if (d2 == 1) imageD2.setImageResource(R.drawable.d2_1);
			if (d2 == 2) imageD2.setImageResource(R.drawable.d2_2);
			if (d2 == 3) imageD2.setImageResource(R.drawable.d2_3);
			if (d2 == 4) imageD2.setImageResource(R.drawable.d2_4);
			if (d2 == 5) imageD2.setImageResource(R.drawable.d2_5);
			if (d2 == 6) imageD2.setImageResource(R.drawable.d2_6);
			if (d3 == 0) imageD3.setImageResource(R.drawable.d2_0);
			if (d3 == 1) imageD3.setImageResource(R.drawable.d2_1);
			if (d3 == 2) imageD3.setImageResource(R.drawable.d2_2);
			if (d3 == 3) imageD3.setImageResource(R.drawable.d2_3);
			if (d3 == 4) imageD3.setImageResource(R.drawable.d2_4);
			if (d3 == 5) imageD3.setImageResource(R.drawable.d2_5);
			if (d3 == 6) imageD3.setImageResource(R.drawable.d2_6);
			if (d4 == 0) imageD4.setImageResource(R.drawable.d2_0);
			if (d4 == 1) imageD4.setImageResource(R.drawable.d2_1);
			if (d4 == 2) imageD4.setImageResource(R.drawable.d2_2);
			if (d4 == 3) imageD4.setImageResource(R.drawable.d2_3);
			if (d4 == 4) imageD4.setImageResource(R.drawable.d2_4);
			if (d4 == 5) imageD4.setImageResource(R.drawable.d2_5);
			if (d4 == 6) imageD4.setImageResource(R.drawable.d2_6);
		}
		

		}

	
}
