/*
 * On each broadcast, if Connection.isConnected reports a connection, starts a synchronization task
 * and a device-info task on the shared thread pool; with no connection it does nothing.
 */
package btime.appcore.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import btime.appcore.MyApplication;
import btime.appcore.asynctasks.DeviceInfoAsyncTask;
import btime.appcore.asynctasks.SyncronizationAsyncTask;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(Connection.isConnected(context)){
            // The cast throws ClassCastException unless the application object is a MyApplication.
            new SyncronizationAsyncTask((MyApplication ) context.getApplicationContext(), null, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new DeviceInfoAsyncTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }
}
