/*
 * Shared plumbing for binder proxies: newRequestParcel starts a request with the interface token,
 * and transactForReply sends it, rethrows any exception the service wrote into the reply, and
 * returns the reply, which the caller must recycle.
 */
package advertising.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ProxyBase implements IInterface
{
	private final IBinder remote;
	private final String descriptor;

	protected ProxyBase(IBinder remote, String descriptor)
	{
		this.remote = remote;
		this.descriptor = descriptor;
	}

	@Override
	public final IBinder asBinder()
	{
		return this.remote;
	}

	protected final Parcel newRequestParcel()
	{
		Parcel request = Parcel.obtain();
		request.writeInterfaceToken(this.descriptor);
		return request;
	}

	protected final Parcel transactForReply(int code, Parcel request) throws RemoteException
	{
		Parcel reply = Parcel.obtain();
		try
		{
			this.remote.transact(code, request, reply, 0);
			reply.readException();
			return reply;
		}
		catch (RemoteException | RuntimeException e)
		{
			// On failure the reply is recycled here because no caller will ever receive it.
			reply.recycle();
			throw e;
		}
		finally
		{
			// The request is recycled in every outcome, so callers must not touch it after this
			// call.
			request.recycle();
		}		
	}
}
