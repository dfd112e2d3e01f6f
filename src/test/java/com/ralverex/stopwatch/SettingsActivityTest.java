/*
 * Robolectric tests of the settings screen. Each test opens SettingsActivity and drives it with
 * clicks, list dialogs or the custom-seconds dialog. It then checks stored values through a
 * freshly built AppSettings, along with the screen's texts and latest toast. Robolectric gives
 * each test a new application, so stored values start at the AppSettings defaults unless a test
 * saves first.
 */
package com.ralverex.stopwatch;

import static com.ralverex.stopwatch.LaunchStopWatch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Builds a new instance on each call because AppSettings reads storage only in its
	 * constructor; reusing one would not show what the activity saved.
	 */
	private static AppSettings settings() {
		return new AppSettings(RuntimeEnvironment.getApplication());
	}

	private static SettingsActivity open() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * Clicks a settings row, which the tests expect to open a list dialog, then picks the row at
	 * position item in the latest dialog.
	 */
	private static void pick(SettingsActivity activity, int row, int item) {
		activity.findViewById(row).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/**
	 * Types the text into the custom dialog's seconds field and presses the positive button. It
	 * then idles the main looper so anything posted by the click has run before the caller checks
	 * toasts or storage.
	 */
	private static void enterCustom(SettingsActivity activity, String secs) {
		activity.findViewById(R.id.settingCustomPrompt).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextSecond)).setText(secs);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Values are saved before opening because the screen shows what it reads at creation: index 2
	 * reads 30 seconds, index 4 reads Custom and 45 custom seconds read Every 45s. The test also
	 * expects exactly one AdView in the banner and expects the back image to finish the activity.
	 */
	@Test
	public void showsSavedValuesOneAdAndBackCloses() {
		AppSettings saved = settings();
		saved.setVoicePrompIndex(2);
		saved.setVibrationPrompIndex(4);
		saved.setVoicePromptCustomSecs(45);
		saved.save();

		SettingsActivity activity = open();
		assertEquals("30 seconds", text(activity, R.id.settingVoicePromptVal));
		assertEquals("Custom", text(activity, R.id.settingVibrationPromptVal));
		assertEquals("Every 45s", text(activity, R.id.settingCustomPromptVal));
		RelativeLayout banner = (RelativeLayout) activity.findViewById(R.id.adBanner);
		assertEquals(1, banner.getChildCount());
		assertTrue(banner.getChildAt(0) instanceof AdView);

		activity.findViewById(R.id.backImg).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Row 2 turns the voice prompt on at 30 seconds, not custom, with a toast. Row 0 turns it off
	 * and shows Never, while the stored seconds stay at 30 instead of being cleared.
	 */
	@Test
	public void voicePromptChoiceIsStoredAndNeverKeepsSeconds() {
		SettingsActivity activity = open();
		pick(activity, R.id.settingVoicePrompt, 2);
		AppSettings stored = settings();
		assertEquals(2, stored.getVoicePromptIndex());
		assertTrue(stored.isVoicePrompt());
		assertEquals(30, stored.getVoicePromptSecs());
		assertFalse(stored.isVoicePromptCustom());
		assertEquals("30 seconds", text(activity, R.id.settingVoicePromptVal));
		assertEquals("Voice prompt is set to : 30 seconds", ShadowToast.getTextOfLatestToast());

		pick(activity, R.id.settingVoicePrompt, 0);
		stored = settings();
		assertFalse(stored.isVoicePrompt());
		assertEquals(30, stored.getVoicePromptSecs());
		assertEquals("Never", text(activity, R.id.settingVoicePromptVal));
	}

	/**
	 * Only the voice custom seconds are saved as 45, and the vibration custom key keeps its
	 * default of 30. The expected 45 after choosing Custom for vibration can therefore come only
	 * from the voice custom value.
	 */
	@Test
	public void vibrationPromptCustomTakesCustomSeconds() {
		AppSettings saved = settings();
		saved.setVoicePromptCustomSecs(45);
		saved.save();

		SettingsActivity activity = open();
		pick(activity, R.id.settingVibrationPrompt, 4);
		AppSettings stored = settings();
		assertEquals(4, stored.getVibrationPromptIndex());
		assertTrue(stored.isVibrationPrompt());
		assertEquals(45, stored.getVibrationPromptSecs());
		assertTrue(stored.isVibrationPromptCustom());
		assertEquals("Custom", text(activity, R.id.settingVibrationPromptVal));
		assertEquals("Vibration prompt is set to : Custom", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Voice is set to Custom and vibration to row 1 first. A blank entry and 5 are each rejected
	 * with their own toast, and the stored custom value stays 30. An entry of 15 goes into both
	 * custom keys and into voicePromptSecs because voice is on Custom, while vibration keeps its
	 * row-1 interval of 20.
	 */
	@Test
	public void customDurationIsCheckedThenSharedByBothPrompts() {
		SettingsActivity activity = open();
		pick(activity, R.id.settingVoicePrompt, 4);
		pick(activity, R.id.settingVibrationPrompt, 1);

		// A lone space is expected to be treated as no input at all, not parsed as a number.
		enterCustom(activity, " ");
		assertEquals("Seconds are not defined.", ShadowToast.getTextOfLatestToast());
		enterCustom(activity, "5");
		assertEquals("Seconds can not be less 10.", ShadowToast.getTextOfLatestToast());
		assertEquals(30, settings().getVoicePromptCustomSecs());

		enterCustom(activity, "15");
		AppSettings stored = settings();
		assertEquals(15, stored.getVoicePromptCustomSecs());
		assertEquals(15, stored.getVibrationPromptCustomSecs());
		assertEquals(15, stored.getVoicePromptSecs());
		assertEquals(20, stored.getVibrationPromptSecs());
		assertEquals("Every 15s", text(activity, R.id.settingCustomPromptVal));
		assertEquals("Custom prompt is set to : 15s", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Expects a chooser wrapping a plain-text send whose text ends with the app's store details
	 * path.
	 */
	@Test
	public void shareSendsStoreLinkThroughChooser() {
		SettingsActivity activity = open();
		activity.findViewById(R.id.settingShareWithFriends).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.ralverex.stopwatch"));
	}

	/**
	 * The first click expects a market search intent. With checkActivities(true), Robolectric
	 * fails a start that no activity can handle, so the second click checks that the screen
	 * absorbs this and does not finish.
	 */
	@Test
	public void seeMoreAppsAsksForMarketAndIgnoresNoTaker() {
		SettingsActivity activity = open();
		activity.findViewById(R.id.settingSeeMore).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://search?q=pub:\"Sample Publisher\"", view.getDataString());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.settingSeeMore).performClick();
		assertFalse(activity.isFinishing());
	}
}
