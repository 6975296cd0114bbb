/*
 * Runs the screen for one online match of a two-player dice board game. It polls the server's
 * api.php for the full game state, redraws the board through the datagame held in data, and sends
 * the user's moves, turn passes, chat messages and abandon requests as HTTP GETs. Each request
 * goes through HttpConnection with a Handler that treats message what 1 as an error and 2 as a
 * reply string in obj. Replies are split on '|', and field 1 names the action. Repeating work is
 * done by Runnables re-posted on main-thread Handlers, and data.getJugando() gates the polls, so
 * quit() clearing it and removing the callbacks stops every loop.
 */
package com.games.backgammonfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.games.backgammonfree.connection.HttpConnection;

public class game extends Activity {
	 /**
	  * imageF1 to imageF24 are the views that click_ficha maps to positions 1 to 24, and setFichas
	  * and ResaltaHabilitados draw on them. imageE1 and imageE2 map to position 0 and receive the
	  * setEliminadas counts. imageL1 and imageL2 receive the setLlegada counts, and imageD1 to
	  * imageD4 show the four dice.
	  */
	 private ImageView imageF1;
	 private ImageView imageF2;
	 private ImageView imageF3;
	 private ImageView imageF4;
	 private ImageView imageF5;
	 private ImageView imageF6;
	 private ImageView imageF7;
	 private ImageView imageF8;
	 private ImageView imageF9;
	 private ImageView imageF10;
	 private ImageView imageF11;
	 private ImageView imageF12;
	 private ImageView imageF13;
	 private ImageView imageF14;
	 private ImageView imageF15;
	 private ImageView imageF16;
	 private ImageView imageF17;
	 private ImageView imageF18;
	 private ImageView imageF19;
	 private ImageView imageF20;
	 private ImageView imageF21;
	 private ImageView imageF22;
	 private ImageView imageF23;
	 private ImageView imageF24;
	 private ImageView imageE1;
	 private ImageView imageE2;
	 private ImageView imageL1;
	 private ImageView imageL2;
	 private ImageView imageD1;
	 private ImageView imageD2;
	 private ImageView imageD3;
	 private ImageView imageD4;
	 private ImageView imageP1;
	 private ImageView imageP2;
	 private ImageView imageP1F;
	 private ImageView imageP2F;
	 private ImageButton buttonMessage;
	 private ImageButton buttonSound;
	 private LinearLayout layoutTablero;
	 private TextView textP1_turno;
	 private TextView textP1_tiempo;
	 private TextView textP2_tiempo;
	 private TextView textP1_points;
	 private TextView textP2_points;
    /**
     * Used only by onKeyDown, to change the music stream volume.
     */
    private AudioManager audio;
    private Dialog alert_back;
    /**
     * The screen-bright wake lock is created in onCreate, acquired in onResume and released in
     * onPause, so it is held only while this screen is in front.
     */
    private PowerManager pm;
    private PowerManager.WakeLock wl;
    // API
    private Handler mHandlerApi = new Handler();
    /**
     * Starts one poll of api.php with reload true. The next poll is not scheduled here but by
     * api_game_procesa once a reply has been applied, so the loop goes on only while replies
     * arrive and the game is playing. Removing pending callbacks first keeps a duplicate post from
     * running a second request.
     */
    private Runnable mUpdateApi = new Runnable(){
	    public void run() {
	    	 mHandlerApi.removeCallbacks(mUpdateApi);
			 if(data.getJugando()){
				 api_game(true);
			 }
	    }
	};
	// Quit
	 private Handler mHandlerQuit = new Handler();
    /**
     * Posted with a 1500 ms delay after the third 'end' reply, so the error toast can be seen
     * before the screen closes.
     */
    private Runnable mQuit = new Runnable() {
    	@Override
    	public void run() {
    		quit();
    	}
    };
    // Habilitar Click
    private Handler mHandlerClick = new Handler();
		/**
		 * Reopens the click gate 800 ms after click_ficha2 sends a move; until then further
		 * position clicks are dropped.
		 */
		private Runnable mHabilitarClick = new Runnable(){
		    public void run() {
		    	data.setClickHabilitado(true);
		    }
		};
   // Time
    private Handler mHandlerTime = new Handler();
    /**
     * Ticks every 750 ms for the life of the screen. tiempoRestante counts elapsed ticks: while it
     * is within 0 to limite_tiempo_jugar, both labels show the limit minus the count, and the
     * count goes up by one, so with a limit of 30 a count of 25 shows 5. The label of the side not
     * on turn is made transparent. Any count outside the range, such as the -1 set when a move is
     * sent, shows 0 and hides both labels until api_game_procesa sets a new count.
     */
    private Runnable mUpdateTime = new Runnable(){
	    public void run() {
	    	// limite_tiempo_jugar = límite de tiempo del turno, definido en la clase globalapp
				if((data.getTiempoRestante() >= 0)&&(data.getTiempoRestante() <= globalapp.limite_tiempo_jugar)){
			    textP1_tiempo.setText(String.valueOf(globalapp.limite_tiempo_jugar-data.getTiempoRestante()));
			    textP2_tiempo.setText(String.valueOf(globalapp.limite_tiempo_jugar-data.getTiempoRestante()));
			    data.setTiempoRestante(data.getTiempoRestante()+1);
			    // Turn 1 is the side whose clock is textP1; only this side beeps near the limit,
			    // while turn 2 just turns red.
			    if(data.getTurno() == 1){ // es el turno del jugador 1
				    textP2_tiempo.setTextColor(Color.parseColor("#00FFFFFF"));
				    textP2_tiempo.setBackgroundColor(Color.parseColor("#00222222"));
				    // The check uses the count after the increment. With a limit of 30, the tick
				    // that shows 9 already turns red, and beeps go on each tick until the label
				    // has shown 0.
				    if(data.getTiempoRestante() >= (globalapp.limite_tiempo_jugar-8) ){ // si se está llegando al tiempo máximo
					    textP1_tiempo.setTextColor(Color.parseColor("#FFFFFFFF"));
					    textP1_tiempo.setBackgroundColor(Color.parseColor("#A0FF0000"));
					    playBeep_Time();
				    }else{ // el tiempo todavía es adecuado
				    	textP1_tiempo.setTextColor(Color.parseColor("#FFFFFFFF"));
				     textP1_tiempo.setBackgroundColor(Color.parseColor("#00222222"));
				    }				    
			    }else{ // es el turno del jugador 2 (oponente)
				    textP1_tiempo.setTextColor(Color.parseColor("#00FFFFFF"));
				    textP1_tiempo.setBackgroundColor(Color.parseColor("#00222222"));
				    if(data.getTiempoRestante() >= (globalapp.limite_tiempo_jugar-8) ){ // si se está llegando al tiempo máximo
				    	textP2_tiempo.setTextColor(Color.parseColor("#FFFFFFFF"));
				    	 textP2_tiempo.setBackgroundColor(Color.parseColor("#A0FF0000"));
				    }else{ // el tiempo todavía es adecuado
				    	textP2_tiempo.setTextColor(Color.parseColor("#FFFFFFFF"));
				     textP2_tiempo.setBackgroundColor(Color.parseColor("#00222222"));
				    }
			    }
			    
			  }else{ // el tiempo del turno cumplió el máximo // oculta el reloj
			    // Reached after a move (count -1) and once the count passes the limit. The repost
			    // below keeps ticking, so the clock reappears as soon as a valid count is set.
			    textP1_tiempo.setText("0");
			    textP2_tiempo.setText("0");
			    textP1_tiempo.setTextColor(Color.parseColor("#00FFFFFF"));
			    textP1_tiempo.setBackgroundColor(Color.parseColor("#00222222"));
			    textP2_tiempo.setTextColor(Color.parseColor("#00FFFFFF"));
			    textP2_tiempo.setBackgroundColor(Color.parseColor("#00222222"));
			  } // fin if tiempo del turno no cumplió el máximo
				
				// Reposted on every tick, so this loop ends only when quit removes it;
				// api_game_procesa removes it only to restart it.
				mHandlerTime.postDelayed(mUpdateTime, 750);
	    }
	};
	// Chat
		private Handler mHandlerMessage = new Handler();
		/**
		 * Polls the game chat every globalapp.delay_chat ms while data.getJugando() is true. Each
		 * run sends one request, and the reply handler posts the next run on both error and reply,
		 * so requests never overlap. Once the game stops playing, the run does nothing and the
		 * chain ends.
		 */
		private Runnable mUpdateMessage = new Runnable(){
	    public void run() {
	    	 mHandlerMessage.removeCallbacks(mUpdateMessage);
	    	 if(data.getJugando()){
		        Handler mHandlerPinger = new Handler(){
		            @Override public void handleMessage(android.os.Message msg) {
		              switch(msg.what){
		                case 1: // error
		                	mHandlerMessage.postDelayed(mUpdateMessage, globalapp.delay_chat);
		                 break;
		                case 2: // revisión correcta
		                	String salida = (String) msg.obj;
		                	// Field 1 'ok' means a new opponent message in field 2. The toast
		                	// shows it decoded from HTML, while the chat log keeps the raw HTML
		                	// for clickMessage to render. The green button marks it unread until
		                	// clickMessage resets it.
		                	if(globalapp.response_ok(salida)){
		                		String[] arreglo = salida.split("[|]"); // dividir la cadena
		                		if(arreglo[1].equals("ok")){
		                			String mensaje = Html.fromHtml(arreglo[2]).toString();
		                			Toast.makeText(getApplicationContext(),
											       globalapp.player2_name+" "+globalapp.get_lang(159)+": "+mensaje,
											       Toast.LENGTH_LONG).show();
		                			playBeep_Time();
		                			data.addMsgChat(globalapp.player2_name+" "+globalapp.get_lang(159)+": "+arreglo[2]);
		                			buttonMessage.setBackgroundResource(R.drawable.button_green_2);
		                		}
		                	}
		                	// Re-posted even when the reply fails response_ok, so a bad reply only
		                	// skips one cycle.
		                	mHandlerMessage.postDelayed(mUpdateMessage, globalapp.delay_chat);
		                  break;
		              }
		          }
		        };
			    HttpConnection httpconex = new HttpConnection(mHandlerPinger);
			    httpconex.get(globalapp.url+"php/android_get_chatgame.php");
	       }
	    }
	};
		// Abandona partida
    private Handler mHandlerAbandonar = new Handler();
	/**
	 * Counts failed abandon requests over every attempt made by this activity; it is never reset.
	 */
	private int intentos_abandonar = 0;
	/**
	 * Sends one abandon request. A reply that passes response_ok quits at once. An error, or a
	 * reply that fails the check, retries after 500 ms, and the third failure quits anyway, so
	 * leaving does not depend on the server agreeing.
	 */
	private Runnable mAbandonar = new Runnable() {
    	@Override
    	public void run() {
    		Handler mHandlerPinger = new Handler(){
	            @Override public void handleMessage(android.os.Message msg) {
	              switch(msg.what){
	                case 1: // error
	                	intentos_abandonar++;
	                	if(intentos_abandonar >= 3){
	                		quit();
	                	}else{
	                		mHandlerAbandonar.postDelayed(mAbandonar, 500);
	                	}
	                 break;
	                case 2: // revisión correcta
	                	String salida = (String) msg.obj;
	                	// A successful abandon needs no further handling here, since quit stops
	                	// every loop.
	                	if(globalapp.response_ok(salida)){
	                		quit();
	                	}else{
	                		intentos_abandonar++;
		                	if(intentos_abandonar >= 3){
		                		quit();
		                	}else{
		                		mHandlerAbandonar.postDelayed(mAbandonar, 500);
		                	}	                		
	                	}
	                  break;
	              }
	          }
	        };
		    HttpConnection httpconex = new HttpConnection(mHandlerPinger);
		    httpconex.get(globalapp.url+"php/android_abandon_game.php");
    	}
    };
	 /**
	  * Holds the board, dice, turn, timer, score and chat state that replies update. Many of its
	  * setters also take the views to redraw.
	  */
	 private datagame data = new datagame();
	 /**
	  * Consecutive 'end' replies from api.php. Each newer game reply resets it to 0, and the third
	  * one ends the screen.
	  */
	 private int reintentos = 0;
	 /**
	  * The sound setting saved by onPause and restored by onResume and onDestroy. It starts as
	  * the user's setting.
	  */
	 private String sound_state_prev = globalapp.sound_state;
	 /**
	  * Releases each beep's player once it has played.
	  */
	 private MediaPlayer.OnCompletionListener liberar = new MediaPlayer.OnCompletionListener() {
		 public void onCompletion(MediaPlayer mp) {
			 mp.release();
		 }
	 };
	 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Binds the views, sets the sound icon from globalapp.sound_state and creates the wake
        // lock (acquired later in onResume). It then marks the game as playing with clicks enabled
        // and starts the api poll after 1 s and the chat poll after delay_chat. The clock loop is
        // not started here; the first applied game reply starts it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        audio = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        // Configurar ID de los objetos
        layoutTablero = (LinearLayout)findViewById(R.id.layoutTablero);
        imageF1 = (ImageView)findViewById(R.id.imageF1);
        imageF2 = (ImageView)findViewById(R.id.imageF2);
        imageF3 = (ImageView)findViewById(R.id.imageF3);
        imageF4 = (ImageView)findViewById(R.id.imageF4);
        imageF5 = (ImageView)findViewById(R.id.imageF5);
        imageF6 = (ImageView)findViewById(R.id.imageF6);
        imageF7 = (ImageView)findViewById(R.id.imageF7);
        imageF8 = (ImageView)findViewById(R.id.imageF8);
        imageF9 = (ImageView)findViewById(R.id.imageF9);
        imageF10 = (ImageView)findViewById(R.id.imageF10);
        imageF11 = (ImageView)findViewById(R.id.imageF11);
        imageF12 = (ImageView)findViewById(R.id.imageF12);
        imageF13 = (ImageView)findViewById(R.id.imageF13);
        imageF14 = (ImageView)findViewById(R.id.imageF14);
        imageF15 = (ImageView)findViewById(R.id.imageF15);
        imageF16 = (ImageView)findViewById(R.id.imageF16);
        imageF17 = (ImageView)findViewById(R.id.imageF17);
        imageF18 = (ImageView)findViewById(R.id.imageF18);
        imageF19 = (ImageView)findViewById(R.id.imageF19);
        imageF20 = (ImageView)findViewById(R.id.imageF20);
        imageF21 = (ImageView)findViewById(R.id.imageF21);
        imageF22 = (ImageView)findViewById(R.id.imageF22);
        imageF23 = (ImageView)findViewById(R.id.imageF23);
        imageF24 = (ImageView)findViewById(R.id.imageF24);
        imageE1 = (ImageView)findViewById(R.id.imageE1);
        imageE2 = (ImageView)findViewById(R.id.imageE2);
        imageL1 = (ImageView)findViewById(R.id.imageL1);
        imageL2 = (ImageView)findViewById(R.id.imageL2);
        imageD1 = (ImageView)findViewById(R.id.imageD1);
        imageD2 = (ImageView)findViewById(R.id.imageD2);
        imageD3 = (ImageView)findViewById(R.id.imageD3);
        imageD4 = (ImageView)findViewById(R.id.imageD4);
        imageP1 = (ImageView)findViewById(R.id.imageP1);
        imageP2 = (ImageView)findViewById(R.id.imageP2);
        textP1_turno = (TextView)findViewById(R.id.textP1_turno);
        textP1_tiempo = (TextView)findViewById(R.id.textP1_tiempo);
        textP2_tiempo = (TextView)findViewById(R.id.textP2_tiempo);
        textP1_points = (TextView)findViewById(R.id.textP1_points);
        textP2_points = (TextView)findViewById(R.id.textP2_points);
        imageP1F = (ImageView)findViewById(R.id.imageP1F);
        imageP2F = (ImageView)findViewById(R.id.imageP2F);
        buttonMessage = (ImageButton)findViewById(R.id.buttonMessage);
        buttonSound = (ImageButton)findViewById(R.id.buttonSound);
        if(globalapp.sound_state.equals("off")){
        	buttonSound.setImageResource(R.drawable.sound_off);
        }else{
        	buttonSound.setImageResource(R.drawable.sound_on);
        }
        // Built here so that onPause and onResume can call isShowing before finish has ever built
        // the real dialog.
        alert_back = new Dialog(this, android.R.style.Theme_Dialog);
         pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
         wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
         // Must be set before the first poll runs, since both poll runnables do nothing while the
         // flag is false.
         data.setJugando(true);
			data.setClickHabilitado(true);
			// iniciar hilos
			mHandlerApi.postDelayed(mUpdateApi, 1000);
	    	mHandlerMessage.postDelayed(mUpdateMessage, globalapp.delay_chat);
    }
    
    /**
     * Overridden so that anything calling finish, including the default back handling, opens a
     * two-button dialog instead of closing; quit() calls super.finish() to really close. The first
     * button only dismisses the dialog. The second shows a toast and posts mAbandonar after 200
     * ms.
     */
    @Override
    public void finish() {
    	try{
	    	 if(alert_back.isShowing()){
		    	 	alert_back.cancel();
		     }
	    	}catch(Exception e){}
	    	 // A fresh dialog is built on each call, after cancelling any one still showing, so
	    	 // repeated back presses do not stack dialogs.
	    	 alert_back = new Dialog(this, android.R.style.Theme_Dialog);
		     alert_back.setTitle(globalapp.get_lang(191));
		     LinearLayout layout_principal = new LinearLayout(this);
			  layout_principal.setOrientation(LinearLayout.HORIZONTAL);
			  layout_principal.setPadding(5, 5, 5, 5);
			  Button continuar = new Button(this);
	        continuar.setText(globalapp.get_lang(190));
	        continuar.setBackgroundResource(R.drawable.button_black);
	        continuar.setTextColor(Color.WHITE);
	        continuar.setOnClickListener(new View.OnClickListener() {  
	    		    @Override  
		    			public void onClick(View v) {  
		    				alert_back.cancel();
		    			}  	
		    		});
	        Button cancelar = new Button(this);
	        cancelar.setText(globalapp.get_lang(149));
	        cancelar.setBackgroundResource(R.drawable.button_black);
	        cancelar.setTextColor(Color.WHITE);
	        cancelar.setOnClickListener(new View.OnClickListener() {  
		    		    @Override  
		    			public void onClick(View v) {  
		    				alert_back.cancel();
		    				Toast.makeText(getApplicationContext(),
			    				   globalapp.get_lang(199)+"...",
			    				   Toast.LENGTH_LONG).show();
		    				// espera 200 ms y pide abandonar
				    		 mHandlerAbandonar.postDelayed(mAbandonar, 200);
		    			}  	
		    		});
	        layout_principal.addView(continuar);
	        layout_principal.addView(cancelar);
	        alert_back.setContentView(layout_principal);
	        alert_back.show();
    }
    
    /**
     * Real exit of the screen. It clears the playing flag first, so any reply handler still in
     * flight skips its work, then removes all six pending runnables. It closes through
     * super.finish, which bypasses the dialog of the overridden finish.
     */
    public void quit(){
			data.setJugando(false);
			// eliminar hilos
			mHandlerApi.removeCallbacks(mUpdateApi);
			mHandlerClick.removeCallbacks(mHabilitarClick);
			mHandlerTime.removeCallbacks(mUpdateTime);
			mHandlerQuit.removeCallbacks(mQuit);
			mHandlerMessage.removeCallbacks(mUpdateMessage);
			mHandlerAbandonar.removeCallbacks(mAbandonar);
			super.finish();
			super.onStop();
    }
    
    @Override
    public void onPause() {
    	 // Releases the lock taken in onResume; the lifecycle always runs onResume before onPause.
    	 wl.release();
    	 sound_state_prev = globalapp.sound_state;
    	 // The loops keep running while paused, so forcing the shared setting to off keeps every
    	 // playBeep method silent. The user's choice waits in sound_state_prev for onResume or
    	 // onDestroy.
    	 globalapp.sound_state = "off";
   	 buttonSound.setImageResource(R.drawable.sound_off);
   	 try{
	    	 if(alert_back.isShowing()){
		    	 	alert_back.cancel();
		     }
    	 }catch(Exception e){}
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	 // Runs after onCreate and after each pause, so this acquire pairs with the release in
    	 // onPause.
    	 wl.acquire();
   	 // Restores the choice saved by onPause and shows the matching icon; an open confirm dialog is
   	 // then closed.
   	 globalapp.sound_state = sound_state_prev;
   	 if(globalapp.sound_state.equals("off")){
        	buttonSound.setImageResource(R.drawable.sound_off);
        }else{
        	buttonSound.setImageResource(R.drawable.sound_on);
        }
   	 try{
   	 if(alert_back.isShowing()){
    	 	alert_back.cancel();
     }
	    	}catch(Exception e){}
    	 super.onResume();
    }
    
    @Override
    public void onDestroy() {
    	 // The game is over: the user's setting takes the place of the "off" forced by onPause.
    	 globalapp.sound_state = sound_state_prev;
    	 super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The volume keys return true. These adjust the music stream, which
    	// MediaPlayer.create plays on by default. Other keys return what super returned, so
    	// that back reaches onBackPressed.
    	boolean volumen = super.onKeyDown(keyCode, event);
	    switch (keyCode) {
	        case KeyEvent.KEYCODE_VOLUME_UP:
	        	 volumen = true;
	            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	            break;
	        case KeyEvent.KEYCODE_VOLUME_DOWN:
	        	 volumen = true;
	            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
	            break;
	    }
	    return volumen;
    }
    
    /**
     * Each sound starts a new thread and a new MediaPlayer, released when it has played. It plays
     * only when sound_state is "on", and any error is ignored.
     */
    private void playBeep_Time() {
     if(globalapp.sound_state.equals("on")){
      Thread thread = new Thread(){
    	     @Override
    	     public void run(){
    	    	 try{
    	        // MediaPlayer.create runs on the new thread, and liberar releases the player when
    	        // it finishes. A failure, such as create returning null, only skips the sound,
    	        // because the catch ignores it.
    	        MediaPlayer mMediaPlayer = MediaPlayer.create(game.this, R.raw.beep_time);
    	        mMediaPlayer.setOnCompletionListener(liberar);
    	        mMediaPlayer.setLooping(false);
    	        mMediaPlayer.setVolume(1f, 1f);
    	        mMediaPlayer.start();
    	    	 }catch(Exception e){}
    	     }
    	  };
    	  thread.start();
     }
    }

    /**
     * Same pattern as playBeep_Time with the error sound. It plays on turn timeouts, dice with no
     * legal position, automatic turn passes and the fatal 'end' error.
     */
    private void playBeep_Error() {
        if(globalapp.sound_state.equals("on")){
         Thread thread = new Thread(){
       	     @Override
       	     public void run(){
       	    	 try{
       	        MediaPlayer mMediaPlayer = MediaPlayer.create(game.this, R.raw.sound_error);
       	        mMediaPlayer.setOnCompletionListener(liberar);
       	        mMediaPlayer.setLooping(false);
       	        mMediaPlayer.setVolume(1f, 1f);
       	        mMediaPlayer.start();
       	    	 }catch(Exception e){}
       	     }
       	  };
       	  thread.start();
        }
       }
    
    /**
     * Plays the move sound; api_game_procesa calls it when the pieces string changed but neither
     * eliminated count rose.
     */
    private void playBeep_Ficha() {
        if(globalapp.sound_state.equals("on")){
         Thread thread = new Thread(){
       	     @Override
       	     public void run(){
       	    	 try{
       	        MediaPlayer mMediaPlayer = MediaPlayer.create(game.this, R.raw.sound_ficha);
       	        mMediaPlayer.setOnCompletionListener(liberar);
       	        mMediaPlayer.setLooping(false);
       	        mMediaPlayer.setVolume(1f, 1f);
       	        mMediaPlayer.start();
       	    	 }catch(Exception e){}
       	     }
       	  };
       	  thread.start();
        }
       }
    
    /**
     * Plays the capture sound when either eliminated count in a reply is higher than the stored
     * one.
     */
    private void playBeep_EliminaFicha() {
        if(globalapp.sound_state.equals("on")){
         Thread thread = new Thread(){
       	     @Override
       	     public void run(){
       	    	 try{
       	        MediaPlayer mMediaPlayer = MediaPlayer.create(game.this, R.raw.sound_elimina_ficha);
       	        mMediaPlayer.setOnCompletionListener(liberar);
       	        mMediaPlayer.setLooping(false);
       	        mMediaPlayer.setVolume(1f, 1f);
       	        mMediaPlayer.start();
       	    	 }catch(Exception e){}
       	     }
       	  };
       	  thread.start();
        }
       }
    
    /**
     * Plays the dice sound when a reply brings a change of turn.
     */
    private void playBeep_Dados() {
        if(globalapp.sound_state.equals("on")){
         Thread thread = new Thread(){
       	     @Override
       	     public void run(){
       	    	 try{
       	        MediaPlayer mMediaPlayer = MediaPlayer.create(game.this, R.raw.sound_dados);
       	        mMediaPlayer.setOnCompletionListener(liberar);
       	        mMediaPlayer.setLooping(false);
       	        mMediaPlayer.setVolume(1f, 1f);
       	        mMediaPlayer.start();
       	    	 }catch(Exception e){}
       	     }
       	  };
       	  thread.start();
        }
       }
    // Propiedades del menú superior
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
 	 // Inflates game_menu; onOptionsItemSelected handles its items.
 	 MenuInflater inflater = getMenuInflater();
 	 inflater.inflate(R.menu.game_menu, menu);
 	 return true;
  }

	  /**
	   * Chat opens lobby_chat, and help shows the server help page for globalapp.user_lang in a
	   * WebView dialog. Exit posts the abandon request directly, without the confirm dialog that
	   * finish shows.
	   */
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	      switch (item.getItemId()) {

	      case R.id.gamemenu_chat:
			 // ************** 
			 // Chat
			 // **************
	     	 Intent myIntent = new Intent(getApplicationContext(), lobby_chat.class);
	          startActivityForResult(myIntent, 0);
			 return true;
	      case R.id.gamemenu_help:
				 AlertDialog.Builder alert = new AlertDialog.Builder(this);
			     LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
			    		                                                                  LinearLayout.LayoutParams.FILL_PARENT);
			     LinearLayout layout_contenido = new LinearLayout(this);
			     layout_contenido.setOrientation(LinearLayout.VERTICAL);
			     WebView wb = new WebView(this);
			     // The page loads inside the dialog's layout; the neutral button only closes it.
			     wb.loadUrl(globalapp.url+"php/android_help.php?lang="+globalapp.user_lang);
			     layout_contenido.addView(wb, parametros);
			     alert.setView(layout_contenido);
					alert.setNeutralButton(globalapp.get_lang(179), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							  dialog.cancel();
							}
				 });
					alert.show();
				return true;
	      case R.id.gamemenu_exit:
	    	  		Toast.makeText(getApplicationContext(),
	    				   globalapp.get_lang(199)+"...",
	    				   Toast.LENGTH_LONG).show();
	    	  		// espera 200 ms y pide abandonar
	    	  		 mHandlerAbandonar.postDelayed(mAbandonar, 200);
				return true;
	      default:
	          return super.onOptionsItemSelected(item);
	      }      
	  }
	  // Fin propiedades del menú superior
    public void clickSound(View view){
    	 // Toggles the shared setting that every playBeep method checks. Any value other than 'on'
    	 // counts as off and becomes 'on'.
    	 if(globalapp.sound_state.equals("on")){
    		 	globalapp.sound_state = "off";
    	     buttonSound.setImageResource(R.drawable.sound_off);
    	 }else{
    		    globalapp.sound_state = "on";
    	     buttonSound.setImageResource(R.drawable.sound_on);
    	 }
    }
    
    /**
     * Opens a dialog with a text box above the chat log and resets the message button from the
     * unread green to black, so opening the dialog counts as reading even if it is closed at once.
     * The positive button sends the text to android_send_chatgame.php. The echo into the log and
     * any error toast happen later, from the reply handler, after the dialog has closed.
     */
    public void clickMessage(View view){
    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    LinearLayout layout_principal = new LinearLayout(this);
    layout_principal.setOrientation(LinearLayout.VERTICAL);
    ScrollView scroll = new ScrollView(this);
    scroll.setVerticalScrollBarEnabled(true);
    scroll.setHorizontalScrollBarEnabled(false);
    layout_principal.addView(scroll);
    // Create an EditText for the message
    final EditText input = new EditText(this);
    final TextView mensajes = new TextView(this);
    mensajes.setTextColor(Color.WHITE);
    LinearLayout layout_contenido = new LinearLayout(this);
    scroll.addView(layout_contenido);
    layout_contenido.setOrientation(LinearLayout.VERTICAL);
    layout_contenido.addView(input);
    layout_contenido.addView(mensajes);
    // The log is read once, when the dialog opens; messages that arrive while it is open show only
    // the next time.
    mensajes.setText(Html.fromHtml(data.getMsgChat()));
    alert.setView(layout_principal);
    alert.setPositiveButton(globalapp.get_lang(67), new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog, int whichButton) {
		    	String value = input.getText().toString().trim();
		    	// The text is trimmed and HTML-escaped, and URL-encoded in the query string. An
		    	// empty result sends nothing, but the dialog still closes.
		    	value = TextUtils.htmlEncode(value);
		    	final String msg_output = value;
		    	if(!value.equals("")){
		    	      Handler mHandlerPinger = new Handler(){
				            @Override public void handleMessage(android.os.Message msg) {
				              switch(msg.what){
				                case 1: // error
				                	// An error only shows a toast; the text is not kept for a
				                	// retry.
				                	Toast.makeText(getApplicationContext(),
				                			       globalapp.get_lang(160),
				                			       Toast.LENGTH_SHORT).show();
				                  break;
				                case 2: // revisión correcta
				                	String salida = (String) msg.obj;
				                	if(globalapp.response_ok(salida)){
				                		String[] arreglo = salida.split("[|]"); // dividir la cadena
				                		if(arreglo[1].equals("ok")){
				                			// The local echo is added only after the server
				                			// replies "ok".
				                			data.addMsgChat("<b><u>"+globalapp.get_lang(135)+"</u></b>: "+msg_output); // agregar mensaje a la pantalla
				                		}else{
				                			Toast.makeText(getApplicationContext(),
						                			       globalapp.get_lang(160),
						                			       Toast.LENGTH_SHORT).show();
				                		}
				                	}
				                  break;
				              }
				          }
				        };
					    HttpConnection httpconex = new HttpConnection(mHandlerPinger);
					    // Example: the typed text a&b is HTML-escaped to a&amp;b and then
					    // URL-encoded into the msg parameter.
					    httpconex.get(globalapp.url+"php/android_send_chatgame.php?msg="+Uri.encode(value));
		    	}
				dialog.cancel();
			}
		});

		alert.setNegativeButton(globalapp.get_lang(13), new DialogInterface.OnClickListener() {  
		    public void onClick(DialogInterface dialog, int whichButton) {  
		    	 dialog.cancel();
		    }  
		});  
		alert.setTitle("Game chat");
		alert.show();
		buttonMessage.setBackgroundResource(R.drawable.button_black);
    }
    
    /**
     * Selects die 1, which the user may do only when turn is 1, and lets ResaltaHabilitados mark
     * the position views for that die. It then scans entries 0 to 24 of that die's enabled list.
     * If none is '1' while the die still has a value, it warns and beeps; a used die with value 0
     * gets no message. api_game_procesa also calls it to select a die automatically.
     */
    public void click_dado1(View v){
    	if(data.getTurno() == 1){
		      data.setDadoSelect(1,imageD1,imageD2,imageD3,imageD4);
		      data.ResaltaHabilitados(1,imageF1,imageF2,imageF3,imageF4,imageF5,imageF6,imageF7,imageF8,imageF9,
		    		                               imageF10,imageF11,imageF12,imageF13,imageF14,imageF15,imageF16,imageF17,imageF18,
		    		                               imageF19,imageF20,imageF21,imageF22,imageF23,imageF24,imageE1,imageE2);
	    		  String hab[] = data.getHabilitados(1);
	    		  int n;
	    		  int ex = 0;
	    		  // The enabled list must have at least 25 entries (positions 0 to 24); every scan
	    		  // in this class and click_ficha2 index it up to 24.
	    		  for (n=0; n<=24; n++){
	    			 if(hab[n].equals("1")){
	    				 ex = 1;
	    			 }
	    		  }
	    		  if((ex == 0)&&(data.getDado(1) > 0)){
	    			  Toast.makeText(getApplicationContext(),
	    					         globalapp.get_lang(196)+" "+data.getDado(1)+" "+globalapp.get_lang(197),
	    					         Toast.LENGTH_LONG).show();
		    		    playBeep_Error();
	    		  }
    	}else{
    		Toast.makeText(getApplicationContext(),
    				       globalapp.get_lang(198),
    				       Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Same as click_dado1 for die 2, with a short toast.
     */
    public void click_dado2(View v){
    	if(data.getTurno() == 1){
		      data.setDadoSelect(2,imageD1,imageD2,imageD3,imageD4);
		      data.ResaltaHabilitados(2,imageF1,imageF2,imageF3,imageF4,imageF5,imageF6,imageF7,imageF8,imageF9,
		    		                               imageF10,imageF11,imageF12,imageF13,imageF14,imageF15,imageF16,imageF17,imageF18,
		    		                               imageF19,imageF20,imageF21,imageF22,imageF23,imageF24,imageE1,imageE2);
		      String hab[] = data.getHabilitados(2);
		      int n;
		      int ex = 0;
		      for (n=0; n<=24; n++){
		    	 if(hab[n].equals("1")){
		    		 ex = 1;
		    	 }
		      }
		      if((ex == 0)&&(data.getDado(2) > 0)){
    			  Toast.makeText(getApplicationContext(),
    					         globalapp.get_lang(196)+" "+data.getDado(2)+" "+globalapp.get_lang(197),
    					         Toast.LENGTH_SHORT).show();
	    		    playBeep_Error();
    		  }
    	}else{
    		Toast.makeText(getApplicationContext(),
    				       globalapp.get_lang(198),
    				       Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Same as click_dado1 for die 3, with a short toast.
     */
    public void click_dado3(View v){
    	if(data.getTurno() == 1){
		      data.setDadoSelect(3,imageD1,imageD2,imageD3,imageD4);
		      data.ResaltaHabilitados(3,imageF1,imageF2,imageF3,imageF4,imageF5,imageF6,imageF7,imageF8,imageF9,
		    		                               imageF10,imageF11,imageF12,imageF13,imageF14,imageF15,imageF16,imageF17,imageF18,
		    		                               imageF19,imageF20,imageF21,imageF22,imageF23,imageF24,imageE1,imageE2);
		      String hab[] = data.getHabilitados(3);
		      int n;
		      int ex = 0;
		      for (n=0; n<=24; n++){
		    	 if(hab[n].equals("1")){
		    		 ex = 1;
		    	 }
		      }
		      if((ex == 0)&&(data.getDado(3) > 0)){
    			  Toast.makeText(getApplicationContext(),
    					         globalapp.get_lang(196)+" "+data.getDado(3)+" "+globalapp.get_lang(197),
    					         Toast.LENGTH_SHORT).show();
	    		    playBeep_Error();
    		  }    		  
    	}else{
    		Toast.makeText(getApplicationContext(),
    				       globalapp.get_lang(198),
    				       Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Same as click_dado1 for die 4, with a short toast.
     */
    public void click_dado4(View v){
    	if(data.getTurno() == 1){
		      data.setDadoSelect(4,imageD1,imageD2,imageD3,imageD4);
		      data.ResaltaHabilitados(4,imageF1,imageF2,imageF3,imageF4,imageF5,imageF6,imageF7,imageF8,imageF9,
		    		                               imageF10,imageF11,imageF12,imageF13,imageF14,imageF15,imageF16,imageF17,imageF18,
		    		                               imageF19,imageF20,imageF21,imageF22,imageF23,imageF24,imageE1,imageE2);
		      String hab[] = data.getHabilitados(4);
		      int n;
		      int ex = 0;
		      for (n=0; n<=24; n++){
		    	 if(hab[n].equals("1")){
		    		 ex = 1;
		    	 }
		      }
		      if((ex == 0)&&(data.getDado(4) > 0)){
    			  Toast.makeText(getApplicationContext(),
    					         globalapp.get_lang(196)+" "+data.getDado(4)+" "+globalapp.get_lang(197),
    					         Toast.LENGTH_SHORT).show();
	    		    playBeep_Error();
    		  }    		  
    	}else{
    		Toast.makeText(getApplicationContext(),
    				       globalapp.get_lang(198),
    				       Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Maps the clicked view to a board position for click_ficha2. imageF1 to imageF24 give 1 to
     * 24. imageE1 and imageE2 both give 0, but each only for its own player number (1 and 2), so a
     * click on the other side's image does nothing. No move is tried unless turn is 1.
     */
    public void click_ficha(View v){
    	if(data.getTurno() == 1){
	    	if(v.getId() == R.id.imageE1){
	    		if(data.getPlayer() == 1){
	    			click_ficha2(0);
	    		} 
	    	}
	    	if(v.getId() == R.id.imageE2){
	    		if(data.getPlayer() == 2){
	    			click_ficha2(0);
	    		} 
	    	}
	    	if(v.getId() == R.id.imageF1){
	    		click_ficha2(1);
	    	}
	    	if(v.getId() == R.id.imageF2){
	    		click_ficha2(2);
	    	}
	    	if(v.getId() == R.id.imageF3){
	    		click_ficha2(3);
	    	}
	    	if(v.getId() == R.id.imageF4){
	    		click_ficha2(4);
	    	}
	    	if(v.getId() == R.id.imageF5){
	    		click_ficha2(5);
	    	}
	    	if(v.getId() == R.id.imageF6){
	    		click_ficha2(6);
	    	}
	    	if(v.getId() == R.id.imageF7){
	    		click_ficha2(7);
	    	}
	    	if(v.getId() == R.id.imageF8){
	    		click_ficha2(8);
	    	}
	    	if(v.getId() == R.id.imageF9){
	    		click_ficha2(9);
	    	}
	    	if(v.getId() == R.id.imageF10){
	    		click_ficha2(10);
	    	}
	    	if(v.getId() == R.id.imageF11){
	    		click_ficha2(11);
	    	}
	    	if(v.getId() == R.id.imageF12){
	    		click_ficha2(12);
	    	}
	    	if(v.getId() == R.id.imageF13){
	    		click_ficha2(13);
	    	}
	    	if(v.getId() == R.id.imageF14){
	    		click_ficha2(14);
	    	}
	    	if(v.getId() == R.id.imageF15){
	    		click_ficha2(15);
	    	}
	    	if(v.getId() == R.id.imageF16){
	    		click_ficha2(16);
	    	}
	    	if(v.getId() == R.id.imageF17){
	    		click_ficha2(17);
	    	}
	    	if(v.getId() == R.id.imageF18){
	    		click_ficha2(18);
	    	}
	    	if(v.getId() == R.id.imageF19){
	    		click_ficha2(19);
	    	}
	    	if(v.getId() == R.id.imageF20){
	    		click_ficha2(20);
	    	}
	    	if(v.getId() == R.id.imageF21){
	    		click_ficha2(21);
	    	}
	    	if(v.getId() == R.id.imageF22){
	    		click_ficha2(22);
	    	}	
	    	if(v.getId() == R.id.imageF23){
	    		click_ficha2(23);
	    	}
	    	if(v.getId() == R.id.imageF24){
	    		click_ficha2(24);
	    	}
    	}else{
    		Toast.makeText(getApplicationContext(),
    				       globalapp.get_lang(198),
    				       Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Sends a move from position pos with the selected die. The selected die's enabled list must
     * exist, mark pos with '1', and the click gate must be open. The gate then closes for 800 ms,
     * the clock stops, and accion.php gets action pos+1 and the die number. A closed gate drops
     * the click with no message. A reply whose field 1 is not 'error' clears the selection and
     * highlights and is applied with reload false, so it starts no second poll chain.
     */
    public void click_ficha2(int pos){
    		String hab[] = data.getHabilitados(data.getDadoSelect());
    	   	if(hab != null){
	    		  if(hab[pos].equals("1")){  // el click se hizo en una posición/casilla habilitada 
	    			  if(data.getClickHabilitado()){ // puede ejecutarse el siguiente click
	    				    data.setClickHabilitado(false);
	    				    mHandlerClick.removeCallbacks(mHabilitarClick);
    				       mHandlerClick.postDelayed(mHabilitarClick, 800);
	    			       // Setting -1 puts the clock loop into its hidden branch until the reply
	    			       // brings the server's count.
	    			       data.setTiempoRestante(-1); // frena el reloj del tiempo para que se reinicie automáticamente
	    				     // Mandar click a PHP
	    			      Handler mHandlerPinger = new Handler(){
				            @Override public void handleMessage(android.os.Message msg) {
				              switch(msg.what){
				                case 1: // error
				                	Toast.makeText(getApplicationContext(),
	                   			       globalapp.get_lang(133)+"...",
	                   			       Toast.LENGTH_SHORT).show();
				                  break;
				                case 2: // revisión correcta
				                	String salida = (String) msg.obj;
				                	if(globalapp.response_ok(salida)){
				                		String[] arreglo = salida.split("[|]"); // dividir la cadena
				                		if(!arreglo[1].equals("error")){
				                			data.setDadoSelect(0); // inicializa los botones de los dados
				                	       data.ResaltaHabilitados(0,imageF1,imageF2,imageF3,imageF4,imageF5,imageF6,imageF7,imageF8,imageF9,
	    		                                                         imageF10,imageF11,imageF12,imageF13,imageF14,imageF15,imageF16,imageF17,imageF18,
	    		                                                         imageF19,imageF20,imageF21,imageF22,imageF23,imageF24,imageE1,imageE2); // oculta los resaltados
				                	       api_game_procesa(salida, false);
				                		}
				                	}else{
				                		Toast.makeText(getApplicationContext(),
		                   			       globalapp.get_lang(133)+"...",
		                   			       Toast.LENGTH_SHORT).show();
				                	}
				                  break;
				              }
				          }
				        };
					    HttpConnection httpconex = new HttpConnection(mHandlerPinger);
					    // Example: a move from position 0 with die 2 requests action=1&dado=2, and
					    // one from position 24 sends action=25.
					    httpconex.get(globalapp.url+"php/accion.php?action="+(pos+1)+"&dado="+data.getDadoSelect()); // Enviar movimiento
	    			  }
	    		  }else{
	    			  // A position the selected die cannot use. If that die still has a value the
	    			  // message names it; otherwise the no-die message is shown.
	    			  if(data.getDado(data.getDadoSelect()) > 0){
		    			  Toast.makeText(getApplicationContext(),
		    					         globalapp.get_lang(207)+" "+data.getDado(data.getDadoSelect())+" "+globalapp.get_lang(208),
		    					         Toast.LENGTH_SHORT).show();
		    		  }else{
		    			  Toast.makeText(getApplicationContext(),
		    					         globalapp.get_lang(206),
		    					         Toast.LENGTH_SHORT).show();
		    		  } 
	    		  }
    	   	}else{
    	   		// el dado todavía no ha sido apretado
    	   		Toast.makeText(getApplicationContext(),
 					         globalapp.get_lang(206),
 					         Toast.LENGTH_SHORT).show();
    	   	}
    }
    
    /**
     * Calls globalapp.mostrar_historial with the user's uid and first name; click_imgPlayer2 does
     * the same with the opponent's id and name.
     */
    public void click_imgPlayer1(View v){
    	globalapp.mostrar_historial(this,
    			                                  globalapp.user_uid,
    			                                  globalapp.user_firstname
    			);
    }
    
    public void click_imgPlayer2(View v){
    	globalapp.mostrar_historial(this,
    			                                  globalapp.player2_id,
    			                                  globalapp.player2_name
    			);
    }
    
    /**
     * Tells the server to pass the turn with action 99; api_game_procesa calls it when no die has
     * an enabled position. It stops the clock and handles the reply like a move in click_ficha2,
     * but without the 800 ms click gate.
     */
    private void pasa_turno(){
    	data.setTiempoRestante(-1); // frena el reloj del tiempo para que se reinicie automáticamente
    	 // Mandar click a PHP
	    Handler mHandlerPinger = new Handler(){
           @Override public void handleMessage(android.os.Message msg) {
             switch(msg.what){
               case 1: // error
               	Toast.makeText(getApplicationContext(),
  	 	   			         globalapp.get_lang(133)+"...",
  	 	   			         Toast.LENGTH_SHORT).show();
                 break;
               case 2: // revisión correcta
               	String salida = (String) msg.obj;
               	if(globalapp.response_ok(salida)){
               		String[] arreglo = salida.split("[|]"); // dividir la cadena
               		if(!arreglo[1].equals("error")){
               			data.setDadoSelect(0); // inicializa los botones de los dados
               	       data.ResaltaHabilitados(0,imageF1,imageF2,imageF3,imageF4,imageF5,imageF6,imageF7,imageF8,imageF9,
	                                                         imageF10,imageF11,imageF12,imageF13,imageF14,imageF15,imageF16,imageF17,imageF18,
	                                                         imageF19,imageF20,imageF21,imageF22,imageF23,imageF24,imageE1,imageE2); // oculta los resaltados
               	       api_game_procesa(salida, false);
               		}
               	}else{
               		Toast.makeText(getApplicationContext(),
                			       globalapp.get_lang(133)+"...",
                			       Toast.LENGTH_SHORT).show();
               	}
                 break;
             }
         }
       };
	    HttpConnection httpconex = new HttpConnection(mHandlerPinger);
	    httpconex.get(globalapp.url+"php/accion.php?action=99"); // pasar el turno
    }
    
    /**
     * Applies one '|'-separated reply from api.php, accion.php or the pass request. Only a 'game'
     * reply whose last field is 'endok' and whose field 32 is newer than the last applied one is
     * used, so a late or repeated reply cannot roll the board back. State 1 redraws the board and
     * may pass the turn, select a die or play a forced move. State 2 ends the match, and 'end'
     * replies count toward the fatal error. With reload true, the next poll is scheduled
     * afterwards, whatever the reply was.
     */
    public void api_game_procesa(String salida, boolean reload){
    	// Replies can arrive after quit or after the match has ended. They are then dropped, and
    	// with the flag false no next poll is scheduled either.
    	if(data.getJugando()){ // Si no se fue del juego (back) - Avoid errors
                       		String[] arreglo = salida.split("[|]"); // dividir la cadena
                       		String accion = arreglo[1];
                    		String check_string = arreglo[arreglo.length-1];
                       		// The && conditions short-circuit, so field 32 is parsed only for
                       		// 'game' replies ending in 'endok'; shorter 'end' replies never reach
                       		// that parse.
                       		if(
                       				(accion.equals("game"))
                       				&&
                       				(check_string.equals("endok"))
                       				&&
                       				((data.getGameLastUpdate() < Long.parseLong(arreglo[32]))) // hay datos más nuevos que los últimos procesados
                       			){ // código game ok
	                       		data.setGameLastUpdate(Long.parseLong(arreglo[32])); // Actualiza el último update recibido
	                       		// Any applied game reply resets the 'end' count, so only three
	                       		// 'end' replies with no game reply between them are fatal.
	                       		reintentos = 0;
	                       		data.setGameState(arreglo[2]);
	                       		if(data.getGameState() == 1){
		                      			    boolean click_sound = false;
		                      			    // msg time out p1
		                      			    if(Integer.parseInt(arreglo[24]) > data.getP1TimeOut()){
		                      			    	Toast.makeText(getApplicationContext(),
		                      			    			       arreglo[5]+": "+globalapp.get_lang(136)+" "+Integer.parseInt(arreglo[24])+" "+globalapp.get_lang(188)+" "+globalapp.max_timeout+" "+globalapp.get_lang(189),
		                      			    			       Toast.LENGTH_LONG).show();
		                      			    	playBeep_Error();
		                      			    }
		                      			    // msg time out p2
		                      			    if(Integer.parseInt(arreglo[25]) > data.getP2TimeOut()){
		                      			    	Toast.makeText(getApplicationContext(),
		                      			    			       arreglo[6]+": "+globalapp.get_lang(136)+" "+Integer.parseInt(arreglo[25])+" "+globalapp.get_lang(188)+" "+globalapp.max_timeout+" "+globalapp.get_lang(189),
		                      			    			       Toast.LENGTH_LONG).show();
		                      			    	playBeep_Error();
		                      			    }
		                      			    // Read before setTurno replaces the turn, so the dice
		                      			    // sound marks a change of turn.
		                      			    if(data.getTurno() != Integer.parseInt(arreglo[20])){
		                      			    	 click_sound = true;
		                      			    }
	                      			    data.setTurno(Integer.parseInt(arreglo[20]),textP1_turno,imageP1,imageP2); // turno jugador
	                      			    data.setPlayerState(Integer.parseInt(arreglo[26])); // estado jugador
	                      			    data.setPlayer(Integer.parseInt(arreglo[21]),imageP1F,imageP2F,layoutTablero); // jugador
	                      			    data.setPic(arreglo[7],arreglo[8],imageP1,imageP2); // cargar imágenes de los jugadores
	                      			    
	                      			    // The stored eliminated counts are read before
	                      			    // setEliminadas updates them. If neither side's count
	                      			    // rose, a changed pieces string plays the move sound;
	                      			    // otherwise the capture sound plays. Example: stored 0 and
	                      			    // 1 with reply 0 and 2 plays the capture sound.
	                      			    if((data.getEliminadas(1) >= Integer.parseInt(arreglo[12]))&&(data.getEliminadas(2) >= Integer.parseInt(arreglo[13]))){ // las eliminadas no cambiaron
		                      			 if(!data.getFichas().equals(arreglo[11])){ // se movieron las fichas
			                      			  playBeep_Ficha();
		                      			 }
	                      			    }else{
		                      			    playBeep_EliminaFicha();
	                      			    }
	                      			    if(click_sound){
	                      			    	 playBeep_Dados();
	                      			    }
	                      			    // Pieces, eliminated and arrival counts, dice and enabled
	                      			    // lists are all stored before the turn logic below, which
	                      			    // reads the dice and the enabled lists.
	                      			    data.setFichas(arreglo[11],imageF1,imageF2,imageF3,imageF4,imageF5,imageF6,imageF7,imageF8,imageF9,
	                      			    		                     imageF10,imageF11,imageF12,imageF13,imageF14,imageF15,imageF16,imageF17,imageF18,
	                      			    		                     imageF19,imageF20,imageF21,imageF22,imageF23,imageF24); // establecer posición de las fichas automáticamente
	                      			    data.setEliminadas(Integer.parseInt(arreglo[12]),Integer.parseInt(arreglo[13]),imageE1,imageE2); // establecer piezas eliminadas
	                      			    data.setLlegada(Integer.parseInt(arreglo[14]),Integer.parseInt(arreglo[15]),imageL1,imageL2); // establecer piezas en la llegada
	                      			    data.setDados(Integer.parseInt(arreglo[16]),Integer.parseInt(arreglo[17]),Integer.parseInt(arreglo[18]),Integer.parseInt(arreglo[19]),imageD1,imageD2,imageD3,imageD4);
	                      			    // Fields 28 to 31 are the enabled lists of dice 1 to 4,
	                      			    // since the loops below read them by die number.
	                      			    data.setHabilitados(arreglo[28],arreglo[29],arreglo[30],arreglo[31]);
	                      			    
	                      			    // The server's count replaces the local one. The clock
	                      			    // loop is removed and posted again after 650 ms, so only
	                      			    // one tick loop runs.
	                      			    data.setTiempoRestante(Integer.parseInt(arreglo[22])); // establece el tiempo restante
						  		 		       mHandlerTime.removeCallbacks(mUpdateTime);
						  		 		       mHandlerTime.postDelayed(mUpdateTime, 650); // inicia el hilo del tiempo
	                      			    
	                      			    data.addScore(arreglo[23]); // scoreboard
	                      			    data.setTimeOut(Integer.parseInt(arreglo[24]), Integer.parseInt(arreglo[25])); // timeout
	                      			    data.setPuntos(Integer.parseInt(arreglo[9]),Integer.parseInt(arreglo[10]),textP1_points,textP2_points); // total PTS
		                      			     // A non-zero turn runs the automatic play below; turn
		                      			     // 0 only clears the dice selection and highlights.
		                      			     if(data.getTurno() != 0){
		                      			       // Si algún dado marca movimiento habilitado el turno continua, si ninguno está habilitado pasa el turno automáticamente
			     		                      			int n,m;
			     		                      			int ex = 0;
			     		                      			// Scans all four dice over positions 0 to 24; one
			     		                      			// '1' anywhere keeps the turn going.
			     		                      			for(n=1;n<=4;n++){
				     		                      			  String hab_d[] = data.getHabilitados(n);
				     		                      			  for(m=0;m<=24;m++){
				     		                      				  if(hab_d[m].equals("1")){
				     		                      					   ex = 1;
				     		                      				  }
				     		                      			  }
			     		                      			}
			     		                      			// With no enabled position on any die, the turn is
			     		                      			// passed at once through pasa_turno, and its reply
			     		                      			// comes back through this method with reload false.
			     		                      			if(ex == 0){ // no hay movimientos posibles, por lo tanto, se pasa el turno
			     		                              	Toast.makeText(getApplicationContext(),
			     		                       			               globalapp.get_lang(209),
			     		                       			               Toast.LENGTH_LONG).show();
			     		                              	// Mandar ACTION 99
			     		                              	pasa_turno();
			     		                              	playBeep_Error();
			     		                              	      data.setDadoSelect(0); // inicializa los botones de los dados
				     		                      				    data.ResaltaHabilitados(0,imageF1,imageF2,imageF3,imageF4,imageF5,imageF6,imageF7,imageF8,imageF9,
				     		    	    		                                                         imageF10,imageF11,imageF12,imageF13,imageF14,imageF15,imageF16,imageF17,imageF18,
				     		    	    		                                                         imageF19,imageF20,imageF21,imageF22,imageF23,imageF24,imageE1,imageE2); // oculta los resaltados
			     		                      			}else{
			     		                      	            // If the selected die is used up, the first die from
			     		                      	            // 1 to 4 that still has a value is selected through
			     		                      	            // its click method, which also highlights and may
			     		                      	            // warn. Example: dice 0, 3, 3, 0 with die 1 selected
			     		                      	            // selects die 2.
			     		                      	            if(data.getDado(data.getDadoSelect()) == 0){ // el dado actual ya se consumió
			     		                      					    // recupera el número del dado y hace click en él (simula seleccionar el dado)
			     		                      					    if(data.getDado(1) > 0){
			     		                      						   click_dado1(imageD1);
			     		                      					    }else{
					     		                      					    if(data.getDado(2) > 0){
					     		                      						     click_dado2(imageD2);
					     		                      					    }else{
							     		                      					    	   if(data.getDado(3) > 0){
							     		                      						     click_dado3(imageD3);
							     		                      					    	   }else{
							     		                      					    		 if(data.getDado(4) > 0){
									     		                      						     click_dado4(imageD4);
									     		                      					    	 }
							     		                      					    	   }
					     		                      					    	 }
			     		                      					    }
			     		                      				}
			     		                      					  // Validar jugada automática - si queda un solo dado y una sola posición habilitada se hace click en ella (simula mover la ficha)
			     		                      					  if(
			     		                      						    ((data.getDado(1) > 0)&&(data.getDado(2) == 0)&&(data.getDado(3) == 0)&&(data.getDado(4) == 0))||
			     		                      						    ((data.getDado(1) == 0)&&(data.getDado(2) > 0)&&(data.getDado(3) == 0)&&(data.getDado(4) == 0))||
			     		                      						    ((data.getDado(1) == 0)&&(data.getDado(2) == 0)&&(data.getDado(3) > 0)&&(data.getDado(4) == 0))||
			     		                      						    ((data.getDado(1) == 0)&&(data.getDado(2) == 0)&&(data.getDado(3) == 0)&&(data.getDado(4) > 0))
			     		                      						    ){
				     		                      							// Exactly one die has a value here, so only one of
				     		                      							// the four checks sets n_dado. Its enabled entries
				     		                      							// are summed as integers, so each must parse as a
				     		                      							// number, and a sum of 1 means one legal position,
				     		                      							// which is clicked through click_ficha2. Example:
				     		                      							// dice 0, 0, 5, 0 with only entry 7 set gives n_dado
				     		                      							// 3, n_pos 7 and action 8. If a click within the
				     		                      							// last 800 ms left the gate closed, nothing is sent.
				     		                      							int n_dado = 0;
				     		                      							if(data.getDado(1) > 0){
						     		                      						     n_dado = 1;
					     		                      					    }
				     		                      							if(data.getDado(2) > 0){
				     		                      						     n_dado = 2;
				     		                      					        }
				     		                      							if(data.getDado(3) > 0){
				     		                      						     n_dado = 3;
				     		                      					        }
				     		                      							if(data.getDado(4) > 0){
				     		                      						     n_dado = 4;
				     		                      					        }
			     		                      							 if(n_dado > 0){
			     		                      								int suma = 0;
			     		                      								// n_dado = dado activo/seleccionado
			     		                      								String hab[] = data.getHabilitados(n_dado);
					     		                      							    int n_pos = -1;
					     		                      							    for(n=0; n<=24; n++){
					     		                      								 suma += Integer.parseInt(hab[n]);
					     		                      								 if((n_pos == -1)&&(hab[n].equals("1"))){ // primera posición habilitada
					     		                      									 n_pos = n;
					     		                      								 }
					     		                      							 }
					     		                      							 if((suma == 1)&&(n_pos >= 0)){
					     		                      								 click_ficha2(n_pos);
					     		                      							 }
			     		                      							 }
					     		                      					}
			     		                      			} // Fin validar autojugada
		                      			      }
		                      			      else{ // turno del otro jugador
			                      				      // Uses the setDadoSelect overload that also takes
			                      				      // the dice views, unlike the one-argument call after
			                      				      // a move.
			                      				      data.setDadoSelect(0,imageD1,imageD2,imageD3,imageD4); // inicializa los botones de los dados
			                      				      data.ResaltaHabilitados(0,imageF1,imageF2,imageF3,imageF4,imageF5,imageF6,imageF7,imageF8,imageF9,
	    		                                                         imageF10,imageF11,imageF12,imageF13,imageF14,imageF15,imageF16,imageF17,imageF18,
	    		                                                         imageF19,imageF20,imageF21,imageF22,imageF23,imageF24,imageE1,imageE2); // oculta los resaltados
							  		 		        }
	                      		}else if(data.getGameState() == 2){ // Termina
	                      			// Clearing the playing flag stops the api and chat polls and
	                      			// turns later replies into no-ops; the clock loop keeps
	                      			// ticking until quit.
	                      			data.setJugando(false);
	                      			// Juego terminado - END GAME
	                      			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	                      		    // The user wins when their own side's field (14 for player 1,
	                      		    // 15 for player 2) is strictly greater, and equal values fall
	                      		    // to the losing message. A score of 999 in field 9 or 10
	                      		    // selects the abandonment text instead of the score, which is
	                      		    // shown as field 10, then field 9.
	                      		    if(
	                      		    		((Integer.parseInt(arreglo[14]) > Integer.parseInt(arreglo[15]))&&(data.getPlayer() == 1))||
	                      		    		((Integer.parseInt(arreglo[15]) > Integer.parseInt(arreglo[14]))&&(data.getPlayer() == 2))
	                      		    	){ // gana usuario
	                      		    	 if(arreglo[9].equals("999")||(arreglo[10].equals("999"))){ // Hubo abandono y gana el usuario
		                            		builder.setMessage(globalapp.get_lang(35)+" "+globalapp.get_lang(37));
		                            	}else{
		                            		builder.setMessage(globalapp.get_lang(35)+" "+arreglo[10]+" | "+arreglo[9]);
			                            	// Publicar resultado en Facebook
			                            		    globalapp.facebook_publish = true;
			                    					globalapp.facebook_publish_url = globalapp.url_facebook_publish;
			                    					globalapp.facebook_publish_img = globalapp.player2_pic; // avatar del oponente
			                    					globalapp.facebook_publish_title = globalapp.user_firstname+" "+
			                    															   	             globalapp.get_lang(193);
			                    					globalapp.facebook_publish_description = globalapp.get_lang(194)+" "+arreglo[10]+" "+globalapp.get_lang(81)+" "+arreglo[9]+" "+globalapp.get_lang(80)+" "+
			                    																	                              globalapp.player2_name+". "+
			                    																	                              globalapp.get_lang(195);
		                            	}
	                      		    }else{
	                      		    	 if(arreglo[9].equals("999")||(arreglo[10].equals("999"))){ // Hubo abandono y pierde el usuario
		                            		builder.setMessage(globalapp.get_lang(36)+" "+globalapp.get_lang(37));
		                            	}else{
		                            		builder.setMessage(globalapp.get_lang(36)+" "+arreglo[10]+" | "+arreglo[9]);
		                            	}
	                      		    }
	                      		    // Not cancelable, so the button is the way out; it cancels the
	                      		    // dialog and calls quit.
	                      		    builder.setCancelable(false);
	                      		    builder.setNeutralButton(globalapp.get_lang(8), new DialogInterface.OnClickListener() {
	                      		        public void onClick(DialogInterface dialog, int id) {
	                      		                   dialog.cancel();
	                      		                   quit();
	                      		        }
	                      		    });
	                      		    AlertDialog dialog = builder.create();
	                      		    try{
	                      		    	 dialog.show();
	                      		    }catch(Exception e){
	                      		    	
	                      		    }
	                      		}
                       		}else if(accion.equals("end")){
                       			// Counted only for 'end' replies. At the third one, the flag is
                       			// cleared at once so no further poll starts, and quit runs after
                       			// 1500 ms.
                       			reintentos++;
                       			if(reintentos == 3){
                       				// Fatal error - END GAME
                       				 data.setJugando(false);
                       				 Toast.makeText(getApplicationContext(),
                      	    		           globalapp.get_lang(140),
                      	    		           Toast.LENGTH_LONG).show();
                      	    		  // sonido de error / alarma indicando problemas de conección
                      	    		  playBeep_Error();
                      	    		  // Salir del juego después de 1.5 segundos
                      	    		  mHandlerQuit.postDelayed(mQuit, 1500);
                       			}
                       		}
                       		// Only the polling path passes reload true. Replies to moves and
                       		// passes use false, so they never add a second poll chain.
                       		if(reload){
	                       		 if(data.getJugando()){
		                       		 // Continuar el hilo
					  		  		       mHandlerApi.postDelayed(mUpdateApi, globalapp.delay_game); // establecer la velocidad del hilo para api.php
					  		  		 }
                       		}
		} // Fin if jugando
    }

    /**
     * Sends one request to api.php. On an error, or a reply that fails response_ok, it requests
     * again at once with the same reload flag for as long as the game is playing. A good reply
     * goes to api_game_procesa, which with reload true schedules the next poll after
     * globalapp.delay_game.
     */
    public void api_game(final boolean reload){
        Handler mHandlerPinger = new Handler(){
            @Override public void handleMessage(android.os.Message msg) {
              switch(msg.what){
                case 1: // error
	                  if(data.getJugando()){
	                	   api_game(reload);
	                  }
                  break;
                case 2: // revisión correcta
                	 String salida = (String) msg.obj;
                	 if(data.getJugando()){ // Si no se fue del juego (back) - Avoid errors
	                	if(globalapp.response_ok(salida)){
	                		api_game_procesa(salida,reload);
	                    }else{
	                    	   api_game(reload);
	                    }
                	 }
                  break;
              }
          }
        };
	    HttpConnection httpconex = new HttpConnection(mHandlerPinger);
	    httpconex.get(globalapp.url+"php/api.php");
    }
}
