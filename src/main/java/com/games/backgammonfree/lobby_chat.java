package com.games.backgammonfree;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The lobby's chat page, shown as lobby_help shows its page.
 */
public class lobby_chat extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lobby_help);
		WebView wb = (WebView) findViewById(R.id.wb);
		wb.loadUrl(globalapp.url+"php/android_chat.php?user_id="+globalapp.user_uid+"&lang="+globalapp.user_lang);
	}
}
