/*
 * Stand-in for the measurement library's flag registry, which no served artifact holds: only the
 * flag that l1 reads.
 */
package com.google.android.gms.measurement.internal;

public final class z2 {
	public static final y2 c = new y2(Boolean.FALSE);
}
