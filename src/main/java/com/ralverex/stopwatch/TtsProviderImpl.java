package com.ralverex.stopwatch;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TtsProviderImpl extends TtsProviderFactory implements TextToSpeech.OnInitListener {

	private TextToSpeech tts;

	@Override
	public void init(final Context ctx) {
		// Creates at most one engine. Shutdown sets tts to null, so the next init creates a fresh
		// engine.
		if (tts == null) {
			// Initialize Text-To-Speech. This is an asynchronous operation.
			// The OnInitListener (second argument) is called after
			// initialization completes.
			tts = new TextToSpeech(ctx,
					this // TextToSpeech.OnInitListener
			);
		}
	}

	@Override
	public void say(String message) {
		// QUEUE_FLUSH drops pending speech, so a new prompt replaces one still speaking.
		tts.speak(message, TextToSpeech.QUEUE_FLUSH, null);
	}

	// Implements TextToSpeech.OnInitListener.
	public void onInit(int status) {
		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
		if (status == TextToSpeech.SUCCESS) {
			// Set preferred language to US english.
			// Note that a language may not be available, and the result will
			// indicate this.
			int result = tts.isLanguageAvailable(Locale.US);
			// Negative results mean the language is missing or unsupported, and the default is
			// kept.
			if (result >= TextToSpeech.LANG_AVAILABLE) {
				tts.setLanguage(Locale.US);
			}
		}
	}

	@Override
	public void shutdown() {
		if (tts != null)
			tts.shutdown();
		tts = null;
	}
}
