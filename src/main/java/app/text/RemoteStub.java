/*
 * Base for the receiving side of a Binder interface. It registers itself under the given
 * descriptor, then routes each incoming transaction. Codes above LAST_CALL_TRANSACTION go to
 * Binder's own handling first. Codes in the user range must carry the interface token that
 * RemoteProxy.newRequest writes, and they are then given to dispatchTransaction.
 */
package app.text;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {

	protected RemoteStub(String interfaceDescriptor) {
		attachInterface(this, interfaceDescriptor);
	}

	@Override
	public final IBinder asBinder() {
		return this;
	}

	@Override
	public final boolean onTransact(int code, Parcel request, Parcel reply,
			int flags) throws RemoteException {
		boolean result;
		// Only codes that Binder's own handling does not claim fall through to
		// dispatchTransaction.
		if (code > IBinder.LAST_CALL_TRANSACTION) {
			result = super.onTransact(code, request, reply, flags);
			if (result) {
				return true;
			}
		} else {
			// A request whose token does not match this stub's descriptor throws SecurityException
			// before any subclass code runs.
			request.enforceInterface(getInterfaceDescriptor());
		}
		return dispatchTransaction(code, request, reply, flags);
	}

	/**
	 * Subclasses override this to handle their codes; returning false reports the code as unknown,
	 * which is all the default does.
	 */
	protected boolean dispatchTransaction(int code, Parcel request,
			Parcel reply, int flags) throws RemoteException {
		return false;
	}
}
