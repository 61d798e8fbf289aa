/*
 * Stand-in for the measurement library's flag reader, which no served artifact holds: b() gives
 * the current value of the flag z2.c.
 */
package com.google.android.gms.internal.measurement;

public final class yd {
	public static Object b() {
		return com.google.android.gms.measurement.internal.z2.c.get();
	}
}
