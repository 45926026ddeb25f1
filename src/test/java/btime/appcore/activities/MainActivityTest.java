/*
 * Robolectric tests for the main screen, whose tabs each hold a ServiceOrderFragment found by its
 * title. Every test signs in first. open then grants the eight runtime permissions, builds
 * MainActivity, and waits until the download has been stored and acknowledged. receivedIds binds
 * every item of the received tab's adapter into a new view holder under a detached RecyclerView
 * and reads each order number. This lets the list be checked without layout. badge reads the count
 * shown in a tab's custom view. A further test covers the permission request, the alert shown
 * after a denial, the menu's other screens and logout.
 */
package btime.appcore.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import btime.appcore.Await;
import btime.appcore.MyApplication;
import btime.appcore.R;
import btime.appcore.SignedIn;
import btime.appcore.Urls;
import btime.appcore.adapters.ServiceOrderAdapter;
import btime.appcore.connection.PostConnection;
import btime.appcore.database.Database;
import btime.appcore.fragments.ServiceOrderFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BackEnd;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MyApplication app;
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        app = SignedIn.carlos();
    }

    /**
     * Opens the main screen, as after a sign-in, and waits for the download.
     */
    static MainActivity open(MyApplication app) {
        // Granting all eight up front means no request is made; the permission test builds the
        // activity without this step.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for order 102 to be stored locally and for the back end to hold order 100 as
        // received, so both the download and its acknowledgement have finished.
        Await.until(() -> Database.getServiceOrder(activity.realm, "102") != null && "received".equals(BackEnd.status("100")));
        return activity;
    }

    private ServiceOrderFragment list(int title) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Every fragment is cast to ServiceOrderFragment and matched by its title string; when
            // no title matches, an AssertionError fails the test.
            if (((ServiceOrderFragment) fragment).title.equals(activity.getString(title))) {
                return (ServiceOrderFragment) fragment;
            }
        }
        throw new AssertionError();
    }

    private List<String> receivedIds() {
        ServiceOrderAdapter adapter = list(R.string.recebidos).serviceOrderAdapter;
        RecyclerView parent = parent();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is made for each position, so every item is read, whatever fits on a
            // screen.
            ServiceOrderAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(holder, i);
            ids.add(((TextView) holder.itemView.findViewById(R.id.textOrderService)).getText().toString());
        }
        return ids;
    }

    private RecyclerView parent() {
        // A bare RecyclerView with a layout manager, used only as the parent view for
        // onCreateViewHolder.
        RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        return parent;
    }

    private String badge(int tab) {
        return ((TextView) activity.<android.support.design.widget.TabLayout>findViewById(R.id.tabs).getTabAt(tab)
                .getCustomView().findViewById(R.id.tab_badge)).getText().toString();
    }

    @Test
    public void listsShowTheDownloadedOrdersFilterAndOpenThem() {
        activity = open(app);
        // Three orders are received and none is in the second tab; order 100's checklists and
        // order 102's pictures were downloaded too.
        assertEquals("3", badge(0));
        assertEquals("0", badge(1));
        assertEquals("received", Database.getServiceOrder(activity.realm, "100").realmGet$serviceStatus());
        assertEquals(3, Database.getChecklists(activity.realm, "100").size());
        assertEquals(3, Database.getPictures(activity.realm, "102").size());

        ((EditText) list(R.string.recebidos).getView().findViewById(R.id.search_bar)).setText("padaria");
        // The filter takes effect on the text change, so the list reads back as OS-100 at once.
        assertEquals(List.of("OS-100"), receivedIds());

        ServiceOrderAdapter adapter = list(R.string.recebidos).serviceOrderAdapter;
        ServiceOrderAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent(), 0);
        adapter.onBindViewHolder(holder, 0);
        // Clicking a bound row opens the order screen with the order's id as the serviceOrderId
        // extra.
        holder.itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100", next.getStringExtra("serviceOrderId"));

        // The order is accepted and started on its screen; back on the main screen the tabs count it.
        ServiceOrderActivity order = Robolectric.buildActivity(ServiceOrderActivity.class, next).setup().get();
        for (int step = 0; step < 2; step++) {
            order.findViewById(R.id.first_button).performClick();
            // Each press of the first button opens a confirmation, which
            // ServiceOrderActivityTest.confirm accepts.
            ServiceOrderActivityTest.confirm();
        }
        // The main activity's resume is driven by hand, and the badges are read after it: received
        // drops from 3 to 2, and the second tab rises from 0 to 1.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertEquals("2", badge(0));
        assertEquals("1", badge(1));
    }

    @Test
    public void sortFollowsTheChoiceAndPullToRefreshBringsNewOrders() throws Exception {
        // The device stands by order 101's customer.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.5650);
        here.setLongitude(-46.6520);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled and given a last known location before the screen opens.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        activity = open(app);
        // Expected received order for each sort choice, indexed by the choice's position in the
        // dialog list; the first choice puts 101, the nearest order, first.
        List<List<String>> sorted = List.of(List.of("OS-101", "OS-100", "OS-102"), List.of("OS-102", "OS-101", "OS-100"),
                List.of("OS-102", "OS-100", "OS-101"), List.of("OS-100", "OS-101", "OS-102"));
        for (int choice = 0; choice < 4; choice++) {
            // The sort dialog is opened again for each choice.
            shadowOf(activity).clickMenuItem(R.id.action_sort);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
            assertEquals(sorted.get(choice), receivedIds());
        }

        Map<String, Object> order = new HashMap<>();
        order.put("apikey", "chave-carlos");
        order.put("customer", "12");
        order.put("service", "20");
        // A fourth order is created on the back end for the same user (same apikey), outside the
        // screen, so that only a refresh can bring it in.
        new PostConnection(Urls.NEW, order, false, true).sendPost();
        SwipeRefreshLayout swipe = list(R.string.recebidos).swipe;
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // SwipeRefreshLayout keeps its refresh listener in a private field, so reflection is used
        // to run the same callback a pull gesture would.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh is done once order 104 is stored and the spinner has stopped; the received
        // badge then counts 4.
        Await.until(() -> Database.getServiceOrder(activity.realm, "104") != null && !swipe.isRefreshing());
        assertEquals("4", badge(0));
    }

    private boolean permissionAlertShown() {
        // Scans every shown dialog, not only the latest, for the need_permissions text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().equals(activity.getString(R.string.need_permissions))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void permissionsAreAskedThenADenialBringsTheAlertAndTheMenuOpensTheOtherScreensAndLogsOut() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All eight permissions are requested at once, and the request shows up as the system's
        // permission activity.
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(permissionAlertShown());
        // Once a rationale is due for an account permission, a freshly built screen shows the
        // alert.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS, true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(permissionAlertShown());

        int[] items = {R.id.action_new_service, R.id.action_closed, R.id.action_profile};
        // Index-matched with items: each menu entry must start the screen at the same index.
        Class<?>[] screens = {AddServiceActivity.class, ClosedServiceOrderActivity.class, ProfileActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        shadowOf(activity).clickMenuItem(R.id.action_logout);
        // Logout finishes in the background, so the login screen is awaited before the user, the
        // received orders and the stored apikey are checked as cleared.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(Database.getUser(activity.realm));
        assertTrue(Database.getReceivedServiceOrders(activity.realm, "").isEmpty());
        assertNull(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("apikey", null));
    }
}
