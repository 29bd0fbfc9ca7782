/*
 * Reads and writes binders in a Bundle. A null bundle on read gives null, and a null callback on
 * write is stored as null.
 */
package magic;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binders carried in a Bundle.
 */
public class BundleUtils {
    public static IBinder getBinder(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getBinder(key);
    }

    public static void putCallback(Bundle bundle, String key, IInterface callback) {
        bundle.putBinder(key, callback == null ? null : callback.asBinder());
    }
}
