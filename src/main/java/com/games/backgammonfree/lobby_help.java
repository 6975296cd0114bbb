/*
 * Shows help in the layout's WebView, loaded from the server address with the user's language
 * passed as the lang parameter.
 */
package com.games.backgammonfree;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class lobby_help extends Activity {	
	
	private WebView wb;			
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.lobby_help);
		
		wb = (WebView) findViewById(R.id.wb);
        wb.loadUrl(globalapp.url+"php/android_help.php?lang="+globalapp.user_lang);
        
	}
	
}
