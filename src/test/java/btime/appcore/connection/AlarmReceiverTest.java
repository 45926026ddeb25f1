/*
 * Tests AlarmReceiver's location reporting. Signing in leaves a repeating alarm with a 15-minute
 * interval (15 × 60 × 1000 = 900000 ms). Firing that alarm sends the last known GPS fix to BackEnd
 * and stores its latitude in the app preferences as a float. A connectivity-change broadcast
 * triggers both a sync of pending records and a location report.
 */
package btime.appcore.connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import btime.appcore.Await;
import btime.appcore.MyApplication;
import btime.appcore.SignedIn;
import btime.appcore.database.Database;
import btime.appcore.model.Received;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private MyApplication app;

    @Before
    public void signInWithAKnownLocation() throws Exception {
        app = SignedIn.carlos();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-23.5489);
        location.setLongitude(-46.6388);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void theRepeatingAlarmReportsTheLastLocation() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(15 * 60 * 1000, alarm.getIntervalMs());

        alarms.fireAlarm(alarm);
        Await.until(() -> !BackEnd.lastLocation().isEmpty());

        assertEquals("-23.5489", BackEnd.lastLocation().get("latitude"));
        assertEquals(SignedIn.USERNAME, BackEnd.lastLocation().get("user"));
        // The latitude is saved as a float, so it is compared to -23.5489f with zero tolerance.
        assertEquals(-23.5489f, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getFloat("latitude", 0), 0f);
    }

    @Test
    public void aNetworkThatComesBackStartsASyncAndALocationReport() {
        Realm realm = Realm.getDefaultInstance();
        SignedIn.order(realm, "100", "received");
        Received received = new Received();
        received.realmSet$id("100");
        Database.updateRealmObject(realm, received);

        // After the broadcast, the test waits until the receipt of order 100 is sent and its local
        // record deleted, and a location has been reported.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Await.until(() -> "received".equals(BackEnd.status("100")) && !BackEnd.lastLocation().isEmpty()
                && Database.getReceiveds(realm).isEmpty());
    }
}
