/*
 * Shows the checklists of one service order. The order id comes from the hosting activity's intent
 * extra "serviceOrder". The order is looked up in the activity's Realm, and its checklists feed a
 * ChecklistAdapter on a RealmRecyclerView.
 */
package btime.appcore.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import btime.appcore.R;
import btime.appcore.activities.CoreActivity;
import btime.appcore.adapters.ChecklistAdapter;
import btime.appcore.database.Database;
import btime.appcore.model.CheckList;
import btime.appcore.model.ServiceOrder;

import co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView;

import io.realm.RealmResults;

public class CheckListFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_checklist, null);
		// The host must be a CoreActivity with an open realm, and the order must exist, since its
		// id is read two lines below with no null check.
		ServiceOrder mServiceOrder = Database.getServiceOrder(((CoreActivity)getActivity()).realm, getActivity().getIntent().getStringExtra("serviceOrder"));
		RealmRecyclerView listView = (RealmRecyclerView) view.findViewById(R.id.checklist_list);
		RealmResults<CheckList> checkLists = Database.getChecklists(((CoreActivity)getActivity()).realm, mServiceOrder.realmGet$id());
		ChecklistAdapter mAdapter = new ChecklistAdapter(getActivity(), checkLists);
		listView.setAdapter(mAdapter);

		return view;
	}
}
