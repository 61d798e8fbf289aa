/*
 * Singleton l1 answers zza by returning the result of yd.b().
 */
package com.google.android.gms.measurement.internal;

import com.google.android.gms.internal.measurement.yd;

public final class l1 implements v2
{
	public static final l1 a = new l1();

	private l1()
	{
	}

	@Override
	public final Object zza()
	{
		y2 flag = z2.c;
		return yd.b();
	}
}
