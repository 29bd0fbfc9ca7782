package magic;

import android.content.Context;

import com.tencent.tinker.lib.tinker.TinkerInstaller;

/**
 * Hands a patch to Tinker, whose patch service applies it for the next start; PatchResultService
 * then broadcasts the result.
 */
public class PatchInstaller {
    public static void install(Context context, String patchPath) {
        TinkerInstaller.onReceiveUpgradePatch(context, patchPath);
    }
}
