/*
 * Started, never bound; it does nothing until the crash manager has a config and a context.
 */
package ctrip.android.crash;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Started at a crash: uploads the cached crash files. */
public class CrashLogService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (CtripCrashManager.config != null && CtripCrashManager.appContext != null) {
            CrashSender.uploadAllFiles();
        }
        // If the process is killed, the service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
