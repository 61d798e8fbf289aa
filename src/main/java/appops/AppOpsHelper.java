package appops;

import android.app.AppOpsManager;
import android.content.Context;

/** The app-op calls that PermissionCheck makes, on the platform's AppOpsManager. */
public final class AppOpsHelper {

    /** The app-op that guards a permission, or null when none does. */
    public static String permissionToOp(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }

    /** Notes the op for the package; 0 (MODE_ALLOWED) means allowed. */
    public static int noteOp(Context context, String op, String packageName) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.noteProxyOpNoThrow(op, packageName);
    }
}
