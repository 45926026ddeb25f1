/*
 * On each broadcast it receives, logs and starts a DeviceInfoAsyncTask on the shared thread pool
 * executor, so the work runs off the main thread and beside other tasks.
 */
package btime.appcore.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import btime.appcore.asynctasks.DeviceInfoAsyncTask;
import btime.appcore.utils.Log;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d("alarm", "started");
        new DeviceInfoAsyncTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
