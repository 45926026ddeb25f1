/*
 * Stand-in for realm-searchview's RealmSearchAdapter (not served): the adapter of a
 * RealmSearchView, told each text typed in its search bar.
 */
package co.moonmonkeylabs.realmsearchview;

import android.content.Context;

import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

public abstract class RealmSearchAdapter<T extends RealmObject, VH extends RealmViewHolder>
        extends RealmBasedRecyclerViewAdapter<T, VH> {

    public RealmSearchAdapter(Context context, RealmResults<T> realmResults) {
        super(context, realmResults, true, false);
    }

    /**
     * Shows the rows that match the text.
     */
    public abstract void filter(String input);
}
