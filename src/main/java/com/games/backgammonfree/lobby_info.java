/*
 * Shows the app name and installed version, a purchase row for unpaid installs, and two tables
 * filled from server replies: news with the latest version, and open polls. onCreate posts
 * mUpdateTimeTask 100 ms later, which starts get_info and then get_info_enc. Their handlers pass
 * the replies to create_table and create_table_enc. Pressing a poll answer calls send_enc, which
 * opens the lobby on success or rebuilds the poll table on failure. Only get_info retries, using
 * the intentos counter and mHandler, which it shares with the delayed start.
 */
package com.games.backgammonfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.games.backgammonfree.connection.HttpConnection;

public class lobby_info extends Activity {	


	private TableLayout tableRSS;	
	/**
	 * Receives the poll rows appended by create_table_enc; send_enc clears it before a redraw.
	 */
	private TableLayout tableEnc;
	private TableRow tableDownload;
	private Button buttonDownload;
	private TextView textVersion;
	private TextView textNombreApp;
	private TextView textUltimaVersion;
	
	/**
	 * Runs the delayed start task and the get_info retries.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Failed get_info requests; never reset, so there are at most three tries per screen instance.
	 */
	private int intentos = 0;

	/**
	 * Starts both requests; each reply fills its own table, so their order does not matter to the
	 * layout.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		   public void run() {			   
		       get_info();
		       get_info_enc();
		   }
	};


	
	@Override	
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.lobby_info);
		
		tableRSS=(TableLayout) findViewById(R.id.tableRSS);		
		tableEnc=(TableLayout) findViewById(R.id.tableEnc);
		tableDownload=(TableRow) findViewById(R.id.tableDownload);
		buttonDownload=(Button) findViewById(R.id.buttonDownload);
		textVersion=(TextView) findViewById(R.id.textVersion);
        textNombreApp=(TextView) findViewById(R.id.textNombreApp);
        textNombreApp.setText(getResources().getString(R.string.app_name));
        textVersion.setText(globalapp.get_lang(68)+" "+getResources().getString(R.string.version_name));
        textUltimaVersion=(TextView) findViewById(R.id.textUltimaVersion);
		
		tableEnc.setStretchAllColumns(true);
		tableEnc.setShrinkAllColumns(true);
		tableEnc.setBackgroundColor(Color.parseColor("#70000000"));
		
		tableRSS.setStretchAllColumns(true);
		tableRSS.setShrinkAllColumns(true);
		tableRSS.setBackgroundColor(Color.parseColor("#70000000"));
        
        buttonDownload.setText(globalapp.get_lang(185));
        
        // The purchase row is shown only for an unpaid install whose shop is "android"; any other
        // shop hides it, even when unpaid.
        if (globalapp.paid==false&&globalapp.shop.equals("android")) {
        	tableDownload.setVisibility(View.VISIBLE);
        } else {
        	tableDownload.setVisibility(View.GONE);
        }
        
        mHandler.postDelayed(mUpdateTimeTask, 100);
        
	}
	
	/**
	 * Takes a View so it can act as a click handler. Opens a dialog whose body is a WebView
	 * loading the promo address with op=3 and the user's language, uid and shop. The neutral
	 * button closes the dialog and opens the paid app page: the Amazon address when shop is
	 * "amazon", otherwise the default one.
	 */
	public void clickDownload(View w) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		LinearLayout.LayoutParams parametros = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
	    LinearLayout layout_contenido=new LinearLayout(this);
	    layout_contenido.setOrientation(LinearLayout.VERTICAL);   
	    WebView wb = new WebView(this);	        	

	    wb.loadUrl(globalapp.url_app_promo+"?op=3&lang="+globalapp.user_lang+
	    		"&user_id="+globalapp.user_uid+
	    		"&shop="+globalapp.shop);  

	    layout_contenido.addView(wb,parametros);	    
	    alert.setView(layout_contenido);
	    
