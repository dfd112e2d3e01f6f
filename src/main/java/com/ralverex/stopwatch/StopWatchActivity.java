package com.ralverex.stopwatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

/**
 * The launcher screen. It starts StopWatchService, drives it with its buttons and shows the time
 * that the service counts in its static fields.
 */
public class StopWatchActivity extends Activity implements View.OnClickListener {

	private TextView timeText, lapText;

	private final Handler handler = new Handler();

	// Shows the running time every 100 ms while the screen is shown.
	private final Runnable refresh = new Runnable() {
		public void run() {
			timeText.setText(format(StopWatchService.hourVal, StopWatchService.minuteVal,
					StopWatchService.secondVal, StopWatchService.miliSecondVal));
			handler.postDelayed(this, 100);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		startService(new Intent(this, StopWatchService.class));

		timeText = (TextView) findViewById(R.id.timeText);
		lapText = (TextView) findViewById(R.id.lapText);

		findViewById(R.id.startBtn).setOnClickListener(this);
		findViewById(R.id.stopBtn).setOnClickListener(this);
		findViewById(R.id.resetBtn).setOnClickListener(this);
		findViewById(R.id.lapBtn).setOnClickListener(this);
		findViewById(R.id.settingsBtn).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh.run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(refresh);
	}

	private static String format(int hour, int minute, int second, int tenth) {
		return String.format("%02d:%02d:%02d.%d", hour, minute, second, tenth);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.startBtn) {
			StopWatchService.startStopWatch(this);
		} else if (id == R.id.stopBtn) {
			StopWatchService.stopStopWatch();
		} else if (id == R.id.resetBtn) {
			StopWatchService.resetStopWatch();
			lapText.setText("");
		} else if (id == R.id.lapBtn) {
			// Shows the lap just run, then zeroes the lap counters so the next lap counts from zero.
			// Holds the tick's lock so no tick lands between the read and the zeroing.
			synchronized (StopWatchService.class) {
				lapText.setText("Lap " + format(StopWatchService.hourVal_lap, StopWatchService.minuteVal_lap,
						StopWatchService.secondVal_lap, StopWatchService.miliSecondVal_lap));
				StopWatchService.hourVal_lap = 0;
				StopWatchService.minuteVal_lap = 0;
				StopWatchService.secondVal_lap = 0;
				StopWatchService.miliSecondVal_lap = 0;
			}
		} else if (id == R.id.settingsBtn) {
			startActivity(new Intent(this, SettingsActivity.class));
		}
	}
}
