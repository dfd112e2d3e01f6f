/*
 * Settings screen that shows and edits the stopwatch's voice and vibration prompt intervals, which
 * are kept in AppSettings, and also offers share and more-apps links and a banner ad. onCreate
 * sets the layout, loads the ad, sends every row's clicks to the single onClick dispatcher and
 * fills each value label from the saved settings. Each dialog handler writes the choice into
 * AppSettings, calls save, then refreshes its label. The custom seconds value is shared: a prompt
 * whose selected index is 4 uses it, so the custom dialog also rewrites that prompt's active
 * interval.
 */
package com.ralverex.stopwatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SettingsActivity extends Activity implements View.OnClickListener {

	private RelativeLayout settingVoicePrompt, settingVibrationPrompt, settingCustomPrompt;

	private TextView settingVoicePromptVal, settingVibrationPromptVal, settingCustomPromptVal;

	private AppSettings appSettings;
	private AlertDialog customPromptDialog;

	private RelativeLayout settingSeeMore, settingShareWithFriends;
	private ImageView backImg;
	private RelativeLayout adBannerRelative;
	private AdView adView;
	private AdRequest adRequest;

	/**
	 * Labels for both single-choice dialogs. Their positions are the stored prompt indexes: 0
	 * means off, 1 to 3 map to 20, 30 and 60 seconds, and 4 means the custom value. Reordering
	 * them changes what the saved indexes mean.
	 */
	private final CharSequence[] voicePromptList = { "Never", "20 seconds", "30 seconds", "1 minute", "Custom" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before showAdmobAdvertisement and the findViewById calls, since
		// both look views up in it.
		setContentView(R.layout.settings);

		// Show Adds
		showAdmobAdvertisement();

		// Find all views
		settingSeeMore = (RelativeLayout) findViewById(R.id.settingSeeMore);
		settingShareWithFriends = (RelativeLayout) findViewById(R.id.settingShareWithFriends);

		settingVoicePrompt = (RelativeLayout) findViewById(R.id.settingVoicePrompt);
		settingVibrationPrompt = (RelativeLayout) findViewById(R.id.settingVibrationPrompt);
		settingCustomPrompt = (RelativeLayout) findViewById(R.id.settingCustomPrompt);
		backImg = (ImageView) findViewById(R.id.backImg);

		// Set Click Listeners
		settingSeeMore.setOnClickListener(this);
		settingShareWithFriends.setOnClickListener(this);

		settingVoicePrompt.setOnClickListener(this);
		settingVibrationPrompt.setOnClickListener(this);
		settingCustomPrompt.setOnClickListener(this);
		backImg.setOnClickListener(this);

		// Created before the labels are filled because the lines below read the saved indexes from
		// it. Those indexes are used directly as positions in voicePromptList, so they must be 0
		// to 4.
		appSettings = new AppSettings(getApplicationContext());

		settingVoicePromptVal = (TextView) findViewById(R.id.settingVoicePromptVal);
		settingVoicePromptVal.setText(voicePromptList[appSettings.getVoicePromptIndex()]);

		settingVibrationPromptVal = (TextView) findViewById(R.id.settingVibrationPromptVal);
		settingVibrationPromptVal.setText(voicePromptList[appSettings.getVibrationPromptIndex()]);

		settingCustomPromptVal = (TextView) findViewById(R.id.settingCustomPromptVal);
		// For example, a saved custom value of 45 shows "Every 45s".
		settingCustomPromptVal.setText("Every " + appSettings.getVoicePromptCustomSecs() + "s");

	}

	/**
	 * Shares a plain-text store link through the system chooser. Any exception from startActivity
	 * is swallowed, so the screen stays open.
	 */
	private void shareWithFriends() {
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(
					android.content.Intent.EXTRA_TEXT,
					"https://play.google.com/store/apps/details?id=com.ralverex.stopwatch");
			startActivity(Intent.createChooser(i, "Share with your friends!"));
		} catch (Exception e) {
		}
	}

	/**
	 * Opens a store search through a market URI. If no app handles the URI, the exception is
	 * caught and nothing happens.
	 */
	public void showMoreApps() {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:\"Sample Publisher\""));
			startActivity(i);
		} catch (Exception e) {
		}
	}

	private void showAdmobAdvertisement() {
		adBannerRelative = (RelativeLayout) findViewById(R.id.adBanner);
		adRequest = new AdRequest.Builder().build();

		loadAd();
	}

	/**
	 * Builds a new banner on each call and clears the container first, so a repeated call replaces
	 * the old banner instead of adding a second one. It uses adRequest, so showAdmobAdvertisement
	 * must build that first.
	 */
	private void loadAd() {
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.admobpublisherID));
		adBannerRelative.removeAllViews();
		adBannerRelative.addView(adView);
		adView.loadAd(adRequest);
	}

	/**
	 * Single listener for every clickable row. Views are matched by reference against the fields
	 * set in onCreate, and any other view is ignored.
	 */
	@Override
	public void onClick(View view) {
		if (view == settingVoicePrompt) {
			showDialogForVoicePrompt();
		} else if (view == settingVibrationPrompt) {
			showDialogForVibrationPrompt();
		} else if (view == settingCustomPrompt) {
			showDialogForCustomPrompt();
		} else if (view == backImg) {
			finish();
		} else if (view == settingSeeMore) {
			showMoreApps();
		} else if (view == settingShareWithFriends) {
			shareWithFriends();
		}
	}

	/**
	 * Single-choice dialog for the vibration interval, preselected with the saved index. Picking
	 * an item saves at once and closes the dialog; there is no OK button.
	 */
	private void showDialogForVibrationPrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Vibration Prompt");
		builder.setSingleChoiceItems(voicePromptList, appSettings.getVibrationPromptIndex(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						// Only a non-negative position is saved.
						if (item > -1) {
							appSettings.setVibrationPrompIndex(item);
							// The flag is cleared first and set again only for Custom, so choosing
							// a fixed interval always drops it.
							appSettings.setIsVibrationPromptCustom(false);

							// Index 0 turns the prompt off but leaves the stored seconds
							// unchanged. The service checks both this flag and the index before it
							// vibrates.
							if (item == 0) {
								appSettings.setVibrationPrompt(false);
							} else {
								appSettings.setVibrationPrompt(true);
							}

							if (item == 1) { // 20 seconds
								appSettings.setVibrationPromptSecs(20);
							} else if (item == 2) { // 30 seconds
								appSettings.setVibrationPromptSecs(30);
							} else if (item == 3) { // 1 minute
								appSettings.setVibrationPromptSecs(60);
							} else if (item == 4) { // Custom
								// Custom copies the shared custom value, edited in
								// showDialogForCustomPrompt, into the vibration interval. For
								// example, custom 45 gives a 45 s vibration interval.
								appSettings.setVibrationPromptSecs(appSettings.getVoicePromptCustomSecs());
								appSettings.setIsVibrationPromptCustom(true);
							}

							appSettings.save();

							// The index is read back from appSettings rather than taken from item,
							// so the label shows what was stored.
							settingVibrationPromptVal.setText(voicePromptList[appSettings.getVibrationPromptIndex()]);

							Toast.makeText(getApplicationContext(),
									"Vibration prompt is set to : " + String.valueOf(voicePromptList[item]),
									Toast.LENGTH_LONG).show();

						}
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Same flow as the vibration dialog, but it writes the voice prompt fields and the voice
	 * label.
	 */
	private void showDialogForVoicePrompt() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Voice Prompt");
		builder.setSingleChoiceItems(voicePromptList, appSettings.getVoicePromptIndex(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						if (item > -1) {
							appSettings.setVoicePrompIndex(item);
							appSettings.setIsVoicePromptCustom(false);

							if (item == 0) {
								appSettings.setVoicePrompt(false);
							} else {
								appSettings.setVoicePrompt(true);
							}

							if (item == 1) { // 20 seconds
								appSettings.setVoicePromptSecs(20);
							} else if (item == 2) { // 30 seconds
								appSettings.setVoicePromptSecs(30);
							} else if (item == 3) { // 1 minute
								appSettings.setVoicePromptSecs(60);
							} else if (item == 4) { // Custom
								// As for vibration, Custom takes the shared custom seconds and
								// sets the custom flag.
								appSettings.setVoicePromptSecs(appSettings.getVoicePromptCustomSecs());
								appSettings.setIsVoicePromptCustom(true);
							}

							appSettings.save();

							settingVoicePromptVal.setText(voicePromptList[appSettings.getVoicePromptIndex()]);

							Toast.makeText(getApplicationContext(),
									"Voice prompt is set to : " + String.valueOf(voicePromptList[item]),
									Toast.LENGTH_LONG).show();

						}
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Dialog for the custom interval in seconds, prefilled with the current value. Invalid input
	 * shows a toast and returns without saving anything.
	 */
	private void showDialogForCustomPrompt() {

		// Set an EditText view to get user input
		final View customPromptView = LayoutInflater.from(this).inflate(R.layout.dialog_custom_prompt, null);
		final EditText viewSecs = (EditText) customPromptView.findViewById(R.id.editTextSecond);

		viewSecs.setText("" + appSettings.getVoicePromptCustomSecs());

		customPromptDialog = new AlertDialog.Builder(this)
				.setTitle("Set Custom Prompt Duration")
				.setView(customPromptView)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// Blank or whitespace-only input is rejected before parsing.
						if (viewSecs.getText().toString().trim().length() == 0) {

							Toast.makeText(getApplicationContext(), "Seconds are not defined.", Toast.LENGTH_LONG)
									.show();

							return;

						} else {

							int customSecs;
							try {
								// Non-numeric text, or a number beyond int range, throws here and
								// is reported as not valid.
								customSecs = Integer.parseInt(viewSecs.getText().toString());
							} catch (NumberFormatException ex) {
								Toast.makeText(getApplicationContext(), "Seconds are not valid.", Toast.LENGTH_LONG)
										.show();

								return;
							}

							// Values below 10 are refused. For example, 9 is rejected and 10 is
							// accepted.
							if (customSecs < 10) {
								Toast.makeText(getApplicationContext(), "Seconds can not be less 10.",
										Toast.LENGTH_LONG).show();

								return;

							} else {

								// Both custom values get the same number, so the voice and
								// vibration custom intervals stay equal.
								appSettings.setVoicePromptCustomSecs(customSecs);
								appSettings.setVibrationPromptCustomSecs(customSecs);

								// Only a prompt currently set to Custom (index 4) has its active
								// interval updated. A prompt on 20, 30 or 60 keeps its interval
								// and only gets the new custom value for later.
								if (appSettings.getVoicePromptIndex() == 4) {
									appSettings.setVoicePromptSecs(customSecs);
								}
								
								if (appSettings.getVibrationPromptIndex() == 4) {
									appSettings.setVibrationPromptSecs(customSecs);
								}

								appSettings.save();

								settingCustomPromptVal.setText("Every " + appSettings.getVoicePromptCustomSecs() + "s");

								Toast.makeText(getApplicationContext(),
										"Custom prompt is set to : " + customSecs + "s", Toast.LENGTH_LONG).show();

								// Dismisses through the field, which holds the dialog built in
								// this call.
								customPromptDialog.dismiss();

							}
						}
					}
				})
				.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						customPromptDialog.dismiss();
						return;
					}
				}).create();

		customPromptDialog.show();
	}
}
