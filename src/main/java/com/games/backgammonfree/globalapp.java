package com.games.backgammonfree;

import java.util.Locale;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The application: settings and the state shared by every screen, kept in statics.
 */
public class globalapp extends Application {

	// Settings
	public static String url = "http://127.0.0.1:8080/";
	public static String shop = "android";
	/** The free version: nothing in the app sets it. */
	public static boolean paid = false;
	public static String url_app_promo = url+"php/android_promo.php";
	public static String url_app_paid = "market://details?id=com.games.backgammon";
	public static String url_app_paid_amazon = "amzn://apps/android?p=com.games.backgammon";
	public static String url_facebook_publish = url+"php/android_facebook.php";
	/** Seconds a turn. */
	public static int limite_tiempo_jugar = 60;
	public static int max_timeout = 3;
	/** Poll periods, ms. */
	public static int delay_game = 1500;
	public static int delay_chat = 4000;
	public static String sound_state = "on";

	// State set while the app runs
	public static String user_lang = "en";
	public static float screen_mult = 1;
	public static String user_uid = "";
	public static String user_firstname = "";
	public static String player2_id = "";
	public static String player2_name = "";
	public static String player2_pic = "";
	public static boolean facebook_publish = false;
	public static String facebook_publish_url = "";
	public static String facebook_publish_img = "";
	public static String facebook_publish_title = "";
	public static String facebook_publish_description = "";

	private static globalapp app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		user_lang = Locale.getDefault().getLanguage();
		screen_mult = getResources().getDisplayMetrics().density;
	}

	/**
	 * The string resource lang_n, in the user's language.
	 */
	public static String get_lang(int n) {
		return app.getString(app.getResources().getIdentifier("lang_"+n, "string", app.getPackageName()));
	}

	/**
	 * True when the reply's first "|"-field is "ok".
	 */
	public static boolean response_ok(String r) {
		return r.split("[|]")[0].equals("ok");
	}

	public static ImageView image_array(String url, Context c) {
		ImageView imagen = new ImageView(c);
		new imageurl2(url, imagen);
		return imagen;
	}

	/**
	 * A dialog titled with the player's nick, showing that player's history page.
	 */
	public static void mostrar_historial(Context c, String uid, String nick) {
		AlertDialog.Builder alert = new AlertDialog.Builder(c);
		alert.setTitle(nick);
		WebView wb = new WebView(c);
		wb.loadUrl(url+"php/android_historial.php?user_id="+uid+"&lang="+user_lang);
		LinearLayout layout_contenido = new LinearLayout(c);
		layout_contenido.addView(wb, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		alert.setView(layout_contenido);
		alert.setNeutralButton(get_lang(179), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}
}
