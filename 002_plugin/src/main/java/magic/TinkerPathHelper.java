package magic;

import android.app.Application;

import com.qihoo.magic.plugin.PatchResultService;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.tinker.loader.shareutil.SharePatchFileUtil;

import java.io.File;

/**
 * Installs Tinker, whose patch service applies the patches that PatchInstaller hands it, and names
 * Tinker's patch directory and its native libraries.
 */
public class TinkerPathHelper {
    private static File sPatchDir;

    public static void init(ApplicationLike like) {
        Application app = like.getApplication();
        sPatchDir = SharePatchFileUtil.getPatchDirectory(app);
        // Tinker is installed once a process.
        if (!Tinker.isTinkerInstalled()) {
            TinkerInstaller.install(like, new DefaultLoadReporter(app), new DefaultPatchReporter(app),
                    new DefaultPatchListener(app), PatchResultService.class, new UpgradePatch());
        }
    }

    public static File getPatchDir(ApplicationLike like) {
        return sPatchDir;
    }

    public static String getSoDir() {
        return new File(sPatchDir, "lib").getAbsolutePath();
    }
}
