package com.games.backgammonfree;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: hosts the launcher activity lobby under Robolectric against the server at
 * globalapp.url's default setting (the stand-in of stubs/server), waits for the sign-in reply and
 * prints what the lobby shows. Outside the plain test run: mvn test -Dtest=arranque
 */
@RunWith(RobolectricTestRunner.class)
public class arranque {

	@Test
	public void start() throws Exception {
		System.out.println("Server: "+globalapp.url);
		lobby l = Robolectric.buildActivity(lobby.class).setup().get();
		for (int i = 0; i < 500 && globalapp.user_uid.equals("") && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ViewGroup botones = (ViewGroup) l.findViewById(R.id.buttonPlay).getParent();
		System.out.println("The lobby shows:");
		for (int i = 0; i < botones.getChildCount(); i++) {
			System.out.println("  ["+((TextView) botones.getChildAt(i)).getText()+"]");
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: "+ShadowToast.getTextOfLatestToast());
		}
		System.out.println("Signed in: "+globalapp.user_firstname+" (uid "+globalapp.user_uid+")");
		assertNotEquals("", globalapp.user_uid);
	}
}
