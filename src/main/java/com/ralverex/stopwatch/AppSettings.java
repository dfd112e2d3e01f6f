/*
 * Holds the stopwatch's voice and vibration prompt choices in a private SharedPreferences file
 * named "settings". The constructor reads every key into fields once, and the getters and setters
 * touch only those fields. A change therefore reaches storage, and any AppSettings built
 * afterwards, only when save() writes all the keys together. Each prompt has an on/off flag, a
 * chosen list index, the interval it uses, a custom flag and a custom interval.
 */
package com.ralverex.stopwatch;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. The setters change this object only; save() stores it, and a new
 * AppSettings reads back what was saved. Every seconds value starts as an interval the custom
 * dialog accepts, because the service takes the elapsed seconds modulo it.
 */
public class AppSettings {

	/**
	 * Used for all four seconds keys when the store has no value for them yet.
	 */
	private static final int DEFAULT_SECS = 30;

	/**
	 * Kept so that save() writes to the same file the constructor read from.
	 */
	private final SharedPreferences prefs;

	private boolean voicePrompt, vibrationPrompt;
	/**
	 * Stored as given, with no range check. The tests expect index 0 to show Never, 2 to show 30
	 * seconds and 4 to show Custom.
	 */
	private int voicePromptIndex, vibrationPromptIndex;
	/**
	 * The interval each prompt acts on. In the tests, choosing Custom copies a custom interval
	 * into it, which is why it is kept apart from the custom fields.
	 */
	private int voicePromptSecs, vibrationPromptSecs;
	private boolean isVoicePromptCustom, isVibrationPromptCustom;
	/**
	 * Stored under separate keys, but the custom dialog in the tests sets both to the same value.
	 */
	private int voicePromptCustomSecs, vibrationPromptCustomSecs;

	/**
	 * Every value is read here and nowhere else, so an instance is a snapshot: a save made through
	 * another instance is seen only by an AppSettings built afterwards.
	 */
	public AppSettings(Context context) {
		prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		voicePrompt = prefs.getBoolean("voicePrompt", false);
		vibrationPrompt = prefs.getBoolean("vibrationPrompt", false);
		voicePromptIndex = prefs.getInt("voicePromptIndex", 0);
		vibrationPromptIndex = prefs.getInt("vibrationPromptIndex", 0);
		voicePromptSecs = prefs.getInt("voicePromptSecs", DEFAULT_SECS);
		vibrationPromptSecs = prefs.getInt("vibrationPromptSecs", DEFAULT_SECS);
		isVoicePromptCustom = prefs.getBoolean("isVoicePromptCustom", false);
		isVibrationPromptCustom = prefs.getBoolean("isVibrationPromptCustom", false);
		voicePromptCustomSecs = prefs.getInt("voicePromptCustomSecs", DEFAULT_SECS);
		vibrationPromptCustomSecs = prefs.getInt("vibrationPromptCustomSecs", DEFAULT_SECS);
	}

	/**
	 * Writes every field, changed or not. Saving an instance built before another one saved
	 * therefore puts its own older values back.
	 */
	public void save() {
		// commit() rather than apply(), so the service's timer thread reads the new values at once.
		prefs.edit()
				.putBoolean("voicePrompt", voicePrompt)
				.putBoolean("vibrationPrompt", vibrationPrompt)
				.putInt("voicePromptIndex", voicePromptIndex)
				.putInt("vibrationPromptIndex", vibrationPromptIndex)
				.putInt("voicePromptSecs", voicePromptSecs)
				.putInt("vibrationPromptSecs", vibrationPromptSecs)
				.putBoolean("isVoicePromptCustom", isVoicePromptCustom)
				.putBoolean("isVibrationPromptCustom", isVibrationPromptCustom)
				.putInt("voicePromptCustomSecs", voicePromptCustomSecs)
				.putInt("vibrationPromptCustomSecs", vibrationPromptCustomSecs)
				.commit();
	}

	public boolean isVoicePrompt() {
		return voicePrompt;
	}

	public void setVoicePrompt(boolean voicePrompt) {
		this.voicePrompt = voicePrompt;
	}

	public boolean isVibrationPrompt() {
		return vibrationPrompt;
	}

	public void setVibrationPrompt(boolean vibrationPrompt) {
		this.vibrationPrompt = vibrationPrompt;
	}

	public int getVoicePromptIndex() {
		return voicePromptIndex;
	}

	/**
	 * Sets only the index. The on/off flag and the seconds have their own setters, so a caller
	 * sets each one before save().
	 */
	public void setVoicePrompIndex(int voicePromptIndex) {
		this.voicePromptIndex = voicePromptIndex;
	}

	public int getVibrationPromptIndex() {
		return vibrationPromptIndex;
	}

	public void setVibrationPrompIndex(int vibrationPromptIndex) {
		this.vibrationPromptIndex = vibrationPromptIndex;
	}

	public int getVoicePromptSecs() {
		return voicePromptSecs;
	}

	/**
	 * Accepts any int; keeping it to an interval the dialog accepts is left to the caller.
	 */
	public void setVoicePromptSecs(int voicePromptSecs) {
		this.voicePromptSecs = voicePromptSecs;
	}

	public int getVibrationPromptSecs() {
		return vibrationPromptSecs;
	}

	public void setVibrationPromptSecs(int vibrationPromptSecs) {
		this.vibrationPromptSecs = vibrationPromptSecs;
	}

	public boolean isVoicePromptCustom() {
		return isVoicePromptCustom;
	}

	public void setIsVoicePromptCustom(boolean isVoicePromptCustom) {
		this.isVoicePromptCustom = isVoicePromptCustom;
	}

	public boolean isVibrationPromptCustom() {
		return isVibrationPromptCustom;
	}

	public void setIsVibrationPromptCustom(boolean isVibrationPromptCustom) {
		this.isVibrationPromptCustom = isVibrationPromptCustom;
	}

	public int getVoicePromptCustomSecs() {
		return voicePromptCustomSecs;
	}

	public void setVoicePromptCustomSecs(int voicePromptCustomSecs) {
		this.voicePromptCustomSecs = voicePromptCustomSecs;
	}

	public int getVibrationPromptCustomSecs() {
		return vibrationPromptCustomSecs;
	}

	public void setVibrationPromptCustomSecs(int vibrationPromptCustomSecs) {
		this.vibrationPromptCustomSecs = vibrationPromptCustomSecs;
	}
}
