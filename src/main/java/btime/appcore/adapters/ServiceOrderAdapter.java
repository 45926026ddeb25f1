/*
 * The static serviceOrders helper builds the results both for the constructor and for each filter
 * call. It picks the running or received query by mode and sorts ascending on the field
 * Database.order gives for the stored choice. filter swaps those results into the base
 * RealmSearchAdapter. Binding fills one row from an order and makes a tap open
 * ServiceOrderActivity with that order's id.
 */
package btime.appcore.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import btime.appcore.R;
import btime.appcore.activities.ServiceOrderActivity;
import btime.appcore.database.Database;
import btime.appcore.fragments.ServiceOrderFragment;
import btime.appcore.model.ServiceOrder;

import co.moonmonkeylabs.realmsearchview.RealmSearchAdapter;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;
import io.realm.Sort;

import java.text.DateFormat;
import java.util.Date;

/**
 * The orders of one list, received or running, that hold the search bar's text, in the order
 * chosen on the main screen. A tap opens the order.
 */
public class ServiceOrderAdapter extends RealmSearchAdapter<ServiceOrder, ServiceOrderAdapter.ViewHolder> {

    private final Context context;
    private final Realm realm;
    private final int mode;

    public ServiceOrderAdapter(Context context, Realm realm, int mode) {
        // The helper is static because it must run in the super call, before the fields below are
        // set.
        super(context, serviceOrders(context, realm, mode, ""));
        this.context = context;
        this.realm = realm;
        this.mode = mode;
    }

    private static RealmResults<ServiceOrder> serviceOrders(Context context, Realm realm, int mode, String text) {
        // Any mode other than RUNNING_MODE gets the received query.
        RealmResults<ServiceOrder> serviceOrders = mode == ServiceOrderFragment.RUNNING_MODE
                ? Database.getServiceOrdersExecuteds(realm, text)
                : Database.getReceivedServiceOrders(realm, text);
        // The choice is reread on every build, so a new sort takes effect at the next filter call.
        int order = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getInt("order", 0);
        // The preference chooses only the field; the direction is always ascending.
        return serviceOrders.sort(Database.order(order), Sort.ASCENDING);
    }

    @Override
    public void filter(String input) {
        updateRealmResults(serviceOrders(context, realm, mode, input));
    }

    @Override
    public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_service_order, viewGroup, false));
    }

    @Override
    public void onBindRealmViewHolder(ViewHolder holder, int position) {
        // realmResults is the base class's current set, the one the last filter call installed.
        final ServiceOrder serviceOrder = realmResults.get(position);
        holder.textProjectName.setText(serviceOrder.realmGet$service());
        holder.textCustomerName.setText(serviceOrder.realmGet$customerName());
        holder.textCustomerFilial.setText(serviceOrder.realmGet$customerHeadquarters());
        holder.textOrderService.setText(serviceOrder.realmGet$idByProvider());
        holder.textAddress.setText(String.format("%s, %s", serviceOrder.realmGet$customerAddress(), serviceOrder.realmGet$customerAdressNumber()));
        // createdAt holds seconds as text, so it is parsed and multiplied by 1000 for Date; for
        // example, "1000" becomes 1,000,000 ms. It is shown as a short date and time in the device
        // locale.
        holder.textOpenDate.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(new Date(Long.parseLong(serviceOrder.realmGet$createdAt()) * 1000)));
        holder.textStatus.setText(status(serviceOrder.realmGet$serviceStatus()));
        // Uses the closed-orders adapter's formatter, so both lists show distance the same way.
        holder.textDistance.setText(ClosedServiceOrderAdapter.showFormatDistance(serviceOrder.realmGet$distance()));
        // A new listener is set on each bind, so a recycled row opens the order it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ServiceOrderActivity.class);
                intent.putExtra("serviceOrderId", serviceOrder.realmGet$id());
                context.startActivity(intent);
            }
        });
    }

    private int status(String serviceStatus) {
        // Any status without a case, including completed, falls to the completed label.
        switch (serviceStatus) {
            case "open":
                return R.string.status_open;
            case "received":
                return R.string.status_received;
            case "accept":
                return R.string.status_accept;
            case "execution":
                return R.string.status_execution;
            case "pause":
                return R.string.status_pause;
            case "refused":
                return R.string.status_refused;
            default:
                return R.string.status_completed;
        }
    }

    /**
     * Each text view is looked up once per inflated row, so binding does no findViewById.
     */
    public class ViewHolder extends RealmViewHolder {
        private TextView textProjectName, textCustomerName, textCustomerFilial, textOrderService, textAddress,
                textOpenDate, textStatus, textDistance;

        public ViewHolder(View v) {
            super(v);
            textProjectName = (TextView) v.findViewById(R.id.textProjectName);
            textCustomerName = (TextView) v.findViewById(R.id.textCustomerName);
            textCustomerFilial = (TextView) v.findViewById(R.id.textCustomerFilial);
            textOrderService = (TextView) v.findViewById(R.id.textOrderService);
            textAddress = (TextView) v.findViewById(R.id.textAddress);
            textOpenDate = (TextView) v.findViewById(R.id.textOpenDate);
            textStatus = (TextView) v.findViewById(R.id.textStatus);
            textDistance = (TextView) v.findViewById(R.id.textDistance);
        }
    }
}
