/*
 * Stand-in for the analytics tracker (see Analytics): a hit is the current screen name with the
 * tracker's settings and the builder's fields, kept until Analytics.dispatch.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final Analytics analytics;
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(Analytics analytics, String trackingId) {
		this.analytics = analytics;
		fields.put("tid", trackingId);
	}

	public void enableExceptionReporting(boolean enable) {
		fields.put("exceptions", String.valueOf(enable));
	}

	public void setAnonymizeIp(boolean anonymize) {
		fields.put("aip", String.valueOf(anonymize));
	}

	public void setScreenName(String screenName) {
		fields.put("cd", screenName);
	}

	public void send(Map<String, String> hit) {
		Map<String, String> all = new HashMap<String, String>(fields);
		all.putAll(hit);
		synchronized (analytics) {
			analytics.pending.add(all);
		}
	}
}
