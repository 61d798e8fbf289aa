/*
 * Checks PermissionCheck.checkSelfPermission on fine location in three states. It returns -1 when
 * the permission is not granted and 0 once Robolectric grants it. It returns -2 when the
 * permission is granted but the matching app-op is ignored.
 */
package permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckTest {

  @Test
  public void grantedDeniedOrDeniedByTheAppOp() {
    Application app = RuntimeEnvironment.getApplication();
    String permission = Manifest.permission.ACCESS_FINE_LOCATION;
    assertEquals(-1, PermissionCheck.checkSelfPermission(app, permission));

    shadowOf(app).grantPermissions(permission);
    assertEquals(0, PermissionCheck.checkSelfPermission(app, permission));

    AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
    // App-op modes are kept per uid and package, so the mode is set for this process's own uid and
    // package name.
    shadowOf(appOps).setMode(AppOpsManager.OPSTR_FINE_LOCATION, Process.myUid(),
        app.getPackageName(), AppOpsManager.MODE_IGNORED);
    assertEquals(-2, PermissionCheck.checkSelfPermission(app, permission));
  }
}
