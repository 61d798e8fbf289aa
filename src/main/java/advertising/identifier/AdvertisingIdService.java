/*
 * Declares three binder calls: read an identifier string, read a boolean setting, and set that
 * boolean.
 */
package advertising.identifier;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface
{
	String getAdvertisingId()
			throws RemoteException;

	boolean isLimitAdTrackingEnabled()
			throws RemoteException;

	boolean setLimitAdTracking(boolean limit)
			throws RemoteException;
}
