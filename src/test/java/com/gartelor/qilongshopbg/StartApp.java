package com.gartelor.qilongshopbg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartelor.qilongshopbg.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The host's part of a start: runs the manifest's launcher on the server replacement, lets the main
 * looper, the app's requests and timers run, follows the screens it starts, and prints the one it
 * reaches. Run with: mvn test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		System.out.println("server replacement at " + server.base());
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		long quiet = System.currentTimeMillis() + 6000;
		while (System.currentTimeMillis() < quiet) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				quiet = System.currentTimeMillis() + 3000;
			}
			Thread.sleep(50);
		}
		System.out.println("screen reached: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() : ((TextView) v).getHint();
			if (text != null && text.length() > 0)
				System.out.println("  " + v.getClass().getSimpleName() + ": " + text);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
