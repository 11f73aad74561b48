package cn.obtenex.mc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start (README): `mvn -q test -Dtest=AppStart`. Starts the stand-in server, launches the activity that
 * the manifest marks as launcher in Robolectric, lets each screen run and prints each one that comes to the front.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		System.out.println("server: " + Host.server().baseUrl());
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Follows the chain of started screens and ends when a screen starts nothing. A screen
		// that keeps starting others never ends the run.
		while (intent != null) {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			// Five one-second looper steps let delayed posts fire. The real sleeps give background
			// replies time to arrive.
			for (int i = 0; i < 5; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				Thread.sleep(100);
			}
			TextView title = activity.findViewById(R.id.text_actionbar_center);
			System.out.println("screen: " + screen.getSimpleName() + (title == null ? "" : " \"" + title.getText() + "\""));
			// Picks up the activity started by the current screen.
			intent = shadowOf(app).getNextStartedActivity();
		}
	}
}
