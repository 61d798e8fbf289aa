/*
 * Stand-in for the analytics service that App reports screens to. It does not reach any server:
 * hits wait in memory and dispatch writes them to the log, then drops them.
 */
package analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Analytics {

	private static Analytics instance;

	final List<Map<String, String>> pending = new ArrayList<Map<String, String>>();

	public static synchronized Analytics getInstance(Context context) {
		if (instance == null)
			instance = new Analytics();
		return instance;
	}

	public void setDispatchPeriod(int seconds) {
		// Nothing is sent on a timer here; dispatch sends what is pending.
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	public synchronized void dispatch() {
		for (Map<String, String> hit : pending)
			Log.i("Analytics", "dispatch " + hit);
		pending.clear();
	}
}
