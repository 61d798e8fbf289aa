/*
 * Wraps a binder and an interface descriptor for proxy subclasses. obtainParcel gives a parcel
 * already stamped with the descriptor token, the subclass writes its arguments, and
 * transactAndRead or transactOneway sends it. Both send methods recycle the data parcel, so it
 * must not be used afterwards.
 */
package ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for ipc proxy classes.
 */
public class RemoteProxy implements IInterface {

    private final IBinder remote;
    private final String descriptor;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    protected final Parcel obtainParcel() {
        Parcel out = Parcel.obtain();
        out.writeInterfaceToken(descriptor);
        return out;
    }

    protected final void transactAndRead(int command, Parcel data) throws RemoteException {
        Parcel result = Parcel.obtain();
        try {
            remote.transact(command, data, result, 0);
            // readException throws, on this side, any exception the remote end wrote into the
            // reply.
            result.readException();
        } finally {
            data.recycle();
            result.recycle();
        }
    }

    protected final void transactOneway(int command, Parcel data) {
        try {
            // FLAG_ONEWAY: the call does not wait, so no reply parcel is passed.
            remote.transact(command, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            // passed on unchecked, as this method declares no checked exceptions
            throw RemoteProxy.<RuntimeException>rethrowUnchecked(e);
        } finally {
            data.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
