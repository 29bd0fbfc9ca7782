/*
 * Answers questions about an app package from Android's package manager, the container's plugin
 * manager and the APK file: signing digest, launch intent, label, enabled state and native code
 * bitness. Most lookups turn a failure or a missing package into null, false or UNKNOWN instead of
 * throwing, so callers must handle those values.
 */
package magic;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.qihoo.msdocker.MSDocker;

import java.io.File;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Package facts read from Android's package manager and from the container.
 */
public class PackageUtils {

    public enum CpuAbiType {
        UNKNOWN, BIT_32_ONLY, BIT_64_ONLY, BIT_32_AND_64, NO_NATIVE
    }

    /** Upper-case hex MD5 of the first signing certificate, or null without one. */
    public static String getSignatureMd5(PackageInfo info) {
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return null;
        }
        // Only the first certificate is hashed, so an app signed with several certificates still
        // yields one digest.
        return md5(info.signatures[0]);
    }

    public static String getPackageSignatureMd5(Context context, String pkg) {
        try {
            // getPackageInfo throws for a package the phone lacks, and that comes back as null.
            return getSignatureMd5(context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES));
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5(Signature signature) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two upper-case hex digits, so the 16-byte MD5 becomes a
                // 32-character string. Locale.US keeps the digits ASCII.
                sb.append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The launch intent of a package installed in the container for that user, or null. An app
     * that the phone lacks gets one for its launcher, which the container starts.
     */
    public static Intent getLaunchIntent(Context context, String pkg, int userId) {
        // The container's record decides: without it there is no intent, even if the phone has the
        // app.
        if (MSDocker.pluginManager().getPackageInfo(pkg, 0, userId) == null) {
            return null;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        // Falls back to a main/launcher intent limited to the package when the phone's package
        // manager gives none.
        return intent != null ? intent : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
    }

    public static String getAppLabel(Context context, String pkg) {
        ApplicationInfo info = getApplicationInfo(context, pkg);
        // Falls back to the package name when the phone has no such app.
        return info == null ? pkg : String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static ApplicationInfo getApplicationInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getApplicationInfo(pkg, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isAppUnavailable(Context context, String pkg) {
        ApplicationInfo info = getApplicationInfo(context, pkg);
        return info == null || !info.enabled;
    }

    public static boolean isX86Phone() {
        // Only the primary ABI counts, so a phone whose first ABI is x86_64 also counts as x86
        // here.
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        return abi.startsWith("x86");
    }

    /** The phone's copy of the package carries x86 native code. */
    public static boolean isX86Plugin(Context context, String pkg) {
        ApplicationInfo info = getApplicationInfo(context, pkg);
        // A plain substring test, so library folders for both x86 and x86_64 match.
        return info != null && info.nativeLibraryDir != null && info.nativeLibraryDir.contains("x86");
    }

    /** The phone's copy of the package runs as a 64-bit process. */
    public static boolean is64BitApp(Context context, String pkg) {
        ApplicationInfo info = getApplicationInfo(context, pkg);
        if (info == null || info.nativeLibraryDir == null) {
            // An unknown app takes the container's own bitness.
            return MSDocker.is64BitApp;
        }
        // Goes by the folder name: one ending in arm64 gives true, one ending in arm gives false.
        return info.nativeLibraryDir.endsWith("64");
    }

    /** Which bitness an APK's lib/ folders support. */
    public static CpuAbiType getCpuAbiType(String apkPath) {
        if (apkPath == null || !new File(apkPath).exists()) {
            return CpuAbiType.UNKNOWN;
        }
        boolean has32 = false, has64 = false;
        try (ZipFile zip = new ZipFile(apkPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (!name.startsWith("lib/")) {
                    continue;
                }
                if (name.startsWith("lib/arm64-v8a/") || name.startsWith("lib/x86_64/")) {
                    has64 = true;
                } else if (name.startsWith("lib/armeabi") || name.startsWith("lib/x86/")) {
                    has32 = true;
                }
            }
        } catch (Exception e) {
            // A file that cannot be opened as a zip gives UNKNOWN, not NO_NATIVE.
            return CpuAbiType.UNKNOWN;
        }
        if (has32 && has64) {
            return CpuAbiType.BIT_32_AND_64;
        }
        if (has32) {
            return CpuAbiType.BIT_32_ONLY;
        }
        if (has64) {
            return CpuAbiType.BIT_64_ONLY;
        }
        // Reached when no lib/ entry belongs to a listed ABI, or when there are no lib/ entries at
        // all.
        return CpuAbiType.NO_NATIVE;
    }
}
