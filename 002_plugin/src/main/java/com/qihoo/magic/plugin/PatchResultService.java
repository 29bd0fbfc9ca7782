/*
 * Handles Tinker's result after a patch attempt and relays the outcome as a broadcast within the
 * app.
 */
package com.qihoo.magic.plugin;

import android.content.Intent;

import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerServiceInternals;

import magic.PatchConstants;

/**
 * Tinker's patch result: ends the patch process and broadcasts ACTION_PATCH_RESULT, which
 * PatchResultReceiver hands to the caller.
 */
public class PatchResultService extends AbstractResultService {
    @Override
    public void onPatchResult(PatchResult result) {
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());
        Intent intent = new Intent(PatchConstants.ACTION_PATCH_RESULT);
        // setPackage limits delivery to receivers inside this app's own package.
        intent.setPackage(getPackageName());
        // A null result is still broadcast, with a null path and success false, so a waiting
        // receiver is still answered.
        intent.putExtra("patch_path", result == null ? null : result.rawPatchFilePath);
        intent.putExtra("success", result != null && result.isSuccess);
        sendBroadcast(intent);
    }
}
