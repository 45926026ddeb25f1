/*
 * Stand-in for realm-recyclerview's RealmViewHolder (not served): the row holder of a
 * RealmBasedRecyclerViewAdapter.
 */
package io.realm;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RealmViewHolder extends RecyclerView.ViewHolder {

    public RealmViewHolder(View itemView) {
        super(itemView);
    }
}
