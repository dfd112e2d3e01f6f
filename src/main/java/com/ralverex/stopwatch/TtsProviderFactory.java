package com.ralverex.stopwatch;

import android.content.Context;
import android.os.Build;

/**
 * Holds one lazily created instance. The implementation is loaded by name from the same package,
 * so it is touched only on API 4 and above.
 */
public abstract class TtsProviderFactory {

	private static TtsProviderFactory sInstance = null;

	public static TtsProviderFactory getInstance() {
		if (sInstance == null) {

			// first check that this device is an API level that supports TTS
			if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.DONUT) {
				return null;
			}

			// use reflection to instantiate the correct implementation subclass
			try {
				Class<? extends TtsProviderFactory> c = Class
						.forName(TtsProviderFactory.class.getPackage().getName() + ".TtsProviderImpl")
						.asSubclass(TtsProviderFactory.class);
				sInstance = c.newInstance();
			} catch (Exception e) {
				// A reflection failure is rethrown unchecked.
				throw new IllegalStateException(e);
			}
		}

		return sInstance;
	}

	public abstract void init(final Context ctx);

	public abstract void say(final String message);

	public abstract void shutdown();
}
