package com.games.backgammonfree;

import java.net.URLEncoder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.games.backgammonfree.connection.HttpConnection;

/**
 * The launcher: signs the user in and opens each screen from its tab button, in the order 0 Play,
 * 1 lobby_friends_pop, 2 lobby_chat, 3 lobby_info, 4 lobby_help.
 */
public class lobby extends Activity {

	private static final Class<?>[] tabs = {null, lobby_friends_pop.class, lobby_chat.class, lobby_info.class, lobby_help.class};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lobby);
		login();
		// An extra tab_select above 0 opens that screen at once.
		int tab = getIntent().getIntExtra("tab_select", 0);
		if (tab > 0) {
			abrir_tab(tab);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A won game leaves its publish fields set: the page that posts it opens once.
		if (globalapp.facebook_publish) {
			globalapp.facebook_publish = false;
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(globalapp.facebook_publish_url+
						"?title="+URLEncoder.encode(globalapp.facebook_publish_title, "UTF-8")+
						"&description="+URLEncoder.encode(globalapp.facebook_publish_description, "UTF-8")+
						"&img="+URLEncoder.encode(globalapp.facebook_publish_img, "UTF-8"))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void clickTab(View v) {
		abrir_tab(Integer.parseInt((String) v.getTag()));
	}

	private void abrir_tab(int tab) {
		if (tab == 0) {
			jugar();
		} else {
			startActivity(new Intent(this, tabs[tab]));
		}
	}

	/**
	 * Reply ok|UID|FIRST_NAME.
	 */
	private void login() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String[] arr = respuesta(msg);
				if (arr != null) {
					globalapp.user_uid = arr[1];
					globalapp.user_firstname = arr[2];
				}
			}
		};
		new HttpConnection(handler).get(globalapp.url+"php/android_login.php?lang="+globalapp.user_lang);
	}

	/**
	 * Reply ok|OPPONENT_UID|OPPONENT_NAME|OPPONENT_PICTURE_URL; the game starts against that
	 * opponent.
	 */
	private void jugar() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String[] arr = respuesta(msg);
				if (arr != null) {
					globalapp.player2_id = arr[1];
					globalapp.player2_name = arr[2];
					globalapp.player2_pic = arr[3];
					startActivity(new Intent(lobby.this, game.class));
				}
			}
		};
		new HttpConnection(handler).get(globalapp.url+"php/android_play.php");
	}

	/**
	 * The reply's fields, or null after showing the connection problem when the request failed
	 * or the reply is not ok.
	 */
	private String[] respuesta(Message msg) {
		if (msg.what == 2 && globalapp.response_ok((String) msg.obj)) {
			return ((String) msg.obj).split("[|]");
		}
		Toast.makeText(this, globalapp.get_lang(133), Toast.LENGTH_LONG).show();
		return null;
	}
}
