package advertising.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the advertising id service. Each call writes the interface token (and
 * setLimitAdTracking the limit it is given), sends one transaction code and reads one value from
 * the reply.
 */
public final class AdvertisingIdProxy extends ProxyBase implements AdvertisingIdService
{
	AdvertisingIdProxy(IBinder binder)
	{
		super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
	}

	@Override
	public final String getAdvertisingId()
			throws RemoteException
	{
		// The reply is recycled only after its value has been read, because the string comes out
		// of the parcel.
		Parcel reply = transactForReply(1, newRequestParcel());
		String advertisingId = reply.readString();
		reply.recycle();
		return advertisingId;
	}

	@Override
	public final boolean isLimitAdTrackingEnabled()
			throws RemoteException
	{
		Parcel reply = transactForReply(6, newRequestParcel());
		boolean enabled = ParcelHelper.readBoolean(reply);
		reply.recycle();
		return enabled;
	}

	@Override
	public final boolean setLimitAdTracking(boolean limit)
			throws RemoteException
	{
		Parcel request = newRequestParcel();
		ParcelHelper.writeBoolean(request, limit);
		Parcel reply = transactForReply(2, request);
		boolean limited = ParcelHelper.readBoolean(reply);
		reply.recycle();
		return limited;
	}
}
