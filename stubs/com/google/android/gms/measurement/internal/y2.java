/*
 * Stand-in for the measurement library's flag type, which no served artifact holds: a flag holding its current value.
 */
package com.google.android.gms.measurement.internal;

public final class y2 {
	private volatile Object value;

	y2(Object defaultValue) {
		this.value = defaultValue;
	}

	public Object get() {
		return value;
	}
}
