/*
 * Lists the app's own requested permissions whose base protection level is dangerous and that are
 * not yet granted.
 */
package magic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /** The dangerous permissions the manifest asks for and the user has not granted, or null. */
    public static String[] getMissingPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        // Any failure, such as an unknown permission name, stops the scan but keeps the
        // permissions found so far.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    PermissionInfo pi = pm.getPermissionInfo(permission, 0);
                    // Masking with PROTECTION_MASK_BASE drops the flag bits, so a dangerous
                    // permission that has extra flags still matches.
                    if ((pi.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
                            && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // An empty result is returned as null, not as an empty array.
        return missing.isEmpty() ? null : missing.toArray(new String[0]);
    }
}
