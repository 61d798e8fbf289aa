/*
 * Checks that each getInstance returns one shared object, that FlagCache returns the same bitmap
 * for a repeated code, and that SingletonGuard is still returned after close. It also checks the
 * message of MessageException, the telemetry feature constants and the value l1.a.zza gives.
 */
package singleton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.google.android.gms.measurement.internal.l1;

import flags.FlagCache;
import ipc.TelemetryConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingletonsTest {

  @Test
  public void flagCacheLoadsATwoLetterFlagOnce() {
    FlagCache cache = FlagCache.getInstance();
    assertSame(cache, FlagCache.getInstance());
    Bitmap flag = cache.loadFlag("DE");
    assertNotNull(flag);
    // Asking twice for "DE" must return the identical bitmap, not merely an equal one.
    assertSame(flag, cache.loadFlag("DE"));
    // A three-letter code gives null, and "FR" gives null as well.
    assertNull(cache.loadFlag("DEU"));
    assertNull(cache.loadFlag("FR"));
  }

  @Test
  public void sharedInstancesAndConstants() {
    assertNotNull(InstanceHolder.getInstance());
    assertSame(InstanceHolder.getInstance(), InstanceHolder.getInstance());
    SingletonGuard guard = SingletonGuard.getInstance(true, null);
    guard.close();
    // After close, getInstance(false, null) must still return the same guard, not a new one.
    assertSame(guard, SingletonGuard.getInstance(false, null));
    assertEquals("bad", new MessageException("bad").getMessage());

    assertEquals("CLIENT_TELEMETRY", TelemetryConstants.telemetryFeature.getName());
    assertEquals(1, TelemetryConstants.telemetryFeature.getVersion());
    assertSame(TelemetryConstants.telemetryFeature, TelemetryConstants.telemetryFeatures[0]);
    // Boolean.FALSE is the value the flag z2.c is constructed with in this build.
    assertEquals(Boolean.FALSE, l1.a.zza());
  }
}
