/*
 * Checks for files in the app's assets folder and copies them out, reporting failure as false
 * rather than as an exception.
 */
package magic;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ArchiveExtractor {
    public static boolean assetExists(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean copyAsset(Context context, String name, String destPath) {
        // Try-with-resources closes both streams. A missing asset or an unwritable destination
        // returns false.
        try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(destPath)) {
            StreamUtils.copy(in, out);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
