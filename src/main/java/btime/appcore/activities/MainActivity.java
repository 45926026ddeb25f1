/*
 * Two ServiceOrderFragment pages, received and running, sit in a pager. Their tab labels are
 * rebuilt from Realm counts on each resume and after each refresh. A download goes through
 * RequestAsyncTask: a 200 reply is parsed, and new orders with their checklists, photo places and
 * photo slots are written to Realm. The lists and counts are then redrawn, whatever the outcome.
 * The activity registers itself as the static UploadAsyncTask.updateAdapter listener, so uploads
 * can refresh the lists, and drops that link on destroy. The menu opens other screens, stores the
 * sort choice and logs out.
 */
package btime.appcore.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import btime.appcore.MyApplication;
import btime.appcore.R;
import btime.appcore.Urls;
import btime.appcore.asynctasks.RequestAsyncTask;
import btime.appcore.asynctasks.SyncronizationAsyncTask;
import btime.appcore.asynctasks.UploadAsyncTask;
import btime.appcore.connection.Connection;
import btime.appcore.database.Database;
import btime.appcore.fragments.ServiceOrderFragment;
import btime.appcore.model.CheckList;
import btime.appcore.model.Picture;
import btime.appcore.model.ProjectPicture;
import btime.appcore.model.Received;
import btime.appcore.model.ServiceOrder;
import btime.appcore.utils.GpsClient;
import btime.appcore.utils.PermissionsUtils;
import btime.appcore.utils.TabUtil;

import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The technician's orders in two tabs, received and running, each with its count. The orders
 * are downloaded when the screen opens and on each pull to refresh.
 */
public class MainActivity extends CoreActivity implements UploadAsyncTask.UpdateAdapter {