	    alert.setNeutralButton(globalapp.get_lang(158), new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();        			
				Intent browserIntent;
	        	if (globalapp.shop.equals("amazon")) {
	        		browserIntent=  new Intent(Intent.ACTION_VIEW, Uri.parse(globalapp.url_app_paid_amazon));
	        	} else {
	        		browserIntent=  new Intent(Intent.ACTION_VIEW, Uri.parse(globalapp.url_app_paid));
	        	}		
	            startActivity(browserIntent);
		      }
	    });
	    alert.show();
	}
    
	/**
	 * Builds the news table from a pipe-separated reply: field 1 is the latest version, then pairs
	 * of title and HTML body follow from index 2. The reply needs at least two fields for the
	 * version line.
	 */
	public void create_table(String response) {
		// Grey level for body text: starts white and darkens by 50 per entry, floored at 155.
		int color=255;
		
	    TextView titulo=new TextView(this);
	    titulo.setText(globalapp.get_lang(147));
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titulo.setGravity(Gravity.CENTER);
		titulo.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	    titulo.setTextColor(Color.rgb(255, 255, 255));
	    tableRSS.addView(titulo);
	    
	    TextView linea=new TextView(this);
	    linea.setText("     ");
	    linea.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
	    linea.setGravity(Gravity.CENTER);
	    linea.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
	    linea.setTextColor(Color.rgb(255, 255, 255));
	    tableRSS.addView(linea);
		
		// The pipe is escaped as a character class so the regex splits on it literally.
		final String [] datos=response.split("[|]");	
		
		textUltimaVersion.setText(globalapp.get_lang(69)+": "+datos[1]);
		
	    // The i+1 bound keeps both halves of a pair inside the array, so a lone trailing title is
	    // dropped. With 7 fields, entries are read at i=2 and i=4, and field 6 is skipped.
	    for (int i=2; i+1<datos.length; i+=2) {	    
	    	
		    TextView contenido0=new TextView(this);
		    contenido0.setText(datos[i]);
		    contenido0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		    contenido0.setGravity(Gravity.LEFT);
		    contenido0.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		    contenido0.setTextColor(Color.rgb(32, 160, 255));    
		    tableRSS.addView(contenido0);
	    	
		    TextView contenido1=new TextView(this);
		    contenido1.setText(Html.fromHtml(datos[i+1]));
			contenido1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			contenido1.setGravity(Gravity.LEFT);		
			contenido1.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			contenido1.setTextColor(Color.rgb(color, color, color));
		    tableRSS.addView(contenido1);	    	
		    
		    TextView contenido2=new TextView(this);
		    contenido2.setText("           ");
		    contenido2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
		    contenido2.setGravity(Gravity.CENTER);
		    contenido2.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		    contenido2.setTextColor(Color.rgb(255, 255, 255));
		    tableRSS.addView(contenido2);
		    
	    	// Bodies get 255, then 205, then 155 for the third and every later entry.
	    	color-=50;
	    	if (color<155) {
	    		color=155;
	    	}
	    	
	    }
	    
	}
	
	/**
	 * Builds the poll table: each poll takes seven fields (id, question and five answer labels),
	 * and a label of a single space hides that button. Only the title and spacer are drawn unless
	 * the reply has more than two fields. The field count must be a multiple of seven; for
	 * example, 14 fields give polls at i=0 and i=7.
	 */
	public void create_table_enc(String response) {
		
	    TextView titulo=new TextView(this);
	    titulo.setText(globalapp.get_lang(70));
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titulo.setGravity(Gravity.CENTER);
		titulo.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	    titulo.setTextColor(Color.rgb(255, 255, 255));
	    tableEnc.addView(titulo);
	    
	    TextView linea=new TextView(this);
	    linea.setText("     ");
	    linea.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
	    linea.setGravity(Gravity.CENTER);
	    linea.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
	    linea.setTextColor(Color.rgb(255, 255, 255));
	    tableEnc.addView(linea);		
		
		final String [] datos=response.split("[|]");		
		if (datos.length>2) {
			
		for (int i=0; i<datos.length; i+=7) {
		
	       // Final copy of i so each listener sends its own poll id, datos[j].
	       final int j=i;
		
	       TextView contenido0=new TextView(this);
		   contenido0.setText(datos[i+1]);
		   contenido0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		   contenido0.setGravity(Gravity.CENTER);
		   contenido0.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		   contenido0.setTextColor(Color.rgb(255, 255, 255));    
		   tableEnc.addView(contenido0);
		
		   // All five buttons are created even when some are hidden, because every listener
		   // disables all of them.
		   final Button boton1=new Button(this);
		   final Button boton2=new Button(this);
		   final Button boton3=new Button(this);
		   final Button boton4=new Button(this);
		   final Button boton5=new Button(this);
		   TableRow row = new TableRow(this);
		
		   if (!datos[i+2].equals(" ")) {	    		
		    	boton1.setText(datos[i+2]);
		    	boton1.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			// Disabling the row before sending stops a second vote for the same poll
		    			// while the request is out; on a failed send the table is rebuilt with
		    			// fresh buttons.
		    			boton1.setEnabled(false);
		    			boton2.setEnabled(false);
		    			boton3.setEnabled(false);
		    			boton4.setEnabled(false);
		    			boton5.setEnabled(false);	    					    				
		    			// The answer number sent is the button's position, 1 to 5, not its label.
		    			send_enc(datos[j],"1");	    						
		    		}
		    	});	    	
		    	row.addView(boton1);	    		
		    }
		    
		    if (!datos[i+3].equals(" ")) {	    		
		    	boton2.setText(datos[i+3]);
		    	boton2.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			boton1.setEnabled(false);
		    			boton2.setEnabled(false);
		    			boton3.setEnabled(false);
		    			boton4.setEnabled(false);
		    			boton5.setEnabled(false);	    					    				
		    			send_enc(datos[j],"2");
		    		}
		    	});	    		
		    	row.addView(boton2);	    		
		    }
		
		    if (!datos[i+4].equals(" ")) {	    		
		    	boton3.setText(datos[i+4]);
		    	boton3.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			boton1.setEnabled(false);
		    			boton2.setEnabled(false);
		    			boton3.setEnabled(false);
		    			boton4.setEnabled(false);
		    			boton5.setEnabled(false);	    					    				
		    			send_enc(datos[j],"3");
		    		}
		    	});		    		
		    	row.addView(boton3);	    		
		    }
		    
		    if (!datos[i+5].equals(" ")) {	    		
		    	boton4.setText(datos[i+5]);
		    	boton4.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			boton1.setEnabled(false);
		    			boton2.setEnabled(false);
		    			boton3.setEnabled(false);
		    			boton4.setEnabled(false);
		    			boton5.setEnabled(false);	    					    				
		    			send_enc(datos[j],"4");
		    		}
		    	});		    	
		    	row.addView(boton4);	    		
		    }
		    
		    if (!datos[i+6].equals(" ")) {	    		
		    	boton5.setText(datos[i+6]);
		    	boton5.setOnClickListener(new View.OnClickListener() {
		    		public void onClick(View v) {
		    			boton1.setEnabled(false);
		    			boton2.setEnabled(false);
		    			boton3.setEnabled(false);
		    			boton4.setEnabled(false);
		    			boton5.setEnabled(false);	    					    				
		    			send_enc(datos[j],"5");
		    		}
		    	});	    	
		    	row.addView(boton5);	    		
		    }
		
		    tableEnc.addView(row);
		    
		}
		} 
	    
	}	
	

	/**
	 * A message with what 1 re-sends the request 500 ms later, 3 tries in all; then the connection
	 * problem is shown. Responses failing response_ok are dropped and the table stays empty.
	 */
	public void get_info() {	
		final Handler handler = new Handler() { 
			public void handleMessage(Message msg) {
				switch ( msg.what ) {
				case 1:
					intentos++;
					if (intentos >= 3) {
						Toast.makeText(getApplicationContext(), globalapp.get_lang(133), Toast.LENGTH_SHORT).show();
					} else {
						// Retries go through mHandler, the same Handler that ran the delayed
						// start.
						mHandler.postDelayed(new Runnable() {
							public void run() {
								get_info();
							}
						}, 500);
					}
					break;
				case 2:
					String response=(String) msg.obj;					
					if (globalapp.response_ok(response)) {
						create_table(response);
					} 
					break;
				default:
				}
			}
		}; 
	    
		new HttpConnection(handler).get(globalapp.url+"php/android_get_info.php?lang_id="+globalapp.user_lang);	    		
		
	}    

	/**
	 * Requests the open polls for the current user. Failures are only logged, with no retry, so
	 * the poll table then stays empty.
	 */
	public void get_info_enc() {
	    
		final Handler handler = new Handler() { 
			public void handleMessage(Message msg) {
				switch ( msg.what ) {
				case 1:
					Exception error=(Exception) msg.obj;
					error.printStackTrace();
					break;
				case 2:
					String response=(String) msg.obj;
					// An empty reply means no table at all, not even the title; unlike get_info,
					// there is no response_ok check here.
					if (!response.equals("")) {
						create_table_enc(response);
					}
					break;
				default:
				}
			}
		}; 
	    
		new HttpConnection(handler).get(globalapp.url+"php/android_get_encuesta.php?user_id="+globalapp.user_uid);	    		
		
	}

	
	/**
	 * Sends one poll answer, with encuesta_id and op placed in the query string as given.
	 */
	public void send_enc(String encuesta_id,String op) {
	    
		final Handler handler = new Handler() { 
			public void handleMessage(Message msg) {
				switch ( msg.what ) {
				case 1:
					Exception error=(Exception) msg.obj;
					error.printStackTrace();
					// The vote was not sent: the poll is drawn again, so that it can be answered.
					Toast.makeText(getApplicationContext(), globalapp.get_lang(133), Toast.LENGTH_SHORT).show();
					// create_table_enc appends to tableEnc, so it is cleared first; without this
					// the title and polls would appear twice.
					tableEnc.removeAllViews();
					get_info_enc();
					break;
				case 2:
					// Any reply counts as success: the lobby is opened with tab_select 3 and
					// request code 0.
					Intent myIntent =new Intent(getApplicationContext(), lobby.class);									
					myIntent.putExtra("tab_select", 3);
					startActivityForResult(myIntent, 0);
					break;
				default:
				}
			}
		}; 
	    
		new HttpConnection(handler).get(globalapp.url+"php/android_set_encuesta.php?"+
				"encuesta_id="+encuesta_id+
				"&op="+op);	    		
		
	}    
    
}
