/*
 * Stand-in for realm-recyclerview's RealmBasedRecyclerViewAdapter (not served): a RecyclerView
 * adapter over live RealmResults, refreshed after each commit when automaticUpdate is set.
 */
package io.realm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class RealmBasedRecyclerViewAdapter<T extends RealmObject, VH extends RealmViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected RealmResults<T> realmResults;
    private final boolean automaticUpdate;
    private Realm listening;

    /**
     * The context argument is not used and animateResults is ignored in this stub;
     * realm-recyclerview uses animateResults to animate inserted and removed rows rather than
     * refreshing the whole list.
     */
    public RealmBasedRecyclerViewAdapter(Context context, RealmResults<T> realmResults, boolean automaticUpdate, boolean animateResults) {
        this.realmResults = realmResults;
        this.automaticUpdate = automaticUpdate;
    }

    /**
     * While a list shows this adapter, each commit refreshes it when automaticUpdate is set.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (automaticUpdate) {
            listening = new Realm(realmResults.store);
            listening.addChangeListener(new RealmChangeListener<Realm>() {
                @Override
                public void onChange(Realm element) {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (listening != null) {
            listening.close();
            listening = null;
        }
    }

    public abstract VH onCreateRealmViewHolder(ViewGroup viewGroup, int viewType);

    public abstract void onBindRealmViewHolder(VH holder, int position);

    public void updateRealmResults(RealmResults<T> queryResults) {
        realmResults = queryResults;
        notifyDataSetChanged();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return onCreateRealmViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindRealmViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return realmResults.size();
    }
}