    private ServiceOrderFragment[] fragments;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The array order fixes the tab order: index 0 received, index 1 running. updateTabs
        // relies on that order for its counts.
        fragments = new ServiceOrderFragment[]{
                ServiceOrderFragment.newInstance(this, ServiceOrderFragment.RECEIVED_MODE),
                ServiceOrderFragment.newInstance(this, ServiceOrderFragment.RUNNING_MODE)};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // A static hook, so the upload task reaches whichever MainActivity set it last.
        UploadAsyncTask.updateAdapter = this;
        PermissionsUtils.checkPermission(this, PermissionsUtils.ALL_PERMISSIONS, true);
        // Without a connection, no download starts and the lists show only what Realm already
        // holds.
        if (Connection.isConnected(this)) {
            getServiceOrders(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTabs();
    }

    @Override
    protected void onDestroy() {
        // The hook is cleared only if it still points here, since a newer MainActivity may already
        // have replaced it before this one is destroyed.
        if (UploadAsyncTask.updateAdapter == this) {
            UploadAsyncTask.updateAdapter = null;
        }
        super.onDestroy();
    }

    private void updateTabs() {
        // counts[i] must line up with fragments[i]: received orders first, then running ones. Both
        // queries are passed the same search text as the adapter's unfiltered start.
        int[] counts = {Database.getReceivedServiceOrders(realm, "").size(), Database.getServiceOrdersExecuteds(realm, "").size()};
        for (int i = 0; i < fragments.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // The tab's current custom view goes in with the title and count, and the returned
            // view replaces it. This runs on every resume and refresh.
            tab.setCustomView(TabUtil.renderTabView(this, fragments[i].title, counts[i], tab.getCustomView()));
        }
    }

    /**
     * Both lists and their counts show the store again; a list's spinner stops.
     */
    @Override
    public void updateAdapters() {
        // Fragments whose view is not built yet are skipped; only those with a view are told to
        // refresh.
        for (ServiceOrderFragment fragment : fragments) {
            if (fragment.getView() != null) {
                fragment.updateAdapter();
            }
        }
        updateTabs();
    }

    /**
     * Downloads the technician's orders and stores those not stored yet; the ones already stored
     * keep their local state until it is synced. With showProgress a blocking dialog shows.
     */
    public void getServiceOrders(boolean showProgress) {
        RequestAsyncTask request = new RequestAsyncTask(this, Urls.CHAMADOS, new HashMap<String, Object>(), new RequestAsyncTask.ServiceListener() {
            @Override
            public void onResponse(int statusResponse, String responseText) {
                // stored stays false on a non-200 status or on a JSON parse error. Both cases lead
                // to the same single toast.
                boolean stored = false;
                if (statusResponse == 200) {
                    try {
                        storeServiceOrders(new JSONObject(responseText));
                        stored = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!stored) {
                    Toast.makeText(MainActivity.this, getString(R.string.error_sth_went_wrong), Toast.LENGTH_LONG).show();
                }
                // Runs after success and failure alike, so a refresh always ends with the lists
                // and counts redrawn.
                updateAdapters();
            }
        });
        if (!showProgress) {
            request.setInBackground();
        }
        // THREAD_POOL_EXECUTOR lets this request run beside other tasks instead of queuing behind
        // them on AsyncTask's default serial executor.
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each new order comes with its checklist (keyed by order id and item id) and its project
     * pictures, each with a Picture row a photo to take; an open order is marked received and the
     * back end is told.
     */
    private void storeServiceOrders(JSONObject result) {
        JSONArray data = result.optJSONArray("data");
        ArrayList<ServiceOrder> serviceOrders = ClosedServiceOrderActivity.parseServiceOrders(result);
        boolean received = false;
        for (int i = 0; i < serviceOrders.size(); i++) {
            ServiceOrder serviceOrder = serviceOrders.get(i);
            String id = serviceOrder.realmGet$id();
            // A stored order is skipped before any of its child rows are built, so nothing of it
            // is replaced by the download.
            if (Database.getServiceOrder(realm, id) != null) {
                continue;
            }
            // Each parsed order is paired with the JSON element at the same index, so the parsed
            // list must keep one order per element, in the same order.
            JSONObject jsonOrder = data.optJSONObject(i);
            // Fresh lists are set before filling, so the loops below start from empty, non-null
            // lists.
            serviceOrder.realmSet$checkLists(new RealmList<CheckList>());
            JSONArray checkLists = jsonOrder.optJSONArray("checkLists");
            // A missing checkLists array leaves the order with an empty list. The null check sits
            // in the loop condition, so the loop simply does not run.
            for (int j = 0; checkLists != null && j < checkLists.length(); j++) {
                JSONObject item = checkLists.optJSONObject(j);
                CheckList checkList = new CheckList();
                // The internal id joins the order id and the item id. For example, order 12 and
                // item 5 give 12_5, so the same item id under two orders stays distinct.
                checkList.realmSet$internalId(id + "_" + item.optString("id"));
                checkList.realmSet$id(item.optString("id"));
                checkList.realmSet$type(item.optString("type"));
                checkList.realmSet$category(item.optString("category"));
                checkList.realmSet$categoryOrder(item.optString("categoryOrder"));
                checkList.realmSet$name(item.optString("name"));
                checkList.realmSet$ask(item.optString("ask"));
                checkList.realmSet$order(item.optInt("order"));
                checkList.realmSet$serviceOrder(serviceOrder);
                serviceOrder.realmGet$checkLists().add(checkList);
            }
            serviceOrder.realmSet$projectPictures(new RealmList<ProjectPicture>());
            JSONArray projectPictures = jsonOrder.optJSONArray("projectPictures");
            // The folder is named by the order id under the app's private files directory. It is
            // created only inside the loop, so an order without photo places gets no folder.
            File folder = new File(getFilesDir(), id);
            for (int j = 0; projectPictures != null && j < projectPictures.length(); j++) {
                JSONObject place = projectPictures.optJSONObject(j);
                ProjectPicture projectPicture = new ProjectPicture();
                projectPicture.realmSet$id(place.optString("id"));
                projectPicture.realmSet$place(place.optString("place"));
                projectPicture.realmSet$quantity(place.optInt("quantity"));
                projectPicture.realmSet$serviceOrder(serviceOrder);
                projectPicture.realmSet$pictures(new RealmList<Picture>());
                // The photos are taken into files of the order's folder.
                folder.mkdirs();
                // Builds quantity slots per place, numbered from 0. A quantity of 0, or a missing
                // one (optInt gives 0), makes no slot.
                for (int k = 0; k < projectPicture.realmGet$quantity(); k++) {
                    Picture picture = new Picture();
                    // The id follows order_place_index: order 12, place 3 and quantity 2 give
                    // 12_3_0 and 12_3_1.
                    picture.realmSet$id(id + "_" + projectPicture.realmGet$id() + "_" + k);
                    // The path is that id plus .jpg in the order's folder, e.g. 12_3_0.jpg. Only
                    // the path is recorded; no file is written here.
                    picture.realmSet$path(new File(folder, picture.realmGet$id() + ".jpg").getAbsolutePath());
                    picture.realmSet$serviceOrder(serviceOrder);
                    picture.realmSet$projectPicture(projectPicture);
                    projectPicture.realmGet$pictures().add(picture);
                }
                serviceOrder.realmGet$projectPictures().add(projectPicture);
            }
            // Only an order whose status is still open is acknowledged here. Orders in any other
            // status are saved as downloaded.
            if (serviceOrder.realmGet$serviceStatus().equals("open")) {
                Received receivedRecord = new Received();
                receivedRecord.realmSet$id(id);
                // Milliseconds divided by 1000 give whole seconds, with the remainder dropped; for
                // example, 1234567 ms becomes 1234.
                receivedRecord.realmSet$datetime(Calendar.getInstance().getTimeInMillis() / 1000);
                Database.updateRealmObject(realm, receivedRecord);
                // Set before the save on the next line, so the stored order already carries
                // received.
                serviceOrder.realmSet$serviceStatus("received");
                received = true;
            }
            Database.updateRealmObject(realm, serviceOrder);
        }
        // At most one sync starts, after the loop, however many orders were acknowledged. None
        // starts when no order was open.
        if (received) {
            new SyncronizationAsyncTask((MyApplication) getApplication()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Database.calculateDistance runs only when a last location is available; otherwise the
        // stored distances are left as they are.
        Location lastLocation = new GpsClient(this).getLocation();
        if (lastLocation != null) {
            Database.calculateDistance(realm, lastLocation);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new_service) {
            startActivity(new Intent(this, AddServiceActivity.class));
        } else if (item.getItemId() == R.id.action_closed) {
            startActivity(new Intent(this, ClosedServiceOrderActivity.class));
        } else if (item.getItemId() == R.id.action_profile) {
            startActivity(new Intent(this, ProfileActivity.class));
        } else if (item.getItemId() == R.id.action_sort) {
            // The sort choice is an index into R.array.sort_options, stored under the key order
            // with a default of 0. ServiceOrderAdapter reads the same key when it builds its
            // results.
            final SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.sort)
                    .setSingleChoiceItems(R.array.sort_options, preferences.getInt("order", 0), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // apply writes in the background, but the in-memory preferences
                            // already hold the new value for the refresh below.
                            preferences.edit().putInt("order", which).apply();
                            dialog.dismiss();
                            // Redraws the lists after the new choice is saved, so they follow the
                            // chosen order.
                            updateAdapters();
                        }
                    }).show();
        } else if (item.getItemId() == R.id.action_logout) {
            logout();
        }
        return true;
    }

    /**
     * The back end hears the logout; then the local data and the stored apikey are wiped and the
     * sign-in form opens.
     */
    private void logout() {
        new RequestAsyncTask(this, Urls.DELETE_LOGOUT, new HashMap<String, Object>(), new RequestAsyncTask.ServiceListener() {
            @Override
            public void onResponse(int statusResponse, String responseText) {
                // The response status is not checked: any response leads to the wipe and the move
                // to sign-in.
                Database.deleteAll(realm);
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().remove("apikey").apply();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                // Clearing the task removes this screen and everything under it, so back from the
                // sign-in form leaves the app.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
