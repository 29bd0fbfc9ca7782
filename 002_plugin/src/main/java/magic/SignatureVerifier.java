package magic;

import android.app.Application;

import com.qihoo.magic.plugin.DockerApplication;

/**
 * Checks this app's own signing certificate against the one it is published with.
 */
public class SignatureVerifier {
    private static final String SIGNATURE_MD5 = "0CEC88278D413889FBDB051F82E3A65B";

    /** 0 when the package is signed with the published certificate, 1 when not, -1 unknown. */
    public static int getSignatureStatus(String pkg) {
        Application app = DockerApplication.getAppContext();
        String md5 = app == null ? null : PackageUtils.getPackageSignatureMd5(app, pkg);
        if (md5 == null) {
            return -1;
        }
        return SIGNATURE_MD5.equalsIgnoreCase(md5) ? 0 : 1;
    }

    public static boolean isSignatureValid() {
        Application app = DockerApplication.getAppContext();
        return app != null && getSignatureStatus(app.getPackageName()) == 0;
    }

    /** This code runs in the host app's own process. */
    public static boolean isRunningInHost() {
        Application app = DockerApplication.getAppContext();
        return app != null && "com.qihoo.magic".equals(app.getPackageName());
    }
}
