/*
 * Robolectric tests that drive ServiceOrderActivity through an order's life: showing it, accepting
 * or refusing it, making it unproductive or deleting it, and starting, pausing, continuing and
 * routing to it. Each test signs in, opens the main screen once, and then opens the activity for
 * an order id. Actions that need confirmation go through confirm(). Results are read from the
 * screen, from the next started activity, from Realm and from BackEnd. Back-end state is polled
 * with Await.until because it changes off the test thread. The activity field always holds the
 * most recently opened screen, so next() and text() act on it.
 */
package btime.appcore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import btime.appcore.Await;
import btime.appcore.MyApplication;
import btime.appcore.R;
import btime.appcore.SignedIn;
import btime.appcore.database.Database;
import btime.appcore.model.ServiceOrder;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class ServiceOrderActivityTest {

    private MyApplication app;
    private Realm realm;
    /**
     * Replaced by every open() call, so the helpers below always read the newest screen.
     */
    private ServiceOrderActivity activity;

    /**
     * Each test starts signed in with the main screen opened once, and holds a Realm instance on
     * the test thread for its database checks.
     */
    @Before
    public void download() throws Exception {
        app = SignedIn.carlos();
        MainActivityTest.open(app);
        realm = Realm.getDefaultInstance();
    }

    private ServiceOrderActivity open(String id) {
        Intent intent = new Intent(app, ServiceOrderActivity.class).putExtra("serviceOrderId", id);
        // setup() runs create, start and resume, so views and the options menu exist before the
        // test touches them.
        return activity = Robolectric.buildActivity(ServiceOrderActivity.class, intent).setup().get();
    }

    /**
     * Static and package-visible so other activity tests can reuse it. It clicks the positive
     * button of whatever AlertDialog was shown last, then idles the main looper so work posted by
     * the click runs before the next assertion.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String next() {
        // Each call consumes one started intent, so two calls in a row see two different launches,
        // or null once none are left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The first half checks a stored order with coordinates; the second half stores NaN latitude
     * and reopens the order, because the activity only reads the order when it is created.
     */
    @Test
    public void showsTheOrderAndItsMapUnlessItHasNoCoordinates() {
        open("101");
        assertEquals("Mercado Bom Preço Paulista", text(R.id.txt_nome_cliente));
        assertEquals("Rede Bom Preço", text(R.id.txt_filial));
        assertEquals("OS-101", text(R.id.txt_id_order_service));
        assertEquals("Avenida Paulista, 900", text(R.id.txt_endereco_cliente));
        // Before the order is accepted, the title shows the accept_service text.
        assertEquals(activity.getString(R.string.accept_service), text(R.id.title));
        // A one-element array lets the lambda hand the map back, since a lambda cannot assign a
        // local variable.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        // getMapAsync delivers its callback through the main looper, so map[0] stays null until
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mercado Bom Preço Paulista", map[0].markers.get(0).getTitle());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_local).isVisible());

        final ServiceOrder order = Database.getServiceOrder(realm, "101");
        // NaN latitude counts as "no coordinates": the map layout is hidden and the route menu
        // item is not shown.
        realm.executeTransaction(r -> order.realmSet$customerlatitude(Double.NaN));
        open("101");
        assertEquals(View.GONE, activity.findViewById(R.id.map_layout).getVisibility());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_local).isVisible());
    }

    @Test
    public void aReceivedOrderIsAcceptedOrRefused() {
        // On order 101 the first button is the accept action; once confirmed, the title moves on
        // to enter_client.
        open("101").findViewById(R.id.first_button).performClick();
        confirm();
        assertEquals(activity.getString(R.string.enter_client), text(R.id.title));
        // The local Accept record is gone only after the back end holds "accept", which shows the
        // record is deleted once it has been sent.
        Await.until(() -> "accept".equals(BackEnd.status("101")) && Database.getAccept(realm, "101") == null);

        // The second button refuses order 100. The screen returns to MainActivity, and the order
        // is removed locally after the back end records the refusal.
        open("100").findViewById(R.id.second_button).performClick();
        confirm();
        assertEquals(MainActivity.class.getName(), next());
        Await.until(() -> "refused".equals(BackEnd.status("100")) && Database.getServiceOrder(realm, "100") == null);
    }

    @Test
    public void anAcceptedOrderGoesUnproductiveOrIsDeleted() {
        // On order 102 the second button leads to the unproductive flow instead of a refusal.
        open("102").findViewById(R.id.second_button).performClick();
        confirm();
        assertEquals(UnProductiveActivity.class.getName(), next());

        open("102");
        // The delete menu item ends the same way as a refusal: "refused" at the back end and no
        // local order.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        confirm();
        assertEquals(MainActivity.class.getName(), next());
        Await.until(() -> "refused".equals(BackEnd.status("102")) && Database.getServiceOrder(realm, "102") == null);
    }

    @Test
    public void aStartedOrderOpensItsChecklistPausesAndContinues() {
        // Starting sets "execution" locally at once; the Started record is cleared only after the
        // back end has it.
        open("102").findViewById(R.id.first_button).performClick();
        confirm();
        assertEquals("execution", Database.getServiceOrder(realm, "102").realmGet$serviceStatus());
        Await.until(() -> "execution".equals(BackEnd.status("102")) && Database.getStarteds(realm).isEmpty());
        // Once the order is running, the first button opens the checklist without a confirmation
        // dialog.
        activity.findViewById(R.id.first_button).performClick();
        assertEquals(CheckListActivity.class.getName(), next());

        // Pausing also needs no dialog. It returns to MainActivity and is sent as a Paused record.
        activity.findViewById(R.id.second_button).performClick();
        assertEquals(MainActivity.class.getName(), next());
        assertEquals("pause", Database.getServiceOrder(realm, "102").realmGet$serviceStatus());
        Await.until(() -> "pause".equals(BackEnd.status("102")) && Database.getPauseds(realm).isEmpty());

        // Continuing a paused order goes straight to the checklist. It sets "execution" again and
        // is sent through a Paused record as well, since the test waits for getPauseds to empty.
        open("102").findViewById(R.id.first_button).performClick();
        assertEquals(CheckListActivity.class.getName(), next());
        assertEquals("execution", Database.getServiceOrder(realm, "102").realmGet$serviceStatus());
        Await.until(() -> "execution".equals(BackEnd.status("102")) && Database.getPauseds(realm).isEmpty());

        open("102");
        // The refuse menu item on a running order leads to UnProductiveActivity after
        // confirmation.
        shadowOf(activity).clickMenuItem(R.id.action_refuse);
        confirm();
        assertEquals(UnProductiveActivity.class.getName(), next());

        // Fine-location permission, an enabled GPS provider and a last-known fix are needed for
        // action_local to build a route from the current position.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5);
        here.setLongitude(-46.6);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        open("102");
        shadowOf(activity).clickMenuItem(R.id.action_local);
        // saddr is the GPS fix set just above (-23.5, -46.6).
        assertEquals("http://maps.google.com/maps?saddr=-23.5,-46.6&daddr=-23.547,-46.644",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
