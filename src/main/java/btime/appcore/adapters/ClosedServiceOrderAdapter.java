/*
 * Displays a plain ArrayList of service orders, binding each into an item_service_order row with
 * the customer picture, names, address and dates. The adapter reads the list it was given
 * directly, so getItemCount and onBindViewHolder follow whatever the caller leaves in
 * serviceOrders. Timestamps are stored in seconds and shown as short date and time in the device's
 * first locale. The distance and status views stay hidden in this list.
 */
package btime.appcore.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import btime.appcore.R;
import btime.appcore.model.ServiceOrder;
import btime.appcore.utils.CircleTransform;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class ClosedServiceOrderAdapter extends RecyclerView.Adapter<ClosedServiceOrderAdapter.ServiceOrderViewHolder> {
    public ArrayList<ServiceOrder> serviceOrders;
    private Context mContext;

    public ClosedServiceOrderAdapter(Context context, ArrayList<ServiceOrder> serviceOrders) {
        mContext = context;
        this.serviceOrders = serviceOrders;

    }

    /**
     * Distances below 1000 are shown in metres; otherwise they are divided by 1000 and shown in
     * kilometres, always with one decimal. For example, 850 gives "850.0 m" and 1500 gives "1.5
     * Km". String.format uses the default locale, so the decimal separator may be a comma.
     */
    @SuppressLint("DefaultLocale")
    public static String showFormatDistance(float distance) {
        if (distance < 1e3f) {
            return String.format("%.1f m", distance);
        } else {
            return String.format("%.1f Km", distance / 1e3f);
        }
    }

    @Override
    public ServiceOrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With a null parent, the layout_ attributes on the root of item_service_order are not
        // applied to the row.
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = vi.inflate(R.layout.item_service_order, null);

        ServiceOrderViewHolder serviceOrderViewHolder = new ServiceOrderViewHolder(v);
        return serviceOrderViewHolder;
    }




    @Override
    public int getItemCount() {
        return serviceOrders.size();
    }

    @Override
    public void onBindViewHolder(final ServiceOrderViewHolder serviceHolder, int position) {
        final ServiceOrder serviceOrder = serviceOrders.get(position);
        // The outer block catches only OutOfMemoryError, which it prints; the row is then left
        // partly bound.
        try {

            // carrega a iamgem do cliente
            try {
                // The picture source is parsed as a URI and cropped into a circle, with the male
                // drawable shown while loading and on error. If parsing itself throws, for example
                // on a null string, the inner catch sets the same drawable.
                Picasso.with(mContext)
                        .load(Uri.parse(serviceOrder.realmGet$customerPictureSrc()))
                        .fit()
                        .centerCrop()
                        .error(R.drawable.male)
                        .placeholder(R.drawable.male)
                        .transform(new CircleTransform())
                        .into(serviceHolder.imgCompany);
            } catch (Exception e) {
                serviceHolder.imgCompany.setImageResource(R.drawable.male);
            }

            // carrega as informações do serviceOrder

            serviceHolder.textProjectName.setText(serviceOrder.realmGet$service());
            // When customerHeadquarters is empty, the customer name is the only name line.
            // Otherwise the headquarters takes the main line and the customer name moves to
            // textCustomerFilial. Calling equals on it requires it to be non-null.
            if (serviceOrder.realmGet$customerHeadquarters().equals("")) {
                serviceHolder.textCustomerFilial.setVisibility(View.GONE);
                serviceHolder.textCustomerName.setText(serviceOrder.realmGet$customerName());
            } else {
                serviceHolder.textCustomerFilial.setVisibility(View.VISIBLE);
                serviceHolder.textCustomerName.setText(serviceOrder.realmGet$customerHeadquarters());
                serviceHolder.textCustomerFilial.setText(serviceOrder.realmGet$customerName());
            }
            serviceHolder.textStatus.setVisibility(View.GONE);
            serviceHolder.textOrderService.setText(serviceOrder.realmGet$idByProvider());

            Calendar cal = Calendar.getInstance();
            // createdAt is text holding seconds, so it is parsed and scaled to milliseconds:
            // "1000" becomes 1,000,000 ms.
            cal.setTimeInMillis(Long.parseLong(serviceOrder.realmGet$createdAt()) * 1000);
            Locale locale;
            // Either branch yields the first configured locale, which is then used for every date
            // in the row.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = mContext.getResources().getConfiguration().getLocales().get(0);
                // works only for API level 24+
            } else {
                //noinspection deprecation
                locale = mContext.getResources().getConfiguration().locale;
            }
            serviceHolder.textOpenDate.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(cal.getTime()));
            serviceHolder.textDistance.setVisibility(View.GONE);
            serviceHolder.label_distancia.setVisibility(View.GONE);
            // An empty address hides the view. Otherwise the address and number are joined as
            // "street, number", so "Main St" and "10" give "Main St, 10".
            if (serviceOrder.realmGet$customerAddress().isEmpty()) {
                serviceHolder.textAddress.setVisibility(View.GONE);
            } else {
                serviceHolder.textAddress.setVisibility(View.VISIBLE);
                serviceHolder.textAddress.setText(String.format("%s, %s", serviceOrder.realmGet$customerAddress(), serviceOrder.realmGet$customerAdressNumber()));
            }
            // A start or end date of zero or less hides both its label and its value. The same
            // Calendar is overwritten before each date is formatted, so each date comes from its
            // own timestamp.
            if (serviceOrder.realmGet$startDate() > 0) {
                serviceHolder.labelStart.setVisibility(View.VISIBLE);
                serviceHolder.textStart.setVisibility(View.VISIBLE);
                cal.setTimeInMillis(serviceOrder.realmGet$startDate() * 1000);
                serviceHolder.textStart.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(cal.getTime()));
            } else {
                serviceHolder.labelStart.setVisibility(View.GONE);
                serviceHolder.textStart.setVisibility(View.GONE);
            }
            if (serviceOrder.realmGet$endDate() > 0) {
                serviceHolder.labelFim.setVisibility(View.VISIBLE);
                serviceHolder.textFim.setVisibility(View.VISIBLE);
                cal.setTimeInMillis(serviceOrder.realmGet$endDate() * 1000);
                serviceHolder.textFim.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale).format(cal.getTime()));
            } else {
                serviceHolder.labelFim.setVisibility(View.GONE);
                serviceHolder.textFim.setVisibility(View.GONE);
            }

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public class ServiceOrderViewHolder extends RecyclerView.ViewHolder {
        public View container;
        public ImageView imgCompany;
        public TextView
                textProjectName,
                textStatus,
                textCustomerName,
                textCustomerFilial,
                textAddress,
                textOSLabel,
                textOrderService,
                textDateLabel,
                textOpenDate,
                label_distancia,
                textDistance,
                labelStart,
                labelFim,
                textStart,
                textFim;

        /**
         * container keeps the row's root view. Each id is looked up once here, when the row is
         * created, rather than on every bind.
         */
        public ServiceOrderViewHolder(View v) {
            super(v);
            container = v;
            textProjectName = (TextView) v.findViewById(R.id.textProjectName);
            textStatus = (TextView) v.findViewById(R.id.textStatus);
            textCustomerName = (TextView) v.findViewById(R.id.textCustomerName);
            textCustomerFilial = (TextView) v.findViewById(R.id.textCustomerFilial);
            textAddress = (TextView) v.findViewById(R.id.textAddress);
            textOSLabel = (TextView) v.findViewById(R.id.textOSLabel);
            textOrderService = (TextView) v.findViewById(R.id.textOrderService);
            textDateLabel = (TextView) v.findViewById(R.id.textDateLabel);
            textOpenDate = (TextView) v.findViewById(R.id.textOpenDate);
            label_distancia = (TextView) v.findViewById(R.id.label_distancia);
            textDistance = (TextView) v.findViewById(R.id.textDistance);
            textStart = (TextView) v.findViewById(R.id.txt_inicio);
            labelStart = (TextView) v.findViewById(R.id.label_inicio);
            imgCompany = (ImageView) v.findViewById(R.id.imgCompany);
            textFim = (TextView) v.findViewById(R.id.txt_fim);
            labelFim = (TextView) v.findViewById(R.id.label_fim);
        }
    }
}
