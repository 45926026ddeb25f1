/*
 * Shows a searchable list of service orders in one of two modes, received or running. newInstance
 * sets the mode, which chooses the title and is passed to every ServiceOrderAdapter, built over
 * the hosting CoreActivity's Realm. Pull-to-refresh asks MainActivity to fetch orders when online;
 * offline it shows a toast and rebuilds the list. updateAdapter rebuilds the list and stops the
 * refresh spinner.
 */
package btime.appcore.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import btime.appcore.R;
import btime.appcore.activities.CoreActivity;
import btime.appcore.activities.MainActivity;
import btime.appcore.adapters.ServiceOrderAdapter;
import btime.appcore.connection.Connection;
import btime.appcore.utils.ImageUtils;

import co.moonmonkeylabs.realmsearchview.ClearableEditText;
import co.moonmonkeylabs.realmsearchview.RealmSearchView;

public class ServiceOrderFragment extends Fragment {

    /**
     * In newInstance any mode other than RUNNING_MODE gets the received title.
     */
    public static int RECEIVED_MODE = 0;
    public static int RUNNING_MODE = 1;
    private int mode;

    public ServiceOrderAdapter serviceOrderAdapter;
    private RealmSearchView listView;
    public SwipeRefreshLayout swipe;

    public String title;

    /**
     * Mode and title live only in fields; the arguments bundle stays empty.
     */
    public static ServiceOrderFragment newInstance(Context context, int mode) {
        Bundle args = new Bundle();
        ServiceOrderFragment fragment = new ServiceOrderFragment();
        fragment.setArguments(args);
        fragment.mode = mode;
        // The context must be a CoreActivity; this adapter is replaced when onCreateView runs.
        fragment.serviceOrderAdapter = new ServiceOrderAdapter(context, ((CoreActivity)context).realm, mode);
        if(mode == RUNNING_MODE)
            fragment.title = context.getString(R.string.execucao);
        else
            fragment.title = context.getString(R.string.recebidos);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_order_fragment, null);

        listView = (RealmSearchView) view.findViewById(R.id.search_view);
        ((ClearableEditText)listView.findViewById(R.id.search_bar)).setClearDrawable(ImageUtils.getDrawableColored(getContext(), R.drawable.ic_cancel_black_18dp));
        serviceOrderAdapter = new ServiceOrderAdapter(getActivity(), ((CoreActivity)getActivity()).realm, mode);
        listView.setAdapter(serviceOrderAdapter);

        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Online, the host must be a MainActivity; this branch does not stop the spinner
                // itself.
                if (Connection.isConnected(getActivity())) {
                    ((MainActivity) getActivity()).getServiceOrders(false);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    updateAdapter();
                    swipe.setRefreshing(false);
                }
            }
        });
        swipe.setColorSchemeResources(R.color.primary, R.color.primary_dark, R.color.accent);

        updateAdapter();

        return  view;
    }

    /**
     * Needs onCreateView to have run, since listView and swipe are set there; a new adapter
     * re-reads the orders from the Realm.
     */
    public void updateAdapter() {
        serviceOrderAdapter = new ServiceOrderAdapter(getActivity(), ((CoreActivity)getActivity()).realm, mode);
        listView.setAdapter(serviceOrderAdapter);
        swipe.setRefreshing(false);
    }
}
