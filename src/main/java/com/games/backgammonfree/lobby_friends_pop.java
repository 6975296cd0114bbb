/*
 * Shows a loading spinner, builds a dark scrolling column and, 100 ms after creation, requests a
 * list of players from the server. The reply is drawn as one row per player with a picture, a
 * position, a name and a count. Control runs from onCreate to get_friends to the reply handler,
 * which either hands the split reply to lee_datos or calls reintentar. The intentos counter is
 * shared by all tries and never reset, so one screen instance makes at most three requests. The
 * spinner is closed either by lee_datos after the rows are built or by reintentar on the third
 * failure.
 */
package com.games.backgammonfree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.games.backgammonfree.connection.HttpConnection;

public class lobby_friends_pop extends Activity {
	
	private LinearLayout layout_contenido;
	private LinearLayout layout_principal;
    private ProgressDialog mSpinner;
    private ScrollView scroll;
    /**
     * Failed tries so far; read and increased only by reintentar.
     */
    private int intentos = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	mSpinner=new ProgressDialog(this);
    	mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	mSpinner.setMessage(globalapp.get_lang(228)+"...");
    	mSpinner.show();
    	
    	LayoutParams param_fill=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
    	layout_principal=new LinearLayout(this);
		layout_principal.setOrientation(LinearLayout.VERTICAL);
		layout_principal.setBackgroundResource(R.drawable.style3_fondo);    	
        setContentView(layout_principal, param_fill);
        
		scroll=new ScrollView(this);
		scroll.setVerticalScrollBarEnabled(true);
		scroll.setHorizontalScrollBarEnabled(false);
		scroll.setBackgroundColor(Color.parseColor("#88000000"));		
		layout_principal.addView(scroll, param_fill);
		
		layout_contenido=new LinearLayout(this);
		layout_contenido.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(layout_contenido, param_fill);		
		
