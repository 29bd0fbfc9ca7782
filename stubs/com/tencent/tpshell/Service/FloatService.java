/*
 * Stand-in for the shell's floating service: a started Service that remembers its instance.
 */
package com.tencent.tpshell.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FloatService extends Service {
    public static FloatService Instance;

    public static void ShowFloat(Context context) {
        context.startService(new Intent(context, FloatService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Instance = this;
    }

    @Override
    public void onDestroy() {
        Instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
