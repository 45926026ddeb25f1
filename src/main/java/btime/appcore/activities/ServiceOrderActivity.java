/*
 * Shows one service order loaded from the local Realm database and lets the technician move it
 * through its states. onCreate loads the order by the "serviceOrderId" extra and fills the static
 * views. onResume calls setupActualStatus, which picks a mode from the order's status string and
 * rewires the same two buttons and title for that mode. Each confirmed action writes an Accept,
 * Started or Paused record, updates the order status, and starts a SyncronizationAsyncTask on the
 * thread pool. Then it either calls setupActualStatus again, opens another activity, or returns to
 * MainActivity.
 */
package btime.appcore.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import btime.appcore.MyApplication;
import btime.appcore.R;
import btime.appcore.Urls;
import btime.appcore.asynctasks.SyncronizationAsyncTask;
import btime.appcore.database.Database;
import btime.appcore.model.Accept;
import btime.appcore.model.Paused;
import btime.appcore.model.ServiceOrder;
import btime.appcore.model.Started;
import btime.appcore.utils.GpsClient;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Calendar;

public class ServiceOrderActivity extends CoreActivity implements OnMapReadyCallback {

    /**
     * Customer coordinates copied once in onCreate; a NaN latitude means the order has no
     * location, which hides both the map and the navigation menu item.
     */
    private double latitude;
    private double longitude;
    /**
     * Customer name, used only as the map marker title.
     */
    private String name;

