/*
 * Stand-in for the measurement library's flag supplier interface, which no served artifact holds:
 * only the member that l1 implements.
 */
package com.google.android.gms.measurement.internal;

public interface v2 {
	Object zza();
}