    	// The first request is posted on a Handler instead of being called here, so onCreate
    	// returns and the spinner can show before the network call starts.
    	new Handler().postDelayed(new Runnable() {
    		public void run() {
    			get_friends();
    		}
    	},100);
    }
    
    /**
     * Draws the split server reply: arr[1] is the player count, and each player takes four fields
     * from index 3 (picture, nick, uid and count). For m=2 these are arr[7] to arr[10], so the
     * array needs at least 3+4*count entries.
     */
    private void lee_datos(final String[] arr) {
    	int cant=Integer.parseInt(arr[1]);
    	
    	LayoutParams param_fill=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);  	    	
    	
    	//Imprimir seguidores
		TextView seguidores=new TextView(this);
		seguidores.setText(globalapp.get_lang(235));
		seguidores.setBackgroundColor(Color.parseColor("#00000000"));
		seguidores.setTextColor(Color.parseColor("#FFFFFF"));
		seguidores.setGravity(Gravity.CENTER);
		seguidores.setPadding((int) (2*globalapp.screen_mult), (int) (5*globalapp.screen_mult), (int) (2*globalapp.screen_mult), (int) (5*globalapp.screen_mult));
		seguidores.setTextSize((int) (12*globalapp.screen_mult));
		// The header is added before the count is checked, so it shows even when the list is
		// empty.
		layout_contenido.addView(seguidores, param_fill);
		
		if (cant==0) {
			Toast.makeText(this, globalapp.get_lang(236), Toast.LENGTH_LONG).show();
		}
				
    	for (int m=1; m<=cant; m++) {    				
    		LinearLayout row = new LinearLayout(this);
    		row.setOrientation(LinearLayout.HORIZONTAL);
    		
    		ImageView imagen=globalapp.image_array(arr[(m-1)*4+3], this);
    		// The cast applies to screen_mult before the multiply, so a multiplier of 1.5 gives 2
    		// px padding here, not 3.
    		imagen.setPadding((int)globalapp.screen_mult*2, (int)globalapp.screen_mult*2, (int)globalapp.screen_mult*2, (int)globalapp.screen_mult*2);
    		imagen.setBackgroundResource(R.drawable.shape2);
    		imagen.setClickable(true);
    		imagen.setAdjustViewBounds(true);
    		TableRow.LayoutParams imagen_param=new TableRow.LayoutParams((int)(50*globalapp.screen_mult), (int) (50*globalapp.screen_mult));
    		row.addView(imagen, imagen_param);
    		
			// Final copy of m for the listener, which reads the uid and nick from arr only when
			// the picture is tapped.
			final int m_aux=m;
    		imagen.setOnClickListener(new View.OnClickListener() {	
			    public void onClick(View v) {
					String uid=arr[(m_aux-1)*4+3+2];
			    	String nick=arr[(m_aux-1)*4+3+1];
			    	
			    	globalapp.mostrar_historial(lobby_friends_pop.this, uid, nick);					 
			    }
			});
    		
    		TextView rank=new TextView(this);
    		// The position shown is the loop index, so rows are numbered in the order the server
    		// sent them.
    		rank.setText(Html.fromHtml("<b>"+m+"</b> -"));
    		rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14*globalapp.screen_mult);
    		rank.setGravity(Gravity.LEFT);
    		rank.setTextColor(Color.rgb(255, 255, 255));
    		rank.setPadding((int) (globalapp.screen_mult*4), 0, 0, 0);
    		// This CENTER replaces the LEFT gravity set above; the same pattern repeats for the
    		// name and count views.
    		rank.setGravity(Gravity.CENTER);
    		LinearLayout.LayoutParams param_rank = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
    		row.addView(rank, param_rank);
    			
    		TextView nombre=new TextView(this);
    		nombre.setText(Html.fromHtml("<b><u>"+arr[(m-1)*4+3+1]+"</u></b>"));
			nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14*globalapp.screen_mult);
			nombre.setGravity(Gravity.LEFT);
			nombre.setTextColor(Color.rgb(255, 255, 255));
			nombre.setPadding((int) (globalapp.screen_mult*4), 0, 0, 0);
			nombre.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams param_nombre = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			row.addView(nombre, param_nombre);
			    			
			TextView cantidad=new TextView(this);
			// The fourth field of the player's record, followed by a localized word.
			cantidad.setText(Html.fromHtml("- "+(arr[(m-1)*4+3+3]+" "+globalapp.get_lang(237))));
			cantidad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14*globalapp.screen_mult);
			cantidad.setGravity(Gravity.LEFT);    		
			cantidad.setTextColor(Color.rgb(255, 255, 255));
			cantidad.setPadding((int) (globalapp.screen_mult*4), 0, 0, 0);
			cantidad.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams param_cantidad = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			row.addView(cantidad, param_cantidad);
			
			LayoutParams param_row=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);   			
			layout_contenido.addView(row, param_row);    		
    	}   			
    		
		// The spinner is closed only after every row has been added.
		if (mSpinner.isShowing()) {
			mSpinner.cancel();
		}
		
    }
    
    /**
     * A message with what 1 or a response failing response_ok re-sends the request 500 ms later,
     * 3 tries in all (see reintentar).
     */
    private void get_friends() {
		final Handler handler = new Handler() { 
			public void handleMessage(Message msg) {
				String response_array;
				switch ( msg.what ) {
				   case 1:
					   reintentar();
					   //Exception enviada
					   break;
				   case 2:
					   response_array=(String) msg.obj;
					   if (globalapp.response_ok(response_array)) {
						   // The pipe is written as a character class because a bare | in a regex
						   // is alternation and would split between every character.
						   String[] arr=response_array.split("[|]");		   
						   lee_datos(arr);
					   } else {
						   reintentar();
					   }
					   break;
				   default:
					   break;
				}
			}
		};						
		
		new HttpConnection(handler).get(globalapp.url+"php/android_get_friends_pop_v2.php");
    	
    }	
    
    /**
     * After the third failed try the spinner goes and the connection problem is shown.
     */
    private void reintentar() {
    	// Tries are spaced by 500 ms: the first runs about 100 ms after creation, the second about
    	// 500 ms after the first failure and the third 500 ms after the second. The third failure
    	// ends the retries.
    	intentos++;
    	if (intentos >= 3) {
    		if (mSpinner.isShowing()) {
    			mSpinner.cancel();
    		}
    		Toast.makeText(getApplicationContext(), globalapp.get_lang(133), Toast.LENGTH_SHORT).show();
    	} else {
    		new Handler().postDelayed(new Runnable() {
    			public void run() {
    				get_friends();
    			}
    		},500);
    	}
    }
    
}
