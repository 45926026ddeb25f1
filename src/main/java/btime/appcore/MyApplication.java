/*
 * Application entry point that prepares crash reporting, the default Realm database and a
 * repeating broadcast alarm, and keeps a process-wide list of upload tasks. Callers hand tasks to
 * addUploadAsyncTask, which starts each one at most once per service order id;
 * removeUploadAsyncTask drops a task from that list, which frees its service order id to be queued
 * again.
 */
package btime.appcore;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import btime.appcore.asynctasks.UploadAsyncTask;
import btime.appcore.connection.AlarmReceiver;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;

public class MyApplication extends MultiDexApplication {

    /**
     * Static, so it is shared by every caller in the process; it starts as null and is created
     * lazily by addUploadAsyncTask.
     */
    public static ArrayList<UploadAsyncTask> uploadAsyncTasks;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // A schema change deletes the local Realm file instead of migrating it, so stored data is
        // lost on such upgrades.
        RealmConfiguration realmConfig = new RealmConfiguration.Builder(this)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(realmConfig);

        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, alarmIntent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The first trigger is an absolute wall-clock time equal to the interval length, which
        // lies in the past, so AlarmManager delivers it as soon as it is set and then every
        // fifteen minutes.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }

    public void addUploadAsyncTask(final UploadAsyncTask uploadAsyncTask) {
        if (uploadAsyncTasks == null) {
            uploadAsyncTasks = new ArrayList<>();
        }

        boolean found = false;
        // A task whose service order id matches one already in the list is ignored, so repeated
        // calls for the same order start only one upload.
        for (UploadAsyncTask queuedTask : uploadAsyncTasks) {
            if (uploadAsyncTask.getServiceOrderId().equals(queuedTask.getServiceOrderId())) {
                found = true;
                break;
            }
        }

        if (!found) {
            uploadAsyncTasks.add(uploadAsyncTask);
            // Execution is posted to the main looper because AsyncTask must be started from the UI
            // thread, and this method may be called from any thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    uploadAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }

    public void removeUploadAsyncTask(final UploadAsyncTask uploadAsyncTask) {
        if (uploadAsyncTasks != null) {
            uploadAsyncTasks.remove(uploadAsyncTask);
        }
    }

}
