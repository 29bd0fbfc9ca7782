package magic;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Puts a patch where Tinker loads it at the next start, then broadcasts the result.
 */
public class PatchInstaller {
    public static void install(Context context, String patchPath) {
        File dir = new File(context.getFilesDir(), "tinker");
        dir.mkdirs();
        File target = new File(dir, "patch.apk");
        target.delete();
        boolean ok = new File(patchPath).renameTo(target);
        Intent intent = new Intent(PatchConstants.ACTION_PATCH_RESULT);
        intent.setPackage(context.getPackageName());
        intent.putExtra("patch_path", target.getAbsolutePath());
        intent.putExtra("success", ok);
        context.sendBroadcast(intent);
    }
}