    private TextView firstButton;
    private TextView secondButton;
    private TextView title;
    /**
     * One animation instance shared by every button click handler, loaded and reset once in
     * onCreate.
     */
    private Animation ALPHA_ANIMATION;
    /**
     * Current order. The accept, refuse and start paths reassign it from updateStatusServiceOrder
     * so that the next setupActualStatus sees the new status.
     */
    private ServiceOrder serviceOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_order);
        ALPHA_ANIMATION = AnimationUtils.loadAnimation(this, R.anim.alpha_anim);
        ALPHA_ANIMATION.reset();

        // The extra "serviceOrderId" holds the order's id. The same key is passed on to
        // UnProductiveActivity and read again in onBackPressed.
        serviceOrder = Database.getServiceOrder(realm, getIntent().getStringExtra("serviceOrderId"));
        // With no matching order the activity finishes, and none of the fields below are assigned;
        // later lifecycle calls still see them as null.
        if (serviceOrder==null){
            finish();
        }
        else {
            latitude = serviceOrder.realmGet$customerlatitude();
            longitude = serviceOrder.realmGet$customerLongitude();

            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

            // Only latitude is checked for NaN; when it is a number, onMapReady is called later
            // with the coordinates stored above.
            if (Double.isNaN(latitude)) {
                findViewById(R.id.map_layout).setVisibility(View.GONE);
            } else {
                mapFragment.getMapAsync(this);
            }

            name = serviceOrder.realmGet$customerName();

            // Tags crash reports with the order id so failures can be traced to a specific order.
            Crashlytics.setString("serviceOrder", serviceOrder.realmGet$id());

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(serviceOrder.realmGet$service().toUpperCase());
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
            // Routes the toolbar's up arrow through onBackPressed so it follows the same
            // status-based rule as the hardware back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            TextView txtNameCustomer = (TextView) findViewById(R.id.txt_nome_cliente);
            // An empty headquarters string hides its text view instead of showing a blank line.
            if (serviceOrder.realmGet$customerHeadquarters().isEmpty()) {
                findViewById(R.id.txt_filial).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.txt_filial)).setText(serviceOrder.realmGet$customerHeadquarters());
            }
            txtNameCustomer.setText(serviceOrder.realmGet$customerName());

            // Only the container is hidden here; the description text is still set below either
            // way.
            if (serviceOrder.realmGet$description().isEmpty()) {
                findViewById(R.id.rl_obs).setVisibility(View.GONE);
            }

            ((TextView) findViewById(R.id.txt_id_order_service)).setText(serviceOrder.realmGet$idByProvider());
            ((TextView) findViewById(R.id.txt_type_service)).setText(serviceOrder.realmGet$serviceType());
            // An empty street address hides the whole address block. Otherwise street and number
            // are joined as "street, number".
            if (serviceOrder.realmGet$customerAddress().isEmpty()) {
                findViewById(R.id.rl_end).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.txt_endereco_cliente)).setText(String.format("%s, %s", serviceOrder.realmGet$customerAddress(), serviceOrder.realmGet$customerAdressNumber()));
                ((TextView) findViewById(R.id.txt_bairro_cliente)).setText(serviceOrder.realmGet$customerNeighborhood());
                ((TextView) findViewById(R.id.txt_cidade_cliente)).setText(serviceOrder.realmGet$customerCity());
            }
            ((TextView) findViewById(R.id.txt_obs)).setText(serviceOrder.realmGet$description());
            // The two action buttons and the title are reused by every mode; each setup method
            // overwrites their text, background and listeners.
            firstButton = (TextView) findViewById(R.id.first_button);
            secondButton = (TextView) findViewById(R.id.second_button);
            title = (TextView) findViewById(R.id.title);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called only when the latitude was not NaN. It places a marker titled with the customer
        // name and animates the camera to zoom level 17 on it.
        LatLng location = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(location).title(name));
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 17);
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Dispatches on the order's status string. "received", "accept", "execution" and "pause" each
     * have a mode, and any other value, such as "refused" or "open", falls to setupDefault.
     */
    public void setupActualStatus(){
        // Forces onCreateOptionsMenu to run again so menu item visibility matches the status being
        // applied.
        invalidateOptionsMenu();
        try {
            switch (serviceOrder.realmGet$serviceStatus()) {
                case "received":
                    setupReceivedMode();
                    break;
                case "accept":
                    setupAcceptMode();
                    break;
                case "execution":
                    setupExecution();
                    break;
                case "pause":
                    setupPause();
                    break;
                default:
                    setupDefault();
                    break;
            }
        }catch(Exception e){
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // normal back navigation only while the order is in execution; otherwise return to main
        serviceOrder = Database.getServiceOrder(realm, getIntent().getStringExtra("serviceOrderId"));
        // Only an order in "execution" gets ordinary back navigation. Every other status, or a
        // missing order, starts MainActivity with the task cleared, so this screen and anything
        // under it are removed.
        if (serviceOrder != null && serviceOrder.realmGet$serviceStatus().equals("execution")) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.service_order_menu, menu);
        // The refuse item is hidden for "received", "accept" and "open", so it only appears in
        // later states such as execution or pause.
        if (serviceOrder.realmGet$serviceStatus().equals("received") || serviceOrder.realmGet$serviceStatus().equals("accept") || serviceOrder.realmGet$serviceStatus().equals("open")) {
            menu.findItem(R.id.action_refuse).setVisible(false);
        } else {
            menu.findItem(R.id.action_refuse).setVisible(true);
        }
        // Navigation to the customer needs coordinates, so the item is hidden when the latitude is
        // NaN, the same test that hides the map.
        if (Double.isNaN(latitude)) {
            menu.findItem(R.id.action_local).setVisible(false);
        } else {
            menu.findItem(R.id.action_local).setVisible(true);
        }
        // Delete is offered only in "accept". It performs the same refusal as the "no" button in
        // received mode.
        if (serviceOrder.realmGet$serviceStatus().equals("accept")) {
            menu.findItem(R.id.action_delete).setVisible(true);
        } else {
            menu.findItem(R.id.action_delete).setVisible(false);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status is reapplied on every resume, so returning from CheckListActivity or another
        // screen shows the mode for whatever status the order has now.
        setupActualStatus();
    }

    /**
     * Received mode asks whether to accept the order. Yes leads to accept mode, and no refuses the
     * order.
     */
    public void setupReceivedMode(){
        title.setText(R.string.accept_service);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.startAnimation(ALPHA_ANIMATION);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ServiceOrderActivity.this, R.style.AppCompatAlertDialogStyle);
                alertDialogBuilder.setMessage(getString(R.string.accept_confirm))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Accept accept = new Accept();
                                accept.realmSet$id(serviceOrder.realmGet$id());
                                accept.realmSet$accept(true);
                                // Timestamps are stored in whole seconds: the millisecond clock is
                                // divided by 1000 and truncated, so 12,345 ms becomes 12.
                                accept.realmSet$datetime(Calendar.getInstance().getTimeInMillis() / 1000);
                                Database.updateRealmObject(realm, accept);
                                // The status write comes after the Accept record so the following
                                // sync can send both, and serviceOrder is replaced so
                                // setupActualStatus below switches to accept mode.
                                serviceOrder = Database.updateStatusServiceOrder(realm, serviceOrder.realmGet$id(), "accept");
                                SyncronizationAsyncTask asyncTask = new SyncronizationAsyncTask(((MyApplication) getApplication()));
                                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                setupActualStatus();
                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            }
        });
        firstButton.setText(R.string.yes);
        firstButton.setBackgroundResource(R.drawable.shape_button_green);
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.startAnimation(ALPHA_ANIMATION);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ServiceOrderActivity.this, R.style.AppCompatAlertDialogStyle);
                alertDialogBuilder.setMessage(getString(R.string.refuse_confirm))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Accept accept = new Accept();
                                accept.realmSet$id(serviceOrder.realmGet$id());
                                // A refusal is stored as an Accept record with accept set to
                                // false, plus the status "refused".
                                accept.realmSet$accept(false);
                                accept.realmSet$datetime(Calendar.getInstance().getTimeInMillis() / 1000);
                                Database.updateRealmObject(realm, accept);
                                serviceOrder = Database.updateStatusServiceOrder(realm, serviceOrder.realmGet$id(), "refused");
                                SyncronizationAsyncTask asyncTask = new SyncronizationAsyncTask(((MyApplication) getApplication()));
                                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                // Because the status is now "refused", onBackPressed takes the
                                // MainActivity branch and clears the task.
                                onBackPressed();
                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            }
        });
        secondButton.setText(R.string.no);
        secondButton.setBackgroundResource(R.drawable.shape_button_red);
    }

    /**
     * Execution mode offers to open the checklist (yes) or pause the order (no).
     */
    public void setupExecution(){
        title.setText(R.string.answer_checklist);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.startAnimation(ALPHA_ANIMATION);
                Intent intent = new Intent(ServiceOrderActivity.this, CheckListActivity.class);
                // CheckListActivity receives the id under the key "serviceOrder", not the
                // "serviceOrderId" key this activity reads.
                intent.putExtra("serviceOrder", serviceOrder.realmGet$id());
                startActivity(intent);
            }
        });
        firstButton.setText(R.string.yes);
        firstButton.setBackgroundResource(R.drawable.shape_button_green);
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setText(R.string.no);
        secondButton.setBackgroundResource(R.drawable.shape_button_red);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.startAnimation(ALPHA_ANIMATION);
                // Pausing records a Paused entry with paused set to true and a seconds timestamp,
                // then sets the status to "pause" before syncing.
                Paused paused = new Paused();
                paused.realmSet$id(serviceOrder.realmGet$id());
                paused.realmSet$paused(true);
                paused.realmSet$datetime(Calendar.getInstance().getTimeInMillis() / 1000);
                Database.updateRealmObject(realm, paused);
                Database.updateStatusServiceOrder(realm, serviceOrder.realmGet$id(), "pause");
                SyncronizationAsyncTask synchronization = new SyncronizationAsyncTask(((MyApplication) getApplication()));
                synchronization.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Leaves directly for MainActivity with the task cleared and finishes, so
                // onBackPressed's status check is not involved here.
                Intent intent = new Intent(ServiceOrderActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Undoes a pause. It writes a Paused record with paused set to false, sets the status back to
     * "execution" and starts a sync. The status change happens in the database only, and the
     * serviceOrder field is not reassigned.
     */
    private void resumeServiceOrder(String serviceOrderId) {
        Paused paused = new Paused();
        paused.realmSet$id(serviceOrderId);
        paused.realmSet$paused(false);
        paused.realmSet$datetime(Calendar.getInstance().getTimeInMillis() / 1000);
        Database.updateRealmObject(realm, paused);
        Database.updateStatusServiceOrder(realm, serviceOrderId, "execution");
        SyncronizationAsyncTask synchronization = new SyncronizationAsyncTask(((MyApplication) getApplication()));
        synchronization.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Pause mode shows only the "keep service" button. The title is not set here, so it keeps
     * whatever text it had before.
     */
    public void setupPause() {
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The database writes happen before CheckListActivity opens. When the user
                // returns, onResume reads the status as "execution" only if serviceOrder reflects
                // the stored value.
                resumeServiceOrder(serviceOrder.realmGet$id());
                view.startAnimation(ALPHA_ANIMATION);
                Database.updateStatusServiceOrder(realm, serviceOrder.realmGet$id(), "execution");
                SyncronizationAsyncTask synchronization = new SyncronizationAsyncTask(((MyApplication) getApplication()));
                synchronization.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                Intent intent = new Intent(ServiceOrderActivity.this, CheckListActivity.class);
                intent.putExtra("serviceOrder", serviceOrder.realmGet$id());
                startActivity(intent);
            }
        });
        firstButton.setText(R.string.keep_service);
        firstButton.setBackgroundResource(R.drawable.shape_button_green);
        secondButton.setVisibility(View.GONE);
    }

    /**
     * Used for statuses with no actions: both buttons are hidden and the title is emptied.
     */
    public void setupDefault() {
        firstButton.setVisibility(View.GONE);
        secondButton.setVisibility(View.GONE);
        title.setText("");
    }

    /**
     * Accept mode confirms arrival at the client. Yes starts execution, and no leads to the
     * unproductive flow.
     */
    public void setupAcceptMode(){
        title.setText(R.string.enter_client);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.startAnimation(ALPHA_ANIMATION);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ServiceOrderActivity.this, R.style.AppCompatAlertDialogStyle);
                alertDialogBuilder.setMessage(getString(R.string.enter_client))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A Started record holds only the id and the seconds timestamp,
                                // with no flag, unlike Accept and Paused.
                                Started started = new Started();
                                started.realmSet$id(serviceOrder.realmGet$id());
                                started.realmSet$datetime(Calendar.getInstance().getTimeInMillis() / 1000);
                                Database.updateRealmObject(realm, started);
                                // Reassigning serviceOrder here is what lets setupActualStatus
                                // below move the screen into execution mode.
                                serviceOrder = Database.updateStatusServiceOrder(realm, serviceOrder.realmGet$id(), "execution");
                                SyncronizationAsyncTask asyncTask = new SyncronizationAsyncTask(((MyApplication) getApplication()));
                                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                setupActualStatus();
                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            }
        });
        firstButton.setText(R.string.yes);
        firstButton.setBackgroundResource(R.drawable.shape_button_green);
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setText(R.string.no);
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.startAnimation(ALPHA_ANIMATION);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ServiceOrderActivity.this, R.style.AppCompatAlertDialogStyle);
                alertDialogBuilder.setMessage(getString(R.string.unproductive))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Hands the order id to UnProductiveActivity under
                                // "serviceOrderId", clears the task and finishes, so back from
                                // there cannot return to this screen.
                                Intent intent = new Intent(ServiceOrderActivity.this, UnProductiveActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("serviceOrderId", serviceOrder.realmGet$id());
                                startActivity(intent);
                                finish();
                            }
                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
            }
        });
        secondButton.setBackgroundResource(R.drawable.shape_button_red);
    }

    /**
     * Builds the maps link as URL_MAPS followed by current position, "&daddr=" and customer
     * position. For example, a GPS reading of 1.5, 2.5 and a customer at 3.0, 4.0 gives URL_MAPS +
     * "1.5,2.5&daddr=3.0,4.0".
     */
    private Uri buildUrl(GpsClient gps){
        return Uri.parse(Urls.URL_MAPS + gps.getLatitude() + "," + gps.getLongitude() +
                "&daddr=" + serviceOrder.realmGet$customerlatitude() + "," + serviceOrder.realmGet$customerLongitude());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The return value of super is ignored. This method reports every item as handled by
        // returning true, including items not matched below.
        super.onOptionsItemSelected(item);

        // Opens the maps link with ACTION_VIEW. The item is visible only when the latitude is not
        // NaN, so buildUrl always receives real customer coordinates here.
        if(item.getItemId() == R.id.action_local) {
            GpsClient gps = new GpsClient(this);
            Intent i = new Intent(Intent.ACTION_VIEW, buildUrl(gps));
            startActivity(i);
        }else if(item.getItemId() == R.id.action_refuse){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            alertDialogBuilder.setMessage(getString(R.string.unproductive))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(ServiceOrderActivity.this, UnProductiveActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("serviceOrderId", serviceOrder.realmGet$id());
                            startActivity(intent);
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        } else if(item.getItemId() == R.id.action_delete){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            alertDialogBuilder.setMessage(getString(R.string.refuse_confirm))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Accept accept = new Accept();
                            accept.realmSet$id(serviceOrder.realmGet$id());
                            accept.realmSet$accept(false);
                            accept.realmSet$datetime(Calendar.getInstance().getTimeInMillis() / 1000);
                            Database.updateRealmObject(realm, accept);
                            serviceOrder = Database.updateStatusServiceOrder(realm, serviceOrder.realmGet$id(), "refused");
                            SyncronizationAsyncTask asyncTask = new SyncronizationAsyncTask(((MyApplication) getApplication()));
                            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            onBackPressed();
                        }
                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
        }
        return true;
    }
}
