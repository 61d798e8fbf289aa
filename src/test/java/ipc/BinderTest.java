/*
 * Exercises three binder paths. An app.text.RemoteStub answers an app.text.RemoteProxy in process.
 * This package's RemoteProxy sends one two-way and one one-way call to a plain Binder.
 * AdvertisingIdStub.asInterface returns either the local service or a proxy whose calls cross a
 * Binder that wraps it.
 */
package ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import advertising.identifier.AdvertisingIdService;
import advertising.identifier.AdvertisingIdStub;
import advertising.identifier.ParcelHelper;
import app.text.RemoteStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderTest {

  @Test
  public void remoteStubAnswersAProxyAndIpcProxySendsTheCommandsGiven() throws RemoteException {
    // Replies with the request int plus the transaction code, so add(40) sent with code 3 gives
    // 43.
    RemoteStub stub = new RemoteStub("test.Adder") {
      @Override
      protected boolean dispatchTransaction(int code, Parcel request, Parcel reply, int flags) {
        reply.writeNoException();
        reply.writeInt(request.readInt() + code);
        return true;
      }
    };
    var adder = new app.text.RemoteProxy(stub, "test.Adder") {
      int add(int value) throws RemoteException {
        Parcel request = newRequest();
        request.writeInt(value);
        Parcel reply = transact(3, request);
        int sum = reply.readInt();
        reply.recycle();
        return sum;
      }
    };
    assertEquals(43, adder.add(40));

    List<String> calls = new ArrayList<>();
    Binder remote = new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // enforceInterface throws SecurityException unless the parcel begins with the
        // "test.Remote" token, so this line also checks that obtainParcel wrote the descriptor.
        data.enforceInterface("test.Remote");
        calls.add(code + "/" + flags);
        // The reply may be null, so it is written only when present.
        if (reply != null) {
          reply.writeNoException();
        }
        return true;
      }
    };
    var proxy = new RemoteProxy(remote, "test.Remote") {
      void send() throws RemoteException {
        transactAndRead(5, obtainParcel());
        transactOneway(7, obtainParcel());
      }
    };
    proxy.send();
    // A flags value of 1 is IBinder.FLAG_ONEWAY: the first call went two-way, the second one-way.
    assertEquals(List.of("5/0", "7/1"), calls);
  }

  /** Answers as the service does, remembering the limit it was given. */
  static class IdService extends AdvertisingIdStub {
    /**
     * Starts true, so the first read through the proxy returns true before any set.
     */
    boolean limit = true;

    @Override
    public String getAdvertisingId() {
      return "id-1";
    }

    @Override
    public boolean isLimitAdTrackingEnabled() {
      return limit;
    }

    @Override
    public boolean setLimitAdTracking(boolean limit) {
      this.limit = limit;
      return limit;
    }

    /**
     * Code 1 returns the id and code 6 returns the limit. Any other code reads a boolean from the
     * request and sets it, so the proxy's codes must follow this mapping.
     */
    @Override
    protected boolean dispatchTransaction(int code, Parcel request, Parcel reply, int flags) {
      reply.writeNoException();
      if (code == 1) {
        reply.writeString(getAdvertisingId());
      } else {
        ParcelHelper.writeBoolean(reply, code == 6
            ? isLimitAdTrackingEnabled() : setLimitAdTracking(ParcelHelper.readBoolean(request)));
      }
      return true;
    }
  }

  @Test
  public void advertisingIdStubGivesTheLocalServiceOrAProxyCrossingTheBinder() throws RemoteException {
    IdService service = new IdService();
    assertNull(AdvertisingIdStub.asInterface(null));
    // Given a stub of its own type, asInterface hands back the same object instead of a proxy.
    assertSame(service, AdvertisingIdStub.asInterface(service));

    // A plain Binder carrying no local interface makes asInterface build a proxy, so these calls
    // go through parcels into service.onTransact.
    IBinder remote = new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
          throws RemoteException {
        return service.onTransact(code, data, reply, flags);
      }
    };
    AdvertisingIdService proxy = AdvertisingIdStub.asInterface(remote);
    assertEquals("id-1", proxy.getAdvertisingId());
    assertTrue(proxy.isLimitAdTrackingEnabled());
    assertFalse(proxy.setLimitAdTracking(false));
    // The changed field shows that the argument crossed the binder, not just the echoed reply.
    assertFalse(service.limit);
  }
}
