package magic;

import android.content.Context;

public class DataTransferGuard {
    /** No data is taken in while a backup or recovery copies the same folder. */
    public static boolean isBlocked(Context context) {
        return BackupManager.isRunning();
    }
}
