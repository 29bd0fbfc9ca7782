package magic;

public class PackageChecker {
    /** The host apps themselves get no floating window. */
    public static boolean isPackageExcluded(String pkg) {
        return "com.qihoo.magic".equals(pkg) || "com.qihoo.magic32".equals(pkg) || "com.qihoo.magicmutiple".equals(pkg);
    }
}
