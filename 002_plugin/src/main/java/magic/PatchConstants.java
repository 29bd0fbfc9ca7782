/*
 * Names the broadcast action that carries a patch's result.
 */
package magic;

public class PatchConstants {
    public static final String ACTION_PATCH_RESULT = "com.qihoo.magic.action.patch_result";
}
