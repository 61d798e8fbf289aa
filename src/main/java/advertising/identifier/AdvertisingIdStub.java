/*
 * Server-side base for the binder interface, which passes the interface descriptor string to
 * RemoteStub, plus a factory that picks a local or proxied implementation.
 */
package advertising.identifier;

import android.os.IBinder;
import android.os.IInterface;

import app.text.RemoteStub;

public abstract class AdvertisingIdStub extends RemoteStub implements AdvertisingIdService
{
	protected AdvertisingIdStub()
	{
		super("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
	}

	public static AdvertisingIdService asInterface(IBinder binder)
	{
		if (binder == null)
			return null;
		IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
		// A binder living in this process hands back its own object directly, skipping parceling;
		// any other binder is wrapped in an AdvertisingIdProxy.
		if ((localInterface instanceof AdvertisingIdService)) {
			return (AdvertisingIdService) localInterface;
		}
		return new AdvertisingIdProxy(binder);
	}
}
