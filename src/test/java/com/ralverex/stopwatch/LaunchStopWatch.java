package com.ralverex.stopwatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android would, under Robolectric: `mvn -q test -Dtest=LaunchStopWatch`. It does
 * the host's part only: it opens the launcher screen, creates the service that the screen asked for
 * and lets the main looper run while the clock counts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchStopWatch {

	/** Opens the launcher screen from the manifest and starts the service that it asks for. */
	static StopWatchActivity open() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		StopWatchActivity activity = Robolectric.buildActivity(StopWatchActivity.class, launch).setup().get();
		Robolectric.buildService(StopWatchService.class, shadowOf(activity).getNextStartedService()).create()
				.startCommand(0, 1);
		return activity;
	}

	/** Lets the main looper run for about this long in real time, as the timer counts in real time. */
	static void run(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void launch() throws InterruptedException {
		StopWatchActivity main = open();
		main.findViewById(R.id.startBtn).performClick();
		run(3000);
		main.findViewById(R.id.lapBtn).performClick();
		main.findViewById(R.id.stopBtn).performClick();
		run(100);
		System.out.println("Time: " + text(main, R.id.timeText));
		System.out.println(text(main, R.id.lapText));

		main.findViewById(R.id.settingsBtn).performClick();
		SettingsActivity settings = Robolectric
				.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		System.out.println("Voice prompt: " + text(settings, R.id.settingVoicePromptVal));
		System.out.println("Vibration prompt: " + text(settings, R.id.settingVibrationPromptVal));
		System.out.println("Custom prompt: " + text(settings, R.id.settingCustomPromptVal));
		StopWatchService.resetStopWatch();
	}
}
