/*
 * Robolectric tests of the main screen and StopWatchService. They use LaunchStopWatch's open and
 * run helpers, so real time passes while the service counts. The counters are static fields of
 * StopWatchService, so tests write them directly to park the clock just before a carry or a prompt
 * mark. tearDown resets them so one test's count never carries into the next. Prompts are set
 * either through the settings screen or by saving AppSettings before opening.
 */
package com.ralverex.stopwatch;

import static com.ralverex.stopwatch.LaunchStopWatch.open;
import static com.ralverex.stopwatch.LaunchStopWatch.run;
import static com.ralverex.stopwatch.LaunchStopWatch.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class StopWatchActivityTest {

	/**
	 * Folds the main counters into tenths of a second so tests can compare one number. For
	 * example, 0:01:05.3 gives ((0*60+1)*60+5)*10+3 = 653.
	 */
	private static int tenths() {
		return ((StopWatchService.hourVal * 60 + StopWatchService.minuteVal) * 60 + StopWatchService.secondVal) * 10
				+ StopWatchService.miliSecondVal;
	}

	/** Resets, which reads the prompt intervals, then sets the clock a tenth below the given second. */
	private static void setJustBelow(StopWatchActivity main, int second) {
		// Reset has to come first because it zeroes the counters and would otherwise wipe the
		// values set just below.
		click(main, R.id.resetBtn);
		// With second-1 and tenth 9, one more tick reaches the whole second, for example 19.9 to
		// 20.0 for a 20-second mark.
		StopWatchService.secondVal = second - 1;
		StopWatchService.miliSecondVal = 9;
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * The counters are static and outlive each activity, so they are cleared after every test.
	 */
	@After
	public void tearDown() {
		StopWatchService.resetStopWatch();
	}

	/**
	 * Checks that the launcher entry is StopWatchActivity, that creating it asks for
	 * StopWatchService and that the display reads zero before anything starts.
	 */
	@Test
	public void openingStartsServiceAndShowsZero() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(StopWatchActivity.class.getName(), launch.getComponent().getClassName());
		StopWatchActivity main = Robolectric.buildActivity(StopWatchActivity.class, launch).setup().get();
		assertEquals(StopWatchService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertEquals("00:00:00.0", text(main, R.id.timeText));
	}

	/**
	 * Main and lap counters are both parked at 0:59:59.9. About 300 ms of running must carry the
	 * tenths through seconds and minutes into hours for both, giving 1 hour with the lap minutes
	 * back at 0.
	 */
	@Test
	public void startCarriesTenthsIntoHours() throws InterruptedException {
		StopWatchActivity main = open();
		setJustBelow(main, 60);
		StopWatchService.minuteVal = 59;
		StopWatchService.minuteVal_lap = 59;
		StopWatchService.secondVal_lap = 59;
		StopWatchService.miliSecondVal_lap = 9;
		click(main, R.id.startBtn);
		// About three ticks past the mark, so the shown tenth is expected to be between 1 and 9.
		run(300);
		click(main, R.id.stopBtn);
		// Gives the screen's refresh time to redraw after stopping before the text is read.
		run(100);
		assertEquals(1, StopWatchService.hourVal);
		assertEquals(1, StopWatchService.hourVal_lap);
		assertEquals(0, StopWatchService.minuteVal_lap);
		assertTrue(text(main, R.id.timeText), text(main, R.id.timeText).matches("01:00:00\\.[1-9]"));
	}

	/**
	 * After stopping, the count must stay fixed through 300 ms. A restart must continue from that
	 * count: after 300 ms it must be above it but less than a full second (10 tenths) beyond it.
	 */
	@Test
	public void stopKeepsCountersAndStartResumes() throws InterruptedException {
		StopWatchActivity main = open();
		click(main, R.id.startBtn);
		run(500);
		click(main, R.id.stopBtn);
		int kept = tenths();
		run(300);
		assertEquals(kept, tenths());
		assertTrue(kept > 0);

		click(main, R.id.startBtn);
		run(300);
		assertTrue(tenths() > kept && tenths() < kept + 10);
	}

	/**
	 * After a lap and then a reset, both main and lap counters must be zero, and 200 ms later the
	 * screen must show zero with an empty lap line.
	 */
	@Test
	public void resetZeroesMainAndLap() throws InterruptedException {
		StopWatchActivity main = open();
		click(main, R.id.startBtn);
		run(300);
		click(main, R.id.lapBtn);
		click(main, R.id.resetBtn);
		run(200);
		assertEquals(0, tenths());
		assertEquals(0, StopWatchService.miliSecondVal_lap);
		assertEquals("00:00:00.0", text(main, R.id.timeText));
		assertEquals("", text(main, R.id.lapText));
	}

	/**
	 * Sets the lap counters without starting the clock. The lap button must show them as
	 * 00:01:05.3 and then zero them.
	 */
	@Test
	public void lapShowsLapJustRunAndZeroesIt() {
		StopWatchActivity main = open();
		StopWatchService.minuteVal_lap = 1;
		StopWatchService.secondVal_lap = 5;
		StopWatchService.miliSecondVal_lap = 3;
		click(main, R.id.lapBtn);
		assertEquals("Lap 00:01:05.3", text(main, R.id.lapText));
		assertEquals(0, StopWatchService.minuteVal_lap + StopWatchService.secondVal_lap
				+ StopWatchService.miliSecondVal_lap);
	}

	/**
	 * Row 1, chosen through the settings screen, is the 20-second voice prompt. Language
	 * availability is added and onInit is fired by hand with success, after which the service is
	 * expected to pick US English and speak "20 seconds " with a trailing space at the mark.
	 */
	@Test
	public void voicePromptChosenInSettingsSpeaksAtItsMark() throws InterruptedException {
		StopWatchActivity main = open();
		click(main, R.id.settingsBtn);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
		click(settings, R.id.settingVoicePrompt);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		setJustBelow(main, 20);
		click(main, R.id.startBtn);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Locale.US, tts.getCurrentLanguage());
		run(500);
		assertEquals("20 seconds ", tts.getLastSpokenText());

		// After choosing Never and running past the same mark again, the latest TextToSpeech
		// instance must have spoken nothing.
		click(settings, R.id.settingVoicePrompt);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		setJustBelow(main, 20);
		click(main, R.id.startBtn);
		run(500);
		assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	/**
	 * Saves the vibration prompt directly, setting the index, flag and seconds one by one because
	 * they are separate setters. At 20 s the vibrator must run the pattern 0 ms wait, 1000 ms
	 * buzz, 5000 ms pause, and it must be cancelled within the next second.
	 */
	@Test
	public void vibrationPromptBuzzesAtItsMark() throws InterruptedException {
		AppSettings settings = new AppSettings(RuntimeEnvironment.getApplication());
		settings.setVibrationPrompIndex(1);
		settings.setVibrationPrompt(true);
		settings.setVibrationPromptSecs(20);
		settings.save();

		StopWatchActivity main = open();
		setJustBelow(main, 20);
		click(main, R.id.startBtn);
		run(500);
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertArrayEquals(new long[] { 0, 1000, 5000 }, shadowOf(vibrator).getPattern());
		run(1000);
		assertTrue(shadowOf(vibrator).isCancelled());
	}
}
