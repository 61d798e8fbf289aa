/*
 * Stand-in for the analytics hit builder (see Analytics): collects custom dimensions into the
 * fields of one hit.
 */
package analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilder {

	private final Map<String, String> fields = new HashMap<String, String>();

	public HitBuilder setCustomDimension(int index, String value) {
		fields.put("cd" + index, value);
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(fields);
	}
}
