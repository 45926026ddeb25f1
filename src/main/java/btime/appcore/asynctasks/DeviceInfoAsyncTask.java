/*
 * Runs once per execute, off the main thread. It first checks the network, then opens a Realm just
 * long enough to see whether a user row exists, then takes the newest last-known location. Only
 * when a user and a location are both present does it store the coordinates in the package-named
 * preferences and post them with the apikey read from that same file. Nothing is returned and no
 * listener is called.
 */
package btime.appcore.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;

import btime.appcore.Urls;
import btime.appcore.connection.Connection;
import btime.appcore.connection.PostConnection;
import btime.appcore.database.Database;
import btime.appcore.utils.GpsClient;
import btime.appcore.utils.Log;

import io.realm.Realm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports the device's last location: when connected and a user is signed in, it keeps the
 * location in the app's preferences, where the sync, the upload and the distances read it, and
 * posts it with the time in seconds.
 */
public class DeviceInfoAsyncTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    public DeviceInfoAsyncTask(Context context) {
        // The application context is kept, so the running task holds no reference to the context
        // it was given.
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (Connection.isConnected(context)) {
            Realm realm = Realm.getDefaultInstance();
            boolean signedIn = Database.getUser(realm) != null;
            // Closed right after the check, before the location lookup and the network call, since
            // only the boolean is needed from it.
            realm.close();
            Location location = new GpsClient(context).getLocation();
            if (signedIn && location != null) {
                SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                sharedPreferences.edit()
                        .putFloat("latitude", (float) location.getLatitude())
                        .putFloat("longitude", (float) location.getLongitude())
                        .apply();

                Map<String, Object> params = new HashMap<>();
                params.put("apikey", sharedPreferences.getString("apikey", ""));
                params.put("latitude", location.getLatitude());
                params.put("longitude", location.getLongitude());
                // Milliseconds divided by 1000 with integer division, so 1234567 ms becomes 1234.
                params.put("dateTime", Calendar.getInstance().getTimeInMillis() / 1000);
                // Sent as form fields with the background timeout; when no apikey is stored, the
                // field goes out empty.
                PostConnection postConnection = new PostConnection(Urls.POST_INFO, params, false, true);
                try {
                    postConnection.sendPost();
                    Log.d("device info", "status " + postConnection.getResponseCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
