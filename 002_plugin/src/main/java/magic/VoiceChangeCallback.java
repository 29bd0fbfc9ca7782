package magic;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.magic.plugin.floatingwin.BaseFloatingView;
import com.qihoo.magic.plugin.floatingwin.FloatingWindowManager;
import com.qihoo360.voicechange.base.VoiceChangeSdk;

/**
 * Shows the voice SDK's state in the floating window: the voice-change time while it runs, and
 * its errors.
 */
public class VoiceChangeCallback implements VoiceChangeSdk.Callback {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onVoiceChange(final boolean started, final long timeMillis) {
        handler.post(() -> {
            BaseFloatingView view = FloatingWindowManager.getInstance().getFloatingView();
            if (view != null) {
                view.setVoiceChangeViewVisible(started, timeMillis);
            }
        });
    }

    @Override
    public void onError(final int code) {
        handler.post(() -> {
            BaseFloatingView view = FloatingWindowManager.getInstance().getFloatingView();
            if (view != null) {
                // The error shows in the voice-change row.
                view.setVoiceChangeViewVisible(true, 0);
                view.showVoiceChangeErrorMsg(code);
            }
        });
    }
}
