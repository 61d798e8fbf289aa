package app.text;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {

	private final IBinder binder;
	private final String interfaceDescriptor;

	/**
	 * Basic constructor.
	 * 
	 * @param remote
	 *            Remote binder to use
	 * @param descriptor
	 *            The interface descriptor for this proxy
	 */
	protected RemoteProxy(IBinder remote, String descriptor) {
		binder = remote;
		interfaceDescriptor = descriptor;
	}

	/**
	 * Get the remote binder used by this object.
	 * 
	 * @return Remote binder
	 */
	@Override
	public final IBinder asBinder() {
		return binder;
	}
	
	protected final Parcel transact(int code, Parcel request)
			throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			binder.transact(code, request, reply, 0);
			// If there's a failure code in the call
			reply.readException();
		} catch (RemoteException | RuntimeException rtex) {
			reply.recycle();
			throw rtex;
		} finally {
			request.recycle();
		}
		return reply;
	}

	protected final Parcel newRequest() {
		Parcel request = Parcel.obtain();
		request.writeInterfaceToken(interfaceDescriptor);
		return request;
	}
}
