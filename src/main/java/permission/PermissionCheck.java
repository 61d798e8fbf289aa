package permission;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import appops.AppOpsHelper;

/** Utility methods for permission checks, similar to {@link android.content.pm.PackageManager} methods. */
public final class PermissionCheck {

    /**
     * Determines whether the specified process and user ID has the given permission.
     * @param context The app context.
     * @param permission The name of the permission.
     * @param pid The process ID
     * @param uid The user ID
     * @param packageName App package name (optional)
     * @return The permission check result: permission granted (0), permission denied (-1)
     *         or denied by the app-op (-2)
     */
    public static int checkPermission(Context context, String permission, int pid, int uid, String packageName) {
        // Check if permission has been granted to the process as a whole
        if (context.checkPermission(permission, pid, uid) == PERMISSION_DENIED) {
            // A plain denial is returned before any app-op lookup, so -2 only appears for
            // permissions the process already holds.
            return PERMISSION_DENIED;
        }
        // Check the app-op for the given permission matches the permission state
        String permissionOp = AppOpsHelper.permissionToOp(permission);
        if (permissionOp == null) {
            // Not an app-op based permission, succeed
            return PERMISSION_GRANTED;
        } else {
            // If package name is not supplied, locate the package
            if (packageName == null) {
                PackageManager pm = context.getPackageManager();
                String[] packageNames = pm.getPackagesForUid(uid);
                // A uid with no packages cannot be checked against an app-op, so it is treated as
                // denied.
                if (packageNames == null || packageNames.length <= 0) {
                    return PERMISSION_DENIED;
                }
                // Several packages can share one uid; only the first one returned is checked.
                packageName = packageNames[0];
            }
            // Now check permission using app-ops
            if (AppOpsHelper.noteOp(context, permissionOp, packageName) != AppOpsManager.MODE_ALLOWED) {
                // -2 is distinct from PERMISSION_DENIED, so callers that only compare against
                // PERMISSION_DENIED will not see it.
                return -2;
            }
        }
        return PERMISSION_GRANTED;
    }

    /**
     * Convenience method for determing whether the current app has permission.
     * @param context The app context
     * @param permission The name of the permission.
     * @return The permission check result, as returned by checkPermission
     */
    public static int checkSelfPermission(Context context, String permission) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        // Passing this app's own package name skips the getPackagesForUid lookup.
        return checkPermission(context, permission, pid, uid, context.getPackageName());
    }


}
