/*
 * Background service that keeps the running time in static counters, advanced every 100 ms by a
 * Timer, together with a parallel lap counter, and fires spoken and vibration prompts at the
 * configured intervals. Callers drive it through the static methods startStopWatch, stopStopWatch
 * and resetStopWatch. These cancel and recreate the timer, toggle the started, stopped and reset
 * flags, hold or release a partial wake lock, and start or shut down the text-to-speech provider.
 * Prompt intervals are read from AppSettings only at start and reset, so a change made in settings
 * takes effect at the next start.
 */
package com.ralverex.stopwatch;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class StopWatchService extends Service {
	/**
	 * All state is static and shared by the service instance, the static control methods and the
	 * timer thread. The tick code and resetStopWatch synchronize on the class; start and stop do
	 * not.
	 */
	private static Timer timer;
	public static int hourVal = 0;
	public static int minuteVal = 0;
	public static int secondVal = 0;
	/**
	 * Counts 0 to 9, one step per 100 ms tick.
	 */
	public static int miliSecondVal = 0;
	/**
	 * The lap counters advance together with the main ones in updateLapData, and resetStopWatch
	 * zeroes both sets.
	 */
	public static int hourVal_lap = 0;
	public static int minuteVal_lap = 0;
	public static int secondVal_lap = 0;
	public static int miliSecondVal_lap = 0;
	public static boolean started;
	public static boolean stopped;
	public static boolean reset;

	public static boolean voicePrompt;

	/**
	 * Cached intervals in seconds, used as divisors on each whole-second tick. They are refreshed
	 * only by startStopWatch and resetStopWatch.
	 */
	private static Integer voicePromptSeconds;
	private static Integer vibrationPromptSeconds;

	private static AppSettings appSettings;

	private static TtsProviderFactory ttsProviderImpl;

	private static PowerManager powerManager;
	private static PowerManager.WakeLock wakeLock;

	private static Vibrator vibrator;

	private static Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The partial lock keeps the CPU running with the screen off so the timer keeps ticking.
		// It is acquired in startStopWatch and released on stop, reset and destroy.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		_startService();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		// Keep running until explicitly stopped, so return sticky.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Releasing a lock that is not held, for example after a stop, throws; the catch
			// swallows that.
			wakeLock.release();
		} catch (Exception ex) {

		}
		_shutdownService();
	}

	public static void startStopWatch(Context ctx) {

		if (vibrator == null) {
			vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		}

		try {
			// Checked first so that repeated starts do not stack acquisitions on the
			// reference-counted lock.
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		} catch (Exception ex) {

		}

		// Cancelling any previous timer before creating a new one keeps a single tick source, so a
		// double start does not make time run twice as fast.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();

		started = true;
		reset = false;
		stopped = false;

		// The first tick runs immediately, then one runs every 100 ms. The counters are not
		// zeroed, so a start after a stop resumes from the kept values.
		timer.schedule(new UpdateTimeTask(), 0, 100);

		// Set Voice & Vibration Prompts Interval In Second
		voicePromptSeconds = getVoicePromptSeconds();
		vibrationPromptSeconds = getVibrationPromptSeconds();

		StopWatchService.startTTS();
	}

	/**
	 * Uses the same carry rules as the main counter. For example, lap 0:59.9 plus one tick gives
	 * 1:00.0, and minute 60 becomes one hour.
	 */
	private static void updateLapData() {

		if (miliSecondVal_lap < 9)
			miliSecondVal_lap++;
		else {
			miliSecondVal_lap = 0;

			if (secondVal_lap < 59) {
				secondVal_lap++;
			} else {
				secondVal_lap = 0;
				minuteVal_lap++;
			}

			if (minuteVal_lap == 60) {
				hourVal_lap++;
				minuteVal_lap = 0;
			}
		}
	}

	/**
	 * Zeroes the main and lap counters. Stop keeps them, so a later start resumes from them. Holds
	 * the same lock as a tick, and a tick that waited for it sees reset and skips.
	 */
	public static synchronized void resetStopWatch() {
		try {
			wakeLock.release();
		} catch (Exception ex) {

		}
		hourVal = 0;
		minuteVal = 0;
		secondVal = 0;
		miliSecondVal = 0;

		hourVal_lap = 0;
		minuteVal_lap = 0;
		secondVal_lap = 0;
		miliSecondVal_lap = 0;

		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		reset = true;
		started = false;
		stopped = false;

		// Set Voice & Vibration Prompts Interval In Second
		voicePromptSeconds = getVoicePromptSeconds();
		vibrationPromptSeconds = getVibrationPromptSeconds();

		StopWatchService.stopTTS();
	}

	public static void stopStopWatch() {
		try {
			wakeLock.release();
		} catch (Exception ex) {

		}
		stopped = true;
		started = false;
		reset = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		StopWatchService.stopTTS();
	}

	private static void _startService() {

	}

	private void _shutdownService() {
		if (timer != null)
			timer.cancel();
	}

	// Advances the stopwatch by one tenth of a second and fires prompts
	private static class UpdateTimeTask extends TimerTask {
		public void run() {
			// Runs on the Timer thread. The class lock pairs with resetStopWatch, so a reset
			// cannot interleave with a half-finished carry.
			synchronized (StopWatchService.class) {
				if (reset)
					return;

				if (miliSecondVal < 9) {
					miliSecondVal++;
				} else {
					miliSecondVal = 0;

					if (secondVal < 59) {
						secondVal++;
					} else {
						secondVal = 0;
						minuteVal++;
					}

					if (minuteVal == 60) {
						hourVal++;
						minuteVal = 0;
					}

					// Prompts are checked only when the tenths roll over, which is once per whole
					// second, and never at zero. The total counts minutes and seconds. For
					// example, at 1:30 the total is 90, so a 30 s interval fires and a 60 s one
					// does not.
					if (minuteVal * 60 + secondVal != 0
							&& ((minuteVal * 60 + secondVal) % voicePromptSeconds == 0
									|| (minuteVal * 60 + secondVal) % vibrationPromptSeconds == 0)) {

						if ((minuteVal * 60 + secondVal) % voicePromptSeconds == 0) {
							StopWatchService.handleVoicePrompt();
						}

						if ((minuteVal * 60 + secondVal) % vibrationPromptSeconds == 0) {
							StopWatchService.handleVibrationPrompt();
						}
					}

				}

				// The lap counter advances on every tick, including ticks that only bump the
				// tenths.
				updateLapData();
			}
		}
	}

	/**
	 * Builds a new AppSettings from the application context on every call rather than reusing the
	 * cached field.
	 */
	private static AppSettings getAppSettings() {

		appSettings = new AppSettings(MyApplication.getAppContext());
		return appSettings;

	}

	/**
	 * When the custom flag is set, the custom seconds take precedence over the plain interval.
	 */
	private static Integer getVoicePromptSeconds() {

		if (getAppSettings().isVoicePromptCustom()) {
			return getAppSettings().getVoicePromptCustomSecs();
		} else {
			return getAppSettings().getVoicePromptSecs();
		}
	}

	private static Integer getVibrationPromptSeconds() {
		if (getAppSettings().isVibrationPromptCustom()) {
			return getAppSettings().getVibrationPromptCustomSecs();
		} else {
			return getAppSettings().getVibrationPromptSecs();
		}
	}

	/**
	 * Requires both the on flag and a nonzero index; index 0 is the Never choice in settings.
	 */
	private static boolean isVoicePrompt() {
		return getAppSettings().isVoicePrompt() && (getAppSettings().getVoicePromptIndex() > 0);
	}

	private static boolean isVibrationPrompt() {
		return getAppSettings().isVibrationPrompt() && (getAppSettings().getVibrationPromptIndex() > 0);
	}

	/**
	 * getInstance returns null below API level Donut, and in that case no speech is produced.
	 */
	private static void startTTS() {
		ttsProviderImpl = TtsProviderFactory.getInstance();
		// Use our static application context to instantiate the TTS engine.
		if (ttsProviderImpl != null) {
			ttsProviderImpl.init(MyApplication.getAppContext());
			Log.i("startTTS()", "call init done");
		}

	}

	private static void stopTTS() {
		if (ttsProviderImpl != null) {
			ttsProviderImpl.shutdown();
			Log.i("stopTTS()", "call shutdown done");
		}
	}

	/**
	 * Builds the phrase on a new thread so speech never blocks the tick. For example, 1:05:00
	 * yields "1 hour 5 minutes ", and a zero part is left out.
	 */
	private static void handleVoicePrompt() {
		Thread t = new Thread(new Runnable() {

			public void run() {
				String msg = "";
				if (hourVal > 0) {
					if (hourVal > 1) {
						msg = hourVal + " hours ";
					} else {
						msg = hourVal + " hour ";
					}
				}
				if (minuteVal > 0) {
					if (minuteVal > 1) {
						msg = msg + minuteVal + " minutes ";
					} else {
						msg = msg + minuteVal + " minute ";
					}
				}

				if (secondVal > 0) {
					if (secondVal > 1) {
						msg = msg + secondVal + " seconds ";
					} else {
						msg = msg + secondVal + " second ";
					}
				}

				// say the msg only if voice prompt is enable
				if ((ttsProviderImpl != null) && isVoicePrompt()) {
					ttsProviderImpl.say(msg);
					Log.i("handleVoicePrompt()", "call say done");
				}
			}
		});
		t.start();
	}

	/**
	 * Pattern: no delay, 1000 ms on, 5000 ms off, repeating from index 0. The cancel after a 1000
	 * ms sleep stops the repeat, so only the first one-second pulse is felt.
	 */
	private static void handleVibrationPrompt() {
		Thread t = new Thread(new Runnable() {

			public void run() {
				if (isVibrationPrompt()) {
					long[] vibratePattern = new long[] { 0, 1000, 5000 };
					vibrator.vibrate(vibratePattern, 0);
					try {
						Thread.sleep(1000);
						if (vibrator != null) {
							vibrator.cancel();
							vibrator.cancel();
							vibrator.cancel();
							vibrator.cancel();
						}
					} catch (InterruptedException e) {
					}

				}
			}
		});
		t.start();
	}
}
